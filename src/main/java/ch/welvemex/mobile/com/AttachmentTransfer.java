/*
 * Transfers attachments and PTT streams between the device and a server over sockets from a
 * ConnectionProvider, where each new socket first receives FileStreamService.ATTACHMENT_STARTBYTE
 * and then an opcode. Attachment downloads and uploads each open their own socket and hand data
 * over through DownloadListener callbacks or an UploadStream that frames blocks with a two-byte
 * length and ends them with a zero length. PTT uploads and downloads instead share one long-lived
 * FileStreamConnection, which a repeating heartbeat keeps alive and which closes itself when
 * replies stop or PTT traffic stays idle. The volatile flags downloadActive and uploadActive are
 * claimed under this object's monitor, so only one PTT stream runs at a time, and they tell the
 * heartbeat to stay off the shared streams. The connection's lock keeps each request together with
 * its reply byte.
 */
package ch.welvemex.mobile.com;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ch.welvemex.mobile.com.xml.entities.DeviceType;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Asserts;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ReportType;
import app.diagnostics.Timing2;
import ch.welvemex.mobile.com.rspmd.NumberConverter;
import net.io.SocketConnection;
import net.io.StreamUtils;

/**
 * One instance owns one shared PTT connection; every download and start method runs on the calling
 * thread and blocks it while the socket is opened and the request is answered.
 */
public class AttachmentTransfer {
    /**
     * Source of sockets: each attachment transfer calls createConnection for a fresh socket, the
     * shared PTT connection calls it on each connect, and supportsType receives the byte codes
     * produced by typeCode.
     */
    public interface ConnectionProvider {
        SocketConnection createConnection() throws ConnectionException, IOException;

        boolean supportsType(byte typeCode);
    }

    /**
     * Attachment type codes that the server knows.
     */
    public static byte typeCode(ReportType type) {
        // Gives the opcode written after the start byte by startUpload and startGuidUpload and
        // passed to supportsType; every type not named here gets 124, so several report types can
        // share that code, and a null type makes the enum switch throw a NullPointerException.
        switch (type) {
            case ROUTE_REPORT:
                return 123;
            case ERROR_REPORT:
                return 120;
            case CHAT_ATTACHMENT:
                return 125;
            default:
                return 124;
        }
    }

    private final static Logger2 logger = LoggerFactory2.getLogger(AttachmentTransfer.class);

    /**
     * Information about an attachment upload
     */
    public interface UploadStream {
        /**
         * Sends one framed block; both implementations require 1 to 65535 bytes and return false
         * once a write to the socket has failed.
         */
        boolean writeBlock(byte[] bytes);

        /**
         * Writes the zero-length end marker; the result tells whether the upload counted as
         * complete.
         */
        boolean finish();

        /**
         * What this reports differs: the attachment upload returns its alive flag, the PTT upload
         * whether uploadActive is still set.
         */
        boolean isDone();
    }

    /**
     * Reported through ErrorListener by the upload starters: FAILED_NETWORK when a socket or
     * preamble fails, FAILED_CONCURRENT when startPttUpload meets another PTT stream locally or
     * receives a 0x00 reply from the server.
     */
    public enum TransferError {
        /**
         * PTT is active
         */
        FAILED_CONCURRENT,
        /**
         * Invalid network or server
         */
        FAILED_NETWORK,
        FAILED_UPLOADING,
        FAILED_FILE,
        FAILED_NOT_SUPPORTED
    }

    /**
     * Delivered to DownloadListener.onComplete by the attachment downloads and to
     * StatusListener.onStatus by downloadPttStream.
     */
    public enum DownloadStatus {
        LIVE,
        FROM_SERVER_CACHE,
        /**
         * Used for socket failures, for a stream that ends before its announced size, and for any
         * request or parse error in the alert and file downloads.
         */
        FAILED_NETWORK,
        /**
         * Sent with the server's error code as serverResponse when the alert response map is
         * pending.
         */
        FAILED_SERVER,
        /**
         * File is no longer available on the server
         */
        FAILED_MISSING,
        /**
         * Sent by the progress stream on the first read after all announced bytes have been
         * delivered.
         */
        SUCCESS_FINISHED,
        /**
         * File is still uploading
         */
        FAILED_UPLOADING
    }

    /**
     * On the success path onStream gets a stream limited to the file size, and onProgress and
     * onComplete are then called from inside that stream's reads, on the reading thread; failures
     * call onComplete directly.
     */
    public interface DownloadListener {
        void onProgress(int percent);

        void onStream(InputStream stream);

        void onComplete(DownloadStatus status, String serverResponse);
    }

    /**
     * downloadPttStream calls this only for failures: FAILED_NETWORK or FAILED_MISSING.
     */
    public interface StatusListener {
        void onStatus(DownloadStatus status);
    }

    /**
     * Called by the upload starters just before they return null.
     */
    public interface ErrorListener {
        void onError(TransferError error);
    }

    /**
     * Each caller here catches it together with any other Throwable and reports a network failure.
     */
    public static class ConnectionException extends Exception {
        public ConnectionException(String message) {
            super(message);
        }
    }

    /**
     * Thrown by readAttachmentResponse when the response map is pending; the alert and file
     * downloads catch it before their general Exception handler and forward getErrorCode as the
     * serverResponse.
     */
    public static class ServerErrorException extends Exception {
        private final String errorCode;

