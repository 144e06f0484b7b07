package ch.welvemex.mobile.com.rspmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ch.welvemex.mobile.com.ISocket;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

/** The RSPMD frames as the alarm server reads and writes them (PROTOCOL.md). */
public class FramingTest {

    /** A socket over a byte buffer: what is written can be read back. */
    private static ISocket socket(ByteArrayOutputStream out, ByteArrayInputStream in) {
        return (ISocket) Proxy.newProxyInstance(ISocket.class.getClassLoader(), new Class<?>[]{ISocket.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "write": out.write((byte[]) args[0]); return null;
                        case "read": return args == null ? in.read() : in.read((byte[]) args[0], (int) args[1], (int) args[2]);
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    @Test
    public void dataFrameCarriesLengthAndChecksumAndReadsBack() throws Exception {
        String xml = "<RSPMD version=\"2\" invokeID=\"7\"><IndAlarm><Message>Feuer \u00e4</Message></IndAlarm></RSPMD>";
        byte[] payload = xml.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RSPMDDataMessage(xml).send(socket(out, null));
        byte[] frame = out.toByteArray();

        assertArrayEquals("@RSPMD".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(frame, 6));
        assertEquals(payload.length, ((frame[6] & 0xff) << 8) | (frame[7] & 0xff));
        int h = 1;
        for (byte b : payload) h = 31 * h + b;
        assertEquals(h & 0xffff, ((frame[8] & 0xff) << 8) | (frame[9] & 0xff));
        assertArrayEquals(payload, Arrays.copyOfRange(frame, 10, frame.length));

        RSPMDDataMessage received = new RSPMDDataMessage();
        received.recieve(socket(null, new ByteArrayInputStream(frame, 6, frame.length - 6)));
        assertEquals(xml, received.getXMLContent());
    }

    @Test
    public void aFrameCutShortByAClosedConnectionEndsInAnIOException() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RSPMDDataMessage("<RSPMD version=\"2\" invokeID=\"7\"><IndLogout/></RSPMD>").send(socket(out, null));
        byte[] frame = out.toByteArray();
        // The server closes the connection after the header and the first 5 payload bytes.
        ByteArrayInputStream cut = new ByteArrayInputStream(frame, 6, 4 + 5);
        assertThrows(IOException.class, () -> new RSPMDDataMessage().recieve(socket(null, cut)));
    }

    @Test
    public void ackCarriesTheInvokeIdBigEndian() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RSPMDACKMessage(70000).send(socket(out, null));
        assertArrayEquals(new byte[]{'A', 'C', 'K', 0, 1, 0x11, 0x70}, out.toByteArray());

        RSPMDACKMessage ack = new RSPMDACKMessage();
        ack.recieve(socket(null, new ByteArrayInputStream(out.toByteArray(), 3, 4)));
        assertEquals(70000, ack.getInvokeID());
    }
}
