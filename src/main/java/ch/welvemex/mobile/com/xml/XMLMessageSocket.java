/*
 * Wraps an RSPMD socket into a channel for XML messages. Outgoing messages get an invokeID, are
 * serialized and posted, and a blocking send waits for its ACK. A receiver loop pulls incoming
 * data, which the inner listener parses and passes to the XMLCommunicationListener. The blocking
 * send and the socket callbacks share currentMessage and lastMessageStatus: the sender sets
 * currentMessage, a callback clears it and records the outcome, and the sender then turns that
 * outcome into a return or an exception. Messages posted without waiting are tracked in
 * igonreAckList so their ACKs and timeouts are dropped, and the remote side's supported-message
 * list decides which messages go out and whether the long RSPMD format is used.
 */
package ch.welvemex.mobile.com.xml;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.com.InvalidClientCertificateException;
import ch.welvemex.mobile.com.ServerCertificateInvalidException;
import ch.welvemex.mobile.com.UnknownSSLErrorException;
import ch.welvemex.mobile.com.rspmd.ACKTimeoutReaction;
import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import ch.welvemex.mobile.com.rspmd.IRSPMDSocket;
import ch.welvemex.mobile.com.rspmd.RSPMDCommunicationListener;
import ch.welvemex.mobile.com.rspmd.RSPMDDataMessage;
import ch.welvemex.mobile.com.rspmd.RSPMDLongDataMessage;
import ch.welvemex.mobile.com.rspmd.RSPMDSocket;
import ch.welvemex.mobile.com.xml.entities.IndLocationData;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import ch.welvemex.mobile.com.xml.entities.UnsupportedVersionException;
import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;
import ch.welvemex.mobile.common.EncryptionManager;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.TimeoutException;
import ch.welvemex.mobile.common.Timing;