        public ServerErrorException(String errorCode) {
            super("ErrorCode: " + errorCode);
            this.errorCode = errorCode;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Shared socket for PTT traffic: connect opens it and starts the heartbeat timers, the PTT
     * methods exchange requests on its streams under the lock, and disconnect stops the timers and
     * closes everything.
     */
    private static class FileStreamConnection {
        private SocketConnection connection;
        private OutputStream outStream;
        private InputStream inStream;
        private Timing2.TimingTaskHandle heartbeatCheckTask;
        private Timing2.TimingTaskHandle heartbeatSendTask;
        /**
         * Times in milliseconds: lastHeartbeat is refreshed by every heartbeat reply and by PTT
         * activity, lastPttActivity only by PTT activity; checkHeartbeat measures both against the
         * current time.
         */
        protected long lastHeartbeat;
        protected long lastPttActivity;
        /**
         * Set only after the preamble was written; touch and the heartbeat sender do nothing while
         * it is false.
         */
        private boolean connected = false;
        /**
         * Held by the heartbeat and by both PTT starters around each request and the reading of
         * its reply byte.
         */
        private final Object lock = new Object();

        private final ConnectionProvider connectionProvider;
        private final AttachmentTransfer owner;

        public FileStreamConnection(ConnectionProvider connectionProvider, AttachmentTransfer owner) {
            this.connectionProvider = connectionProvider;
            this.owner = owner;
        }

        /**
         * Sends 0x05 and expects 0x05 back; the exchange is skipped while disconnected or while a
         * PTT stream owns the socket, since PTT reads and writes refresh the timestamps
         * themselves.
         */
        private void sendHeartbeat() {
            AsyncRunner.runAsync("FileStream: Send Heartbeat", new Runnable() {
                @Override
                public void run() {
                    if (!connected) {
                        return;
                    }
                    if (owner.isPttActive()) {
                        logger.debug("FileStreamConnection: Skip Heartbeat - PTT is active");
                        return;
                    }

                    try {
                        logger.debug("FileStreamConnection: Send Heartbeat");

                        byte heartbeatByte;
                        // Write and read share the lock with the PTT request headers, so this
                        // one-byte reply is matched to this heartbeat. A transfer that took the lock
                        // after the check above has set its flag first and now owns the streams.
                        synchronized (lock) {
                            if (owner.isPttActive()) {
                                return;
                            }
                            outStream.write(new byte[]{0x05}); //HEARTBEAT
                            heartbeatByte = StreamUtils.readFully(inStream, 1)[0];
                        }

                        // Only a matching 0x05 refreshes lastHeartbeat; any other byte or an
                        // IOException leaves it unchanged, so checkHeartbeat closes the connection
                        // once 10000 ms pass without a good reply.
                        if (heartbeatByte == 0x05) {

                            logger.debug("FileStreamConnection: Got Heartbeat");

                            touch(false);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        private void checkHeartbeat() {

            // Example: with heartbeats every 5000 ms, a connection whose last reply came 10001 ms
            // ago has missed two and is closed; one that answers every heartbeat but carries no
            // PTT traffic for 300000 ms is closed as idle.
            if (Timing2.currentTimeMillis() - lastHeartbeat > 10000) {
                logger.warn("FileStreamConnection: Heartbeat elapsed!");

                disconnect();
            } else if (Timing2.currentTimeMillis() - lastPttActivity > 300000) {
                logger.debug("FileStreamConnection: PTT inactive for too long");

                disconnect();
            } else {
                logger.debug("FileStreamConnection: Heartbeat OK");
            }
        }

        public void disconnect() {
            if (!connected) {
                return;
            }

            // Both timers are cancelled before the streams close, so no further check or heartbeat
            // is scheduled for the closed socket.
            if (heartbeatCheckTask != null) {
                heartbeatCheckTask.cancel();
                heartbeatCheckTask = null;
            }

            if (heartbeatSendTask != null) {
                heartbeatSendTask.cancel();
                heartbeatSendTask = null;
            }

            // Each close has its own try, so one failing close does not skip the others.
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            logger.debug("FileStreamConnection: Connection closed!");

            // Cleared last; the PTT methods then see isConnected false and call connect on their
            // next request.
            connected = false;
        }

        protected Timing2.TimingTaskHandle scheduleHeartbeatCheck() {
            // The 10000 ms period equals the reply timeout checked in checkHeartbeat.
            return Timing2.runRepeatingNow(10000, new Runnable() {
                @Override
                public void run() {
                    checkHeartbeat();
                }
            }, true);
        }

        protected Timing2.TimingTaskHandle scheduleHeartbeat() {
            // Sending at half the timeout gives two chances for a reply within each check window.
            return Timing2.runRepeatingNow(5000, new Runnable() {
                @Override
                public void run() {
                    sendHeartbeat();
                }
            }, true);
        }

        public boolean connect() {
            // Leftover timers are cancelled first, so a reconnect does not run two sets of
            // heartbeats.
            if (heartbeatCheckTask != null) {
                heartbeatCheckTask.cancel();
                heartbeatCheckTask = null;
            }

            if (heartbeatSendTask != null) {
                heartbeatSendTask.cancel();
                heartbeatSendTask = null;
            }

            try {
                logger.debug("FileStreamConnection: Create new connection");
                //Connect and send preamble
                connection = connectionProvider.createConnection();
                outStream = connection.getOutputStream();
                inStream = connection.getInputStream();
                // The start byte is the preamble for the whole connection; later PTT requests on
                // it send only their opcode.
                outStream.write(new byte[]{FileStreamService.ATTACHMENT_STARTBYTE});
            } catch (Throwable e) {
                // Any failure, including one from the provider, returns false without setting
                // connected or starting the timers.
                e.printStackTrace();

                return false;
            }

            // connected must be set before touch, which ignores calls while disconnected;
            // touch(true) starts both the reply window and the idle window at the moment of
            // connecting.
            connected = true;
            touch(true);

            // heartbeatCheckTask holds the repeating check and heartbeatSendTask the repeating sender;
            // connect and disconnect cancel both.
            heartbeatCheckTask = scheduleHeartbeatCheck();
            heartbeatSendTask = scheduleHeartbeat();

            return true;
        }

        public Object getLock() {
            return lock;
        }

        public InputStream getInputStream() {
            return inStream;
        }

        public OutputStream getOutputStream() {
            return outStream;
        }

        public boolean isConnected() {
            return connected;
        }

        /**
         * true marks PTT traffic and refreshes both timestamps; false marks a heartbeat reply and
         * refreshes only lastHeartbeat.
         */
        public void touch(boolean pttActive) {
            if (!connected) {
                return;
            }
            if (pttActive) {
                lastPttActivity = System.currentTimeMillis();
            }

            lastHeartbeat = System.currentTimeMillis();
            connected = true;
        }
    }

    /**
     * Claimed under this object's monitor by the PTT starters and released without it by stream
     * ends, close, finish, failure paths and timeouts; volatile so the heartbeat task and waiting
     * callers see each change.
     */
    private volatile boolean downloadActive = false;
    private volatile boolean uploadActive = false;

    private final ConnectionProvider connectionProvider;
    private final FileStreamConnection fileStream;
    /**
     * Turns the two header bytes of each PTT download block into the block length.
     */
    private NumberConverter lengthReader;

    public AttachmentTransfer(ConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
        lengthReader = new NumberConverter();
        fileStream = new FileStreamConnection(connectionProvider, this);
    }

    /**
     * Caps the reads from the socket at length bytes, so data behind the file stays unread, and
     * reports progress and completion to the listener from inside the reads.
     */
    private InputStream wrapProgressStream(int length, InputStream source, DownloadListener listener) {
        return new InputStream() {
            int readCount = 0;
            int lastPercent = 0;

            @Override
            public int read() throws IOException {
                // The end is signalled only by a read after the last byte, so SUCCESS_FINISHED
                // arrives when the consumer asks for more, not when the last byte is delivered.
                if (readCount >= length) {
                    listener.onComplete(DownloadStatus.SUCCESS_FINISHED, "");
                    return -1;
                }
                int elem = source.read();

                if (elem == -1) {
                    listener.onComplete(DownloadStatus.FAILED_NETWORK, "");
                    return -1;
                }

                // Example: with length 200 the tenth byte gives 10 * 100 / 200 = 5 and fires
                // onProgress(5); bytes 11 to 19 give 5 again or 6 to 9 and fire nothing; the
                // twentieth fires onProgress(10).
                int newPercent = (int) (float) ++readCount * 100 / length;
                if (lastPercent != newPercent && newPercent % 5 == 0) {
                    lastPercent = newPercent;
                    listener.onProgress(newPercent);
                }
                return elem;
            }

            @Override
            public int read(byte[] b, int offset, int count) throws IOException {
                if (readCount >= length) {
                    listener.onComplete(DownloadStatus.SUCCESS_FINISHED, "");
                    return -1;
                }
                // Never asks the socket for more than remains of the file.
                int readLen = Math.min(length - readCount, count);
                int bytesRead = source.read(b, offset, readLen);

                if (bytesRead == -1) {
                    listener.onComplete(DownloadStatus.FAILED_NETWORK, "");
                    return -1;
                }

                // One large read can jump past a multiple of 5, for example from 4 to 7 percent,
                // and then that step is not reported.
                int newPercent = (int) (float) (readCount += bytesRead) * 100 / length;
                if (lastPercent != newPercent && newPercent % 5 == 0) {
                    lastPercent = newPercent;
                    listener.onProgress(newPercent);
                }
                return bytesRead;
            }

            @Override
            public void close() throws IOException {
                // Closing the stream closes the socket it reads from.
                source.close();
            }
        };
    }

    /**
     * Each non-PTT transfer gets its own socket here, separate from the shared fileStream
     * connection.
     */
    private SocketConnection openConnection() throws ConnectionException, IOException {
        return connectionProvider.createConnection();
    }

    /**
     * Wraps an attachment socket in the block protocol, in which each block is a two-byte length,
     * high byte first, followed by its data, and a zero length ends the upload; alive and complete
     * come from the caller and are updated here.
     */
    private UploadStream createUploadStream(OutputStream outStream, InputStream inStream,
                                            AtomicBoolean alive,
                                            AtomicBoolean complete) {
        return new UploadStream() {
            @Override
            public boolean writeBlock(byte[] data) {
                try {
                    Asserts.assertTrue(data.length <= 65535 && data.length > 0, "UploadStream: Block-Length cannot be larger than 65535!");
                    // Example: a 300-byte block is sent as 0x01, 0x2C and then the 300 bytes.
                    outStream.write((data.length & 0xFF00) >> 8);
                    outStream.write((data.length & 0xFF));
                    outStream.write(data);
                    outStream.flush();

                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    logger.error("UploadStream: Could not write data to socket - close stream", e);

                    // After a failed write both streams are closed, so later writeBlock and finish
                    // calls fail on the closed stream and report false.
                    complete.set(false);

                    try {
                        outStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        logger.error("UploadStream: Failed to close out stream", e);
                    }

                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            logger.error("UploadStream: Failed to close in stream", e);
                        }
                    }

                    return false;
                }
            }

            @Override
            public boolean finish() {

                try {
                    logger.debug("UploadStream: Set upload finished");
                    // The two zero bytes form a block length of zero, the end marker.
                    outStream.write(new byte[]{0, 0}); //Let the server know, that we are finished

                    boolean uploadComplete = true;

                    // With an input stream, as from startUpload, the server's verdict is read;
                    // without one, as from startGuidUpload, the upload counts as complete once the
                    // end marker is written.
                    if (inStream != null) {
                        uploadComplete = AlarmAttachmentProtocolUtils.isUploadComplete(inStream);
                        logger.debug("UploadStream: Is upload done '" + uploadComplete + "'");
                    }

                    complete.set(uploadComplete);
                } catch (IOException e) {
                    e.printStackTrace();
                    logger.error("UploadStream: Could not write data to socket - close stream", e);

                    complete.set(false);
                } finally {
                    // Both streams are closed whether or not the end marker or verdict got
                    // through, so the stream cannot be used again after finish.
                    boolean failedClose = false;

                    try {
                        outStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        failedClose = true;
                        logger.error("UploadStream: Failed to close out stream");
                    }

                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            failedClose = true;
                            logger.error("UploadStream: Failed to close in stream");
                        }
                    }

                    // Stays set only while a stream could not be closed
                    alive.set(failedClose);
                }

                return complete.get();
            }

            @Override
            public boolean isDone() {
                // This reports the alive flag. It is true once the preamble was written; after
                // finish it is true only if a stream failed to close.
                return alive.get();
            }
        };
    }

    public void cancelUpload(String guid) {

    }

    public boolean isPttActive() {
        // Read by the heartbeat to stay off the shared streams; true from the moment a PTT starter
        // claims its flag, even while that starter is still waiting or connecting.
        return downloadActive || uploadActive;
    }

    public boolean isTypeSupported(ReportType type) {
        // Asks the provider with the same code that typeCode puts into the upload preamble.
        return connectionProvider.supportsType(typeCode(type));
    }

    public void closeFileStream() {
        // Closes the shared PTT socket and stops its timers without touching the PTT flags; the
        // next PTT request reconnects because isConnected is then false.
        if (fileStream == null) {
            return;
        }

        fileStream.disconnect();
    }

    private void readAttachmentResponse(InputStream inStream,
                                        DownloadListener listener,
                                        AlarmAttachmentProtocolUtils.PositionCallback positionCallback) throws Exception {
        // Parses the server's response map and, for the file-carrying types, hands the listener a
        // progress stream over the rest of inStream, sized by the map's file size; every problem
        // is thrown for the alert and file downloads to report.
        Map responseMap = StreamUtils.readMap(inStream);

        // A pending response ends the request with the server's error code instead of a stream.
        if (AlarmAttachmentProtocolUtils.isPending(responseMap)) {
            throw new ServerErrorException(AlarmAttachmentProtocolUtils.getErrorCode(responseMap));
        }

        AbstractMap.SimpleEntry<Boolean, AlarmAttachmentProtocolUtils.AttachmentType> attachmentType = AlarmAttachmentProtocolUtils.parseAttachmentType(responseMap);

        // The key of the parsed pair tells whether parsing worked, the value holds the type.
        if (!attachmentType.getKey()) {
            throw new Exception("Failed to get alarm attachment type");
        }

        int fileSize = AlarmAttachmentProtocolUtils.getFileSize(responseMap);
        switch (attachmentType.getValue()) {
            case URL:
                throw new Exception("Download URL is not supported!");
            case File:
            case AlarmMessage:
            case CameraPic:
                /*
                Attachment File is send directly by the server
                 */
                listener.onStream(wrapProgressStream(fileSize, inStream, listener));
                break;

            case DynLocalize:
                /*
                the attachment contains location parameters.
                 */

                String locDescription = AlarmAttachmentProtocolUtils.getLocationDescription(responseMap);

                // Outside in-house localization the callback gets the description with a null
                // position, and the file then follows as for the plain types.
                if (!AlarmAttachmentProtocolUtils.isInHouseLocalization(responseMap)) {
                    positionCallback.onPosition(locDescription, null);
                    listener.onStream(wrapProgressStream(fileSize, inStream, listener));
                    break;
                }

                //Got in house positions
                AlarmAttachmentProtocolUtils.InHouseMapPosition inHousePosition = AlarmAttachmentProtocolUtils.getInHouseMapPosition(responseMap);

                if (inHousePosition == null) {
                    throw new Exception("Failed to parse in house map position!");
                }
                logger.debug("DownloadAlertAttachment: Got in house info. Address: " + inHousePosition.Address +
                        ", Other locations: " + (inHousePosition.OtherPositions != null ? inHousePosition.OtherPositions.size() : ""));

                // The callback runs before onStream, so listeners know the position before any
                // file data is read.
                positionCallback.onPosition(locDescription, inHousePosition);
                listener.onStream(wrapProgressStream(fileSize, inStream, listener));
                break;
            default:
                throw new Exception("Unknown attachment type!");
        }
    }

    /**
     * Request a file attachment with retry while the file is still uploading
     *
     * @param guid       Document ID
     * @param listener   Download listener
     * @param triesLeft  number of tries left.
     * @param reportType Type of the attachment
     */
    private void downloadAttachmentWithRetry(String guid,
                                             DownloadListener listener,
                                             int triesLeft,
                                             ReportType reportType) {

        // Each attempt opens a new socket and, while the server reports the file as still
        // uploading, calls itself again after 1000 ms on the same thread.
        logger.debug("DownloadAttachment: Start download attachment '" + guid + "'. Type: " + reportType.name());

        SocketConnection connection;
        OutputStream outStream;
        InputStream inStream;

        try {
            connection = openConnection();
            outStream = connection.getOutputStream();
            inStream = connection.getInputStream();
        } catch (Throwable e) {
            e.printStackTrace();
            logger.error("DownloadAttachment: Failed to initialize socket", e);

            listener.onComplete(DownloadStatus.FAILED_NETWORK, "");
            return;
        }

        try {
            logger.debug("DownloadAttachment: Send download request for '" + guid + "'");

            // Request layout: start byte, one opcode byte (0x7E for chat attachments, 0x7A
            // otherwise), a one-byte length and the UTF-8 guid, which is why the guid may take at
            // most 255 bytes.
            outStream.write(new byte[]{FileStreamService.ATTACHMENT_STARTBYTE});

            //DOWNLOAD
            outStream.write(new byte[]{
                    reportType == ReportType.CHAT_ATTACHMENT ? (byte) 0x7E : (byte) 0x7A
            });

            //Write guid
            byte[] guidBuffer = guid.getBytes(StandardCharsets.UTF_8);
            Asserts.assertTrue(guidBuffer.length <= 255, "Invalid guid!");
            outStream.write(guidBuffer.length);
            outStream.write(guidBuffer);

            // One status byte answers: 0x02 ready, 0x04 missing, 0x05 still uploading; any other
            // byte is treated as missing.
            byte[] serverResponseBuffer = StreamUtils.readFully(inStream, 1);

            byte serverResponse = serverResponseBuffer[0];

            // Only a ready file's stream reads on from this connection; a retry opens its own.
            if (serverResponse != 0x02) {
                connection.close();
            }

            switch (serverResponse) {
                case 0x02:
                    //File is ready for download
                    logger.debug("DownloadAttachment: File for '" + guid + "' is ready - start download.");
                    // The size is four bytes read big-endian, as ByteBuffer does by default; for
                    // example 00 00 04 00 gives 1024. Closing the listener's stream is what
                    // releases this connection.
                    byte[] sizeBuffer = StreamUtils.readFully(inStream, 4);
                    int fileSize = ByteBuffer.wrap(sizeBuffer).getInt();

                    listener.onStream(wrapProgressStream(fileSize, inStream, listener));
                    break;
                case 0x04:
                    logger.error("DownloadAttachment: Can not download file for '" + guid + "'. File is not available on server");
                    listener.onComplete(DownloadStatus.FAILED_MISSING, "");
                    break;
                case 0x05:
                    logger.debug("DownloadAttachment: Can not download file for '" + guid + "'. File is uploading");
                    // FAILED_UPLOADING is reported on each such answer, even when a retry follows.
                    listener.onComplete(DownloadStatus.FAILED_UPLOADING, "");

                    // Trace from downloadAttachment's 5: attempts run with 5, 4, 3, 2, 1, 0 and
                    // -1, so up to seven requests about a second apart; at -1 the listener gets
                    // FAILED_UPLOADING and then FAILED_MISSING.
                    if (triesLeft >= 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        downloadAttachmentWithRetry(guid, listener, triesLeft - 1, reportType);
                    } else {
                        listener.onComplete(DownloadStatus.FAILED_MISSING, "");
                    }
                    break;
                default:
                    logger.error("DownloadAttachment: Unknown server response '" + serverResponse + "'");
                    listener.onComplete(DownloadStatus.FAILED_MISSING, "");
                    break;
            }
        } catch (IOException e) {
            // A failure after the socket opened closes both streams and reports FAILED_NETWORK.
            e.printStackTrace();
            logger.error("DownloadAttachment: Unexpected exception while sending download request for '" + guid + "'", e);

            try {
                outStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                inStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            listener.onComplete(DownloadStatus.FAILED_NETWORK, "");
        }
    }

    /**
     * Request a file attachment
     *
     * @param guid       Document ID
     * @param reportType Type of the attachment
     * @param listener   Download listener
     */
    public void downloadAttachment(String guid,
                                   ReportType reportType,
                                   DownloadListener listener) {
        // Blocks the calling thread through all retries, each one pausing 1000 ms.
        downloadAttachmentWithRetry(guid, listener, 5, reportType);
    }


    /**
     * Request an alarm attachment from the server. The download occurs
     * on the same thread this method is called from!
     *
     * @param attachmentParams Parameters of the attachment
     * @param listener         Future listener
     */
    public void downloadAlertAttachment(Map attachmentParams,
                                        DownloadListener listener,
                                        AlarmAttachmentProtocolUtils.PositionCallback positionCallback) {

        // The finally block closes both streams and the socket as soon as readAttachmentResponse
        // returns, so the listener must read the whole file inside onStream.
        SocketConnection connection;
        OutputStream outStream;
        InputStream inStream;
        AtomicBoolean alive = new AtomicBoolean(false);
        AtomicBoolean complete = new AtomicBoolean(false);

        try {
            connection = openConnection();
            outStream = connection.getOutputStream();
            inStream = connection.getInputStream();
        } catch (Throwable e) {
            e.printStackTrace();
            logger.error("DownloadAlertAttachment: Failed to initialize socket", e);

            listener.onComplete(DownloadStatus.FAILED_NETWORK, "");
            return;
        }

        alive.set(true);
        complete.set(false);

        try {
            //DOWNLOAD
            outStream.write(new byte[]{FileStreamService.ATTACHMENT_STARTBYTE});
            // 0x77 selects the alert request; writeAttachmentRequest then adds the parameters, and
            // a false result is treated as missing parameters.
            outStream.write(new byte[]{0x77});

            if (!AlarmAttachmentProtocolUtils.writeAttachmentRequest(outStream,
                    attachmentParams, DeviceType.ANDROID.name())) {
                throw new Exception("Failed to send file request - params missing!");
            }

            //Read response from server
            readAttachmentResponse(inStream, listener, positionCallback);
        } catch (ServerErrorException serverException) {
            // Caught before the general handler so the server's code reaches the listener with
            // FAILED_SERVER.
            serverException.printStackTrace();
            logger.error("DownloadAlertAttachment: Download failed - Server response: " + serverException.getMessage(), serverException);

            listener.onComplete(DownloadStatus.FAILED_SERVER, serverException.getErrorCode());
        } catch (Exception e) {
            // Every other failure, including an unsupported URL type or a parse error, is reported
            // as FAILED_NETWORK.
            e.printStackTrace();
            logger.error("DownloadAlertAttachment: Download failed - " + e.getMessage(), e);

            listener.onComplete(DownloadStatus.FAILED_NETWORK, "");
        } finally {
            try {
                outStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                inStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void downloadFileAttachment(String location,
                                       String description,
                                       int locationNr,
                                       DownloadListener listener,
                                       AlarmAttachmentProtocolUtils.PositionCallback positionCallback) {
        // Same exchange as downloadAlertAttachment, but with opcode 0x76 and a localization
        // request built from location, description and locationNr; the listener likewise has to
        // consume the file inside onStream, before the socket is closed.
        SocketConnection connection;
        OutputStream outStream;
        InputStream inStream;
        AtomicBoolean alive = new AtomicBoolean(false);
        AtomicBoolean complete = new AtomicBoolean(false);

        try {
            connection = openConnection();
            outStream = connection.getOutputStream();
            inStream = connection.getInputStream();
        } catch (Throwable e) {
            e.printStackTrace();
            logger.error("DownloadAlertAttachment: Failed to initialize socket", e);

            listener.onComplete(DownloadStatus.FAILED_NETWORK, "");
            return;
        }

        alive.set(true);
        complete.set(false);

        try {
            //DOWNLOAD
            outStream.write(new byte[]{FileStreamService.ATTACHMENT_STARTBYTE});
            outStream.write(new byte[]{0x76});

            if (!AlarmAttachmentProtocolUtils.writeLocalizationRequest(outStream,
                    location,
                    description,
                    locationNr)) {
                throw new Exception("Failed to send file request - params missing!");
            }

            //Read response from server
            readAttachmentResponse(inStream, listener, positionCallback);
        } catch (ServerErrorException serverException) {
            serverException.printStackTrace();
            logger.error("DownloadAlertAttachment: Download failed - Server response: " + serverException.getMessage(), serverException);

            listener.onComplete(DownloadStatus.FAILED_SERVER, serverException.getErrorCode());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("DownloadAlertAttachment: Download failed - " + e.getMessage(), e);

            listener.onComplete(DownloadStatus.FAILED_NETWORK, "");
        } finally {
            try {
                outStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                inStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start attachment upload
     *
     * @param guid  Guid to upload
     * @param type  Type of the file to upload
     * @param error Called when an error occurs during the creation
     * @return Upload stream or null if the upload could not be started.
     */
    public UploadStream startUpload(String guid,
                                    ReportType type,
                                    ErrorListener error) {
        // Preamble: start byte, typeCode(type), then the answer request for guid and type; on any
        // failure the ErrorListener hears FAILED_NETWORK and null is returned.
        SocketConnection connection;
        OutputStream outStream;
        InputStream inStream;

        AtomicBoolean alive = new AtomicBoolean(false);
        AtomicBoolean complete = new AtomicBoolean(false);

        try {
            connection = openConnection();
            outStream = connection.getOutputStream();
            inStream = connection.getInputStream();
        } catch (Throwable e) {
            error.onError(TransferError.FAILED_NETWORK);
            e.printStackTrace();
            logger.error("UploadStream: Failed to create socket (no connection or wrong IP)", e);

            return null;
        }

        try {
            outStream.write(new byte[]{FileStreamService.ATTACHMENT_STARTBYTE});
            outStream.write(new byte[]{typeCode(type)});

            AlarmAttachmentProtocolUtils.writeAnswerRequest(outStream, guid, type);
            // alive is set only once the whole preamble was written; isDone reads it.
            alive.set(true);
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("UploadStream: Could not send preamble - close stream. ", e);

            error.onError(TransferError.FAILED_NETWORK);

            try {
                outStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                logger.error("UploadStream: Failed to close out stream", e);
            }

            try {
                inStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                logger.error("UploadStream: Failed to close in stream", e);
            }
            return null;
        }

        // The input stream is passed on so that finish can read the server's verdict.
        return createUploadStream(outStream, inStream, alive, complete);
    }

    /**
     * Start upload of a file from a GUID
     *
     * @param type Type of the file
     * @param guid Guid that identifies the file
     * @return Stream for the upload
     */
    public UploadStream startGuidUpload(String guid,
                                        ReportType type,
                                        ErrorListener error) {
        // Only the output stream is used: after the type code the preamble carries a one-byte
        // length and the UTF-8 guid, and since finish cannot read a reply, a written end marker
        // counts as success.
        SocketConnection connection;
        OutputStream outStream;
        AtomicBoolean alive = new AtomicBoolean(false);
        AtomicBoolean complete = new AtomicBoolean(false);

        try {
            connection = openConnection();
            outStream = connection.getOutputStream();
        } catch (Throwable e) {
            error.onError(TransferError.FAILED_NETWORK);
            e.printStackTrace();
            logger.error("UploadStream: Failed to create socket (no connection or wrong IP)", e);
            return null;
        }

        try {
            outStream.write(new byte[]{FileStreamService.ATTACHMENT_STARTBYTE});
            outStream.write(new byte[]{typeCode(type)});

            byte[] guidBuffer = guid.getBytes(StandardCharsets.UTF_8);
            Asserts.assertTrue(guidBuffer.length <= 255, "UploadStream: Invalid guid; max 255 chars allowed");
            outStream.write(guidBuffer.length);
            outStream.write(guidBuffer);

            alive.set(true);
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("UploadStream: Could not send preamble - close stream. ", e);

            error.onError(TransferError.FAILED_NETWORK);

            try {
                outStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                logger.error("UploadStream: Failed to close stream", e);
            }
            return null;
        }

        return createUploadStream(outStream, null, alive, complete);
    }

    /**
     * Download the PTT stream from the server over the shared file stream connection.
     *
     * @param alarmID        Id of the alarm the pttStream is related to
     * @param bigStream      Selects the download opcode
     * @param progressStatus Called when an status occurs
     * @return PTT-Stream or null if the ptt download failed (check listeners)
     */
    public InputStream downloadPttStream(String alarmID,
                                         boolean bigStream,
                                         StatusListener progressStatus) {

        // One deadline covers both waits: if waiting for another download takes 2500 ms, only 500
        // ms remain for a running upload to stop.
        final long timeout = Timing2.currentTimeMillis() + 3000L;

        // Only one PTT download runs at a time. A second caller waits for the first to reach its
        // end marker or close its stream. The check and the claim are one step under this
        // object's lock, which startPttUpload takes too.
        synchronized (this) {
            if (downloadActive) {
                logger.debug("DownloadPttStream: Unable to start download for " + alarmID + " immediately - other PTT download is active - wait for end");
                //Wait for the download to finish
                while (downloadActive) {
                    if (Timing2.currentTimeMillis() > timeout) {
                        logger.error("DownloadPttStream: Failed to download " + alarmID + " - active PTT download not stopped within timeout");
                        return null;
                    }

                    try {
                        // wait, unlike sleep, lets startPttUpload take the lock meanwhile.
                        wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


            // The flag is claimed before the upload wait, so startPttUpload refuses new uploads
            // while this caller waits.
            downloadActive = true;
        }

        // This wait runs outside the monitor with sleep; uploadActive is cleared only by the PTT
        // upload's finish, a failed write or a failed setup.
        if (uploadActive) {
            logger.debug("DownloadPttStream: Failed to download " + alarmID + " immediately - Upload is currently active! - Wait for upload to stop");
            //Wait for the upload to finish/cancel
            while (uploadActive) {
                if (Timing2.currentTimeMillis() > timeout) {
                    // On either timeout null is returned without a status callback; here the claim
                    // taken above is released first.
                    downloadActive = false;
                    logger.error("DownloadPttStream: Failed to download " + alarmID + " - Upload was not cancelled within timeout");
                    return null;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            logger.debug("DownloadPttStream: Upload was active but it was canceled in time");
        }

        logger.debug("DownloadPttStream: Try to download " + alarmID);

        // Reconnects the shared socket if the heartbeat or idle check closed it; on failure the
        // claim is released.
        if (!fileStream.isConnected() && !fileStream.connect()) {
            logger.error("DownloadPttStream: Failed to download " + alarmID + " - Failed to initialize socket");

            downloadActive = false;

            progressStatus.onStatus(DownloadStatus.FAILED_NETWORK);
            return null;
        }

        OutputStream outStream = fileStream.getOutputStream();
        InputStream inStream = fileStream.getInputStream();

        try {
            long bytesSkipped;

            byte responseByte;

            synchronized (fileStream.getLock()) {
                try {
                    // Bytes already waiting on the shared connection are discarded before the
                    // request goes out (after it, the answer itself may already be waiting), so
                    // the next byte read is the answer to this request. This runs inside the lock,
                    // so the heartbeat sender cannot put a new exchange in between.
                    bytesSkipped = inStream.skip(inStream.available());

                    if (bytesSkipped > 0) {
                        logger.error("DownloadPttStream: Skipped " + bytesSkipped + " bytes - this should not have happened. ID: " + alarmID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Write ptt opcode
                outStream.write(new byte[]{bigStream ? (byte) 0x79 : (byte) 0x7F});

                //Write alarm id
                byte[] alarmIdBuffer = alarmID.getBytes(StandardCharsets.UTF_8);
                Asserts.assertTrue(alarmIdBuffer.length <= 255, "DownloadPttStream: Invalid guid! ID: " + alarmID);
                outStream.write(alarmIdBuffer.length);
                outStream.write(alarmIdBuffer);

                //Read server response
                responseByte = StreamUtils.readFully(inStream, 1)[0];
            }

            // Counts as PTT activity and restarts the 300000 ms idle window.
            fileStream.touch(true);

            //2: File can be downloaded
            if (responseByte == 0x02) {
                // Reads the framed stream from the shared socket: each block is a two-byte length
                // and its bytes, and a zero length ends it and releases downloadActive while the
                // socket stays open for later PTT requests.
                return new InputStream() {
                    byte[] block;
                    int blockPos;
                    int blockRemaining;

                    @Override
                    public void close() throws IOException {
                        // Closing releases the PTT claim but leaves the shared socket open; blocks
                        // left unread remain on it, and the next download request discards what is
                        // already buffered.
                        super.close();
                        downloadActive = false;
                    }

                    @Override
                    public int read() throws IOException {
                        byte[] buffer = new byte[1];
                        int read = read(buffer, 0, 1);

                        // One byte is asked for, so the result is 1 or -1 at the end marker; the
                        // byte is then masked to 0 to 255 as InputStream.read requires.
                        if (read <= 0) {
                            return read;
                        }

                        return buffer[0] & 0xFF;
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int length) throws IOException {
                        // A new header is read only when the current block is used up, so one
                        // block can span several reads.
                        if (blockRemaining <= 0) {
                            byte[] lengthBuffer = StreamUtils.readFully(inStream, 2);
                            int blockLength = lengthReader.convertFromTwoBytes(lengthBuffer[0], lengthBuffer[1]);
                            logger.debug("DownloadPttStream: Read " + blockLength + " - ID: " + alarmID);

                            if (blockLength == 0) { //File has ended
                                downloadActive = false;
                                return -1;
                            }

                            block = StreamUtils.readFully(inStream, blockLength);
                            blockPos = 0;
                            blockRemaining = blockLength;

                            // Each new block counts as PTT activity, so a long download is not
                            // closed as idle.
                            fileStream.touch(true);
                        }

                        // Only an even number of bytes is handed out while more than one is asked
                        // for and left; only what is handed out is consumed
                        int len = Math.min(length, blockRemaining);
                        // With length 5 and blockRemaining 7, four bytes are copied and
                        // blockRemaining becomes 3. A one-byte read, or the last byte of a block of
                        // odd length, is handed out alone.
                        if (len % 2 != 0 && len > 1) {
                            len--;
                        }

                        System.arraycopy(block, blockPos, buffer, offset, len);

                        blockPos += len;
                        blockRemaining -= len;

                        return len;
                    }
                };
            }

            // Any reply other than 0x02 releases the claim and reports FAILED_MISSING; the shared
            // socket stays connected.
            logger.error("DownloadPttStream: Failed to download " + alarmID + "; Response: " + responseByte + " - File is not ready yet!");

            downloadActive = false;

            progressStatus.onStatus(DownloadStatus.FAILED_MISSING);
        } catch (Exception e) {
            // Errors after connecting report FAILED_NETWORK and release the claim without closing
            // the shared socket; the heartbeat check closes it if it has stopped answering.
            e.printStackTrace();
            logger.error("DownloadPttStream: Unexpected exception while sending preamble. ID: " + alarmID + ", Message: " + e.getMessage(), e);

            progressStatus.onStatus(DownloadStatus.FAILED_NETWORK);

            downloadActive = false;
        }

        return null;
    }

    /**
     * Start the upload stream for a new PTT-Stream
     *
     * @param port    Value sent to the server before the alarm id
     * @param alarmID Id of the alarm the pttStream is related to
     * @param error   Called when an error occurs
     * @return PTT-Stream or null if the ptt upload failed (check listeners)
     */
    public UploadStream startPttUpload(int port,
                                       String alarmID,
                                       ErrorListener error) {
        // Only one PTT stream, upload or download, may use the shared connection at a time. The
        // check and the claim are one step under this object's lock, as in downloadPttStream.
        synchronized (this) {
            if (uploadActive || downloadActive) {
                logger.error("UploadPttStream: Concurrent stream. Upload: " + uploadActive + ", Download: " + downloadActive);

                error.onError(TransferError.FAILED_CONCURRENT);
                return null;
            }

            // Claimed before connecting, so a downloadPttStream call arriving now waits for this
            // upload to finish or fail.
            uploadActive = true;
        }

        logger.debug("UploadPttStream: Start upload ptt. ID: " + alarmID);

        AtomicBoolean complete = new AtomicBoolean(false);

        // The claim is released on each early return below, so a waiting download can go on.
        if (!fileStream.isConnected() && !fileStream.connect()) {
            logger.error("UploadPttStream: Failed to create socket (no connection or wrong IP). ID: " + alarmID);

            uploadActive = false;
            error.onError(TransferError.FAILED_NETWORK);
            return null;
        }

        OutputStream outStream = fileStream.getOutputStream();
        InputStream inStream = fileStream.getInputStream();

        try {
            synchronized (fileStream.getLock()) {
                //Write ptt opcode
                outStream.write(new byte[]{0x75});

                // The port goes out as an int through StreamUtils before the server's one-byte
                // go-ahead is read; 0x00 refuses, and any other byte lets the alarm id follow.
                StreamUtils.writeInt(outStream, port);

                byte[] respBuffer = StreamUtils.readFully(inStream, 1);
                byte resp = respBuffer[0];

                if (resp == 0x00) { //Another upload or download is in progress
                    uploadActive = false;
                    error.onError(TransferError.FAILED_CONCURRENT);
                    return null;
                }

                //Write alarm id
                byte[] alarmIdBuffer = alarmID.getBytes(StandardCharsets.UTF_8);
                Asserts.assertTrue(alarmIdBuffer.length <= 255, "UploadPttStream: Invalid guid; max 255 chars allowed - ID" + alarmID);

                // Unlike the download request, the id is written with StreamUtils.writeString; the
                // assert above still caps its UTF-8 form at 255 bytes.
                StreamUtils.writeString(outStream, alarmID);
            }

            // Counts as PTT activity and restarts the 300000 ms idle window.
            fileStream.touch(true);
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("UploadPttStream: Could not send preamble - close stream. ID: " + alarmID, e);

            uploadActive = false;

            error.onError(TransferError.FAILED_NETWORK);
            return null;
        }


        // The returned stream writes straight to the shared socket without taking the lock; the
        // heartbeat stays off it because uploadActive is set.
        return new UploadStream() {
            @Override
            public boolean writeBlock(byte[] data) {
                try {
                    // Same framing as the attachment upload: a two-byte length, high byte first,
                    // and then the data.
                    Asserts.assertTrue(data.length <= 65535 && data.length > 0,
                            "UploadPttStream: Block-Length cannot be larger than 65535! ID: " + alarmID);
                    //Write block length
                    outStream.write((data.length & 0xFF00) >> 8);
                    outStream.write((data.length & 0xFF));

                    //Write block data
                    outStream.write(data);
                    outStream.flush();
                    // Each block counts as PTT activity, so a long upload is not closed as idle.
                    fileStream.touch(true);

                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    logger.error("UploadPttStream: Could not write data to socket - close stream ID: " + alarmID, e);

                    // A failed write drops the shared connection, so the next PTT call reconnects,
                    // and it also releases the claim.
                    uploadActive = false;
                    complete.set(false);
                    fileStream.disconnect();

                    return false;
                }
            }

            @Override
            public boolean finish() {
                try {
                    logger.debug("UploadPttStream: Try to finish upload stream for ID " + alarmID);

                    // Writes the zero-length end marker; no reply is read, so success means only
                    // that the bytes were written.
                    outStream.write(new byte[]{0, 0});
                    outStream.flush();

                    fileStream.touch(true);
                    complete.set(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    logger.error("UploadPttStream: Could not write data to socket - close stream. ID: " + alarmID, e);

                    complete.set(false);
                    uploadActive = false;

                    return false;
                } finally {
                    // Runs on both paths, so a waiting downloadPttStream can go on once finish
                    // returns.
                    uploadActive = false;
                }
                return complete.get();
            }

            @Override
            public boolean isDone() {
                // True from setup until finish or a failed write, and false after either.
                return uploadActive;
            }
        };
    }
}
