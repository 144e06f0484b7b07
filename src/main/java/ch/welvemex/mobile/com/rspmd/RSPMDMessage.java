/*
 * Contract for every RSPMD message kind: send writes a full frame; recieve reads the fields after
 * the start bytes.
 */
package ch.welvemex.mobile.com.rspmd;

import ch.welvemex.mobile.com.ISocket;

import java.io.IOException;

public interface RSPMDMessage {

	public void send(ISocket socket) throws IOException;
	public void recieve(ISocket socket) throws IOException;
	public RSPMDMessageType getMessageType();
}
