/*
 * Reads and writes a simple length-prefixed binary format over streams. Ints are 4 bytes
 * little-endian, strings are a byte-count int followed by UTF-8 bytes, and maps are an entry count
 * followed by alternating key and value strings. The write methods flush after every piece. The
 * read methods pull exact byte counts through readBlocking, which throws IOException when the
 * stream ends early.
 */
package ch.welvemex.mobile.com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StreamUtilities
{
	public static void writeBytes (OutputStream os, byte[] data) throws IOException
	{
		os.write(data, 0, data.length);
		os.flush();
	}

	public static void writeInt (OutputStream os, int value) throws IOException
	{
		byte[] data = new byte[4];

		// The lowest byte is stored first, matching readInt: 0x01020304 is written as 04 03 02 01.
		data[3] = (byte) ((value >> 24) & 0xFF);
		data[2] = (byte) ((value << 8) >> 24 & 0xFF);
		data[1] = (byte) ((value << 16) >> 24 & 0xFF);
		data[0] = (byte) ((value << 24) >> 24 & 0xFF);

		writeBytes(os, data);
	}


	public static void writeString (OutputStream os, String value) throws IOException
	{
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		// The prefix is the UTF-8 byte count, not the character count, so non-ASCII text gets a
		// longer prefix than its length().
		writeInt(os, data.length);
		writeBytes(os, data);
	}

	public static void writeMap (OutputStream os, Map<String,String> values) throws IOException
	{
		writeInt(os, values.size());

		if (values.size() == 0) return;

		for (Map.Entry<String, String> item : values.entrySet())
		{
			writeString(os, item.getKey());
			writeString(os, item.getValue());

		}
	}

	public static int readInt (InputStream is) throws IOException
	{
		byte[] data = readBlocking(is, 4);

		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN ).getInt();

	}

	public static String readString (InputStream is) throws IOException {


		int length = readInt(is);

		// An empty string reads no further bytes after its zero prefix.
		if (length == 0) return "";

		byte[] data = readBlocking(is, length);

		return new String(data, StandardCharsets.UTF_8);
	}

	public static Map<String,String> readMap (InputStream is) throws IOException
	{
		Map<String,String> result = new HashMap<>();

		int count = readInt(is);

		for (int i = 0; i < count; i++)
		{
			String key = readString(is);
			String value = readString(is);

			// A repeated key keeps the value read last.
			result.put(key, value);
		}

		return result;
	}


	public static byte[] readBlocking(InputStream is, int size) throws IOException
	{
		// Negative lengths are rejected; a size of zero returns an empty array without reading.
		if (size < 0) throw new IOException("Invalid length: " + size);

		// the buffer grows with the data actually received instead of trusting the announced size up front
		byte[] buffer = new byte[Math.min(size, 1024 * 4)];

		int offset = 0;

		while (offset < size)
		{
			if (offset == buffer.length)
			{
				// Doubling is capped at size, so the returned array is exactly size bytes long:
				// for 10000 bytes it grows 4096, 8192, 10000.
				buffer = Arrays.copyOf(buffer, (int) Math.min(size, (long) buffer.length * 2));
			}

			int read = is.read(buffer, offset, buffer.length - offset);

			// End of stream before size bytes arrive is an error rather than a short result.
			if (read <= 0) throw new IOException("TCP Stream stopped by client!");

			offset += read;
		}

		return buffer;
	}

	public static byte[] readAllBytes (InputStream inputStream) throws IOException {
		final int bufferSize = 1024 * 4;   // 4kb buffer
		final byte[] buffer = new byte[bufferSize];
		int read;

		// The try-with-resources closes the caller's stream as well as the collector.
		try (InputStream is = inputStream; ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

			// try to read up to bufferSize bytes into the buffer
			while ((read = is.read(buffer, 0, bufferSize)) != -1) {
				bos.write(buffer, 0, read);
			}

			return bos.toByteArray();
		}
	}

}
