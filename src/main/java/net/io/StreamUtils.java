/*
 * Static helpers for a length-prefixed binary format on raw streams: integers are four
 * little-endian bytes, strings are a byte count followed by UTF-8 bytes, and maps are an entry
 * count followed by key and value strings. Each read method mirrors its write counterpart in that
 * order, and readFully delivers exactly the requested byte count or throws IOException.
 */
package net.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class StreamUtils {

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream inputStream) throws IOException {
        // Records a read error so that a second error from close is attached to it as suppressed
        // instead of replacing it; when no read error occurred, a close failure propagates on its
        // own.
        Throwable failure = null;

        byte[] data;
        try {
            // data first serves as the 4096-byte scratch buffer and is then replaced by the
            // collected bytes.
            data = new byte[4096];

            try (
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ) {
                int read;
                while((read = inputStream.read(data, 0, 4096)) != -1) {
                    bos.write(data, 0, read);
                }

                data = bos.toByteArray();
            }
        } catch (IOException e) {
            failure = e;
            throw e;
        } finally {
            if (failure == null) {
                inputStream.close();
            } else {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    failure.addSuppressed(closeException);
                }
            }

        }

        return data;
    }

    public static byte[] readFully(InputStream pInStream, final int pLength) throws IOException {
        if (pLength < 0) {
            throw new IOException("Invalid length in stream: " + pLength);
        }
        // The buffer is capped at 4096 bytes, so a length of 10000 needs at least three reads; a
        // length of 0 gives an empty buffer, skips the loop and returns an empty array.
        final var buffer = new byte[Math.min(pLength, 4096)];
        final var bos = new ByteArrayOutputStream(buffer.length);
        int i;
        for (int read = 0; read < pLength; read += i){
            i = pInStream.read(buffer, 0, Math.min(buffer.length, pLength - read));
            // A read that returns -1 at end of stream, or 0, ends in IOException rather than a
            // short result.
            if (i <= 0) {
                throw new IOException("TCP Stream stopped by client!");
            }
            bos.write(buffer, 0, i);
        }
        return bos.toByteArray();
    }

    public static int readInt(InputStream pInStream) throws IOException {
        // Example: the bytes 04 03 02 01 decode as 0x01020304.
        return ByteBuffer.wrap(readFully(pInStream, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static Map<String, String> readMap(InputStream pInStream) throws IOException {
        Map<String, String> map = new HashMap();
        // A negative count skips the loop and returns an empty map; for duplicate keys the last
        // value wins.
        int size = readInt(pInStream);

        for(int i = 0; i < size; ++i) {
            // Java evaluates arguments left to right, so each key string is read before its value.
            map.put(readString(pInStream), readString(pInStream));
        }
        return map;
    }

    public static String readString(InputStream pInStream) throws IOException {
        int length = readInt(pInStream);
        // A zero length returns the empty string without reading further; a negative length makes
        // readFully throw.
        if (length == 0) {
            return "";
        } else {
            final byte[] data = readFully(pInStream, length);
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static void writeBytes(OutputStream pOutputStream, byte[] pData) throws IOException {
        // Flushes on every call, so each int prefix and each string body is flushed separately.
        pOutputStream.write(pData, 0, pData.length);
        pOutputStream.flush();
    }

    /** Writes the value as four little-endian bytes. */
    public static void writeInt(OutputStream pOutputStream, final int pInt) throws IOException {
        var buffer = new byte[4];
        // Each left shift moves one byte to the top, the arithmetic right shift by 24 brings it
        // down, and masking with 255 removes sign bits. Example: 0x01020304 gives the buffer 04 03
        // 02 01.
        buffer[3] = (byte)(pInt >> 24 & 255);
        buffer[2] = (byte)(pInt << 8 >> 24 & 255);
        buffer[1] = (byte)(pInt << 16 >> 24 & 255);
        buffer[0] = (byte)(pInt << 24 >> 24 & 255);
        writeBytes(pOutputStream, buffer);
    }

    public static void writeMap(OutputStream pOutputStream, Map<String, String> pMap) throws IOException {
        writeInt(pOutputStream, pMap.size());
        // An empty map writes only the four-byte zero count.
        if (pMap.size() != 0) {
            for(Map.Entry<String, String> stringStringEntry : pMap.entrySet()) {
                writeString(pOutputStream, stringStringEntry.getKey());
                writeString(pOutputStream, stringStringEntry.getValue());
            }
        }
    }

    public static void writeString(OutputStream pOutputStream, String pString) throws IOException {
        // The prefix counts UTF-8 bytes, not characters, which matches what readString reads back.
        final byte[] data = pString.getBytes(StandardCharsets.UTF_8);
        writeInt(pOutputStream, data.length);
        writeBytes(pOutputStream, data);
    }
}
