package ch.welvemex.mobile.com.rspmd;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.common.ArrayUtils;

import java.io.IOException;

public class RSPMDACKMessage
	implements RSPMDMessage {

	public static final int UNKNOWN = -1;

	protected INumberConverter converter = new NumberConverter();

	private int invokeID = UNKNOWN;

	public RSPMDACKMessage() {
		super();
	}

	/**
	 * The constructor of a ACK message 
	 * 
	 * @param invokeID - The invokeID of the data transfer messages that is the answer to.
	 */
	public RSPMDACKMessage(int invokeID) {
		this();
		this.invokeID = invokeID;
	}

	/**
	 * @return The invokeID of the data transfer messages that is the answer to. 
	 */
	public int getInvokeID() {
		return invokeID;
	}
	
	public void setInvokeID(int invokeID) {
		this.invokeID = invokeID;
	}
	
	@Override
	public void send(ISocket socket) throws IOException {

		byte[] start = RSPMDMessageType.ACKNOWLEDGEMENT.startBytes();
		
		int[] invokeBytes = converter.convertIntToFourBytes(invokeID);
		byte[] invoke = new byte[]{(byte) invokeBytes[0],
				(byte) invokeBytes[1],
				(byte) invokeBytes[2],
				(byte) invokeBytes[3]};
		
		socket.write(ArrayUtils.mergeArrays(start, invoke));
	}
	
	@Override
	public void recieve(ISocket socket) throws IOException {
		int b1 = socket.read();
		int b2 = socket.read();
		int b3 = socket.read();
		int b4 = socket.read();
		invokeID = converter.convertFourBytesToInt(b1, b2, b3, b4);		
	}

	@Override
	public RSPMDMessageType getMessageType() {
		return RSPMDMessageType.ACKNOWLEDGEMENT;
	}
}
