package app.diagnostics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * String helpers: emptiness checks, literal replace/split/join, hex and Base64 forms of bytes,
 * and the compressed text form (GZIP, then Base64) used for location histories.
 *
 */
public class StringUtils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	protected StringUtils() {
	}

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Same as isEmpty: true for null and for "".
	 */
	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * True for null and for text of white space only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Replaces every occurrence of search (taken literally, not as a pattern) by replacement.
	 * Null text is returned as it is.
	 */
	public static String replace(String text, String search, String replacement) {
		if (text == null || isEmpty(search)) {
			return text;
		}
		int start = 0;
		int index = text.indexOf(search, start);
		if (index < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		while (index >= 0) {
			sb.append(text, start, index).append(replacement);
			start = index + search.length();
			index = text.indexOf(search, start);
		}
		sb.append(text, start, text.length());
		return sb.toString();
	}

	/**
	 * Splits at every occurrence of the separator (taken literally, not as a pattern). Every
	 * field is kept, empty and trailing ones too, so "a;;b;" gives "a", "", "b", "". Null text
	 * gives an empty array.
	 */
	public static String[] split(String text, String separator) {
		if (text == null) {
			return new String[0];
		}
		if (isEmpty(separator)) {
			return new String[] { text };
		}
		List<String> parts = new ArrayList<>();
		int start = 0;
		int index = text.indexOf(separator, start);
		while (index >= 0) {
			parts.add(text.substring(start, index));
			start = index + separator.length();
			index = text.indexOf(separator, start);
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[0]);
	}

	/**
	 * Joins the items' texts with the separator between them. Null or no items give "".
	 */
	public static String join(Collection<?> items, String separator) {
		if (items == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object item : items) {
			if (!first) {
				sb.append(separator);
			}
			sb.append(item);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * Two lower-case hex digits a byte, no separators: {0x0a, 0xff} gives "0aff".
	 */
	public static String toHex(byte[] data) {
		if (data == null) {
			return "";
		}
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			int v = data[i] & 0xff;
			chars[i * 2] = HEX_DIGITS[v >>> 4];
			chars[i * 2 + 1] = HEX_DIGITS[v & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * Same as toHex.
	 */
	public static String toHexString(byte[] data) {
		return toHex(data);
	}

	/**
	 * The hex text of the bytes, as toHex. The reverse is stringToBytes.
	 */
	public static String bytesToString(byte[] data) {
		return toHex(data);
	}

	/**
	 * The hex text of the bytes, as toHex. The reverse is decodeBytes.
	 */
	public static String encodeBytes(byte[] data) {
		return toHex(data);
	}

	/**
	 * Reads hex text (either case, two digits a byte) back into bytes. Null gives an empty array;
	 * a non-hex digit throws NumberFormatException.
	 */
	public static byte[] fromHex(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new NumberFormatException("Not a hex string: " + hex);
			}
			result[i] = (byte) ((hi << 4) | lo);
		}
		return result;
	}

	/**
	 * The reverse of bytesToString.
	 */
	public static byte[] stringToBytes(String hex) {
		return fromHex(hex);
	}

	/**
	 * The reverse of encodeBytes.
	 */
	public static byte[] decodeBytes(String hex) {
		return fromHex(hex);
	}

	/**
	 * Base64 text of the bytes (standard alphabet, padded, no line breaks).
	 */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Reads Base64 text back into bytes. Invalid text throws IllegalArgumentException.
	 */
	public static byte[] decode(String base64) {
		return Base64.getDecoder().decode(base64);
	}

	/**
	 * GZIPs the UTF-8 bytes of the text and returns them as Base64 text.
	 */
	public static String compress(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		try {
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			gzip.close();
		}
		return encode(bytes.toByteArray());
	}

	/**
	 * The reverse of compress. Text that is not Base64 of GZIP data throws IOException.
	 */
	public static String decompress(String compressed) throws IOException {
		byte[] data;
		try {
			data = decode(compressed);
		} catch (IllegalArgumentException e) {
			throw new IOException("Not Base64: " + e.getMessage(), e);
		}
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = gzip.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			gzip.close();
		}
	}
}
