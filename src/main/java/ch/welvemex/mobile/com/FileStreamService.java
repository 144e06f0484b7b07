/*
 * Streams attachments and push-to-talk (PTT) audio between the app and a server, over sockets from
 * an ISocketProvider, using a start byte and a one-byte preamble to pick each request kind. Bulk
 * uploads, live uploads and bulk downloads each open a fresh socket and send their request. They
 * then hand back a LiveUploadStreamer or an InputStream that frames or counts the data. Alert and
 * localization downloads read a reply map and close their socket when the call ends. PTT uploads
 * and downloads instead share one long-lived connection kept by AttachmentConnectionMonitor, which
 * sends heartbeats and closes the connection when replies or PTT traffic stop. The two volatile
 * PTT flags keep an upload and a download from using that connection together, request exchanges
 * hold its lock, and the heartbeat skips its probe while either flag is set.
 */
package ch.welvemex.mobile.com;

import ch.welvemex.mobile.com.rspmd.NumberConverter;
import ch.welvemex.mobile.com.xml.entities.DeviceType;
import ch.welvemex.mobile.common.AssertUtils;
import ch.welvemex.mobile.common.AttachmentType;
import app.diagnostics.ReportType;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.TimeoutException;
import ch.welvemex.mobile.common.Timing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileStreamService {

    private static final Logger log = LoggerFactory.getLogger(FileStreamService.class);
    /**
     * Milliseconds between heartbeat probes on the shared PTT connection. The timeout check runs
     * at twice this, every 10000 ms, and closes the connection when no heartbeat was recorded for
     * more than 10000 ms.
     */
    private static final int heartbeatInterval = 5000;
    private static final int heartbeatTimeout = 2 * heartbeatInterval;

    /**
     * Written first on every fresh per-request socket, ahead of the preamble byte. The shared PTT
     * connection sends it once when it is created, so PTT preambles follow on that connection
     * without it.
     */
    public static final int ATTACHMENT_STARTBYTE = 42;

    /**
     * One-byte request codes written after the start byte, or on their own on the shared PTT
     * connection; each selects one request kind.
     */
    private static final byte UPLOAD_PTT_PREAMBLE = 117;
    private static final byte DOWNLOAD_CHAT_PTT_FROM_START_PREAMBLE = 121;
    private static final byte UPLOAD_ERROR_REPORT_PREAMBLE = 120;
    private static final byte UPLOAD_ATTACHMENT_PREAMBLE = 124;
    private static final byte UPLOAD_ROUTE_PROTOCOL_IMAGE_PREAMBLE = 123;
    private static final byte UPLOAD_CHAT_ATTACHMENT_PREAMBLE = 125;
    private static final byte DOWNLOAD_CHAT_PTT_LIVE_PREAMBLE = 127;
    private static final byte DOWNLOAD_LOCALIZATION_PREAMBLE = 118;
    private static final byte DOWNLOAD_ALERT_ATTACHMENT_PREAMBLE = 119;
    private static final byte DOWNLOAD_ATTACHMENT_PREAMBLE = 122;
    private static final byte DOWNLOAD_CHAT_ATTACHMENT_PREAMBLE = 126;

    /**
     * Server replies to the first byte of a download request. FILE_STATE_UPLOADING is also reused
     * as the heartbeat probe byte and as the expected heartbeat echo.
     */
    private static final byte FILE_STATE_UNKNOWN = 4;
    private static final byte FILE_STATE_UPLOADING = 5;
    private static final byte FILE_STATE_READY = 2;
    /**
     * A PTT upload is refused when the server answers the pttNumber with this byte; any other
     * value lets it go on.
     */
    public static final byte RSP_PTT_UPLOAD_BUSY = 0;

    /**
     * Set while a PTT download holds the slot. It is cleared on the end-of-stream block, on close
     * of the returned stream, or on failure. It is volatile so the waiting loops and the heartbeat
     * thread see changes without holding the lock.
     */
    private volatile boolean isPttDownloadActive = false;

    /**
     * Set from the claim in startPttUpload until tryFinish, a failed block or a failed setup; the
     * PTT upload streamer's isLive reports it directly.
     */
    private volatile boolean isPttUploadActive = false;

    private final ISocketProvider socketProvider;
    /**
     * Turns the two length bytes of each PTT download block into a block length.
     */
    private NumberConverter numberConverter;
    /**
     * Owns the single long-lived socket that PTT transfers share. It is created once here and
     * receives this service so its heartbeat can ask isPttActive.
     */
    private final AttachmentConnectionMonitor connectionMonitor;

    public FileStreamService(ISocketProvider socketProvider) {
        this.socketProvider = socketProvider;

        this.numberConverter = new NumberConverter();
        this.connectionMonitor = new AttachmentConnectionMonitor(socketProvider, this);
    }

    /**
     * True while either PTT direction holds the shared connection. The heartbeat skips its probe
     * then, so its probe and reply byte don't mix into transfer data.
     */
    public boolean isPttActive() {
        return isPttDownloadActive || isPttUploadActive;
    }

    /**
     * Maps the type to its upload preamble and asks the provider whether that byte is accepted, so
     * callers can check before startFileUpload or startLiveUpload.
     */
    public boolean isAttachmentUploadSupported(AttachmentType type) {
        return socketProvider.isAttachmentPreambleSupported(getUploadPreamble(type));
    }

    /**
     * Builds the streamer that bulk and live uploads return. isAlive and uploadSuccessful are
     * created by the caller and shared with it. in is null for live uploads, which then skip the
     * server's completion check.
     */
    private LiveUploadStreamer getUploadStreamer(OutputStream out, InputStream in, AtomicBoolean isAlive, AtomicBoolean uploadSuccessful) {
        return new LiveUploadStreamer() {
            @Override
            public boolean tryAddBlock(byte[] buffer) {
                try {
                    // Each block goes out as a two-byte big-endian length followed by the bytes;
                    // e.g. 300 bytes (0x012C) writes 1, then 44, then the data. Zero is excluded
                    // because a zero length is the end marker that tryFinish sends, and 65535 is
                    // the largest value two bytes carry.
                    int length = buffer.length;
                    AssertUtils.ASSERT(length <= 65535 && length > 0, "UploadStream: Block-Length cannot be larger than 65535!");
                    out.write((length & 0xFF00) >> 8);
                    out.write(length & 0xFF);
                    out.write(buffer);
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    log.error("UploadStream: Could not write data to socket - close stream", e);
                    // A failed write ends the upload: uploadSuccessful is cleared, both streams
                    // are closed and false is returned, so no further blocks should be added.
                    uploadSuccessful.set(false);

                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        log.error("UploadStream: Failed to close out stream", e);
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            log.error("UploadStream: Failed to close in stream", e);
                        }
                    }

                    return false;
                }
                return true;
            }

            @Override
            public boolean tryFinish() {
                boolean hasError = false;

                try {
                    log.debug("UploadStream: Set upload finished");

                    // Empty block marks the end of the upload
                    out.write(new byte[] {0, 0});

                    if (in != null) {
                        // With a reply stream, success is whatever the server reports after the
                        // end marker. Without one, as for live uploads, success is set once the
                        // marker is written.
                        boolean wasSuccessfulUpload = AlarmAttachmentProtocolUtils.isUploadComplete(in);
                        log.debug("UploadStream: Is upload done '" + wasSuccessfulUpload + "'");
                        uploadSuccessful.set(wasSuccessfulUpload);
                    } else {
                        uploadSuccessful.set(true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    log.error("UploadStream: Could not write data to socket - close stream", e);
                    uploadSuccessful.set(false);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        hasError = true;
                        e.printStackTrace();
                        log.error("UploadStream: Failed to close out stream");
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            hasError = true;
                            e.printStackTrace();
                            log.error("UploadStream: Failed to close in stream");
                        }
                    }

                    // Stays live only if a stream could not be closed
                    isAlive.set(hasError);
                }
                return uploadSuccessful.get();
            }

            @Override
            public boolean isLive() {
                return isAlive.get();
            }
        };
    }

    /**
     * Opens a fresh socket, sends the start byte, the upload preamble and an answer request naming
     * fileId, then returns a streamer that frames blocks on that socket. On failure it reports
     * FAILED_NETWORK through errorCallback and returns null, so callers must check for null.
     */
    public LiveUploadStreamer startFileUpload(String fileId, AttachmentType type, UploadErrorListener errorCallback) {
        AtomicBoolean isAlive = new AtomicBoolean(false);
        AtomicBoolean uploadSuccessful = new AtomicBoolean(false);

        OutputStream out;
        InputStream in;
        try {
            ISocket socket = createSocket();
            out = socket.getRawOutputStream();
            in = socket.getRawInputStream();
        } catch (Throwable e) {
            errorCallback.onError(UploadError.FAILED_NETWORK);
            e.printStackTrace();

            log.error("UploadStream: Failed to create socket (no connection or wrong IP)", e);
            return null;
        }

        try {
            // AttachmentStartByte
            out.write(new byte[] {ATTACHMENT_STARTBYTE});

            // Upload Attachment preamble
            out.write(new byte[] {getUploadPreamble(type)});

            // ReportType.valueOf needs a ReportType constant with the same name as the
            // AttachmentType. Otherwise it throws IllegalArgumentException, which the IOException
            // handler below does not catch.
            AlarmAttachmentProtocolUtils.writeAnswerRequest(out, fileId, ReportType.valueOf(type.name()));

            // The streamer counts as live only after the whole request has been written.
            isAlive.set(true);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("UploadStream: Could not send preamble - close stream. ", e);

            errorCallback.onError(UploadError.FAILED_NETWORK);

            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                log.error("UploadStream: Failed to close out stream", e);
            }

            try {
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                log.error("UploadStream: Failed to close in stream", e);
            }

            return null;
        }


        return getUploadStreamer(out, in, isAlive, uploadSuccessful);
    }

    /**
     * ROUTE_REPORT, ERROR_REPORT and CHAT_ATTACHMENT get their own preambles. Every other type
     * falls to the default and gets UPLOAD_ATTACHMENT_PREAMBLE.
     */
    public static byte getUploadPreamble(AttachmentType type) {
        switch (type) {
            case ROUTE_REPORT:
                return UPLOAD_ROUTE_PROTOCOL_IMAGE_PREAMBLE;
            case ERROR_REPORT:
                return UPLOAD_ERROR_REPORT_PREAMBLE;
            case CHAT_ATTACHMENT:
                return UPLOAD_CHAT_ATTACHMENT_PREAMBLE;
            default:
                return UPLOAD_ATTACHMENT_PREAMBLE;
        }
    }

    /**
     * Works like startFileUpload, but the request is just the length-prefixed message id and no
     * reply stream is kept. The returned streamer therefore never waits for a server confirmation,
     * and tryFinish reports success once the end marker is written.
     */
    public LiveUploadStreamer startLiveUpload(String messageId, AttachmentType type, UploadErrorListener errorCallback) {
        AtomicBoolean isAlive = new AtomicBoolean(false);
        AtomicBoolean uploadSuccessful = new AtomicBoolean(false);

        OutputStream out;
        try {
            ISocket socket = createSocket();
            out = socket.getRawOutputStream();
        } catch (Throwable e) {
            errorCallback.onError(UploadError.FAILED_NETWORK);
            e.printStackTrace();

            log.error("UploadStream: Failed to create socket (no connection or wrong IP)", e);

            return null;
        }

        try {
            // AttachmentStartByte
            out.write(new byte[] {ATTACHMENT_STARTBYTE});

            // UploadAttachment Preamble
            out.write(new byte[]{getUploadPreamble(type)});

            // Send Live ID
            byte[] messageIdBytes = messageId.getBytes(StandardCharsets.UTF_8);
            // The length prefix is one byte, so the limit is 255 UTF-8 bytes, not characters; e.g.
            // an id of 200 two-byte characters is 400 bytes and fails.
            AssertUtils.ASSERT(messageIdBytes.length <= 255, "UploadStream: Invalid guid; max 255 chars allowed");
            out.write(messageIdBytes.length);
            out.write(messageIdBytes);

            isAlive.set(true);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("UploadStream: Could not send preamble - close stream. ", e);

            errorCallback.onError(UploadError.FAILED_NETWORK);

            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                log.error("UploadStream: Failed to close stream", e);
            }

            return null;
        }
        return getUploadStreamer(out, null, isAlive, uploadSuccessful);
    }

    /**
     * Closes the shared PTT connection and stops its heartbeat timers; the next PTT transfer
     * creates a new connection. close does nothing when the connection is already down.
     */
    public void closePttConnection() {
        if (connectionMonitor == null) {
            return;
        }

        connectionMonitor.close();
    }

    /**
     * Claims the PTT upload slot, makes sure the shared connection is up, and asks the server
     * whether pttNumber may be used before sending the message id. Each failure clears
     * isPttUploadActive, reports through errorCallback and returns null. Once a streamer is
     * returned, tryFinish or a failed tryAddBlock releases the slot.
     */
    public LiveUploadStreamer startPttUpload(int pttNumber, String messageId, UploadErrorListener errorCallback) {
        // The check and the claim are one step under this object's lock, as in startPttDownload.
        synchronized (this) {
            if (isPttUploadActive || isPttDownloadActive) {
                log.error("UploadPttStream: Concurrent stream. Upload: " + isPttUploadActive + ", Download: " + isPttDownloadActive);
                errorCallback.onError(UploadError.FAILED_CONCURRENT);
                return null;
            }

            isPttUploadActive = true;
        }

        log.debug("UploadPttStream: Start upload ptt. ID: " + messageId);

        AtomicBoolean uploadSuccessful = new AtomicBoolean(false);

        OutputStream out;
        InputStream in;

        // Reuses the shared connection when it is alive. Otherwise a new one is made, which also
        // sends the start byte and starts the heartbeat timers.
        if (!connectionMonitor.isConnectionAlive()) {
            boolean connectionCreationFailed = connectionMonitor.createNewConnection() == false;

            if (connectionCreationFailed) {
                log.error("UploadPttStream: Failed to create socket (no connection or wrong IP). ID: " + messageId);
                isPttUploadActive = false;
                errorCallback.onError(UploadError.FAILED_NETWORK);
                return null;
            }
        }

        out = connectionMonitor.getOutputFileStream();
        in = connectionMonitor.getInputFileStream();

        try {
            // The preamble, pttNumber, the one-byte answer and the id form one exchange. Holding
            // the connection lock keeps a heartbeat probe from writing or reading in between.
            synchronized (connectionMonitor.getConnectionLock()) {
                out.write(new byte[]{UPLOAD_PTT_PREAMBLE});

                StreamUtilities.writeInt(out, pttNumber);

                // Reads the server's one-byte answer. RSP_PTT_UPLOAD_BUSY (0) means the channel is
                // taken, so the upload is reported as FAILED_CONCURRENT.
                boolean uploadAllowed = StreamUtilities.readBlocking(in, 1)[0] != RSP_PTT_UPLOAD_BUSY;

                if (!uploadAllowed) {
                    isPttUploadActive = false;
                    errorCallback.onError(UploadError.FAILED_CONCURRENT);
                    return null;
                }

                byte[] messageIdBytes = messageId.getBytes(StandardCharsets.UTF_8);
                // Checks the UTF-8 byte count of the id before writeString sends it.
                AssertUtils.ASSERT(messageIdBytes.length <= 255, "UploadPttStream: Invalid guid; max 255 chars allowed" + " - ID" + messageId);

                StreamUtilities.writeString(out, messageId);
            }

            // Records PTT activity, so the timeout check closes the connection neither for a
            // missed heartbeat nor for PTT idleness while the upload starts.
            connectionMonitor.updateLastHeartBeat(true);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("UploadPttStream: Could not send preamble - close stream. ID: " + messageId, e);
            isPttUploadActive = false;
            errorCallback.onError(UploadError.FAILED_NETWORK);
            return null;
        }

        // Blocks on the shared connection use the same two-byte length framing as
        // getUploadStreamer, and each successful write counts as a heartbeat. The heartbeat sender
        // stays quiet meanwhile because isPttUploadActive is set.
        return new LiveUploadStreamer() {
            @Override
            public boolean tryAddBlock(byte[] buffer) {
                try {
                    int length = buffer.length;
                    AssertUtils.ASSERT(length <= 65535 && length > 0, "UploadPttStream: Block-Length cannot be larger than 65535! ID: " + messageId);
                    out.write((length & 0xFF00) >> 8);
                    out.write(length & 0xFF);
                    out.write(buffer);
                    out.flush();
                    connectionMonitor.updateLastHeartBeat(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    log.error("UploadPttStream: Could not write data to socket - close stream ID: " + messageId, e);

                    isPttUploadActive = false;
                    uploadSuccessful.set(false);
                    // A failed write closes the whole shared connection, so the next PTT transfer
                    // reconnects.
                    connectionMonitor.close();

                    return false;
                }
                return true;
            }

            @Override
            public boolean tryFinish() {
                try {
                    log.debug("UploadPttStream: Try to finish upload stream for ID " + messageId);

                    // Empty block marks the end of the upload
                    out.write(new byte[] {0, 0});
                    // Flushes instead of closing, because the connection stays open for later PTT
                    // transfers.
                    out.flush();
                    connectionMonitor.updateLastHeartBeat(true);
                    uploadSuccessful.set(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    log.error("UploadPttStream: Could not write data to socket - close stream. ID: " + messageId, e);
                    uploadSuccessful.set(false);

                    isPttUploadActive = false;

                    return false;
                } finally {
                    // Runs on both paths, so after tryFinish the slot is free and isLive returns
                    // false whatever the outcome.
                    isPttUploadActive = false;
                }

                return uploadSuccessful.get();
            }

            @Override
            public boolean isLive() {
                return isPttUploadActive;
            }
        };
    }

    /**
     * Every per-request socket comes from the provider; callers catch its checked exceptions as
     * Throwable.
     */
    private ISocket createSocket() throws IOException, TimeoutException, UnsupportedServerVersionException {
        return socketProvider.getSocket();
    }

    /**
     * Waits for any earlier PTT download and then any PTT upload to end, up to 3000 ms from the
     * call. It then claims the download slot and requests messageId on the shared connection,
     * either live or from its start. It returns an InputStream of the audio only when the server
     * answers FILE_STATE_READY; otherwise it returns null with the slot released.
     */
    public InputStream startPttDownload(String messageId, boolean fromStart, DownloadErrorListener errorCallback) {
        // One deadline covers both waits: if the first wait used 2500 ms, the upload wait has only
        // 500 ms left.
        long timeOut = Timing.currentMilliseconds() + 3000;

        // The check and the claim are one step under this object's lock, which startPttUpload
        // takes too.
        synchronized (this) {
            if (isPttDownloadActive) {
                log.debug("DownloadPttStream: Unable to start download for " + messageId + " immediately - other PTT download is active - wait for end");

                while(isPttDownloadActive) {
                    if (Timing.currentMilliseconds() > timeOut) {
                        log.error("DownloadPttStream: Failed to download " + messageId + " - active PTT download not stopped within timeout");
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
            isPttDownloadActive = true;
        }

        // Checked outside the lock with sleep polling. isPttDownloadActive is already set, so a
        // new startPttUpload is refused meanwhile, while a running upload can still finish.
        if (isPttUploadActive) {
            log.debug("DownloadPttStream: Failed to download " + messageId + " immediately - Upload is currently active! - Wait for upload to stop");

            while(isPttUploadActive) {
                if (Timing.currentMilliseconds() > timeOut) {
                    isPttDownloadActive = false;
                    log.error("DownloadPttStream: Failed to download " + messageId + " - Upload was not cancelled within timeout");
                    return null;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            log.debug("DownloadPttStream: Upload was active but it was canceled in time");
        }

        log.debug("DownloadPttStream: Try to download " + messageId);

        OutputStream out;
        InputStream in;

        // As in startPttUpload, a dead connection is replaced before any request is written.
        if (!connectionMonitor.isConnectionAlive()) {
            boolean connectionCreationFailed = connectionMonitor.createNewConnection() == false;

            if (connectionCreationFailed) {
                log.error("DownloadPttStream: Failed to download " + messageId + " - Failed to initialize socket");
                isPttDownloadActive = false;

                errorCallback.onError(DownloadState.FAILED_NETWORK);
                return null;
            }
        }

        out = connectionMonitor.getOutputFileStream();
        in = connectionMonitor.getInputFileStream();

        try {
            byte availabilityByte;

            synchronized (connectionMonitor.getConnectionLock()) {
                byte preamble = fromStart ? DOWNLOAD_CHAT_PTT_FROM_START_PREAMBLE : DOWNLOAD_CHAT_PTT_LIVE_PREAMBLE;
                out.write(new byte[]{preamble});

                byte[] messageIdBytes = messageId.getBytes(StandardCharsets.UTF_8);
                AssertUtils.ASSERT(messageIdBytes.length <= 255, "DownloadPttStream: Invalid guid!" + " ID: " + messageId);
                out.write(messageIdBytes.length);
                out.write(messageIdBytes);

                try {
                    // Drops any bytes already waiting on the shared connection, so the next byte
                    // read is this request's answer rather than leftover data.
                    long skipped = in.skip(in.available());

                    if (skipped > 0) {
                        log.error("DownloadPttStream: Skipped " + skipped + " bytes - this should not have happened. ID: " + messageId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                availabilityByte = StreamUtilities.readBlocking(in, 1)[0];
            }

            connectionMonitor.updateLastHeartBeat(true);

            // Only FILE_STATE_READY yields a stream; FILE_STATE_UNKNOWN, FILE_STATE_UPLOADING or
            // any other byte ends as FAILED_MISSING.
            if (availabilityByte == FILE_STATE_READY) {
                // Unframes the PTT audio. Each server block is a two-byte length followed by that
                // many bytes, which are read whole into bufferBlock and handed out across later
                // reads. A zero length ends the stream and frees the slot.
                return new InputStream() {
                    byte[] bufferBlock;
                    int bufferOffset;
                    int bufferLeft;

                    @Override
                    public int read() throws IOException {
                        // A single-byte read goes through the block logic with len 1, which the
                        // even-count rule lets through. The -1 from the end block passes back as
                        // end of stream.
                        byte[] b = new byte[1];

                        int readResult = read(b, 0, 1);

                        if (readResult <= 0) {
                            return readResult;
                        }

                        return b[0] & 0xFF;
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        // A new block is read only when the current one is used up; e.g. when the
                        // length bytes give 6, six bytes are read and bufferLeft becomes 6.
                        if (bufferLeft <= 0) {
                            byte[] lengthBytes = StreamUtilities.readBlocking(in, 2);

                            int length = numberConverter.convertFromTwoBytes(lengthBytes[0], lengthBytes[1]);

                            log.debug("DownloadPttStream: Read " + length + " - ID: " + messageId);

                            if (length == 0) {
                                isPttDownloadActive = false;
                                return -1;
                            }

                            bufferBlock = StreamUtilities.readBlocking(in, length);
                            bufferOffset = 0;
                            bufferLeft = length;

                            connectionMonitor.updateLastHeartBeat(true);
                        }

                        // For 5 bytes left and len 8, toRead is 5 and toCopy is 4, leaving 1; the
                        // next call then copies that single byte.
                        int toRead = Math.min(len, bufferLeft);

                        // Only an even number of bytes is handed out while more than one is asked for
                        // and left; an odd trailing byte stays for the next read, and a one-byte read
                        // gets its byte
                        int toCopy = toRead;
                        if (toCopy % 2 != 0 && toCopy > 1) {
                            toCopy --;
                        }

                        System.arraycopy(bufferBlock, bufferOffset, b, off, toCopy);

                        bufferOffset += toCopy;
                        bufferLeft -= toCopy;

                        return toCopy;
                    }

                    // Closing frees the download slot but leaves the shared connection open for
                    // the next PTT transfer.
                    @Override
                    public void close() throws IOException {
                        super.close();
                        isPttDownloadActive = false;
                    }
                };
            } else {
                log.error("DownloadPttStream: Failed to download " + messageId + "; Response: " + availabilityByte + " - File is not ready yet!");
                isPttDownloadActive = false;
                errorCallback.onError(DownloadState.FAILED_MISSING);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("DownloadPttStream: Unexpected exception while sending preamble. ID: " + messageId + ", Message: " + e.getMessage(), e);
            errorCallback.onError(DownloadState.FAILED_NETWORK);
            isPttDownloadActive = false;
            return null;
        }
    }

    /**
     * Starts a download with 5 retries left for while the server still reports the file as
     * uploading. Results arrive only through callback, never as a return value.
     */
    public void startBulkDownload(String messageId, AttachmentType type, BulkDownloadStreamer callback) {
        internalStartBulkDownload(messageId, callback, 5, type);
    }

    /**
     * Each attempt opens its own socket, sends the start byte, the preamble and the
     * length-prefixed id, then acts on the server's one-byte answer. On FILE_STATE_UPLOADING it
     * waits 1 s and calls itself with leftTries - 1. Starting from 5, attempts run with 5, 4, 3,
     * 2, 1, 0 and -1, seven requests in all, before FAILED_MISSING.
     */
    private void internalStartBulkDownload(String messageId, BulkDownloadStreamer callback, int leftTries, AttachmentType type) {
        log.debug("DownloadAttachment: Start download attachment '" + messageId + "'. Type: " + type.name());
        OutputStream out;
        InputStream in;
        ISocket socket;

        try {
            socket = createSocket();
            out = socket.getRawOutputStream();
            in = socket.getRawInputStream();
        } catch (Throwable e) {
            e.printStackTrace();
            log.error("DownloadAttachment: Failed to initialize socket", e);
            callback.stateChanged(DownloadState.FAILED_NETWORK, "");
            return;
        }

        try {
            log.debug("DownloadAttachment: Send download request for '" + messageId + "'");
            // AttachmentStartByte
            out.write(new byte[] {ATTACHMENT_STARTBYTE});

            // Send Preamble
            out.write(new byte[] { type == AttachmentType.CHAT_ATTACHMENT ? DOWNLOAD_CHAT_ATTACHMENT_PREAMBLE : DOWNLOAD_ATTACHMENT_PREAMBLE });

            // CHAT_ATTACHMENT uses its own download preamble and all other types share
            // DOWNLOAD_ATTACHMENT_PREAMBLE. The id prefix is one byte, hence the 255-byte limit.
            byte[] messageIdBytes = messageId.getBytes(StandardCharsets.UTF_8);
            AssertUtils.ASSERT(messageIdBytes.length <= 255, "Invalid guid!");
            out.write(messageIdBytes.length);
            out.write(messageIdBytes);

            byte response = StreamUtilities.readBlocking(in, 1)[0];

            // Only a ready file's stream reads on from this socket; a retry opens its own.
            if (response != FILE_STATE_READY) {
                socket.close();
            }

            switch (response) {
                case FILE_STATE_READY:
                    log.debug("DownloadAttachment: File for '" + messageId + "' is ready - start download.");
                    // The file size is four bytes read through ByteBuffer, which is big-endian by
                    // default; e.g. 0, 0, 1, 0 gives 256. The socket stays open here and is closed
                    // when the returned stream is closed.
                    byte[] lengthBytes = StreamUtilities.readBlocking(in, 4);
                    callback.gotStream(createFileInputStreamReader(ByteBuffer.wrap(lengthBytes).getInt(), in, callback));
                    return;
                case FILE_STATE_UNKNOWN:
                    log.error("DownloadAttachment: Can not download file for '" + messageId + "'. File is not available on server");
                    callback.stateChanged(DownloadState.FAILED_MISSING, "");
                    return;
                case FILE_STATE_UPLOADING:

                    log.debug("DownloadAttachment: Can not download file for '" + messageId + "'. File is uploading");
                    // FAILED_UPLOADING is reported on each such attempt, so the callback may see
                    // it several times before a later answer.
                    callback.stateChanged(DownloadState.FAILED_UPLOADING, "");

                    if (leftTries >= 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        internalStartBulkDownload(messageId, callback, leftTries - 1, type);
                    } else {
                        callback.stateChanged(DownloadState.FAILED_MISSING, "");
                    }
                    break;
                default:
                    log.error("DownloadAttachment: Unknown server response '" + response + "'");
                    callback.stateChanged(DownloadState.FAILED_MISSING, "");
            }

        } catch (IOException e) {
            e.printStackTrace();
            log.error("DownloadAttachment: Unexpected exception while sending download request for '" + messageId + "'", e);

            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            callback.stateChanged(DownloadState.FAILED_NETWORK, "");
        }
    }

    /**
     * Sends an alert attachment request, built from attachmentParams and the ANDROID device type,
     * on a fresh socket. handleLocationRsp then parses the reply map and passes on any position
     * and the file stream. The finally block closes the streams and the socket when this method
     * returns, so the stream given to callback.gotStream is only readable inside that call.
     */
    public void startDownloadAlertAttachment(Map<String, String> attachmentParams,
                                             BulkDownloadStreamer callback,
                                             AlarmAttachmentProtocolUtils.PositionCallback locationReqCallback) {
        AtomicBoolean isAlive = new AtomicBoolean(false);
        AtomicBoolean downloadSuccessful = new AtomicBoolean(false);
        OutputStream out;
        InputStream in;
        ISocket socket;

        try {
            socket = createSocket();
            out = socket.getRawOutputStream();
            in = socket.getRawInputStream();
        } catch (Throwable e) {
            e.printStackTrace();
            log.error("DownloadAlertAttachment: Failed to initialize socket", e);
            callback.stateChanged(DownloadState.FAILED_NETWORK, "");
            return;
        }

        isAlive.set(true);
        downloadSuccessful.set(false);

        try {
            // AttachmentStartByte
            out.write(new byte[] {ATTACHMENT_STARTBYTE});

            // Send Preamble
            out.write(new byte[] { DOWNLOAD_ALERT_ATTACHMENT_PREAMBLE });

            // writeAttachmentRequest returns false when required params are missing. That result
            // is turned into an exception, so it ends as FAILED_NETWORK like an IO error.
            if (!AlarmAttachmentProtocolUtils.writeAttachmentRequest(out, attachmentParams, DeviceType.ANDROID.name())) {
                throw new Exception("Failed to send file request - params missing!");
            }
            handleLocationRsp(in, callback, locationReqCallback);
        } catch (AttachmentServerException e) {
            e.printStackTrace();
            log.error("DownloadAlertAttachment: Download failed - Server response: " + e.getMessage(), e);
            callback.stateChanged(DownloadState.FAILED_SERVER, e.getErrorCode());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("DownloadAlertAttachment: Download failed - " + e.getMessage(), e);
            callback.stateChanged(DownloadState.FAILED_NETWORK, "");
        } finally {
            try {
                out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same flow as startDownloadAlertAttachment, but the request carries a location,
     * its description and locationNr through writeLocalizationRequest and uses the localization
     * preamble.
     */
    public void startDownloadLocalization(String location,
                                          String description,
                                          int locationNr,
                                          BulkDownloadStreamer callback,
                                          AlarmAttachmentProtocolUtils.PositionCallback locationReqCallback) {
        AtomicBoolean isAlive = new AtomicBoolean(false);
        AtomicBoolean downloadSuccessful = new AtomicBoolean(false);
        OutputStream out;
        InputStream in;
        ISocket socket;

        try {
            socket = createSocket();
            out = socket.getRawOutputStream();
            in = socket.getRawInputStream();
        } catch (Throwable e) {
            e.printStackTrace();
            log.error("DownloadAlertAttachment: Failed to initialize socket", e);
            callback.stateChanged(DownloadState.FAILED_NETWORK, "");
            return;
        }

        isAlive.set(true);
        downloadSuccessful.set(false);

        try {
            // AttachmentStartByte
            out.write(new byte[] {ATTACHMENT_STARTBYTE});

            // Send Preamble
            out.write(new byte[] { DOWNLOAD_LOCALIZATION_PREAMBLE });

            if (!AlarmAttachmentProtocolUtils.writeLocalizationRequest(out, location, description, locationNr)) {
                throw new Exception("Failed to send file request - params missing!");
            }
            handleLocationRsp(in, callback, locationReqCallback);
        } catch (AttachmentServerException e) {
            e.printStackTrace();
            log.error("DownloadAlertAttachment: Download failed - Server response: " + e.getMessage(), e);
            callback.stateChanged(DownloadState.FAILED_SERVER, e.getErrorCode());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("DownloadAlertAttachment: Download failed - " + e.getMessage(), e);
            callback.stateChanged(DownloadState.FAILED_NETWORK, "");
        } finally {
            try {
                out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the reply map and turns it into callbacks. A pending reply becomes an
     * AttachmentServerException carrying the server's code. A type that can't be parsed, a URL
     * type or an unknown type becomes a plain exception. Every other case hands callback a stream
     * limited to the map's file size.
     */
    private void handleLocationRsp(InputStream in, BulkDownloadStreamer callback, AlarmAttachmentProtocolUtils.PositionCallback locationReqCallback) throws Exception {
        Map<String, String> fileLocAnsFinalMap = StreamUtilities.readMap(in);

        if (AlarmAttachmentProtocolUtils.isPending(fileLocAnsFinalMap)) {
            throw new AttachmentServerException(AlarmAttachmentProtocolUtils.getErrorCode(fileLocAnsFinalMap));
        }

        // The entry's key tells whether parsing worked and its value is the type, so the value is
        // only used after the key is checked.
        AbstractMap.SimpleEntry<Boolean, AlarmAttachmentProtocolUtils.AttachmentType> attachmentType = AlarmAttachmentProtocolUtils.parseAttachmentType(fileLocAnsFinalMap);
        if (!attachmentType.getKey()) {
            throw new Exception("Failed to get alarm attachment type");
        }

        int contentLength = AlarmAttachmentProtocolUtils.getFileSize(fileLocAnsFinalMap);

        switch (attachmentType.getValue()) {
            // DynLocalize first reports the location description to locationReqCallback, together
            // with the in-house position when the map marks one, or null otherwise. It then still
            // passes on the file stream.
            case DynLocalize:
                String attachmentDescription = AlarmAttachmentProtocolUtils.getLocationDescription(fileLocAnsFinalMap);

                boolean isInHouse = AlarmAttachmentProtocolUtils.isInHouseLocalization(fileLocAnsFinalMap);

                if (isInHouse) {
                    AlarmAttachmentProtocolUtils.InHouseMapPosition inHouseMapPosition = AlarmAttachmentProtocolUtils.getInHouseMapPosition(fileLocAnsFinalMap);
                    if (inHouseMapPosition == null) {
                        throw new Exception("Failed to parse in house map position!");
                    }
                    log.debug("DownloadAlertAttachment: Got in house info. Address: " + inHouseMapPosition.Address + ", Other locations: " + (inHouseMapPosition.OtherPositions != null ? inHouseMapPosition.OtherPositions.size() : ""));
                    locationReqCallback.onPosition(attachmentDescription, inHouseMapPosition);
                } else {
                    locationReqCallback.onPosition(attachmentDescription, null);
                }
                callback.gotStream(createFileInputStreamReader(contentLength, in, callback));
                break;
            case URL:
                throw new Exception("Download URL is not supported!");
            case CameraPic:
            case AlarmMessage:
            case File:
                callback.gotStream(createFileInputStreamReader(contentLength, in, callback));
                break;
            default:
                throw new Exception("Unknown attachment type!");
        }
    }

    /**
     * Wraps the socket stream so that it ends after contentLength bytes and reports progress. Each
     * read past the end reports SUCCESS_FINISHED and returns -1; a -1 from the socket before that
     * point reports FAILED_NETWORK.
     */
    private InputStream createFileInputStreamReader(int contentLength, InputStream in, BulkDownloadStreamer callback) {
        return new InputStream() {
            int bytesRead = 0;
            int lastTrigger = 0;
            @Override
            public int read() throws IOException {
                if (bytesRead >= contentLength) {
                    callback.stateChanged(DownloadState.SUCCESS_FINISHED, "");
                    return -1;
                }

                int result = in.read();

                if (result == -1) {
                    callback.stateChanged(DownloadState.FAILED_NETWORK, "");
                    return -1;
                }

                bytesRead++;

                // Progress fires at multiples of 5 only when the value changes. For contentLength
                // 200, byte 10 gives 5 and fires, byte 11 gives 5 again and does not, and 0 never
                // fires because lastTrigger starts at 0.
                int percentage = (int) (((float) bytesRead * 100) / contentLength);

                if (lastTrigger != percentage && (percentage % 5) == 0) {
                    lastTrigger = percentage;
                    callback.downloadProgressChanged(percentage);
                }

                return result;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (bytesRead >= contentLength) {
                    callback.stateChanged(DownloadState.SUCCESS_FINISHED, "");
                    return -1;
                }

                // len is capped at the bytes still due, so a read never takes bytes beyond the
                // file from the socket; e.g. with 1000 expected, 990 read and len 4096, at most 10
                // are asked for.
                int readAmount = in.read(b, off, Math.min(contentLength - bytesRead, len));

                if (readAmount == -1) {
                    callback.stateChanged(DownloadState.FAILED_NETWORK, "");
                    return -1;
                }

                bytesRead += readAmount;

                // Bulk reads can jump over a multiple of 5: going from 4% to 7% in one read
                // reports nothing for 5%.
                int percentage = (int) (((float) bytesRead * 100) / contentLength);

                if (lastTrigger != percentage && (percentage % 5) == 0) {
                    lastTrigger = percentage;
                    callback.downloadProgressChanged(percentage);
                }

                return readAmount;
            }

            @Override
            public void close() throws IOException {
                // Closing the stream closes the socket it reads from.
                in.close();
            }
        };
    }

    public void masterURIChanged(String masterURI) {

    }

    /**
     * Reasons reported to UploadErrorListener when an upload can't start or go on.
     */
    public enum UploadError {
        FAILED_CONCURRENT,
        FAILED_NETWORK,
        FAILED_UPLOADING,
        FAILED_FILE,
        FAILED_NOT_SUPPORTED
    }

    public interface UploadErrorListener {
        void onError(UploadError error);
    }

    /**
     * Used both for failure reasons and as progress states of bulk downloads; SUCCESS_FINISHED
     * comes from the file reader once its length is reached.
     */
    public enum DownloadState {
        LIVE,
        FROM_SERVER_CACHE,
        FAILED_NETWORK,
        FAILED_SERVER,
        FAILED_MISSING,
        SUCCESS_FINISHED,
        FAILED_UPLOADING
    }

    public interface DownloadErrorListener {
        void onError(DownloadState error);
    }

    /**
     * Keeps the one socket that PTT transfers share and runs two repeating tasks on it. One sends
     * a heartbeat probe every 5000 ms. The other runs every 10000 ms and closes the connection
     * when heartbeats have lapsed or PTT has been idle too long. Callers make each exchange under
     * getConnectionLock and call updateLastHeartBeat(true) after PTT traffic to keep the
     * connection open.
     */
    private static class AttachmentConnectionMonitor {
        private ISocket fileStreamSocket;
        private Timing.Task heartBeatSendingTask;
        private Timing.Task heartBeatTimeoutTask;
        protected long lastHeartbeat;
        protected long lastPttActivity;
        /**
         * Five minutes in ms. The connection is closed when no PTT traffic was recorded for longer
         * than this, even while heartbeats still succeed, because heartbeat replies don't count as
         * PTT activity.
         */
        private final static int pttTimeout = 300000;

        private OutputStream outputFileStream;
        private InputStream inputFileStream;

        private boolean isConnectionAlive = false;

        /**
         * Guards request/reply exchanges on the shared streams. PTT requests and the heartbeat
         * probe both take it, so their bytes do not interleave.
         */
        private final Object connectionLock = new Object();
        private final ISocketProvider socketProvider;
        private final FileStreamService fileStreamService;

        public AttachmentConnectionMonitor(ISocketProvider socketProvider, FileStreamService fileStreamService) {
            this.socketProvider = socketProvider;
            this.fileStreamService = fileStreamService;
        }

        /**
         * Cancels any running timers first, so a replaced connection never leaves two timer pairs
         * running, then opens the socket and sends the start byte. Returns false on any failure,
         * with the timers left cancelled.
         */
        public boolean createNewConnection() {
            if (heartBeatTimeoutTask != null) {
                heartBeatTimeoutTask.cancel();
                heartBeatTimeoutTask = null;
            }

            if (heartBeatSendingTask != null) {
                heartBeatSendingTask.cancel();
                heartBeatSendingTask = null;
            }

            try {
                log.debug("FileStreamConnection: Create new connection");
                fileStreamSocket = socketProvider.getSocket();

                outputFileStream = fileStreamSocket.getRawOutputStream();
                inputFileStream = fileStreamSocket.getRawInputStream();
                // AttachmentStartByte
                outputFileStream.write(new byte[]{ATTACHMENT_STARTBYTE});
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }

            // Marked alive before updateLastHeartBeat, which does nothing on a dead connection.
            // That call seeds both timestamps, so the first timeout check doesn't close the
            // connection at once.
            isConnectionAlive = true;

            updateLastHeartBeat(true);

            heartBeatTimeoutTask = createHeartbeatCheckingTask();
            heartBeatSendingTask = createHeartbeatSendingTask();

            return true;
        }

        /**
         * Does nothing when already closed. Otherwise it stops both timers and closes the streams
         * and the socket, each close on its own so that one failure doesn't skip the rest.
         */
        public void close() {
            if (!isConnectionAlive)
                return;

            if (heartBeatTimeoutTask != null) {
                heartBeatTimeoutTask.cancel();
                heartBeatTimeoutTask = null;
            }

            if (heartBeatSendingTask != null) {
                heartBeatSendingTask.cancel();
                heartBeatSendingTask = null;
            }

            try {
                outputFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                inputFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                fileStreamSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            log.debug("FileStreamConnection: Connection closed!");
            isConnectionAlive = false;
        }

        /**
         * fromPtt true refreshes both timestamps; heartbeat replies pass false and refresh only
         * lastHeartbeat.
         */
        public void updateLastHeartBeat(boolean fromPtt) {
            if (!isConnectionAlive) {
                return;
            }

            if (fromPtt) {
                lastPttActivity = System.currentTimeMillis();
            }

            lastHeartbeat = System.currentTimeMillis();
            isConnectionAlive = true;
        }

        protected Timing.Task createHeartbeatCheckingTask() {
            return Timing.createRepetitiveTask(heartbeatTimeout, new Runnable() {
                @Override
                public void run() {
                    heartbeatTimeoutTimerElapsed();
                }
            }, true);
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
         * Runs the blocking probe off the timer thread. The PTT check is done twice, before and
         * under the lock. A reply other than the probe byte leaves lastHeartbeat unchanged, and an
         * IO error is only printed, leaving the timeout check to close the connection.
         */
        private void heartbeatSendingTimerElapsed() {
            Threading.executeAsync("FileStream: Send Heartbeat", new Runnable() {
                @Override
                public void run() {
                    if (!isConnectionAlive)
                        return;

                    if (fileStreamService.isPttActive()) {
                        log.debug("FileStreamConnection: Skip Heartbeat - PTT is active");
                        return;
                    }

                    try {
                        log.debug("FileStreamConnection: Send Heartbeat");

                        byte respByte;
                        synchronized (connectionLock) {
                            // Asked again under the lock: a PTT transfer that took it after the
                            // check above has set its flag first and now owns the streams.
                            if (fileStreamService.isPttActive()) {
                                return;
                            }
                            outputFileStream.write(new byte[]{FILE_STATE_UPLOADING});

                            byte[] responseBytes = StreamUtilities.readBlocking(inputFileStream, 1);
                            respByte = responseBytes[0];
                        }

                        if (respByte == FILE_STATE_UPLOADING) {
                            log.debug("FileStreamConnection: Got Heartbeat");
                            updateLastHeartBeat(false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Heartbeat staleness is checked first. With the last reply 12000 ms ago the connection
         * closes for the heartbeat even if PTT ran a minute ago; at 8000 ms the check goes on to
         * the 300000 ms PTT idle limit.
         */
        private void heartbeatTimeoutTimerElapsed() {
            if (Timing.currentMilliseconds() - lastHeartbeat > heartbeatTimeout) {
                log.warn("FileStreamConnection: Heartbeat elapsed!");
                close();
            } else if (Timing.currentMilliseconds() - lastPttActivity > pttTimeout) {
                log.debug("FileStreamConnection: PTT inactive for too long");
                close();
            } else {
                log.debug("FileStreamConnection: Heartbeat OK");
            }
        }

        public boolean isConnectionAlive() {
            return isConnectionAlive;
        }

        public InputStream getInputFileStream() {
            return inputFileStream;
        }

        public OutputStream getOutputFileStream() {
            return outputFileStream;
        }

        public Object getConnectionLock() {
            return connectionLock;
        }
    }

    /**
     * Receives a download's stream, progress percentages in steps of 5, and state changes. In this
     * class the hint carries the server error code for FAILED_SERVER and is empty otherwise.
     */
    public interface BulkDownloadStreamer {

        void gotStream(InputStream is);
        void downloadProgressChanged(int percentage);
        void stateChanged(DownloadState state, String hint);
    }

    public interface BulkUploadStreamer {
        boolean isFinished();
        boolean wasSuccessfullyUploaded();

        int getTotalBytesUploaded();
    }

    /**
     * tryAddBlock takes 1 to 65535 bytes per call and returns false once the stream has failed.
     * tryFinish sends the end marker and returns whether the upload counts as successful.
     */
    public interface LiveUploadStreamer {
        boolean tryAddBlock(byte[] data);
        boolean tryFinish();
        boolean isLive();
    }

    /**
     * Supplies a fresh connected socket on each call; this class maps each of its exceptions to
     * FAILED_NETWORK.
     */
    public interface ISocketProvider {
        ISocket getSocket() throws TimeoutException, IOException, UnsupportedServerVersionException;

        boolean isAttachmentPreambleSupported(byte preamble);
    }

    public static class UnsupportedServerVersionException extends Exception {
        public UnsupportedServerVersionException(String message) {
            super(message);
        }
    }

    /**
     * Carries the error code from a pending server reply. getErrorCode gives the raw code, while
     * the message prefixes it with 'ErrorCode: '.
     */
    public static class AttachmentServerException extends Exception {
        private final String errorCode;
        public AttachmentServerException(String code) {
            super("ErrorCode: " + code);
            this.errorCode = code;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }
}
