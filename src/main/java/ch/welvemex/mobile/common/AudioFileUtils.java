/*
 * Converts raw audio files. aLawToPcm streams a file through G711UCodec.decode into a second file.
 * rawToWAV reads raw or decoded samples fully into memory and writes them after a 44-byte
 * little-endian WAV header built by the writeToOutput overloads. aLawToPcm reports failure by
 * returning false, rawToWAV by throwing IOException.
 */
package ch.welvemex.mobile.common;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AudioFileUtils
{

	public static boolean aLawToPcm(File input, File output)
	{
        InputStream fis = null;
        FileOutputStream wos = null;
        try
        {
            byte[] buffer = new byte[2048];
            // The PCM buffer is twice the input buffer because each pass writes len * 2 bytes for
            // every len bytes read.
            byte[] pcm = new byte[buffer.length * 2];
            fis = new FileInputStream(input);
            wos = new FileOutputStream(output);
            int len;
            while ((len = fis.read(buffer)) > 0)
            {
                G711UCodec.decode(buffer, 0, len, pcm);
	            wos.write(pcm, 0, len * 2);
            }
            // Closing here lets a close error make the method return false; closeQuietly in
            // finally covers the paths where an exception skipped these lines.
            fis.close();
            wos.close();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            closeQuietly(fis);
            closeQuietly(wos);
        }
	}

	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (IOException ignored)
		{
		}
	}

	/**
	 * only use for file of 0 < filesize <= Integer.MaxValue
	 */
	private static byte[] fullyReadFileToBytes(File f) throws IOException
	{
		// The array is sized once from the file length. A first read may return fewer bytes, so
		// the loop reads the rest through tmpBuff and copies it in at offset size - remain.
		int size = (int) f.length();
		byte bytes[] = new byte[size];
		byte tmpBuff[] = new byte[size];
		FileInputStream fis = new FileInputStream(f);
		try
		{
            int read = fis.read(bytes, 0, size);
            if (read < size)
            {
                int remain = size - read;
                while (remain > 0)
                {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			fis.close();
		}
		return bytes;
	}


	/**
	 * Converts a raw-File into a WAV-File
	 */
	public static void rawToWAV(File rawFile, File wavFile, int nChannels, int sampleRate, int bitPerSample, boolean needAlawDecode) throws IOException
	{
		byte[] rawData;

		if (needAlawDecode)
		{
			rawData = G711UCodec.decodeToPcm(rawFile);
		}
		else
		{
			//reading rawFile from disk
			rawData = fullyReadFileToBytes(rawFile);
		}


		//writing wavFile to disk
		OutputStream output = null;
		int totalAudioLen;
		int subChunk2Size;
		int chunkSize;
		int byteRate;
		totalAudioLen = rawData.length;
		// 36 counts 4 bytes for "WAVE", 8 for the fmt header, 16 for the fmt body and 8 for the
		// data header.
		chunkSize= 36 + totalAudioLen;
		subChunk2Size= totalAudioLen;
		// For example, 8000 Hz, one channel and 16 bits give 8000 * 1 * 16 / 8 = 16000 bytes per
		// second.
		byteRate = sampleRate * nChannels * bitPerSample/8;
		output = new FileOutputStream(wavFile);
		try
		{
			writeToOutput(output, "RIFF"); // chunk id
			writeToOutput(output, chunkSize); // chunk size
			writeToOutput(output, "WAVE"); // format
			writeToOutput(output, "fmt "); // subchunk 1 id
			writeToOutput(output, 16); // subchunk 1 size
			writeToOutput(output, (short)1); // audio format (1 = PCM)
			writeToOutput(output, (short)nChannels); // number of channels
			writeToOutput(output, sampleRate); // sample rate
			writeToOutput(output, byteRate); // byte rate
			writeToOutput(output, (short) (nChannels * bitPerSample / 8)); // block align
			writeToOutput(output, (short) bitPerSample); // bits per sample
			writeToOutput(output, "data"); // subchunk 2 id
			writeToOutput(output, subChunk2Size); // subchunk 2 size
			output.write(rawData);
		}
		finally
		{
			output.close();
		}
	}

	/**
	 * Writes only the low byte of each char, which is enough for the ASCII chunk tags used here.
	 */
	public static void writeToOutput(OutputStream output, String data) throws IOException
	{
		for(int i=0; i < data.length(); i++)
			output.write(data.charAt(i));
	}
	/**
	 * OutputStream.write keeps only the low 8 bits, so four shifted writes emit the int
	 * little-endian, as WAV requires: 16 becomes the bytes 10 00 00 00 in hex.
	 */
	private static void writeToOutput(OutputStream output, int data) throws IOException
	{
		output.write(data >> 0);
		output.write(data >> 8);
		output.write(data >> 16);
		output.write(data >> 24);
	}
	private static void writeToOutput(OutputStream output, short data) throws IOException
	{
		output.write(data >> 0);
		output.write(data >> 8);
	}
}
