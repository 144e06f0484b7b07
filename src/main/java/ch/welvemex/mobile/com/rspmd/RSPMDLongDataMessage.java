/*
 * Carries a data payload like its parent but with a four-byte big-endian length after the
 * LONG_DATA start bytes, while the checksum stays two bytes. recieve reads no start bytes; it
 * begins at the length field, then reads the checksum and the payload in chunks.
 */
package ch.welvemex.mobile.com.rspmd;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.common.ArrayUtils;
import ch.welvemex.mobile.common.EncryptionManager.EncryptionException;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Represents an RSPMD message containing a payload with a length of 4 bytes.
 */
public class RSPMDLongDataMessage
	extends RSPMDDataMessage {

	private static final Logger log = LoggerFactory.getLogger(RSPMDLongDataMessage.class);

	/**
	 * Caps the read buffer so a large declared length does not allocate the whole array before any
	 * payload arrives.
	 */
	private static final int READ_CHUNK_SIZE = 8192;
	
	public RSPMDLongDataMessage() {
		super();
	}

	public RSPMDLongDataMessage(int length, int checksum, byte[] content) {
		super(length, checksum, content);
	}

	public RSPMDLongDataMessage(String xml) throws EncryptionException {
		super(xml);
	}

	@Override
	public void send(ISocket socket) throws IOException {
		byte[] start = RSPMDMessageType.LONG_DATA.startBytes();
		// 70000 payload bytes give the length bytes 0, 1, 17, 112.
		int[] lenInt = converter.convertIntToFourBytes(content.length);
		byte[] lenByte = new byte[] {(byte) lenInt[0], (byte) lenInt[1], (byte) lenInt[2], (byte) lenInt[3]};

		byte[] startLen = ArrayUtils.mergeArrays(start, lenByte);

		// Only the low 16 bits of the checksum are sent, matching how isValid compares after
		// recieve.
		int[] checksumInt = converter.convertToTwoBytes(calculateChecksum());

		byte[] checksumTemp = new byte[] {(byte) checksumInt[0], (byte) checksumInt[1]};

		byte[] startLenCheckSum = ArrayUtils.mergeArrays(startLen, checksumTemp);
		byte[] mergeData = ArrayUtils.mergeArrays(startLenCheckSum, content);
		socket.write(mergeData);
	}
	
	/**
	 * Sets the length via 4 bytes. Otherwise it works like the similar implementation in {@link RSPMDDataMessage}.
	 */
	@Override
	public void recieve(ISocket socket) throws IOException {
		lenght = readNextFourBytes(socket);
		log.debug("Lenght: " + lenght);
		checksum = readNextTwoBytes(socket);
		log.debug("Checksum: " + checksum);

		// A top length byte of 128 or more makes the value negative; rejecting it keeps the buffer
		// sizes below nonnegative.
		if (lenght < 0) {
			throw new IOException("Invalid message length: " + lenght);
		}

		// For length 0 the buffer is empty, the loop is skipped and content becomes an empty
		// array.
		int chunkSize = Math.min(lenght, READ_CHUNK_SIZE);
		ByteArrayOutputStream received = new ByteArrayOutputStream(chunkSize);
		byte[] buffer = new byte[chunkSize];
		int offset = 0;
		while (offset < lenght) {
			// Never asks for more than remains, so bytes of the next message stay unread.
			int read = socket.read(buffer, 0, Math.min(buffer.length, lenght - offset));
			if (read < 0) {
				// Reports how far reading got, e.g. after 100/500 bytes.
				throw new EOFException("Connection closed after " + offset + "/" + lenght + " bytes");
			}
			received.write(buffer, 0, read);
			offset += read;
			log.debug("read " + offset + "/" + lenght + " bytes!");
		}
		content = received.toByteArray();
		log.debug("Received LongData: " + new String(content));
	}

	protected int readNextFourBytes(ISocket socket) throws IOException {
		int b1 = socket.read();
		int b2 = socket.read();
		int b3 = socket.read();
		int b4 = socket.read();
		return converter.convertFourBytesToInt(b1, b2, b3, b4);
	}
	
	@Override
	public RSPMDMessageType getMessageType() {
		return RSPMDMessageType.LONG_DATA;
	}
	
}
