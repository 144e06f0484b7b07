package ch.welvemex.mobile.common;

import app.diagnostics.StringUtils;

/**
 * The string helpers under the name the older classes use. The shared members (isNullOrEmpty,
 * replace, split, join, compress, decompress) come from StringUtils; the names below are the
 * ones only the older callers use.
 */
public class StringUtilities extends StringUtils
{
	protected StringUtilities()
	{
	}

	/**
	 * Two lower-case hex digits a byte, no separators.
	 */
	public static String byteArrayToHexString(byte[] data)
	{
		return toHex(data);
	}

	/**
	 * The reverse of byteArrayToHexString; either case is read.
	 */
	public static byte[] hexStringToByteArray(String hex)
	{
		return fromHex(hex);
	}

	/**
	 * Base64 text of the bytes, no line breaks.
	 */
	public static String base64Encode(byte[] data)
	{
		return encode(data);
	}
}
