/*
 * Wraps a SocketConnection as a message transport. Incoming bytes are parsed into typed messages,
 * buffered in receivedMessages and dispatched by handleNextMessage. Outgoing messages pass through
 * a synchronized sendQueue that flushSendQueue drains onto the socket, and each data message is
 * tracked in pendingAcks until its acknowledgement arrives. Repeating tasks resend or drop expired
 * acks as the listener decides, send heartbeats and watch for heartbeat silence. Heartbeat send
 * times are queued so that a received heartbeat is matched with the oldest unanswered one, which
 * yields a round-trip time that is logged and can optionally go to a bounded CSV file.
 */
package app.heartbeat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import app.diagnostics.AppFiles;
import app.diagnostics.Encryption;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import net.io.SocketConnection;

/**
 * A SocketConnection that handles all the buffering of messages and supports
 * heartbeats
 *
 */
public class HeartbeatConnection implements RspmdTransport {
  /**
   * When true, heartbeats are sent on a fixed period by heartbeatSendTask. When false, a heartbeat
   * is sent only in reply to each received one. It is static, so it applies to every instance; it
   * must keep the value it had at construction until close, because close cancels
   * heartbeatSendTask only when this is true.
   */
  protected static boolean useTimers = true;

  private static final Logger2 log = LoggerFactory2.getLogger(HeartbeatConnection.class);
  /**
   * Read once in the constructor, so a change here affects only connections created afterwards.
   */
  public static String rttLogPath = "/tcp_rtt.csv";
  /**
   * SimpleDateFormat is not thread-safe, so logRtt formats under a lock on this instance.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
  /**
   * Handle of the HTTP probe started by createTask; null when no probe is running.
   */
  private Timing2.TimingTaskHandle rttMonitorTask;

  private final SocketConnection socket;
  /**
   * Parsed messages waiting for dispatch. They are appended at the tail and taken from index 0,
   * under connect's lock on this list.
   */
  protected List receivedMessages;
  /**
   * FIFO of outgoing messages. Every access locks on this list, so timer threads and callers can
   * enqueue and flush concurrently.
   */
  protected List sendQueue;
  /**
   * Refreshed only by received heartbeats, not by data or acks.
   */
  protected long lastReceivedTime;
  /**
   * Maps an invoke id to its PendingAck. Iteration works on a copy taken under the map's own lock.
   */
  protected Map pendingAcks;

  private ConnectionListener listener;
  /**
   * Set by close. Timer callbacks that see it call close again instead of doing their work.
   */
  protected boolean closing;
  /**
   * Ensures the listener is notified on the first close only, although close can run several
   * times.
   */
  protected boolean closeHandled;

  /**
   * These are defaults in milliseconds; the constructor replaces all three from the Endpoint.
   * ackCheckPeriod is both the check rate and the expiry age used in PendingAck.
   */
  protected int ackCheckPeriod = 10000;
  protected int heartbeatTimeout = 10000;
  protected int heartbeatPeriod = 5000;
  private long heartbeatSentTime; // when the last heartbeat was sent

  protected Timing2.TimingTaskHandle heartbeatCheckTask;
  protected Timing2.TimingTaskHandle ackCheckTask;
  protected Timing2.TimingTaskHandle heartbeatSendTask;

  /**
   * Send times of unanswered heartbeats, oldest first. Each received heartbeat removes the head,
   * so the size is the count still unanswered.
   */
  private final Queue heartbeatQueue = new ArrayDeque();
  /**
   * When true, each measured RTT is also passed to listener.onProgress.
   */
  private final boolean reportLatency;
  /**
   * Running row number in the RTT CSV, advanced once per written row.
   */
  private int rttSequence = 0;
  private Endpoint config;
  private AppFiles.BoundedLogFile rttLogWriter;

