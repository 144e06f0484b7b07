package ch.welvemex.mobile.com.rspmd;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.common.ArrayUtils;
import ch.welvemex.mobile.common.EncryptionManager;
import ch.welvemex.mobile.common.EncryptionManager.EncryptionException;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * This class represents the RSPMD Data Message including the xml String.
 * A message consists of: start bytes of the message type, length (2 bytes),
 * checksum (2 bytes), encrypted xml-String
 */
public class RSPMDDataMessage
	implements RSPMDMessage {

	protected static final int PRIME = 31;

	private static final Logger log = LoggerFactory.getLogger(RSPMDDataMessage.class);

	public static final int NOT_SET = -1;

	protected INumberConverter converter = new NumberConverter();

	protected int lenght = 0;

	protected int checksum = 0;

	protected byte[] content = null;

	protected int invokeID = NOT_SET;

	protected String xml = null;

	/**
	 * the encoding used for the content bytes if it is available.
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";

	public RSPMDDataMessage() {
		super();
	}

	public RSPMDDataMessage(int lenght, int checksum, byte[] content) {
		this();
		this.lenght = lenght;
		this.checksum = checksum;
		this.content = content;
	}

	/**
	 * Creates an extended RSPMD message with a xml String
	 * 
	 * @param xml
	 *            the String, which should be send or recieve.
	 */
	public RSPMDDataMessage(String xml) throws EncryptionException {
		this();
		if (xml == null) {
			xml = "";
		}
		this.xml = xml;

		/*
		 * encrypt xml String
		 */
		try {
			xml = EncryptionManager.encrypt(xml);
		} catch (EncryptionException e) {
			log.error("Could not encrypt message", e);
			throw e;
		}

		byte[] cont = null;
		try {
			cont = xml.getBytes(DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			log.warn("Default Charset (" + DEFAULT_CHARSET
					+ ") is not supported, default one is used.", e);
			cont = xml.getBytes();
		}
		lenght = cont.length;
		content = cont;
		checksum = calculateChecksum();
	}

	public int getLength() {
		return lenght;
	}

	public boolean isValid() {
		return toTwoBytes(this.checksum) == toTwoBytes(calculateChecksum());
	}

	private int toTwoBytes(int value) {
		int[] bytes = converter.convertToTwoBytes(value);
		return converter.convertFromTwoBytes(bytes[0], bytes[1]);
	}

	protected int calculateChecksum() {
		int cs = 1;
		for (byte b : content) {
			cs = PRIME * cs + b;
		}
		return cs;
	}

	public int getInvokeID() {
		return invokeID;
	}

	/**
	 * Sets the invoke id of this message.
	 * 
	 * @param invokeID
	 *            the invoke id used by this message.
	 */
	public void setInvokeID(int invokeID) {
		this.invokeID = invokeID;
	}

	/**
	 * Gets the current content of the XML contained by this RSPMD message.
	 * 
	 * @return the xml contained by this RSPMDData-message
	 * @throws EncryptionException if a problem occurs during decrypting the content
	 */
	public String getXMLContent() throws EncryptionException {
		if (xml != null) {
			return xml;
		}
		String xml_local;
		try {
			xml_local = new String(content, DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			log.warn("Default Charset (" + DEFAULT_CHARSET
					+ ") is not supported, default one is used.", e);
			xml_local = new String(content);
		}
		xml_local = EncryptionManager.decrypt(xml_local);

		xml = xml_local;
		return xml;
	}

	@Override
	public void send(ISocket socket) throws IOException {
		byte[] start = RSPMDMessageType.DATA.startBytes();
		int[] lenInt = converter.convertToTwoBytes(content.length);
		byte[] lenByte = new byte[] {(byte) lenInt[0], (byte) lenInt[1]};

		byte[] startLen = ArrayUtils.mergeArrays(start, lenByte);

		int[] checksumInt = converter.convertToTwoBytes(calculateChecksum());

		byte[] checksumTemp = new byte[] {(byte) checksumInt[0], (byte) checksumInt[1]};

		byte[] startLenCheckSum = ArrayUtils.mergeArrays(startLen, checksumTemp);
		byte[] mergeData = ArrayUtils.mergeArrays(startLenCheckSum, content);
		socket.write(mergeData);
	}

	@Override
	public void recieve(ISocket socket) throws IOException {
		lenght = readNextTwoBytes(socket);
		log.debug("Lenght: " + lenght);
		checksum = readNextTwoBytes(socket);
		log.debug("Checksum: " + checksum);

		content = new byte[lenght];
		int offset = 0;
		while (offset < lenght) {
			int read = socket.read(content, offset, lenght - offset);
			if (read < 0) {
				throw new IOException("Connection closed after " + offset + "/" + lenght + " bytes");
			}
			offset += read;
			log.debug("read " + offset + "/" + lenght + " bytes!");
		}
		log.debug("Received Data: " + new String(content));
	}

	protected int readNextTwoBytes(ISocket socket) throws IOException {
		int b1 = socket.read();
		int b2 = socket.read();
		return converter.convertFromTwoBytes(b1, b2);
	}

	@Override
	public RSPMDMessageType getMessageType() {
		return RSPMDMessageType.DATA;
	}
}
