/*
 * Runs a framed message protocol over an ISocket, with heartbeats, acknowledgements, resends and
 * optional round-trip-time monitoring. Incoming bytes are classified by their fixed start bytes,
 * read into inQueue and then dispatched, while outgoing messages pass through outQueue and are
 * flushed under its lock so they leave in order. Each data message sent is recorded in
 * notAknowlegedMessages until an ACK with its invoke ID arrives or the periodic acknowledgement
 * check asks the listener how to react. Three repetitive timer tasks watch heartbeat silence, ACK
 * timeouts and, on the initiating side, heartbeat sending. close() cancels them, flushes pending
 * output and tells the listener once.
 */
package ch.welvemex.mobile.com.rspmd;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.com.InvalidClientCertificateException;
import ch.welvemex.mobile.com.ServerCertificateInvalidException;
import ch.welvemex.mobile.com.UnknownSSLErrorException;
import ch.welvemex.mobile.common.EncryptionManager;
import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class RSPMDSocket implements IRSPMDSocket {
  /**
   * Shared by every instance: when true this side sends heartbeats on a timer and measures their
   * round trip, when false it only echoes each heartbeat it receives.
   */
  protected static boolean IS_HEARTBEAT_INITIATOR = true;

  private static final Logger log = LoggerFactory.getLogger(RSPMDSocket.class);

  public static String RTT_LOG_FILE_NAME = "/tcp_rtt.csv";

  /**
   * SimpleDateFormat is not thread-safe, so every use is wrapped in synchronized (DF); because the
   * field is static, that lock spans all instances.
   */
  private static final SimpleDateFormat DF = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

  private final ISocket socket;
  /**
   * These defaults are always overwritten from the ConnectionConfig in the constructor.
   */
  protected int acknowledgeTimeout = 10 * 1000;// 10 sec
  protected int heartbeatTimeout = 10 * 1000; // 10sec
  protected int heartbeatInterval = 5 * 1000; // 5sec

  /**
   * inQueue is read and drained under its own lock in nextMessage; outQueue is locked by every
   * path that adds or sends.
   */
  protected List<RSPMDMessage> inQueue;
  protected List<RSPMDMessage> outQueue;

  /**
   * Time the last heartbeat was handled; the checking task compares it against heartbeatTimeout.
   */
  protected long lastHeartbeat;
  private Timing.Task rttMonitorTask;
  /**
   * Send times of heartbeats still waiting for a reply, oldest first; each received heartbeat is
   * matched to the head, so with three outstanding the reply is timed against the earliest.
   */
  private final Queue<Long> unansweredHeartBeats = new ArrayDeque<Long>();
  /**
   * Guards listener.connectionClosed() so repeated close() calls notify only once.
   */
  protected boolean informedClose;
  /**
   * Keyed by invoke ID; a resent message with the same ID replaces the earlier entry.
   */
  protected Map<Integer, NotAcknowledgesMessage> notAknowlegedMessages;

  private RSPMDCommunicationListener listener;
  protected boolean closed;
  protected Timing.Task heartbeatCheckingTask;
  protected Timing.Task acknowledgementTask;
  protected Timing.Task heartbeatSendingTask;
  private long lastHeartbeatSent;
  /**
   * True when any of the three config flags (RTT logging, proactive handover, connection debug) is
   * set; it only controls forwarding stats to the listener.
   */
  private final boolean reportRoundTripTimes;
  private int rttNumber = 0;
  private FileUtils.LocalFileWriter rttFileWriter;

  /**
   * Creates the heartbeat-checking and acknowledgement tasks at once, plus the sending task if
   * this side initiates heartbeats, so the timers exist before any message is read.
   */
  public RSPMDSocket(ISocket socket, RSPMDCommunicationListener listener, ConnectionConfig config) {
    super();
    this.socket = socket;
    acknowledgeTimeout = config.getAcknowledgementTimeout();
    heartbeatInterval = config.getHeartbeatInterval();
    heartbeatTimeout = config.getHeartbeatTimeout();
    inQueue = new ArrayList<RSPMDMessage>();
    outQueue = new ArrayList<RSPMDMessage>();
    lastHeartbeat = Timing.currentMilliseconds();
    notAknowlegedMessages = new HashMap<Integer, RSPMDSocket.NotAcknowledgesMessage>();
    this.listener = listener;
    closed = false;
    heartbeatCheckingTask = createHeartbeatCheckingTask();
    acknowledgementTask = createAcknowledgementTask();
    if (IS_HEARTBEAT_INITIATOR) {
      heartbeatSendingTask = createHeartbeatSendingTask();
    }
    reportRoundTripTimes = config.logTcpRTT() || config.isProactiveHandoverEnabled() || config.isConnectionDebugEnabled();
    if(config.logTcpRTT()){
      try {
        // If the writer cannot be created, the error is logged and rttFileWriter stays null, which
        // makes logRTT skip file output for this socket.
        rttFileWriter = new FileUtils.LocalFileWriter(RTT_LOG_FILE_NAME, 5L*1024*1024, "Number;RTT;Unanswered Heartbeats;Timestamp;Date");
      } catch(Exception e){
        log.error("Failed to create rtt log file", e);
      }
    }
  }

  /**
   * Every interval, looks at the oldest unanswered heartbeat; when it has waited at least
   * threshold ms, or threshold is negative, an HTTP request goes to the peer's host. With
   * threshold 3000 and a heartbeat sent at 10000, a run at 14000 gives rtt 4000 and sends a
   * request. With no unanswered heartbeat, rtt is -1 and no request is made unless threshold is
   * negative. The returned Runnable stops the monitor.
   */
  @Override
  public Runnable startRTTMonitor(int interval, final int threshold) {
    log.debug("RTT Monitor: Start RTT monitoring interval: "+interval +"ms  Threshold: " +threshold +" ms");
    rttMonitorTask = Timing.createRepetitiveTask(interval, new Runnable() {
      @Override
      public void run() {        
        try{          
          long oldestSentAt;
          synchronized (unansweredHeartBeats) {
            oldestSentAt = unansweredHeartBeats.isEmpty() ? -1 : unansweredHeartBeats.peek();
          }
          // Only the head is read, not removed, so the queue stays intact for readNextMessage to
          // match replies.
          long rtt = oldestSentAt > 0 ? (Timing.currentMilliseconds() - oldestSentAt) : -1;
          if(rtt >= 0){
            log.debug("RTT Monitor: Last Heartbeat "+rtt);  
          }
          if(threshold == -1 || threshold < 0 || rtt >= threshold){
            log.debug("RTT Monitor: Send packets are eventually buffered - open new http connection");  
            String hostAddress = socket.getHostAddress();
            if(StringUtilities.isNullOrEmpty(hostAddress)){
              log.warn("RTT Monitor: Failed to obtain host address");  
              return;
            }
            log.debug("RTT Monitor: Send RTT Http request");  
            // The request goes over a separate HTTP connection to the same host, not through the
            // RSPMD socket.
            URL url = new URL("http://" + hostAddress + ":22235/NovaAlertAttachments/GetAlarmAttachment.aspx");
            HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
            int defaultTimeout = 2000;
            httpUrlConnection.setReadTimeout(defaultTimeout);
            httpUrlConnection.setConnectTimeout(defaultTimeout);
            httpUrlConnection.setRequestProperty("Type", "RTT");
            // A read timeout is only logged; the next run repeats the attempt. Other exceptions
            // reach the outer catch.
            try(InputStream is = httpUrlConnection.getInputStream()){
              byte[] b = new byte[1];
              // Success means the first byte of the reply equals 77; an empty or different reply
              // is only logged as a failure.
              if(is.read(b) == 1 && b[0] == 77){
                log.debug("RTT Monitor: RTT Http request succeeded");  
              } else {
                log.debug("RTT Monitor: Http request failed");  
              }
            } catch(SocketTimeoutException e){
              log.debug("RTT Monitor: HTTP Timeout - try again in " + interval + " ms");  
            }
          }
        } catch(Exception e){
          log.error("RTT Monitor: Request failed", e);  
        }    
        
      }
    }, true);
    
    return new Runnable(){
      @Override
      public void run() {
        stopRTTMonitor();
      }
      
    };
  }

  @Override
  public boolean isOnTls() {
    return socket.isOnTls();
  }

  @Override
  public InetAddress getCurrentConnectedLocalInetAddress() {
    return socket.getLocalAddress();
  }

  @Override
  public String getConnectionUri() {
    return socket.getConnectionUri(); 
  } 
  
  /**
   * Safe to call when no monitor runs; the task reference is cleared so a second call does
   * nothing.
   */
  private void stopRTTMonitor(){
    try{
      if(rttMonitorTask != null){
        log.debug("RTT Monitor: Stop RTT monitoring");
        rttMonitorTask.cancel();
        rttMonitorTask = null;
      }
    } catch(Exception e){
      log.error("Unexpected exception while stopping RTT Monitor");
    }
  }

  protected Timing.Task createHeartbeatSendingTask() {
    return Timing.createRepetitiveTask(heartbeatInterval, new Runnable() {
      @Override
      public void run() {
        heartbeatSendingTimerElapsed();
      }
    }, true);
  }

  /**
   * Runs on the sending timer. The send time is queued before the heartbeat goes out, so a fast
   * reply always finds its entry. If the socket has been closed, it calls close() again instead,
   * which cancels the task.
   */
  protected void heartbeatSendingTimerElapsed() {
    if (closed) {
      log.debug("Ignore Heartbeat sending timer because Socket is closed");
      close();
      return;
    }
    log.info("Hearbeat Timer");
    lastHeartbeatSent = Timing.currentMilliseconds();
    synchronized (unansweredHeartBeats) {
      unansweredHeartBeats.add(Timing.currentMilliseconds());
      log.info("HeartBeatLog: sent HeartBeat from " + this + " - Unanswered HeartBeats: " + unansweredHeartBeats.size());
    }
    postRSPMDMessage(new RSPMDHeartbeatMessage());
  }

  /**
   * Forwards one RTT sample to the listener if enabled, then appends a CSV row to the RTT file if
   * a writer exists. Write failures are logged and do not affect the connection.
   */
  private void logRTT(long timeElapsed, long timeSent, int unansweredHeartBeats)  {

    if(reportRoundTripTimes){
      listener.reportRoundTripTimeStats(timeElapsed, timeSent, unansweredHeartBeats);
    }
    if(rttFileWriter == null){
        return;
    }
    try{
      synchronized (DF) {
        // rttNumber is incremented inside the DF lock, so each row gets its own sequence number.
        this.rttFileWriter.write("\n" + rttNumber++ + ";" + timeElapsed + ";" + unansweredHeartBeats +";" + timeSent + ";" + DF.format(new Date(timeSent)));
      }
    }catch(Exception e) {
      log.error("Unexpected Exception while writing to rtt file writer!", e);
    }
  }

  /**
   * Reads exactly one message (if the read throws, none), then dispatches everything in inQueue
   * while holding its lock. IOExceptions are reported to the listener only while the socket is
   * still open.
   */
  @Override
  public void nextMessage() {
    synchronized (inQueue) {
      try {
        readNextMessage();
      } catch (IOException e) {
        if (!closed) {
          log.warn("IOException while recieving a message.", e);
          listener.detectedIOExceptionWhileRecieving(e);
        } else {
          log.debug("Don't care about IOException while reading, becuase socket is already closed!");
        }
      }
      while (!inQueue.isEmpty()) {
        handleNextMessage();
      }
    }

  }

  @Override
  public long getLastHearbeatTimestamp() {
    return lastHeartbeat;
  }

  /**
   * Can run more than once, since the timer callbacks call it again after closed is set. Steps
   * after the flag are repeated, but the listener is told only once.
   */
  @Override
  public void close() {
    log.debug("Closing " + this);
    // Set first so timer callbacks that are already running see the socket as closed.
    closed = true;
    stopRTTMonitor();
    heartbeatCheckingTask.cancel();
    acknowledgementTask.cancel();
    if (IS_HEARTBEAT_INITIATOR) {
      heartbeatSendingTask.cancel();
    }
    log.debug("Heartbeat Tasks shut-down");


    // Pending output is flushed before the socket is closed; an exception here is logged and
    // closing continues.
    try {
      sendAllPendingMessages();
    } catch (Exception e) {
      log.warn("could not send all pending messages because an IOException occured!", e);
    }

    try {
      socket.close();
    } catch (Exception e) {
      log.warn("Could not close Socket!", e);
    }
    if (!informedClose) {
      informedClose = true;
      listener.connectionClosed();
    }
  }

  @Override
  public void postRSPMDDataMessage(RSPMDDataMessage message) {
    postRSPMDMessage(message);
  }

  @Override
  public void switchToTLS(boolean needsClientAuthentication) throws ServerCertificateInvalidException, UnknownSSLErrorException, InvalidClientCertificateException {
    socket.switchToTLS(needsClientAuthentication, true, false);
  }

  /**
   * Holding the outQueue lock across enqueue and flush keeps messages from concurrent callers in
   * queue order. A send failure is passed to the listener; the failed message has already been
   * taken off the queue.
   */
  protected void postRSPMDMessage(RSPMDMessage message) {
    synchronized (outQueue) {
      enqueueOut(message);
      try {
        sendAllPendingMessages();
      } catch (IOException e) {
        log.warn("IOException while sending...", e);
        listener.detectedIOExceptionWhileSending(e);
      }
    }
  }

  /**
   * Only queues the message; it goes out with the next sendAllPendingMessages call, as with
   * messages re-queued by the ACK check.
   */
  private void enqueueOut(RSPMDMessage message) {
    synchronized (outQueue) {
      outQueue.add(outQueue.size(), message);
    }
  }

  /**
   * Fires every heartbeatTimeout ms and checks whether a heartbeat has been received within that
   * span.
   */
  protected Timing.Task createHeartbeatCheckingTask() {
    return Timing.createRepetitiveTask(heartbeatTimeout, new Runnable() {
      @Override
      public void run() {
        heartbeatTimeoutTimerElapsed();
      }
    }, true);
  }

  protected Timing.Task createAcknowledgementTask() {
    return Timing.createRepetitiveTask(acknowledgeTimeout, new Runnable() {
      @Override
      public void run() {
        acknowledgeTimerElapsed();
      }
    }, true);
  }

  protected void heartbeatTimeoutTimerElapsed() {
    log.debug("Heartbeat timer " + this);
    if (closed) {
      log.debug("Ignore Heartbeat Timer because Socket is closed! " + this);
      close();
      return;
    }
    long now = Timing.currentMilliseconds();
    // With timeout 10000 and the last heartbeat at 5000, a check at 15001 sees 10001 > 10000 and
    // reports a timeout; a check at 15000 does not.
    if ((now - getLastHearbeatTimestamp()) > heartbeatTimeout) {
      log.debug("Heartbeat elapsed! " + this);
      listener.heartbeatTimeoutDetected();
    }
  }

  /**
   * Works on a copy of the pending map so the listener is called without holding its lock.
   * SEND_AGAIN re-queues the message and drops its entry, WAIT_LONGER restarts its timer, IGNORE
   * drops it.
   */
  protected void acknowledgeTimerElapsed() {
    log.debug("acktimer elapsed " + this);
    if (closed) {
      log.debug("Ignore Acknowledge Timer because Socket is closed! " + this);
      close();
      return;
    }
    List<Integer> remove = new ArrayList<Integer>();
    Map<Integer, NotAcknowledgesMessage> pending;
    synchronized (notAknowlegedMessages) {
      pending = new HashMap<Integer, NotAcknowledgesMessage>(notAknowlegedMessages);
    }
    for (Map.Entry<Integer, NotAcknowledgesMessage> entry : pending.entrySet()) {
      NotAcknowledgesMessage not = entry.getValue();
      if (not.timedOut()) {
        log.debug("ACK timeout for " + not.getMessage().getInvokeID());
        ACKTimeoutReaction reaction = listener.acknowledgeTimeoutDetected(not.getMessage());
        if (reaction.equals(ACKTimeoutReaction.SEND_AGAIN)) {
          enqueueOut(not.getMessage());
          remove.add(entry.getKey());
        } else if (reaction.equals(ACKTimeoutReaction.WAIT_LONGER)) {
          not.resetTimeout();
        } else if (reaction.equals(ACKTimeoutReaction.IGNORE)) {
          remove.add(entry.getKey());
        } else {
          log.warn("Unknown ACKTimeoutReaction " + reaction);
        }
      }
    }
    synchronized (notAknowlegedMessages) {
      for (Integer rem : remove) {
        // Removes an entry only if the map still holds the same object; if the message was resent
        // meanwhile, the new entry under that ID stays.
        if (notAknowlegedMessages.get(rem) == pending.get(rem)) {
          notAknowlegedMessages.remove(rem);
        }
      }
    }
  }

  /**
   * Reads one byte and takes the first message type, in declaration order, whose first start byte
   * matches, then checks the rest of that type's start bytes. A read of -1 is treated as end of
   * stream.
   */
  protected RSPMDMessageType classifyNextMessage() throws IOException, InvalidByteSequenceException {
    byte next = (byte) socket.read();
    if (next == -1) {
      log.debug("End of Stream reached! " + this);
      throw new IOException("End of Stream reached! ");
    }
    for (RSPMDMessageType type : RSPMDMessageType.values()) {
      if (type.startBytes()[0] == next) {
        readAdditionalFixedBytes(type);
        return type;
      }
    }
    log.warn("Could not find a message starting with " + next);
    throw new InvalidByteSequenceException();
  }

  /**
   * Each byte after the first must equal the type's start bytes in order; the first mismatch
   * throws InvalidByteSequenceException.
   */
  private void readAdditionalFixedBytes(RSPMDMessageType type) throws IOException, InvalidByteSequenceException {
    byte[] all = type.startBytes();
    for (int i = 1; i < all.length; i++) {
      int received = socket.read();
      if (received != all[i]) {
        log.warn("Expected byte " + all[i] + " but got " + received);
        throw new InvalidByteSequenceException();
      }
    }

  }

  /**
   * An invalid byte sequence is reported to the listener and nothing is queued; IOExceptions pass
   * to the caller.
   */
  protected void readNextMessage() throws IOException {
    try {

      RSPMDMessageType type = classifyNextMessage();

      RSPMDMessage message = type.getEmptyMessage();
      message.recieve(socket);
      // A received heartbeat answers the oldest queued send time. For a heartbeat sent at 2000 and
      // received at 2350, 350 ms is logged along with the number of heartbeats still unanswered.
      if (message.getMessageType() == RSPMDMessageType.HEARTBEAT) {
        synchronized (unansweredHeartBeats) {
          if (!unansweredHeartBeats.isEmpty()) {
            Long sent = unansweredHeartBeats.remove();
            long timeElapsed = Timing.currentMilliseconds() - sent;
            int unanswered = unansweredHeartBeats.size();
            log.info("HeartBeatLog: HeartBeat received - " + timeElapsed + "ms elapsed since last HeartBeat at " + sent +  " - Unanswered HeartBeats: " + unanswered);
            log.info("RTT Monitor: HeartBeat received - " + timeElapsed + "ms elapsed");
            logRTT(timeElapsed, sent, unanswered);
          } else {
            log.info("HeartBeatLog: HeartBeat queue is empty!" );
          }
        }
      }
      log.debug("received a " + message.getMessageType() + " " + this);
      inQueue.add(inQueue.size(), message);
    } catch (InvalidByteSequenceException e) {
      log.warn("Invalid Byte Sequence Detected " + this);
      listener.invalidByteSequenceDetected();
    }
  }

  /**
   * Takes the head of inQueue. Heartbeats refresh the timestamp, ACKs clear pending entries, and
   * DATA or LONG_DATA goes to handleDataMessage.
   */
  protected void handleNextMessage() {
    RSPMDMessage message = inQueue.get(0);
    inQueue.remove(0);
    RSPMDMessageType type = message.getMessageType();
    if (type.equals(RSPMDMessageType.HEARTBEAT)) {
      handleHeartbeatMessage();
    } else if (type.equals(RSPMDMessageType.ACKNOWLEDGEMENT)) {
      RSPMDACKMessage acknowledge = (RSPMDACKMessage) message;
      checkAcknowledgementFor(acknowledge.getInvokeID());
    } else if (type.equals(RSPMDMessageType.DATA) || type.equals(RSPMDMessageType.LONG_DATA)) {
      RSPMDDataMessage data = (RSPMDDataMessage) message;
      handleDataMessage(data);
    } else {
      log.error("Unknown Message type " + type);
    }
  }

  /**
   * The non-initiating side replies to each heartbeat, which gives the initiator its round-trip
   * sample.
   */
  private void handleHeartbeatMessage() {
    updateLastHeartbeat();
    if (!IS_HEARTBEAT_INITIATOR) {
      postRSPMDMessage(new RSPMDHeartbeatMessage());
    }
  }

  /**
   * An ACK whose ID is not pending, for example one already dropped after an IGNORE reaction, is
   * only logged.
   */
  protected void checkAcknowledgementFor(int invokeID) {
    Integer key = new Integer(invokeID);
    NotAcknowledgesMessage not;
    synchronized (notAknowlegedMessages) {
      not = notAknowlegedMessages.remove(key);
    }
    if (not != null) {
      RSPMDDataMessage message = not.getMessage();
      listener.acknowledgedMessage(message);
    } else {
      log.warn("Received ACK for unknown message with invokeID " + invokeID);
    }
  }

  /**
   * Decrypts the content, asks the listener for the invoke ID and sends the ACK before delivering
   * the message. Failure at any step reports to the listener and stops, so a message whose ACK
   * cannot be sent is never delivered.
   */
  protected void handleDataMessage(RSPMDDataMessage message) {

    // Placeholder passed to the listener when decryption fails, because no content is available.
    String xml = "ENCRYPTED DATA";
    try {
      xml = message.getXMLContent();
    } catch (EncryptionManager.EncryptionException e1) {
      log.error("Could not decrypt message", e1);
      listener.unparsableMessageReceived(xml, e1);
      return;
    }
    int id;
    try {
      id = listener.parseInvokeID(message);
    } catch (Exception e) {
      log.error("Could not get InvokeID from Message:\n" + xml);
      listener.unparsableMessageReceived(xml, e);
      return;
    }
    try {
      sendAcknowlegeSignal(id);
    } catch (IOException e) {
      log.error("Could not send acknowledge for message:\n" + xml);
      listener.detectedIOExceptionWhileSending(e);
      return;

    }
    // The ACK has already been sent here, so an exception from the listener is reported as
    // unparsable without sending anything more to the peer.
    try {

      listener.newDataRecieved(message);
    } catch (Exception e) {
      log.error("Could not handle message, do not send acknowlegde for message:\n" + xml, e);
      listener.unparsableMessageReceived(xml, e);
      return;
    }
  }

  private void sendAcknowlegeSignal(int invokeID) throws IOException {
    enqueueOut(new RSPMDACKMessage(invokeID));
    sendAllPendingMessages();
  }

  private void updateLastHeartbeat() {
    lastHeartbeat = Timing.currentMilliseconds();
  }

  /**
   * Sends the head of outQueue and returns how many messages remain; an empty queue returns 0
   * without touching the socket.
   */
  protected int sendNextMessage() throws IOException {

    synchronized (outQueue) {
      if (outQueue.isEmpty()) {
        return 0;
      }
      RSPMDMessage message = outQueue.get(0);
      outQueue.remove(0);
      RSPMDMessageType type = message.getMessageType();
      // Data messages are recorded as unacknowledged before they are written, so an ACK that
      // arrives quickly finds its entry.
      if (type.equals(RSPMDMessageType.DATA) || type.equals(RSPMDMessageType.LONG_DATA)) {
        addNotAcknowledgedMessage((RSPMDDataMessage) message);
      }
      message.send(socket);
      socket.flush();
      log.debug("Sent message of type " + type.name() + " from " + this);
      return outQueue.size();
    }
  }

  private void addNotAcknowledgedMessage(RSPMDDataMessage message) {
    synchronized (notAknowlegedMessages) {
      notAknowlegedMessages.put(message.getInvokeID(), new RSPMDSocket.NotAcknowledgesMessage(message));
    }

  }

  /**
   * Loops until the queue is empty; an IOException stops the loop and leaves later messages
   * queued.
   */
  protected void sendAllPendingMessages() throws IOException {
    synchronized (outQueue) {
      while (!outQueue.isEmpty()) {
        sendNextMessage();
      }
    }
  }

  /**
   * Inner class, so timedOut reads the socket's current acknowledgeTimeout rather than a copy.
   */
  class NotAcknowledgesMessage {
    private RSPMDDataMessage message;
    private long sentAt;

    public NotAcknowledgesMessage(RSPMDDataMessage message) {
      super();
      this.message = message;
      sentAt = Timing.currentMilliseconds();
    }

    /**
     * Timed out once strictly more than acknowledgeTimeout ms have passed: sent at 1000 with
     * timeout 10000, it becomes true after 11000.
     */
    public boolean timedOut() {
      return ((this.sentAt + acknowledgeTimeout) < Timing.currentMilliseconds());
    }

    public RSPMDDataMessage getMessage() {

      return message;
    }

    /**
     * Called for WAIT_LONGER; the message gets a whole new timeout period from now.
     */
    public void resetTimeout() {
      this.sentAt = Timing.currentMilliseconds();

    }

  }
}
