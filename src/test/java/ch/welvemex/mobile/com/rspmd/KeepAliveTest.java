package ch.welvemex.mobile.com.rspmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.common.ThreadBasedTimingProvider;
import ch.welvemex.mobile.common.Timing;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The RSPMD socket's rules: ACK by invokeID, the ACK timeout and its reaction, the heartbeat timeout. */
public class KeepAliveTest {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteArrayInputStream incoming = new ByteArrayInputStream(new byte[0]);
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private ThreadBasedTimingProvider timing;
    private RSPMDSocket socket;

    @Before
    public void startTiming() {
        timing = new ThreadBasedTimingProvider();
        timing.startup();
        Timing.setProvider(timing);
    }

    @After
    public void stop() {
        if (socket != null) socket.close();
        timing.shutdown();
        Timing.resetToDefaultProvider();
    }

    private RSPMDSocket open(int ackTimeout, int heartbeatTimeout, ACKTimeoutReaction reaction) {
        ISocket wire = (ISocket) Proxy.newProxyInstance(ISocket.class.getClassLoader(), new Class<?>[]{ISocket.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "write": synchronized (written) { written.write((byte[]) args[0]); } return null;
                        case "read": return args == null ? incoming.read() : incoming.read((byte[]) args[0], (int) args[1], (int) args[2]);
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        RSPMDCommunicationListener listener = (RSPMDCommunicationListener) Proxy.newProxyInstance(
                RSPMDCommunicationListener.class.getClassLoader(), new Class<?>[]{RSPMDCommunicationListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName() + (args != null && args[0] instanceof RSPMDDataMessage
                            ? ":" + ((RSPMDDataMessage) args[0]).getInvokeID() : ""));
                    switch (method.getName()) {
                        case "parseInvokeID": return 42;
                        case "acknowledgeTimeoutDetected": return reaction;
                        default: return null;
                    }
                });
        ConnectionConfig config = (ConnectionConfig) Proxy.newProxyInstance(ConnectionConfig.class.getClassLoader(),
                new Class<?>[]{ConnectionConfig.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAcknowledgementTimeout": return ackTimeout;
                        case "getHeartbeatTimeout": return heartbeatTimeout;
                        case "getHeartbeatInterval": return 60_000;
                        default: return method.getReturnType() == boolean.class ? false : method.getReturnType() == long.class ? 0L : null;
                    }
                });
        return socket = new RSPMDSocket(wire, listener, config);
    }

    private byte[] written() {
        synchronized (written) { return written.toByteArray(); }
    }

    private static RSPMDDataMessage data(int invokeID) throws Exception {
        RSPMDDataMessage message = new RSPMDDataMessage("<RSPMD version=\"2\" invokeID=\"" + invokeID + "\"><IndLogout/></RSPMD>");
        message.setInvokeID(invokeID);
        return message;
    }

    @Test
    public void aReceivedDataMessageIsAcknowledgedByItsInvokeIdBeforeItIsHandled() throws Exception {
        open(60_000, 60_000, ACKTimeoutReaction.IGNORE);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        data(42).send((ISocket) Proxy.newProxyInstance(ISocket.class.getClassLoader(), new Class<?>[]{ISocket.class},
                (p, m, a) -> { if (m.getName().equals("write")) frame.write((byte[]) a[0]); return null; }));
        incoming = new ByteArrayInputStream(frame.toByteArray());
        socket.nextMessage();

        byte[] out = written(); // after the heartbeat this side sends when it opens
        assertArrayEquals(new byte[]{'A', 'C', 'K', 0, 0, 0, 42}, Arrays.copyOfRange(out, out.length - 7, out.length));
        assertEquals(Arrays.asList("parseInvokeID:-1", "newDataRecieved:-1"), heard);
    }

    @Test
    public void anAcknowledgedMessageIsDoneAndAnUnacknowledgedOneIsSentAgain() throws Exception {
        open(150, 60_000, ACKTimeoutReaction.SEND_AGAIN);
        socket.postRSPMDDataMessage(data(7));
        socket.postRSPMDDataMessage(data(8));
        int once = written().length;
        incoming = new ByteArrayInputStream(new byte[]{'A', 'C', 'K', 0, 0, 0, 7});
        socket.nextMessage();
        assertTrue(heard.contains("acknowledgedMessage:7"));

        long until = System.currentTimeMillis() + 5_000;
        while (!heard.contains("acknowledgeTimeoutDetected:8") && System.currentTimeMillis() < until) Thread.sleep(20);
        assertTrue("the missing ACK is detected", heard.contains("acknowledgeTimeoutDetected:8"));
        assertTrue("the ACKed message times out never", !heard.contains("acknowledgeTimeoutDetected:7"));
        // SEND_AGAIN queues it; it goes out with the next message sent.
        socket.postRSPMDMessage(new RSPMDHeartbeatMessage());
        assertTrue("message 8 is written a second time", written().length > once + 1);
    }

    @Test
    public void aSilentServerIsDetectedAfterTheHeartbeatTimeout() throws Exception {
        open(60_000, 150, ACKTimeoutReaction.IGNORE);
        long until = System.currentTimeMillis() + 5_000;
        while (!heard.contains("heartbeatTimeoutDetected") && System.currentTimeMillis() < until) Thread.sleep(20);
        assertTrue(heard.contains("heartbeatTimeoutDetected"));
    }
}
