package ch.welvemex.mobile.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * G.711 mu-law codec for voice messages: one mu-law byte per 16-bit sample. PCM is 16-bit signed,
 * little-endian, two bytes a sample.
 */
public class G711UCodec
{
	private static final int BIAS = 0x84;
	private static final int CLIP = 32635;

	/**
	 * Encodes len bytes of PCM (len / 2 samples) from pcm[offset] into ulaw, one byte a sample.
	 * Returns the number of bytes written to ulaw.
	 */
	public static int encode(byte[] pcm, int offset, int len, byte[] ulaw)
	{
		int samples = len / 2;
		for (int i = 0; i < samples; i++)
		{
			int lo = pcm[offset + 2 * i] & 0xff;
			int hi = pcm[offset + 2 * i + 1];
			ulaw[i] = linearToUlaw((short) ((hi << 8) | lo));
		}
		return samples;
	}

	/**
	 * Decodes len mu-law bytes from ulaw[offset] into pcm, two bytes a sample. Returns the number
	 * of bytes written to pcm.
	 */
	public static int decode(byte[] ulaw, int offset, int len, byte[] pcm)
	{
		for (int i = 0; i < len; i++)
		{
			short s = ulawToLinear(ulaw[offset + i]);
			pcm[2 * i] = (byte) (s & 0xff);
			pcm[2 * i + 1] = (byte) ((s >> 8) & 0xff);
		}
		return len * 2;
	}

	/**
	 * Reads the whole mu-law file and returns it decoded to PCM.
	 */
	public static byte[] decodeToPcm(File ulawFile) throws IOException
	{
		byte[] ulaw = new byte[(int) ulawFile.length()];
		InputStream in = new FileInputStream(ulawFile);
		try
		{
			int pos = 0;
			int read;
			while (pos < ulaw.length && (read = in.read(ulaw, pos, ulaw.length - pos)) > 0)
			{
				pos += read;
			}
			byte[] pcm = new byte[pos * 2];
			decode(ulaw, 0, pos, pcm);
			return pcm;
		}
		finally
		{
			in.close();
		}
	}

	private static byte linearToUlaw(short sample)
	{
		int pcm = sample;
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0)
		{
			pcm = -pcm;
		}
		if (pcm > CLIP)
		{
			pcm = CLIP;
		}
		pcm += BIAS;
		int exponent = 7;
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1)
		{
			exponent--;
		}
		int mantissa = (pcm >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static short ulawToLinear(byte ulaw)
	{
		int u = ~ulaw & 0xff;
		int sign = u & 0x80;
		int exponent = (u >> 4) & 0x07;
		int mantissa = u & 0x0f;
		int sample = (((mantissa << 3) + BIAS) << exponent) - BIAS;
		return (short) (sign != 0 ? -sample : sample);
	}
}