import app.xml.MessageTooLargeException;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlHandlers;
import app.xml.XmlParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * concrete Implementation of IXMLMessageSocket which basically manages an instance of class {@link IRSPMDSocket}<br>
 * a two way communication channel to a remote computer.<br>
 * {@link #sendMessage(BaseXmlMessage)} blocks until the sent message is acknowledged or the acknowledgement timeout elapses.
 */
public class XMLMessageSocket implements IXMLMessageSocket
{

    /**
     * Outcome of the last blocking send, written by the socket callbacks or by the local send
     * timeout and read by handleLastMessageStatus.
     */
    protected enum MessageStatus
    {
        // normal case, everything went well during send
        OK,
        // No Ack was received from server within the configured timeout
        NOT_ACKNOWLEDGED,
        // an IOException has occurred while sending the message
        IO_EXCEPTION
    }

    private static final Logger log = LoggerFactory.getLogger(XMLMessageSocket.class);

    /**
     * Set of messages assumed to be supported by the remote computer as long as it did not announce its own set.
     */
    public static final String DEFAULT_SERVER_SUPPORTED_MESSAGES = "IndServerStatus;IndAlarm;ReqAuthentification;RspAuthentification;ReqEncryption;RspEncryption;IndEncryptionParams;IndAlarmDescription;ReqUserAlarm;RspUserAlarm;ReqAlarmReport;RspAlarmReport;RspAlarm;IndLogout;IndShutdown;IndConfig;IndError";

    /**
     * Holds the exception the socket reported while sending; handleLastMessageStatus rethrows it
     * when lastMessageStatus is IO_EXCEPTION.
     */
    protected IOException lastIOException;

    protected MessageStatus lastMessageStatus;

    /**
     * Non-null only while a blocking send waits; whichever clears it (the ACK callback, the
     * ACK-timeout callback, the send-failure callback or the local timeout) ends the wait in
     * sendMessage.
     */
    protected RSPMDDataMessage currentMessage;

    protected ConnectionConfig conf;

    protected boolean sendAsyncronously;

    /**
     * Told about every ACK timeout the socket reports, including those of unacknowledged posts and
     * those arriving after close.
     */
    private final IStatisticsReporter statisticsReporter;

    private IRSPMDSocket socket;

    /**
     * Receives parsed incoming messages and the socket events that arrive while this object is not
     * closed.
     */
    private XMLCommunicationListener listener;

    /**
     * Semicolon-separated names announced by the remote side; besides message names it may hold an
     * LRSPMD entry that selects the long data format and an AttachmentServer: entry with
     * comma-separated preamble bytes. It is never null or empty after construction, because both
     * writers in this class fall back to the default list.
     */
    private String serverSupportedMessages;

    // the receiver thread keeps reading messages while this is true
    protected boolean shouldReceive;

    // prevents multithreaded sending; only one message is sent and awaited at a time
    protected Object sendingLock;

    /**
     * Next invokeID to hand out; starts at 1 and is read and advanced through nextInvokeID().
     */
    protected int nextInvokeID;

    /**
     * Set at the start of close(); once true, most socket callbacks only log instead of reaching
     * the listener or touching the pending send.
     */
    protected boolean closed;

    // invokeIDs of messages sent without waiting for an ACK; their ACKs and ACK timeouts are ignored
    protected List<Integer> igonreAckList;

    /**
     * The RSPMD socket is created with the inner event listener before the receiver starts, so the
     * receiving loop always has a socket to read from; startReceiver runs last.
     */
    public XMLMessageSocket(ISocket socketConnector, XMLCommunicationListener listener, ConnectionConfig conf,
            IStatisticsReporter statisticsReporter) throws IOException
    {
        this.conf = conf;
        this.statisticsReporter = statisticsReporter;
        serverSupportedMessages = DEFAULT_SERVER_SUPPORTED_MESSAGES;
        this.listener = listener;
        this.socket = createRSPMDSocket(socketConnector, new RSPMDEventListener(), conf);

        sendingLock = new Object();
        nextInvokeID = 1;
        closed = false;
        igonreAckList = Collections.synchronizedList(new ArrayList<Integer>());
        startReceiver();
    }

    protected void startReceiver()
    {
        shouldReceive = true;
        Timing.createOnetimeTask(1, new Runnable()
        {
            @Override
            public void run()
            {
                log.debug("started receiving Thread.");
                // The flag is checked only between nextMessage() calls, so after stopReceiver the
                // loop ends once the current call returns.
                while (shouldReceive)
                {
                    socket.nextMessage();
                    log.debug("received message in " + this);
                }
                log.debug("stopped receiving Thread");
            }
        }, false);
    }

    /**
     * Only clears the loop flag; the socket itself is closed separately in close().
     */
    protected void stopReceiver()
    {
        log.debug("Stopping receiver " + this);
        shouldReceive = false;
    }

    @Override
    public Runnable startRTTMonitor(int interval, int threshold)
    {
        return socket.startRTTMonitor(interval, threshold);
    }

    @Override
    public InetAddress getCurrentConnectedLocalInetAddress()
    {
        return socket.getCurrentConnectedLocalInetAddress();
    }

    @Override
    public String getConnectionUri()
    {
        return socket.getConnectionUri();
    }

    @Override
    public void sendMessage(BaseXmlMessage message) throws XMLException, AcknowledgeTimeoutException, IOException, EncryptionManager.EncryptionException
    {
        log.debug("about to send message from " + this);
        // A message type missing from the supported list is logged and the method returns normally
        // without posting anything or throwing.
        if (!canSendMessageToServer(message.getMessageType().getName()))
        {
            log.warn("Cannot send " + message.getMessageType().getName() + " to server because server only supports the following messages: "
                    + serverSupportedMessages);
            return;
        }
        // A location update whose trigger reason the remote side does not list is still sent, with
        // the reason replaced by UNKNOWN; the check is a substring search of the supported list.
        if (message instanceof IndLocationData)
        {
            IndLocationData indLocation = (IndLocationData) message;
            if (!canSendLocationUpdateReason(indLocation.getMessageReason()))
            {
                log.warn("Cannot send locationReason, change to Unknown");
                indLocation.setMessageReason(TriggerReason.UNKNOWN);
            }

        }
        // only one message is sent and awaited at a time, which keeps the messages in order
        synchronized (sendingLock)
        {
            try
            {
                log.debug("sending message " + this);
                // modify invokeID of message before serializing and sending it
                int invokeID = nextInvokeID();
                message.setInvokeId(invokeID);

                log.debug("serializing message");
                String messageContent = message.toXml();

                log.debug("creating data message");

                // creating a RSPMDDataMessage
                if (serverSupportedMessages.contains("LRSPMD"))
                {
                    currentMessage = new RSPMDLongDataMessage(messageContent);
                }
                else
                {
                    currentMessage = new RSPMDDataMessage(messageContent);
                    // Without LRSPMD support the plain frame is limited to a length of 65535; a
                    // longer message throws XMLException here, which the catch below wraps again
                    // as a serialization failure.
                    if (currentMessage.getLength() > 65535)
                    {
                        throw new XMLException("Server does not support LRSPMD and current message length exceeds the maximum RSPMD message size. Message length: "
                                + currentMessage.getLength());
                    }
                }
                log.debug("Sending message: \n" + messageContent);

                // The frame carries the same invokeID as the XML body; acknowledgedMessage and
                // acknowledgeTimeoutDetected compare against it to decide whether this send is the
                // one they complete.
                currentMessage.setInvokeID(invokeID);
                // IOExceptions from posting are passed on to the caller
                socket.postRSPMDDataMessage(currentMessage);

                // wait until the message is acknowledged, failed or the timeout elapses
                try
                {
                    // Waits until some path sets currentMessage to null or the configured
                    // acknowledgement timeout elapses; on the local timeout the status is set
                    // here, so the caller sees the same result as a socket-reported ACK timeout.
                    Timing.blockUntilOrTimeout(conf.getAcknowledgementTimeout(), createWaitingCondition());
                }
                catch (TimeoutException e)
                {
                    log.debug("message timed out!" + this, e);
                    lastMessageStatus = MessageStatus.NOT_ACKNOWLEDGED;
                    currentMessage = null;
                }
                // Returns on OK and throws AcknowledgeTimeoutException or the stored IOException
                // otherwise. lastMessageStatus is not reset before a send, so the value read is
                // the one written by whichever path cleared currentMessage.
                handleLastMessageStatus();
            }
            catch (XMLException e)
            {
                // not serializable message!
                throwCouldNotSerializeException(message, e);
            }
            catch (MessageTooLargeException e)
            {
                throwCouldNotSerializeException(message, e);
            }
        }
    }

    @Override
    public boolean isMessageSupported(String messageTagName)
    {
        // Uses a substring search rather than a whole-entry match: with the default list both
        // "IndAlarm" and "Alarm" are found. Unlike canSendMessageToServer, a null or empty list
        // means unsupported here.
        return !(serverSupportedMessages == null || serverSupportedMessages.equals("") || serverSupportedMessages.indexOf(messageTagName) < 0);
    }

    @Override
    public boolean isAttachmentPreambleSupported(byte preamble)
    {
        if (StringUtilities.isNullOrEmpty(serverSupportedMessages))
        {
            return false;
        }

        // Only the first AttachmentServer: entry is used. Example: for the list
        // "IndAlarm;AttachmentServer:1,3" and preamble 3, the remainder is "1,3", the parts are
        // "1" and "3", and 3 matches, so the result is true. Parts that do not parse as a byte are
        // logged and skipped; with no such entry the empty remainder fails to parse and the result
        // is false.
        String[] msgs = serverSupportedMessages.split(";");
        String attPreambles = "";
        for (String msg : msgs)
        {
            if (msg.startsWith("AttachmentServer:"))
            {
                attPreambles = msg.substring("AttachmentServer:".length());
                break;
            }
        }

        String[] preambels = attPreambles.split(",");
        for (String p : preambels)
        {
            try
            {
                byte b = Byte.parseByte(p);
                if (preamble == b)
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                log.error("Failed to parse supported messages " + serverSupportedMessages);
            }
            
        }
        return false;
    }
    
    private boolean canSendLocationUpdateReason(TriggerReason reason)
    {
        // Matches the reason's toString() anywhere in the supported list.
        return serverSupportedMessages.indexOf(reason.toString()) >= 0;
    }

    private boolean canSendMessageToServer(String messageTagName)
    {
        // A null or empty list allows every message; otherwise the tag name must occur somewhere
        // in the list as a substring.
        return serverSupportedMessages == null || serverSupportedMessages.equals("") || serverSupportedMessages.indexOf(messageTagName) >= 0;
    }

    @Override
    public void postUnacknowledgedMessage(BaseXmlMessage message) throws XMLException
    {
        // Posts without taking sendingLock and without waiting. The ID comes from the same counter
        // as blocking sends, so it differs from the pending send's ID unless the counter has
        // wrapped.
        int invokeID = nextInvokeID();
        try
        {
            message.setInvokeId(invokeID);
            // add invokeID to be ignored if processed
            igonreAckList.add(invokeID);
            // The ID is registered before posting, so an ACK or ACK timeout for it finds it in the
            // list however early it arrives.
            String messageContent = message.toXml();
            // creating a RPSMDDataMessage
            RSPMDDataMessage dataMessage = null;
            if (serverSupportedMessages.contains("LRSPMD"))
            {
                dataMessage = new RSPMDLongDataMessage(messageContent);
            }
            else
            {
                dataMessage = new RSPMDDataMessage(messageContent);
                if (dataMessage.getLength() > 65535)
                {
                    throw new XMLException("Server does not support LRSPMD and current message length exceeds the maximum RSPMD message size. Message length: "
                            + dataMessage.getLength());
                }
            }
            dataMessage.setInvokeID(invokeID);
            log.debug("sending async Message:" + messageContent + " from " + this);
            socket.postRSPMDDataMessage(dataMessage);
        }
        catch (Exception e)
        {
            // not serializable message
            igonreAckList.remove(Integer.valueOf(invokeID));
            // Any failure, including one thrown while posting, unregisters the ID and surfaces as
            // an XMLException describing the message as unserializable.
            throwCouldNotSerializeException(message, e);
        }
    }

    /**
     * throws an exception if message was not received with a positive ACK
     * 
     * @throws AcknowledgeTimeoutException
     */
    protected void handleLastMessageStatus() throws AcknowledgeTimeoutException, IOException
    {
        if (MessageStatus.NOT_ACKNOWLEDGED.equals(lastMessageStatus))
        {
            throw new AcknowledgeTimeoutException();
        }
        else if (MessageStatus.IO_EXCEPTION.equals(lastMessageStatus))
        {
            throw lastIOException;
        }
        else if (MessageStatus.OK != lastMessageStatus)
        {
            // A null or any other unexpected status is only logged, so the send returns as if it
            // had succeeded.
            log.warn("Unknown Message status after send; " + lastMessageStatus);
        }
    }

    /**
     * Synchronized on this object, so blocking and unacknowledged sends on different threads get
     * distinct IDs; past Integer.MAX_VALUE the post-increment wraps to negative values.
     */
    protected synchronized int nextInvokeID()
    {
        return nextInvokeID++;
    }
    
    /**
     * Always throws; the cause is logged and its toString() is folded into the new exception's
     * message, because the cause is not attached.
     */
    private void throwCouldNotSerializeException(BaseXmlMessage msg, Exception e) throws XMLException
    {
        log.warn("Could not serialize message " + msg + "!", e);
        throw new XMLException("Could not serialize message " + msg + "!" + e.toString());
    }

    protected Timing.Condition createWaitingCondition()
    {
        return new Timing.Condition()
        {

            @Override
            public boolean shouldResume()
            {
                // currentMessage is read on each check, so any callback that sets it to null
                // releases the waiting sender.
                return currentMessage == null;
            }
        };
    }

    /**
     * Overridable factory for the transport; the event listener passed in is what drives the send
     * outcome and the handling of incoming data.
     */
    protected IRSPMDSocket createRSPMDSocket(ISocket socketConnector, RSPMDEventListener eventListener, ConnectionConfig aConf) throws IOException
    {
        return new RSPMDSocket(socketConnector, eventListener, aConf);
    }

    /**
     * Overridable parser factory, used both to find the type of incoming data and to read its
     * invokeID.
     */
    protected XmlParser createXMLParser(String xmlContent) throws XmlException
    {
        return XmlHandlers.createParser(xmlContent);
    }

    /**
     * Derives the message type from the XML and returns a blank instance of it to deserialize
     * into. Throws XmlException if that type has no empty message.
     */
    protected BaseXmlMessage createEmptyTargetMessage(String xmlContent) throws XmlException
    {
        NamedMessageType type = createXMLParser(xmlContent).getMessageType();
        BaseXmlMessage result = type.createMessage();
        if (result == null)
        {
            throw new XmlException("Cannot create an empty XMLMessage of type " + type);
        }
        return result;
    }

    @Override
    public synchronized void close()
    {
        // closed is set first so that callbacks fired while the socket shuts down, such as
        // connectionClosed, take their closed branch instead of calling close() again. A pending
        // blocking send is not released here; it ends through its own local timeout.
        closed = true;
        log.debug("Closing " + this);
        stopReceiver();
        socket.close();
        listener.connectionClosed();
        log.debug("closed " + this);
    }

    @Override
    public void setServerSupportedMessages(String supportedMessages)
    {
        // Null or empty input restores the default list, which has no LRSPMD entry, so later sends
        // fall back to the 65535 length limit.
        if (supportedMessages == null || supportedMessages.equals(""))
        {
            serverSupportedMessages = DEFAULT_SERVER_SUPPORTED_MESSAGES;
        }
        else
        {
            serverSupportedMessages = supportedMessages;
        }
    }

    @Override
    public boolean isOnTls()
    {
        return socket.isOnTls();
    }

    @Override
    public void switchToTLS(boolean needsClientAuthentication) throws ServerCertificateInvalidException, UnknownSSLErrorException,
            InvalidClientCertificateException
    {
        log.debug("Switching to TLS");
        socket.switchToTLS(needsClientAuthentication);
    }

    @Override
    public void shutdown()
    {
        close();
    }

    /**
     * Adapts socket events: the callbacks about the pending send update currentMessage and
     * lastMessageStatus, the others forward to listener, and most of them are suppressed once
     * closed is set.
     */
    class RSPMDEventListener implements RSPMDCommunicationListener
    {

        @Override
        public void reportRoundTripTimeStats(long roundTripTime, long timeSent, int unansweredHeartbeats)
        {
            // Forwarded even after close, unlike most other events.
            listener.reportRoundTripTimeStats(roundTripTime, timeSent, unansweredHeartbeats);
        }

        @Override
        public void heartbeatTimeoutDetected()
        {
            if (closed)
            {
                log.debug("Do not process timeoutDetected() if closed! " + this);
            }
            else
            {
                listener.heartbeatTimeoutDetected();
            }
        }

        @Override
        public void acknowledgedMessage(RSPMDDataMessage ackMessage)
        {
            // ACKs for asynchronous messages are consumed. An ACK for the invokeID of the pending
            // blocking send completes it.
            int invokeID = ackMessage.getInvokeID();
            // An ID in the list belongs to an unacknowledged post; its ACK is consumed and nothing
            // else happens.
            if (igonreAckList.contains(invokeID))
            {
                log.debug("ACK for invokeID " + invokeID + " is ignored because message was sent asynchronously! " + this);
                // Removal must use an Integer object, because remove(int) would treat the value as
                // a list index.
                igonreAckList.remove(new Integer(invokeID));
            }
            else
            {
                if (closed)
                {
                    log.debug("Do not process acknowledgedMessage() if closed! " + this);
                }
                else
                {
                    // Read once into a local so the null check and the ID comparison see the same
                    // message even if the sender's timeout clears the field meanwhile. An ACK with
                    // a different ID, such as a late one for an earlier timed-out send, changes
                    // nothing.
                    RSPMDDataMessage pending = currentMessage;
                    if (pending != null && pending.getInvokeID() == invokeID)
                    {
                        lastMessageStatus = MessageStatus.OK;
                        currentMessage = null;
                    }
                }
            }
        }

        @Override
        public void invalidByteSequenceDetected()
        {
            if (closed)
            {
                log.debug("Do not process invalidByteSequenceDetected() if closed! " + this);
            }
            else
            {
                listener.invalidByteSequenceDetected();
            }
        }

        @Override
        public void connectionClosed()
        {
            if (closed)
            {
                log.debug("Do not process connectionClosed() if closed! " + this);
            }
            else
            {
                // An unexpected close from the transport triggers a full close(), which sets
                // closed, so any repeat of this event is ignored.
                log.info("Connection was unexpectedly closed! " + this);
                // close this connection!
                close();
            }
        }

        @Override
        public void detectedIOExceptionWhileSending(IOException e)
        {
            if (closed)
            {
                log.debug("Do not process detectedIOExceptionWhileSending() if closed! " + this);
            }
            else
            {
                // Not matched by invokeID: any send failure ends whichever blocking send is
                // pending, and handleLastMessageStatus rethrows this exception to that sender.
                lastMessageStatus = MessageStatus.IO_EXCEPTION;
                lastIOException = e;
                currentMessage = null;
            }
        }

        @Override
        public void detectedIOExceptionWhileRecieving(IOException e)
        {
            // Runs before the closed check, so the receive loop stops in both cases.
            stopReceiver();
            if (closed)
            {
                log.debug("Do not process detectedIOExceptionWhileRecieving() if closed! " + this);
            }
            else
            {
                listener.detectedIOExceptionWhileRecieving(e);
            }
        }

        @Override
        public void unparsableMessageReceived(String xmlContent, Exception e)
        {
            if (closed)
            {
                log.debug("Do not process unparsableMessageReceived() if closed! " + this);
            }
            else
            {
                listener.unparsableMessageReceived(xmlContent, e);
            }

        }

        @Override
        public void newDataRecieved(RSPMDDataMessage dataMessage)
        {
            if (closed)
            {
                log.debug("Do not process newDataRecieved() if closed! " + this);
            }
            else
            {
                String xmlContent = "";
                try
                {
                    xmlContent = dataMessage.getXMLContent();
                }
                catch (EncryptionManager.EncryptionException e)
                {
                    log.error("Could not get XML-Content", e);
                    // When decryption fails, the listener gets a placeholder text instead of the
                    // content and the message is dropped.
                    listener.unparsableMessageReceived("ENCRYPTED DATA", e);
                    return;
                }
                try
                {
                    // XmlException and UnsupportedVersionException go to unparsableMessageReceived
                    // with the raw XML, and the receive loop keeps running.
                    BaseXmlMessage targetMessage = createEmptyTargetMessage(xmlContent);
                    targetMessage.parse(xmlContent, conf);
                    listener.receivedMessage(targetMessage);
                }
                catch (XmlException e)
                {
                    log.warn("ParseException during deserialisation of:\n" + xmlContent, e);
                    listener.unparsableMessageReceived(xmlContent, e);
                }
                catch (UnsupportedVersionException e)
                {
                    log.warn("UnknownRSPMDVersion attribute for xml:\n" + xmlContent, e);
                    listener.unparsableMessageReceived(xmlContent, e);
                }
            }
        }

        @Override
        public int parseInvokeID(RSPMDDataMessage dataMessage) throws XmlException, InvalidInvokeIdException
        {
            try
            {
                // A decryption failure is reported as an XmlException.
                XmlParser parser = createXMLParser(dataMessage.getXMLContent());
                // Any parse problem while reading the ID propagates to the socket as XmlException
                // or InvalidInvokeIdException.
                return parser.readNextId();
            }
            catch (EncryptionManager.EncryptionException e)
            {
                log.error("Could not get XML-Content", e);
                throw new XmlException("Could not get XML-Content: " + e.toString());
            }
        }

        @Override
        public ACKTimeoutReaction acknowledgeTimeoutDetected(RSPMDDataMessage timedoutMessage)
        {
            // Counted before any filtering, so timeouts of unacknowledged posts and timeouts after
            // close are reported too.
            statisticsReporter.reportAckTimeoutDetected();
            int invokeID = timedoutMessage.getInvokeID();
            // messages sent asynchronously do not wait for an ACK
            if (igonreAckList.contains(invokeID))
            {
                log.debug("ACKTimeout with invokeID " + invokeID + " is ignored because message was sent asynchronously! " + this);
                igonreAckList.remove(new Integer(invokeID));
                return ACKTimeoutReaction.IGNORE;
            }
            else
            {
                if (closed)
                {
                    log.debug("Do not process acknowledgeTimeoutDetected() if closed! " + this);
                    return ACKTimeoutReaction.IGNORE;
                }
                else
                {
                    RSPMDDataMessage pending = currentMessage;
                    if (pending != null && pending.getInvokeID() == invokeID)
                    {
                        lastMessageStatus = MessageStatus.NOT_ACKNOWLEDGED;
                        currentMessage = null;
                    }
                    // Every branch answers IGNORE; a blocking send learns of the timeout only
                    // through lastMessageStatus, and a timeout with a non-matching ID changes
                    // nothing.
                    return ACKTimeoutReaction.IGNORE;
                }
            }
        }
    }
}
