/*
 * Sends XML messages to a server over an RspmdTransport and feeds received messages back to a
 * ConnectionListener. sendMessage sends under sendLock and then waits on a callback until
 * currentMessage is cleared, after which it turns sendStatus into an exception. The inner
 * TransportListenerImpl clears currentMessage and sets sendStatus when an ack, an ack timeout or
 * an I/O error arrives. sendResponse does not wait: its invoke id goes into asyncInvokeIds, so
 * that the matching ack or timeout is dropped. A background task calls transport.connect
 * repeatedly while receiving is true. Once close sets closed, every listener callback returns
 * early.
 */
package app.xml;

import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;
import ch.welvemex.mobile.com.xml.entities.IndLocationData;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import ch.welvemex.mobile.com.xml.entities.UnsupportedVersionException;

import app.heartbeat.DataMessage;
import app.heartbeat.Endpoint;
import app.heartbeat.HeartbeatConnection;
import app.heartbeat.LongDataMessage;
import app.heartbeat.RetryAction;
import app.heartbeat.RspmdTransport;
import app.heartbeat.TransportListener;

import app.diagnostics.Encryption;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.NetworkListener;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.TimingException;

import lombok.SneakyThrows;

import net.io.SocketConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerConnectionImpl implements ServerConnection {

	private static final Logger2 LOG = LoggerFactory2
			.getLogger(ServerConnectionImpl.class);
	/**
	 * Non-null only while a synchronous send is waiting for its ack; the listener sets it back to
	 * null to release the wait.
	 */
	protected DataMessage currentMessage;
	/**
	 * Result of the last synchronous send, written by the listener callbacks and read by
	 * checkSendStatus.
	 */
	protected SendStatus sendStatus;
	protected IOException ioError;
	protected boolean receiving;
	protected Endpoint config;
	private final NetworkListener ackTimer;
	/**
	 * Messages which are supported by the server.
	 */
	private String supportedMessages;
	/**
	 * Closing of this connection can be notified using this object.
	 */
	private ConnectionListener listener;
	private RspmdTransport transport;
	/**
	 * Serializes sendMessage calls, so that only one message at a time owns currentMessage and
	 * sendStatus.
	 */
	protected Object sendLock;
	/**
	 * Starts at 1 and is incremented only through the synchronized nextInvokeId.
	 */
	protected volatile int invokeCounter;
	protected boolean closed;

	protected enum SendStatus {
		OK, NOT_ACKNOWLEDGED, IO_EXCEPTION
	}

	/**
	 * Invoke ids of sendResponse messages; the list is synchronized because senders add to it
	 * while listener callbacks remove from it.
	 */
	protected List asyncInvokeIds;

	public ServerConnectionImpl(SocketConnection socket,
			ConnectionListener listener, Endpoint config,
			NetworkListener ackTimout) {
		super();
		this.config = config;
		this.ackTimer = ackTimout;
		// Default list used until setSessionKey replaces it; entries are separated by semicolons.
		this.supportedMessages = "IndServerStatus;IndAlarm;"
				+ "ReqAuthentification;RspAuthentification;"
				+ "ReqEncryption;RspEncryption;"
				+ "IndEncryptionParams;IndAlarmDescription;"
				+ "ReqUserAlarm;RspUserAlarm;"
				+ "ReqAlarmReport;RspAlarmReport;"
				+ "RspAlarm;"
				+ "IndLogout;IndShutdown;IndConfig;IndError";
		this.listener = listener;

		// The transport has to exist before startReceiving, because the receive loop calls
		// transport.connect.
		this.transport = createTransport(socket, new TransportListenerImpl(),
				config);
		this.sendLock = new Object();
		this.invokeCounter = 1;
		this.closed = false;
		this.asyncInvokeIds = Collections.synchronizedList(new ArrayList());

		startReceiving();

	}

	/**
	 * Checks if the server supports the given location trigger reason
	 * 
	 * @param locationReason
	 *            reason to check
	 * 
	 * @return true if supported
	 */

	private boolean isLocationReasonSupported(TriggerReason locationReason) {

		// A substring test against the whole list, so any reason whose text appears in it counts
		// as supported.
		if (supportedMessages.indexOf(locationReason.toString()) < 0) {
			return false;

		}
		return true;
	}

	/**
	 * Checks if message is support by the server using the supported message
	 * list
	 * 
	 * @param messageName
	 * @return true if supported
	 */
	private boolean isMessageSupported(String messageName) {
		// A null or empty list means no restriction, so every message counts as supported;
		// otherwise any substring match passes.
		if (this.supportedMessages == null
				|| this.supportedMessages.equals("")
				|| this.supportedMessages.indexOf(messageName) >= 0) {
			return true;
		}
		return false;

	}

	@SneakyThrows
	private void throwSerializationError(BaseXmlMessage message, Exception e) {
		LOG.warn("Could not serialize message " + message + "!", e);
		// @SneakyThrows lets this checked exception leave methods that do not declare it.
		throw new MessageTooLargeException("Could not serialize message "
				+ message + "!" + e.toString());
	}

	public boolean isConnected() {
		return transport.isOpen();
	}

	public Runnable createHeartbeatTask(int interval, int timeout) {
		return transport.createHeartbeatTask(interval, timeout);
	}

	/**
	 * Checks if the given type is listed in the "AttachmentServer:" entry of
	 * the supported message list
	 */
	public boolean isAttachmentServerSupported(byte type) {
		// An entry looks like "AttachmentServer:1,3"; substring(17) drops the 17-character prefix
		// and leaves "1,3".
		if (StringUtils.isEmpty(supportedMessages)) {
			return false;
		}
		String[] entries = supportedMessages.split(";");
		String attachmentTypes = "";
		for (String entry : entries) {
			if (entry.startsWith("AttachmentServer:")) {
				attachmentTypes = entry.substring(17);
				break;
			}
		}
		// With no such entry the single value "" fails Byte.parseByte, which is logged, and the
		// result is false; unparsable values are skipped without stopping the scan.
		for (String value : attachmentTypes.split(",")) {
			try {
				if (Byte.parseByte(value) == type) {
					return true;
				}
			} catch (Exception e) {
				LOG.error("Failed to parse supported messages " + supportedMessages);
			}
		}
		return false;
	}

	public InetAddress getAddress() {
		return transport.getRemoteAddress();
	}

	public String getHostName() {
		return transport.getRemoteHostName();
	}

	public void setEncrypted(boolean b) {
		LOG.debug("Switching to TLS");
		transport.setSecure(b);
	}

	public void setSessionKey(String sKey) {
		if (sKey != null && !sKey.equals(""))
		{
			// Replaces the supported-message list wholesale; null or empty input restores the same
			// default list that the constructor sets.
			this.supportedMessages =
					sKey;
		} else {
			this.supportedMessages = "IndServerStatus;IndAlarm;"
					+ "ReqAuthentification;RspAuthentification;"
					+ "ReqEncryption;RspEncryption;"
					+ "IndEncryptionParams;IndAlarmDescription;"
					+ "ReqUserAlarm;RspUserAlarm;"
					+ "ReqAlarmReport;RspAlarmReport;" + "RspAlarm;"
					+ "IndLogout;IndShutdown;" + "IndConfig;" + "IndError";
		}
	}

	public boolean checkSessionKey(String sKey) {
		// Substring test; null or empty list gives false, unlike isMessageSupported, where it
		// gives true.
		if (this.supportedMessages != null && !this.supportedMessages.equals("")
				&& this.supportedMessages.indexOf(sKey) >= 0) {
			return true;
		}
		return false;
	}

	public void sendMessage(BaseXmlMessage xmlMessage) {
		LOG.debug("about to send message from " + this);
		// Unsupported messages are dropped after a warning; the caller gets no exception.
		if (!isMessageSupported(xmlMessage.getMessageType().getName())){
			LOG.warn("Cannot send " + xmlMessage.getMessageType().getName()
					+ " to server because server only supports the following messages: "
					+ this.supportedMessages);
			return;
		}

		// An unsupported trigger reason is overwritten in the caller's message object with UNKNOWN
		// before sending.
		if (xmlMessage instanceof IndLocationData) {

			IndLocationData indLocMess = (IndLocationData) xmlMessage;
			if (!isLocationReasonSupported(indLocMess.getMessageReason())) {
				LOG.warn("Cannot send locationReason, change to Unknown");
				((IndLocationData) (xmlMessage))
				.setMessageReason(TriggerReason.UNKNOWN);
			}

		}

		synchronized (sendLock) {
			try {
				LOG.debug("sending message " + this);
				// The id is drawn inside the lock, so that ids of synchronous sends follow the
				// order in which they are sent.
				int invokeId = nextInvokeId();
				xmlMessage.setInvokeId(invokeId);
				LOG.debug("serializing message");
				String xml = xmlMessage.toXml();
				LOG.debug("creating data message");
				// Servers listing "LRSPMD" get LongDataMessage framing with no length check; all
				// others get DataMessage, limited to 65535 length units.
				if (this.supportedMessages.contains("LRSPMD")) {
					currentMessage = new LongDataMessage(xml,
							xmlMessage.getMessageType().getName());
				} else {
					currentMessage = new DataMessage(xml, xmlMessage
							.getMessageType().getName());
					if (currentMessage.getLength() > 65535) {
						throw new MessageTooLargeException(
								"Server does not support LRSPMD and current message length exceeds the maximum RSPMD message size. Message length: "
										+ currentMessage.getLength());
					}
				}
				LOG.debug("Sending message: \n" + xml);
				currentMessage.setInvokeId(invokeId);

				// currentMessage is set before send, so that an ack arriving at once can already
				// clear it.
				transport.send(currentMessage);
				try {
					// The callback reports done once currentMessage is null; a TimingException
					// counts as NOT_ACKNOWLEDGED.
					Timing2.scheduleCallback(config.getPort(), callback());
				} catch (TimingException e) {
					LOG.debug("message timed out!" + currentMessage, e);
					sendStatus = SendStatus.NOT_ACKNOWLEDGED;
					this.currentMessage = null;
				}
				// Turns NOT_ACKNOWLEDGED into AckTimeoutException and IO_EXCEPTION into the stored
				// IOException; both are thrown unchecked.
				checkSendStatus();
			} catch (MessageTooLargeException e) {
				// Only size and serialization failures come here, and they are rethrown as
				// MessageTooLargeException.
				throwSerializationError(xmlMessage, e);
			}
		}

	}

	/**
	 * Runs without sendLock and without waiting for an ack, and it never touches currentMessage or
	 * sendStatus.
	 */
	public void sendResponse(BaseXmlMessage xmlMessage) {
		try {
			int invokeId = nextInvokeId();
			xmlMessage.setInvokeId(invokeId);
			// Recorded before sending, so that onSent and decideRetry can recognize this id even
			// if the ack comes back immediately.
			asyncInvokeIds.add(invokeId);
			String xml = xmlMessage.toXml();
			DataMessage currMess;
			if (this.supportedMessages.contains("LRSPMD")) {
				currMess = new LongDataMessage(xml, xmlMessage
						.getMessageType().getName());
			} else {
				currMess = new DataMessage(xml, xmlMessage.getMessageType()
						.getName());
				if (currMess.getLength() > 65535) {
					throw new MessageTooLargeException(
							"Server does not support LRSPMD and current message length exceeds the maximum RSPMD message size. Message length: "
									+ currMess.getLength());
				}
			}

			currMess.setInvokeId(invokeId);
			LOG.debug("sending async Message:" + xml + " from " + this);
			transport.send(currMess);
		} catch (Exception e) {
			throwSerializationError(xmlMessage, e);
		}
	}

	public synchronized void close() {
		// Setting closed first makes the transport callbacks caused by the shutdown below return
		// early.
		this.closed = true;
		LOG.debug("Closing " + this);
		// The receive loop notices the cleared flag only after its current transport.connect call
		// returns.
		this.stopReceiving();
		transport.close();
		listener.onConnected();
		LOG.debug("closed " + this);
	}

	public void shutdown() {
		close();
	}

	protected BaseXmlMessage parseMessage(String xml) throws XmlException {

		XmlParser p = getParser(xml);
		NamedMessageType msgType = p.getMessageType();
		// Only an empty message of the detected type is built here; onMessage then calls parse on
		// it with the same XML.
		BaseXmlMessage baseXmlMessage = msgType.createMessage();
		if (baseXmlMessage == null) {
			throw new XmlException("Cannot create an empty XMLMessage of type "
					+ msgType);
		}
		return baseXmlMessage;
	}

	protected RspmdTransport createTransport(SocketConnection socket,
			TransportListenerImpl listener2, Endpoint config2) {
		return new HeartbeatConnection(socket, listener2, config2);
	}


	protected Timing2.Callback callback() {
		return new Timing2.Callback() {

			public boolean run() {
				// Becomes true when an ack, an ack timeout or a read error clears currentMessage.
				return currentMessage == null;
			}

		};
	}

	protected XmlParser getParser(String xml) throws XmlException {
		return XmlHandlers.createParser(xml);
	}

	@SneakyThrows
	protected void checkSendStatus() {
		// A status left from an earlier send is read here as well, because sendMessage does not
		// reset it beforehand.
		if (SendStatus.NOT_ACKNOWLEDGED.equals(sendStatus)) {
			throw new AckTimeoutException();
		} else if (SendStatus.IO_EXCEPTION.equals(sendStatus)) {
			throw ioError;
		} else if (sendStatus == SendStatus.OK) {
			// All is good!
		} else {
			LOG.warn("Unknown Message status after send; " + sendStatus);
		}
	}

	protected synchronized int nextInvokeId() {
		return invokeCounter++;
	}

	protected void startReceiving() {
		receiving = true;

		Timing2.runOnce(1, new Runnable() {

			public void run() {
				LOG.debug("started receiving Thread.");
				// Each transport.connect call is expected to process incoming data; the loop
				// repeats until stopReceiving clears the flag.
				while (receiving) {

					transport.connect();

					LOG.debug("received message in " + this);

				}
				LOG.debug("stopped receiving Thread");
			}

		}, false);

	}

	protected void stopReceiving() {
		LOG.debug("Stopping receiver " + this);
		this.receiving = false;

	}

	/**
	 * Each callback returns early once the connection is closed, so no events reach the outer
	 * listener after close.
	 */
	class TransportListenerImpl implements TransportListener {

		public void onProgress(long current, long total, int progress) {
			listener.onProgress(current, total, progress);
		}

		public void onIoError(IOException e) {
			stopReceiving();
			if (closed) {
				LOG.debug("Do not process detectedIOExceptionWhileRecieving() if closed! "
						+ this);
				return;
			}
			listener.onIoError(e);
		}

		public void onConnected() {
			if (closed) {
				LOG.debug("Do not process connectionClosed() if closed! "
						+ this);
				return;
			}
			// If the connection was not already closed, this closes it, which sets closed and
			// notifies the outer listener.
			LOG.info("Connection was unexpectedly closed! " + this);
			close();
		}

		public void onDisconnected() {
			if (closed) {
				LOG.debug("Do not process invalidByteSequenceDetected() if closed! "
						+ this);
				return;
			}
			listener.onDisconnected();
		}

		public void onClosed() {
			if (closed) {
				LOG.debug("Do not process timeoutDetected() if closed! "
						+ this);
				return;
			}
			listener.onShutdown();
		}

		public void onError(String xml, Exception xex) {
			if (closed) {
				LOG.debug("Do not process unparsableMessageReceived() if closed! "
						+ this);
				return;
			}
			listener.onError(xml, xex);
		}

		public void onMessage(DataMessage newData) {

			if (closed) {
				LOG.debug("Do not process newDataRecieved() if closed! " + this);
				return;
			}
			String xml = "";
			try {
				// Undecryptable payloads are reported to the listener as "ENCRYPTED DATA" and go
				// no further.
				xml = newData.getText();
			} catch (Encryption.EncryptionException e3) {
				LOG.error("Could not get XML-Content", e3);
				listener.onError("ENCRYPTED DATA", e3);
				return;
			}
			BaseXmlMessage msg = null;
			try {
				try {
					// Type detection and full parsing share the same error path: a parse failure
					// reaches listener.onError, not onMessage.
					msg = parseMessage(xml);
					msg.parse(xml, config);
					listener.onMessage(msg);

				} catch (XmlException xex) {
					LOG.warn("ParseException during deserialisation of:\n"
							+ xml, xex);
					listener.onError(xml, xex);
				}
			} catch (UnsupportedVersionException xex) {
				LOG
				.warn(
						"UnknownRSPMDVersion attribute for xml:\n" + xml, xex);
				listener.onError(xml, xex);

			}

		}

		public int handleMessage(DataMessage newData) throws InvokeIdException,
		XmlException {
			try {
				// Reads the invokeID attribute from the payload's root element; a missing or bad
				// value raises InvalidInvokeIdException.
				return getParser(newData.getText()).readNextId();
			} catch (Encryption.EncryptionException e) {
				LOG.error("Could not get XML-Content", e);
				throw new XmlException("Could not get XML-Content: " + e.toString());
			}
		}

		public void onReadError(IOException e) {
			if (closed) {
				LOG.debug("Do not process detectedIOExceptionWhileSending() if closed! " + this);
				return;
			}
			// The error is stored before currentMessage is cleared, so the released sender finds
			// it in checkSendStatus.
			sendStatus = SendStatus.IO_EXCEPTION;
			ioError = e;
			if (currentMessage != null) {
				currentMessage = null;
			}
		}

		public RetryAction decideRetry(DataMessage msg) {
			// The ack timer is notified for every timeout, including timeouts of asynchronous
			// messages.
			ackTimer.onAckTimeout();
			int invokeId = msg.getInvokeId();
			if (asyncInvokeIds.contains(invokeId)) {
				LOG.debug("ACKTimeout with invokeID "
						+ invokeId
						+ " is ignored because message was sent asynchronously! "
						+ this);
				// Integer.valueOf makes this call remove(Object) on the raw list; a plain int
				// would call remove(int index).
				asyncInvokeIds.remove(Integer.valueOf(invokeId));
				return RetryAction.IGNORE;
			}
			if (closed) {
				LOG.debug("Do not process acknowledgeTimeoutDetected() if closed! " + this);
				return RetryAction.IGNORE;
			}
			if (currentMessage != null) {
				currentMessage = null;
			}

			// Timeouts are never retried: every path returns IGNORE, and a synchronous send ends
			// in AckTimeoutException.
			sendStatus = SendStatus.NOT_ACKNOWLEDGED;
			return RetryAction.IGNORE;
		}

		public void onSent(DataMessage msg) {
			int invokeId = msg.getInvokeId();
			// contains boxes the int to an Integer, so it matches ids that sendResponse added.
			if (asyncInvokeIds.contains(invokeId)) {
				LOG.debug("ACK for invokeID " + invokeId
						+ " is ignored because message was sent asynchronously! "
						+ this);
				asyncInvokeIds.remove(Integer.valueOf(invokeId));
				return;
			}
			if (closed) {
				LOG.debug("Do not process acknowledgedMessage() if closed! " + this);
				return;
			}

			// Status is set before currentMessage is cleared, so the waiting sender reads OK once
			// it is released.
			sendStatus = SendStatus.OK;
			if (currentMessage != null) {
				currentMessage = null;
			}

		}

	}

}
