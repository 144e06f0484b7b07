package ch.welvemex.mobile.com.xml;

import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;

import java.io.IOException;

/**
 * Callback for socket events. Receiving problems are reported here and never thrown to the reader.
 */
public interface XMLCommunicationListener {

    public void connectionClosed();

    public void detectedIOExceptionWhileRecieving(IOException e);

    /**
     * Called by the Heartbeat handler, if heartbeat timeout is detected.
     */
    public void heartbeatTimeoutDetected();

    public void invalidByteSequenceDetected();

    public void receivedMessage(BaseXmlMessage message);

    /**
     * roundTripTime is measured for the heartbeat sent at timeSent; unansweredHeartbeats are
     * still outstanding.
     */
    public void reportRoundTripTimeStats(long roundTripTime, long timeSent, int unansweredHeartbeats);

    /**
     * Receives the raw RSPMD text together with the exception raised while parsing it.
     */
    public void unparsableMessageReceived(String rspmd, Exception e);

}