  /**
   * The three tasks are scheduled here, before reportLatency and rttLogWriter are assigned. The
   * RTT file is opened only when config.isReady(). If creating it fails, the error is logged and
   * rttLogWriter stays null, which turns file logging off.
   */
  public HeartbeatConnection(SocketConnection socket, ConnectionListener listener, Endpoint config) {
    this.config = config;
    this.socket = socket;
    // The intervals must be set before the tasks below are created, because each task reads its
    // period at creation time.
    this.ackCheckPeriod = config.getPort();
    this.heartbeatPeriod = config.getTimeout();
    this.heartbeatTimeout = config.getRetryCount();

    receivedMessages = new ArrayList();
    sendQueue = new ArrayList();
    // Starting the clock here gives the peer a full heartbeatTimeout to send its first heartbeat.
    lastReceivedTime = Timing2.currentTimeMillis();
    pendingAcks = Collections.synchronizedMap(new HashMap());

    this.listener = listener;
    closing = false;

    heartbeatCheckTask = this.newHeartbeatCheckTask();
    ackCheckTask = this.newAckCheckTask();
    if (useTimers) {
      heartbeatSendTask = this.newHeartbeatSendTask();
    }
    this.reportLatency = config.isReady() || config.isConnected() || config.isSecure();

    if (config.isReady()) {
     try {
        // The size argument is 5 * 1024 * 1024 = 5,242,880. The header names the five
        // semicolon-separated columns that logRtt writes.
        this.rttLogWriter = new AppFiles.BoundedLogFile(rttLogPath, 5 * 1024 * 1024, "Number;RTT;Unanswered Heartbeats;Timestamp;Date");
      } catch (Exception ex) {
        log.error("Failed to create rtt log file", ex);
      }
    }
  }

  /**
   * Byte 0 has already been consumed and matched by readMessageType. The remaining signature bytes
   * are compared one at a time, and the first mismatch throws, leaving the stream just past the
   * bad byte.
   */
  private void validateHeader(MessageType expected) throws GattOperation {
    byte[] signature = expected.getSignature();
    for (int i = 1; i < signature.length; i += 1) { // byte 0 already read
      int b = this.socket.read();
      if (b != signature[i]) {
        log.warn("Expected byte " + signature[i] + " but got " + b);
        throw new GattOperation();
      }
    }
  }

  /**
   * The acknowledgement is queued behind anything already pending and flushed at once. An
   * IOException reaches processDataMessage.
   */
  private void sendAcknowledge(int AckId) throws IOException {
    this.enqueue(new AcknowledgementMessage(AckId));
    this.flushSendQueue();
  }

  /**
   * Does nothing when no probe is running, so both close and the Runnable from createTask may call
   * it. Exceptions from cancel are logged, not thrown.
   */
  private void stopRttMonitor() {
    try {
      if (rttMonitorTask != null) {
        log.debug("RTT Monitor: Stop RTT monitoring");
        rttMonitorTask.cancel();
        rttMonitorTask = null;
      }
    } catch (Exception exception) {
      log.error("Unexpected exception while stopping RTT Monitor");
    }
  }


  private void updateLastReceived() {
    this.lastReceivedTime = Timing2.currentTimeMillis();
  }

  /**
   * Keyed by invoke id. A message resent with the same id replaces its entry and restarts its age
   * from now.
   */
  private void addPendingAck(DataMessage message) {
    pendingAcks.put(message.getInvokeId(), new PendingAck(message));
  }

  /**
   * Appends only, without sending. Callers flush afterwards, except checkAckTimeouts, whose
   * resends wait for the next flush.
   */
  private void enqueue(Message message) {
    synchronized (this.sendQueue) {
      this.sendQueue.add(this.sendQueue.size(), message);
    }
  }

  /**
   * In non-timer mode the reply goes through sendMessage, not sendHeartbeat, so it is never added
   * to heartbeatQueue and no RTT is measured.
   */
  private void onHeartbeat() {
    this.updateLastReceived();

    if (!useTimers) {
      this.sendMessage(new HeartbeatMessage());
    }
  }

  /**
   * Runs under the heartbeatQueue lock, so onProgress also runs while that lock is held. Example:
   * rtt 120 with 2 unanswered and rttSequence 7 appends "\n7;120;2;" followed by the send millis
   * and the formatted date, then rttSequence becomes 8.
   */
  private void logRtt(long rtt, long sentTime, int heartbeatQueueSize) {
    if (this.reportLatency) {
      listener.onProgress(rtt, sentTime, heartbeatQueueSize);
    }
    if (this.rttLogWriter == null) {
      return;
    }

    try {
      String date;
      synchronized (dateFormat) {
        date = dateFormat.format(new Date(sentTime));
      }
      this.rttLogWriter.append("\n" + this.rttSequence++ + ";" + rtt + ";" + heartbeatQueueSize + ";" + sentTime + ";" + date);
    } catch (Exception ex) {
      log.error("Unexpected Exception while writing to rtt file writer!", ex);
    }
  }

