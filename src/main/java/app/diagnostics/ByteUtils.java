/*
 * Static byte helpers: a SHA-256 digest, little-endian encodings of int and long, concatenation of
 * several arrays, and in-place reversal.
 */
package app.diagnostics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility for byte operations
 *
 */
public abstract class ByteUtils {
	
	public static byte[] sha256(byte[] data) {
		MessageDigest sha256;
		try {
			sha256 = java.security.MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e) {
			// Returns null rather than throwing when the runtime offers no SHA-256 digest, so
			// callers must check the result for null.
			return null;
		}
		return sha256.digest(data);
	}
	
	public static byte[] intToBytes(int id) {
		byte[] result = new byte[4];
		int i = 3; 
		while (i>=0) {
			// Low byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}; longToBytes does the
			// same over eight bytes.
			result[3-i] = (byte) (id & 0xff);
			id = id >> 8;
			i--;
		}
		
		return result;
	}
	
	public static byte[] longToBytes(long id) {
		byte[] result = new byte[8];
		int i = 7; 
		while (i>=0) {
			result[7-i] = (byte) (id & 0xff);
			id = id >> 8;
			i--;
		}
		
		return result;
	}
	
	
	public static byte[] concat(byte[]... cat) {
		// A single argument is returned as the same array, not a copy; otherwise each further
		// array is appended into a freshly allocated result.
		byte[] result = cat[0];
		if (cat.length==1) return result;
		
		for (int i = 1; i < cat.length; i++) {
			byte[] start = result;
			byte[] tail = cat[i];
			byte[] dest = new byte[result.length+tail.length];
			
			int index=0;
			for (int k = 0; k < start.length; k++) {
				dest[index] = start[k];
				index++;
			}
			for (int k = 0; k < tail.length; k++) {
				dest[index] = tail[k];
				index++;
			}
			
			result = dest;
		}
		
		return result;
	}

    public static void reverse(byte[] data) {
        // reverse in place
        for(int i = 0; i < data.length / 2; i++) {
            byte tmp = data[i];
            data[i] = data[data.length - i - 1];
            data[data.length - i - 1] = tmp;
        }
    }
}
