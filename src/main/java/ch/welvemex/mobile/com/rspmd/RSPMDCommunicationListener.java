package ch.welvemex.mobile.com.rspmd;

import ch.welvemex.mobile.com.xml.InvalidInvokeIdException;
import app.xml.XmlException;

import java.io.IOException;

/**
 * Definition of callback methods for an RSPMDCommunicator
 * 
 */
public interface RSPMDCommunicationListener {

	/**
	 * 
	 * Must get the invokeID from the XML element @invokeID Attribute
	 * 
	 * @param msg - the dataMessage
	 * @return invokeID
	 * 
	 * @throws XmlException
	 * @throws InvalidInvokeIdException
	 */
	public int parseInvokeID(RSPMDDataMessage msg) throws XmlException, InvalidInvokeIdException;
	
	/**
	 * Called when a new message has been received via the network.
	 */
	void newDataRecieved(RSPMDDataMessage message);

	/**
	 * Called when a message that has been sent has been acknowledged. The given
	 * message is the acknowledged message.
	 * 
	 * @param ackdDataMsg
	 *            the data message that has a corresponding ack from the server.
	 */
	void acknowledgedMessage(RSPMDDataMessage ackdDataMsg);

	/**
	 * Called when the underlying connection has been lost.
	 */
	void connectionClosed();

	/**
	 * Called when an exception occurred while receiving data via the underlying
	 * socket.
	 * 
	 * @param e
	 *            the exception that has occurred
	 */
	void detectedIOExceptionWhileRecieving(IOException e);

	/**
	 * Called when an exception occurred while sending data via the underlying
	 * socket.
	 * 
	 * @param e
	 *            the exception that occured.
	 */
	void detectedIOExceptionWhileSending(IOException e);

	/**
	 * Called when the last acknowledge is waiting longer than the acknowledge
	 * timeout. The purpose of this method is to get feedback from the listener.
	 * The listener determines how the set acknowledge timeout should react to
	 * the timeout. Options to react are: Wait longer, send again and ignore.See
	 * {@link ACKTimeoutReaction} for further information about the options.
	 * Implementations of this listener should return the ACKTimeoutReaction.
	 * 
	 * @param dataMessageWithoutACK
	 *            - the message that needed an acknowledge
	 * 
	 * @return the action that should be taken
	 */
	ACKTimeoutReaction acknowledgeTimeoutDetected(RSPMDDataMessage dataMessageWithoutACK);

	void reportRoundTripTimeStats(long roundTripTime, long timeSent, int unansweredHeartbeats);
	
	void heartbeatTimeoutDetected();
	
	/**
	 * Called when an invalid byte sequence has been detected by the communicator.
	 */
	void invalidByteSequenceDetected();

	void unparsableMessageReceived(String messageXML, Exception e);
	
}