  /**
   * The sendQueue lock is held across enqueue and flush so other threads cannot interleave writes.
   * A write failure is reported to listener.onReadError instead of being thrown, and messages
   * behind the failed one stay queued.
   */
  protected void sendMessage(Message message) {
    synchronized (this.sendQueue) {
      this.enqueue(message);
      try {
        this.flushSendQueue();
      } catch (IOException ex) {
        log.warn("IOException while sending...", ex);
        this.listener.onReadError(ex);
      }
    }
  }

  /**
   * Read message if available, add to received queue
   */
  protected void readMessage() throws IOException {
    // Parses exactly one message. readMessageType checks the signature, type.create builds the
    // message and message.read fills it from the socket. On an invalid byte sequence,
    // listener.onDisconnected is called and nothing is queued. An IOException, including end of
    // stream, propagates to connect.
    try {
      MessageType type = readMessageType();
      Message message = type.create();
      message.read(this.socket);
      if (message.getType() == MessageType.HEARTBEAT) {
        synchronized (this.heartbeatQueue) { // prevent heartbeatQueue modification from sendHeartbeat
          if (!heartbeatQueue.isEmpty()) {
            // Example: a heartbeat sent at 1000 and answered at 1180 gives an RTT of 180 ms. The
            // queue size left after removal is reported as the number of unanswered heartbeats.
            long heartbeatSentTime = (Long) heartbeatQueue.remove(); // first in queue = oldest
            long rtt = Timing2.currentTimeMillis() - heartbeatSentTime;
            int heartbeatQueueSize = heartbeatQueue.size();
            log.info("HeartBeatLog: HeartBeat received - " + rtt + "ms elapsed since last HeartBeat at " + heartbeatSentTime + " - Unanswered HeartBeats: " + heartbeatQueueSize);
            log.info("RTT Monitor: HeartBeat received - " + rtt + "ms elapsed");
            this.logRtt(rtt, heartbeatSentTime, heartbeatQueueSize);
          } else {
            log.info("HeartBeatLog: HeartBeat queue is empty!");
          }
        }
      }
      log.debug("received a " + message + " " + this);
      // Every parsed message is queued for dispatch, heartbeats included.
      this.receivedMessages.add(this.receivedMessages.size(), message);
    } catch (GattOperation ex) {
      log.warn("Invalid Byte Sequence Detected " + this);
      this.listener.onDisconnected();
    }
  }

  /**
   * Send the messages that are pending in the send queue. Throws an IOException
   * if the connection was lost meanwhile...
   */
  protected void flushSendQueue() throws IOException {
    // The lock is reentrant with the one in sendNext. An exception ends the loop and leaves the
    // later messages queued.
    synchronized (this.sendQueue) {
      while (!this.sendQueue.isEmpty()) {
        this.sendNext();
      }
    }
  }

  /**
   * Send the next message in the send queue. Throws an IOException if the
   * connection was lost meanwhile...
   */
  protected int sendNext() throws IOException {
    // The head is removed before writing, so a message whose write fails leaves the queue. A data
    // message is registered in pendingAcks before the write, so a fast ack finds its entry.
    // Returns the number still queued, or 0 when the queue was empty.
    synchronized (this.sendQueue) {
      if (!this.sendQueue.isEmpty()) {
        Message message;
        message = (Message) this.sendQueue.get(0);
        this.sendQueue.remove(0);
        MessageType type = message.getType();
        if (type.equals(MessageType.DATA)
                || type.equals(MessageType.LONG_DATA)) {
          addPendingAck((DataMessage) message);
        }
        message.write(this.socket);
        this.socket.flush();
        log.debug("Sent message of type " + message + " from " + this);

        return this.sendQueue.size();
      }
    }
    return 0;
  }

  @Override
  public boolean isOpen() {
    return this.socket.isOpen();
  }

