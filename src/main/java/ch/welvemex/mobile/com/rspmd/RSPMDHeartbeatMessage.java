package ch.welvemex.mobile.com.rspmd;

import ch.welvemex.mobile.com.ISocket;

import java.io.IOException;

/**
 *  RSPMD Specification: a heartbeat message consists of 1 byte containing the messagetype of heartbeat.
 */
public class RSPMDHeartbeatMessage
	implements RSPMDMessage {
	
	@Override
	public void send(ISocket socket) throws IOException {
		socket.write(RSPMDMessageType.HEARTBEAT.startBytes());
	}
	
	@Override
	public void recieve(ISocket socket) {
	}

	@Override
	public RSPMDMessageType getMessageType() {
		return RSPMDMessageType.HEARTBEAT;
	}
}
