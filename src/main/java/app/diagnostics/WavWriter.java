/*
 * Builds a WAV file: it loads sample bytes from a file, either decoded with G711UCodec or read
 * raw, then writes a 44-byte RIFF header followed by those bytes to the given stream, numbers in
 * little-endian order.
 */
package app.diagnostics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lombok.SneakyThrows;

import ch.welvemex.mobile.common.G711UCodec;

/**
 * Converts raw PCM into wave file
 *
 */
public abstract class WavWriter {

    @SneakyThrows
    private static byte[] readFile(File f) {
        // The loop below repeats reads because a single read may return fewer bytes than asked.
        int size = (int)f.length();
        byte[] contents = new byte[size];
        byte[] readBuffer = new byte[size];


        int bytesRead = 0;
        FileInputStream inputStream;
        inputStream = new FileInputStream(f);

        try {
            bytesRead = inputStream.read(contents, 0, size);
            if (bytesRead < size) {
                int remainingBytes = size - bytesRead;
                while (remainingBytes > 0) {
                    int newBytesRead = inputStream.read(readBuffer, 0, remainingBytes);
                    System.arraycopy(readBuffer, 0, contents, size - remainingBytes, newBytesRead);
                    remainingBytes -= newBytesRead;
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            inputStream.close();
        }
        return contents;
    }



	public static void writeWav(File outFile, FileOutputStream out, int channels, int sampleRate, int bitDepth, boolean read) throws IOException {
		byte[] data = null;
		// Despite its name, outFile is the source: true decodes it with G711UCodec, false takes
		// its bytes as they are.
		if (read) {
            data = G711UCodec.decodeToPcm(outFile);
        }
        else {
            data = readFile(outFile);
        }

		writeString(out, "RIFF"); // chunkId
		// 36 counts the header bytes after this field besides the data: 4 for WAVE, 24 for the fmt
		// chunk, 8 for the data chunk header.
		writeInt(out, 36 + data.length); // chunkSize
		writeString(out, "WAVE"); // format
		writeString(out, "fmt "); // subChunk1Id
		writeInt(out, 16); // subChunk1Size
		writeShort(out, (short) 1); // audioFormat (PCM)
		writeShort(out, (short) channels); // numChannels
		writeInt(out, sampleRate); // sampleRate
		// For example 8000 Hz mono 16-bit gives byteRate 8000 * 1 * 16 / 8 = 16000 and blockAlign
		// 2.
		writeInt(out, sampleRate * channels * bitDepth / 8); // byteRate
		writeShort(out, (short) (channels * bitDepth / 8)); // blockAlign
		writeShort(out, (short) bitDepth); // bitsPerSample
		writeString(out, "data"); // subChunk2Id
		writeInt(out, data.length); // subChunk2Size
		// The stream is neither flushed nor closed here; the caller keeps ownership of it.
		out.write(data);
	}
	
	private static void writeInt(OutputStream out, int i) throws IOException {
		// write(int) keeps only the low 8 bits, so four writes with 8-bit shifts emit the value
		// low byte first.
		out.write(i); i >>= 8;
		out.write(i); i >>= 8;
		out.write(i); i >>= 8;
		out.write(i);
	}
	
	public static void writeString(OutputStream out, String s) throws IOException {
		for (int i = 0; i < s.length(); i++)
			out.write((byte) s.charAt(i));
	}
	
	private static void writeShort(OutputStream out, short i) throws IOException {
		out.write(i); i >>= 8;
		out.write(i);
	}

}