  @Override
  public Runnable createTask(int loopInterval, int rttThreshold) {
    // Each run sets rtt to the age of the oldest unanswered heartbeat, or -1 when there is none.
    // It returns early when rttThreshold is non-negative and rtt is below it; this includes rtt
    // -1, so no request is made while nothing is pending. Example: with threshold 3000 and the
    // oldest heartbeat 4500 ms old, a request is sent. A negative threshold never returns early,
    // so a request is sent on every interval.
    log.debug("RTT Monitor: Start RTT monitoring interval: " + loopInterval + "ms  Threshold: " + rttThreshold + " ms");
    this.rttMonitorTask = Timing2.runRepeatingNow(loopInterval, new Runnable() { // create one http request per interval to check the latency
      @Override
      public void run() {
        try {
          long rtt = -1;
          long heartbeatSentTime;
          synchronized (heartbeatQueue) {
            // Uses peek rather than remove, so RTT matching in readMessage is left untouched.
            heartbeatSentTime = heartbeatQueue.isEmpty() ? -1 : (Long) heartbeatQueue.peek();
          }
          if (heartbeatSentTime > 0) {
            rtt = Timing2.currentTimeMillis() - heartbeatSentTime;
          }
          if (rtt >= 0) {
            log.debug("RTT Monitor: Last Heartbeat " + rtt);
          }
          if ((rttThreshold != -1) && (rttThreshold >= 0) && (rtt < rttThreshold)) {
            return;
          }

          log.debug("RTT Monitor: Send packets are eventually buffered - open new http connection");
          // The probe goes to the socket's peer over a separate HTTP connection on a fixed port.
          String server = socket.getHost();
          if (StringUtils.isNullOrEmpty(server)) {
            log.warn("RTT Monitor: Failed to obtain host address");
            return;
          }

          log.debug("RTT Monitor: Send RTT Http request");
          String addr = "http://" + server + ":22235/NovaAlertAttachments/GetAlarmAttachment.aspx";
          URL obj = new URL(addr);
          HttpURLConnection con = (HttpURLConnection) obj.openConnection();
          con.setReadTimeout(2000); // set timeout to 2 seconds
          con.setConnectTimeout(2000); // set timeout to 2 seconds
          con.setRequestProperty("Type", "RTT");
          try {
            // Only the first response byte is read, and 'M' counts as success. Either outcome is
            // only logged; the probe changes no connection state.
            InputStream in = (InputStream) con.getInputStream();
            try {
              byte[] buf = new byte[1];
              int u = in.read(buf);
              if ((u == 1) && (buf[0] == 'M')) {
                log.debug("RTT Monitor: RTT Http request succeeded");
              } else {
                log.debug("RTT Monitor: Http request failed");
              }
            } finally {
              in.close();
            }
          } catch (SocketTimeoutException ex2) {
            log.debug("RTT Monitor: HTTP Timeout - try again in " + loopInterval + " ms");
          }
        } catch (Exception ex) {
          log.error("RTT Monitor: Request failed", ex);
        }

      }

    }, true);
    // The returned Runnable stops only the probe, not the heartbeat or ack tasks.
    return new Runnable() {
      @Override
      public void run() {
        stopRttMonitor();
      }

    };
  }

  @Override
  public void close() {
    // Timer callbacks call close again once closing is set, so this can run repeatedly. Stopping
    // the timers first keeps them from queuing heartbeats while the final flush runs.
    log.debug("Closing " + this);
    closing = true;

    this.stopRttMonitor();
    this.heartbeatCheckTask.cancel();
    this.ackCheckTask.cancel();
    if (useTimers) {
      this.heartbeatSendTask.cancel();
    }
    log.debug("Heartbeat Tasks shut-down");

    try {
      this.flushSendQueue();
    } catch (Exception ex) {
      log.warn("could not send all pending messages because an IOException occured!", ex);
    }
    try {
      this.socket.close();
    } catch (Exception ex) {
      log.warn("Could not close Socket!", ex);
    }

    if (!closeHandled) {
      closeHandled = true;
      listener.onConnected();
    }
  }

  @Override
  public InetAddress getAddress() {
    return this.socket.getAddress();
  }

  @Override
  public String getHostName() {
    return this.socket.getConnectionUri();
  }

  @Override
  public void setSecure(boolean secure) {
    this.socket.switchToTLS(secure, true, false);
  }

  @Override
  public void connect() {
    // Reads one message, then dispatches everything queued. The lock on receivedMessages keeps
    // reading and dispatch to one thread at a time. An IOException is reported through onIoError
    // only when the connection is not closing, and queued messages are still dispatched
    // afterwards.
    synchronized (this.receivedMessages) {
      try {
        this.readMessage();
      } catch (IOException ex) {
        if (!this.closing) {
          log.warn("IOException while recieving a message.", ex);
          this.listener.onIoError(ex);
        } else {
          log.debug("Don't care about IOException while reading, becuase socket is already closed!");
        }
      }
      while (!this.receivedMessages.isEmpty()) {
        this.handleNextMessage();
      }
    }
  }

  @Override
  public void send(DataMessage msg) {
    this.sendMessage(msg);
  }

  /**
   * The map is copied under its lock, so listener calls run without holding it. For each entry
   * past ackCheckPeriod, SEND_AGAIN requeues the message (re-registered when sent) and drops the
   * old entry, WAIT_LONGER restarts the entry's clock, and IGNORE drops it. Any other value is
   * logged and the entry is kept, so the listener is asked again on the next run.
   */
  protected void checkAckTimeouts() {
    log.debug("check for elapsed acks");

    if (this.closing) {
      log.debug("Ignore Acknowledge Timer because Socket is closed! " + this);
      this.close();
      return;
    }
    List<Integer> finishedPendingAcks = new ArrayList();

    Iterator it;
    synchronized (this.pendingAcks) {
      it = new HashMap(this.pendingAcks).entrySet().iterator();
    }
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      PendingAck pa = (PendingAck) entry.getValue();

      if (pa.isExpired()) {
        log.debug("ACK timeout for " + pa.getMessage().getInvokeId() + " " + pa.getMessage().toString());
        RetryAction reaction = this.listener.decideRetry(pa.getMessage());

        if (reaction.equals(RetryAction.SEND_AGAIN)) {
          this.enqueue(pa.getMessage());
          finishedPendingAcks.add((Integer) entry.getKey());

        } else if (reaction.equals(RetryAction.WAIT_LONGER)) {
          pa.restartTimer();

        } else if (reaction.equals(RetryAction.IGNORE)) {
          finishedPendingAcks.add((Integer) entry.getKey());

        } else {
          log.warn("Unknown ACKTimeoutReaction " + reaction);
        }

      }

    }
    // pendingAcks can't be changed while iterating over it
    for (int i : finishedPendingAcks) {
      // i is boxed back to Integer, so Map.remove(Object) removes by key.
      pendingAcks.remove(i);
    }

  }

  /**
   * Latency is measured from creation, or from the last restart after WAIT_LONGER. The entry is
   * removed before onSent is called, and an unknown or repeated id is only logged.
   */
  protected void handleAck(int invokeId) {
    PendingAck pa = (PendingAck) pendingAcks.get(invokeId);
    if (pa != null) {
      DataMessage dm = pa.getMessage();
      long latency = Timing2.currentTimeMillis() - pa.sentTime; // compute message latency in milliseconds
      log.debug("LATENCY_REPORT:" + this.config.getHost() + "<HT>" + latency
              + "<HT><HT>" + dm.getInvokeId() + "<HT>"
              + dm.getMessageType());
      pendingAcks.remove(invokeId);

      this.listener.onSent(dm);
    } else {
      log.warn("Received ACK for unknown message with invokeID " + invokeId);
    }
  }

  /**
   * End of stream becomes an IOException. Any other byte is compared with the first signature byte
   * of each type in the order values() returns them, and the first match is then checked in full
   * by validateHeader.
   */
  protected MessageType readMessageType() throws GattOperation, IOException {
    byte signature = (byte) socket.read();
    if (signature == -1) {
      log.debug("End of Stream reached! " + this);
      throw new IOException("End of Stream reached! ");
    }

    for (MessageType type : MessageType.values()) {
      if (type.getSignature()[0] == signature) {
        validateHeader(type);
        return type;
      }
    }
    log.warn("Could not find a message starting with " + signature);
    throw new GattOperation();
  }

  /**
   * The period is fixed when the task is created. Changing ackCheckPeriod later alters expiry in
   * isExpired but not how often the check runs.
   */
  protected Timing2.TimingTaskHandle newAckCheckTask() {
    return Timing2.runRepeatingNow(this.ackCheckPeriod,
            new Runnable() {
      @Override
      public void run() {
        checkAckTimeouts();
      }
    },
            true);
  }

  /**
   * Because the check also runs only every heartbeatTimeout, with 10000 silence is noticed between
   * 10 and 20 s after the last heartbeat.
   */
  protected Timing2.TimingTaskHandle newHeartbeatCheckTask() {
    return Timing2.runRepeatingNow(this.heartbeatTimeout,
            new Runnable() {
      @Override
      public void run() {
        checkHeartbeatTimeout();
      }
    },
            true);
  }

  protected Timing2.TimingTaskHandle newHeartbeatSendTask() {
    return Timing2.runRepeatingNow(this.heartbeatPeriod,
            new Runnable() {
      @Override
      public void run() {
        sendHeartbeat();
      }
    },
            true);
  }

  public long getLastReceivedTime() {
    return this.lastReceivedTime;
  }

  /**
   * Each step reports to the listener and stops if it fails: decrypting the text (also used in the
   * logs), obtaining the invoke id from handleMessage, acknowledging, then onMessage. The ack is
   * already sent before onMessage runs.
   */
  protected void processDataMessage(DataMessage dataMessage) {
    String text;
    try {
      text = dataMessage.getText();
    } catch (Encryption.EncryptionException ex) {
      log.error("Could not decrypt message", ex);
      this.listener.onError("ENCRYPTED DATA", ex);
      return;
    }

    int invokeId;
    try {
      invokeId = this.listener.handleMessage(dataMessage);
    } catch (Exception ex) {
      log.error("Could not get InvokeID from Message:\n" + text);
      this.listener.onError(text, ex);
      return;
    }

    try {
      this.sendAcknowledge(invokeId);
    } catch (IOException ex) {
      log.error("Could not send acknowledge for message:\n" + text);
      this.listener.onReadError(ex);
      return;
    }

    try {
      this.listener.onMessage(dataMessage);
    } catch (Exception ex) {
      log.error("Could not handle message, do not send acknowlegde for message:\n" + text, ex);
      this.listener.onError(text, ex);
      return;
    }

  }

  /**
   * Takes from the head, so messages are dispatched in arrival order. The list must be non-empty,
   * as connect's loop ensures, because get(0) on an empty list throws.
   */
  protected void handleNextMessage() {
    Message message = (Message) this.receivedMessages.get(0);
    this.receivedMessages.remove(0);
    log.debug("Handle msg " + message);

    MessageType type = message.getType();
    if (type.equals(MessageType.HEARTBEAT)) {
      this.onHeartbeat();
    } else if (type.equals(MessageType.ACKNOWLEDGEMENT)) {
      AcknowledgementMessage ackMsg = (AcknowledgementMessage) message;
      handleAck(ackMsg.getAckId());
    } else if (type.equals(MessageType.DATA) || type.equals(MessageType.LONG_DATA)) {
      processDataMessage((DataMessage) message);
    } else {
      log.error("Unknown Message type " + type);
    }
  }

  /**
   * An inner class so that isExpired reads the connection's current ackCheckPeriod. With period
   * 10000 and sentTime 50000, the entry expires once the clock passes 60000. Since checks also run
   * every 10000 ms, the listener is asked up to about 20 s after sending.
   */
  class PendingAck {
    private DataMessage message;
    private long sentTime;

    public PendingAck(DataMessage message) {
      this.message = message;
      this.sentTime = Timing2.currentTimeMillis();
    }

    public DataMessage getMessage() {
      return message;
    }

    public void restartTimer() {
      this.sentTime = Timing2.currentTimeMillis();
    }

    public boolean isExpired() {
      return this.sentTime + ackCheckPeriod < Timing2.currentTimeMillis();
    }
  }

  /**
   * The send time is queued after sendMessage returns, so the RTT excludes write time. After a
   * failed write the time is still queued and counts as unanswered.
   */
  protected void sendHeartbeat() {
    if (this.closing) {
      log.debug("Ignore Heartbeat sending timer because Socket is closed");
      this.close();
      return;
    }

    log.info("Hearbeat Timer");
    heartbeatSentTime = Timing2.currentTimeMillis();
    this.sendMessage(new HeartbeatMessage());
    synchronized (this.heartbeatQueue) { // prevent heartbeatQueue modification from readMessage
      this.heartbeatQueue.add(Timing2.currentTimeMillis());
      log.info("HeartBeatLog: sent HeartBeat from " + this.toString() + " - Unanswered HeartBeats: " + this.heartbeatQueue.size());
    }
  }

  /**
   * Notifies the listener if nothing was received within the heartbeat timeout
   */
  protected void checkHeartbeatTimeout() {
    log.debug("Heartbeat timer " + this);
    if (this.closing) {
      log.debug("Ignore Heartbeat Timer because Socket is closed! " + this);
      this.close();
      return;
    }

    // The comparison is strict: with a timeout of 10000 and the last receipt at 0, the time 10000
    // passes and 10001 triggers. onClosed is called on every run while the silence lasts, and this
    // method does not close the connection itself.
    if (Timing2.currentTimeMillis() - this.getLastReceivedTime() > this.heartbeatTimeout) {
      log.debug("Heartbeat elapsed!");
      this.listener.onClosed();
    }

  }

}
