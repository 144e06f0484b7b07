/*
 * Tracks per guid whether an attachment file is being transferred, cached locally, cached on both
 * sides or failed, and runs the transfers that move it between those states. The state map is
 * guarded by fileListLock and reports absent guids as MISSING, while per-guid progress listeners
 * sit in a map locked on itself. Uploads pass through startStreamUpload, which marks the guid
 * UPLOADING and wraps a FileStreamService uploader; bulk uploads first copy their input into the
 * cache file, then stream that file in 1024-byte blocks. Downloads copy a service stream into the
 * attachment directory and mark the guid cached.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils;
import ch.welvemex.mobile.com.FileStreamService;
import ch.welvemex.mobile.common.AssertUtils;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.TimeoutException;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.domain.Attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * @brief the class controlling "everything" file cache related.
 *
 * This class is basically used to abstract things away what happens on the local side (e.g from which directory
 * to get which file or where to save which file), and what's
 * on the server end (files being up-, downloaded or not available) by providing states for them,
 * watching, getting and resolving those states and providing file streams for both side of the communication.
 */
public class FileController {

    /**
     * Logging facility.
     */
    private static final Logger log = LoggerFactory.getLogger(FileController.class);

    /**
     * @brief the current transfer / cache state of a given file.
     */
    public static enum FileState {
        /**
         * Not present on device. Currently being downloaded.
         */
        DOWNLOADING,
        /**
         * Not present on the server. Currently uploading.
         */
        UPLOADING,
        /**
         * Present on the device and completely uploaded to the server.
         */
        MULTI_CACHED,
        /**
         * Currently present on my local disk. Has to get uploaded to the server.
         */
        LOCAL_CACHED,
        /**
         * A transfer of this file failed.
         */
        FAILED,
        /**
         * The file is not known to be present on the device.
         */
        MISSING,
        /*
         * The local copy could not be written and is broken.
         */
        BEYOND_REPAIR
    }

    /**
     * @brief The object lock for accessing the list of file locations.
     */
    private final Object              fileListLock     = new Object();
    /**
     * @brief The object lock for accessing the list of UI callback listeners.
     */
    private final Object              fileListenerLock = new Object();
    /**
     * @brief The service used for the actual file transfers.
     */
    private FileStreamService fileStreamCommunicator = null;


    /**
     * @brief list of files that associates guid to state.
     */
    private final HashMap<String, FileState>     filesList    = new HashMap<String, FileState>();
    /**
     * @brief list of listeners for certain file transfers for progress callback.
     */
    private final HashMap<String, IProgress> fileListener = new HashMap<String, IProgress>();


    /**
     * @brief the Constructor.
     *
     * @param fService the FileStreamService to work with.
     */
    public FileController (FileStreamService fService) {
        // The service is kept for the controller's lifetime; the upload and download methods below
        // call it to open the server side of each transfer.
        fileStreamCommunicator = fService;
    }

    /**
     * @brief Notify that the URI changed so that we can set our fileStreamCommunicator for attachment download properly.
     * @param uri the new base URI.
     */
    public void masterURIChanged(String uri) {
        // Forwards the new base URI only when a service was given to the constructor.
        if (fileStreamCommunicator != null) {
            fileStreamCommunicator.masterURIChanged(uri);
        }
    }

    /**
     * @param inputstream an opened inputstream to pass to fileuploader - it is closed by this controller.
     * @param filename    the guid of the file to upload.
     * @param fp the upload listener to keep track of upload progress.
     * @param type the attachment type to upload - used to decide the target service endpoint.
     */
    public void uploadFileBulk (final InputStream inputstream, final String filename, final IStoppableProgress fp, final AttachmentType type) {
        // Adapts the caller's IStoppableProgress into an IBulkFileUploader, so every upload event
        // reaches both fp and any listener registered for the same guid through
        // registerProgressListenerForGuid.
        uploadFileBulk(filename, inputstream, new IBulkFileUploader() {
            @Override
            public void registerCancelListener(Runnable cancel) {
                // The cancel runnable from the bulk upload is handed to fp; when fp runs it, the
                // upload loop stops before reading its next 1024-byte block.
                fp.registerCancelListener(cancel);
            }

            @Override
            public void onUploadProgressChanged(int byteswritten) {
                // Locks the listener map itself, the same monitor registerProgressListenerForGuid
                // uses, so a listener cannot be replaced or removed between the lookup and the
                // notification.
                synchronized (fileListener) {
                    IProgress notie = fileListener.get(filename);
                    // Despite the parameter name, the bulk upload passes a percentage here, in
                    // steps that are multiples of 5.
                    fp.setProgress(byteswritten);
                    if (notie != null) {
                        notie.setProgress(byteswritten);
                    }
                }
            }

            @Override
            public void onStateChange(UploadState state) {
                synchronized (fileListener) {
                    IProgress notie = fileListener.get(filename);
                    // FINISHED, FAILED and CANCELLED are terminal: each removes the registered
                    // listener, so a listener is used for one transfer only and must be registered
                    // again for the next one.
                    switch (state) {
                        case UPLOADING:
                            fp.start();
                            if (notie != null) {
                                notie.start();
                            }
                            break;
                        case FINISHED:
                            fp.setFinished();
                            if (notie != null) {
                                notie.setFinished();
                            }
                            fileListener.remove(filename);
                            break;
                        case FAILED:
                            fp.failed("Upload Failed");
                            if (notie != null) {
                                notie.failed("Upload Failed");
                            }
                            fileListener.remove(filename);
                            break;
                        case CANCELLED:
                            // Cancellation reaches both progress objects through failed(), with
                            // the enum name as the message text.
                            fp.failed(UploadState.CANCELLED.name());
                            if (notie != null) {
                                notie.failed(UploadState.CANCELLED.name());
                            }
                            fileListener.remove(filename);
                            break;
                    }
                }
            }
        },
                type);
    }

    /**
     * Uploads a file using bulk upload.
     *
     * @param guid The file-guid.
     * @param toCacheInputStream an opened inputstream to read from.. it is closed by this controller.
     * @param uploader to notify state changes to.
     * @param attachmentType the attachment type to upload.
     */
    private void uploadFileBulk (final String guid, final InputStream toCacheInputStream, final IBulkFileUploader uploader, final AttachmentType attachmentType) {
        // Check if we already have this file cached. If not, save it to storage.
        final boolean                 saveFileToDisk  = !isFileCached(guid);
        // isFileCached may itself register LOCAL_CACHED when a file for this guid is already on
        // disk, in which case the stored copy is uploaded and the given stream is not read.
        final FileOutputStream        localFileSaveStream;
        if (saveFileToDisk) {
            // The returned stream may be null; that case is turned into a FAILED state below.
            localFileSaveStream = FileUtils.tryCreateLocalAttachmentFileStream(guid);
        } else {
            localFileSaveStream = null;
        }
        // Closes the caller's stream when it will not be consumed: either the cache file already
        // exists or the cache file could not be opened. This keeps the promise that the controller
        // closes the input stream.
        if ((!saveFileToDisk || localFileSaveStream == null) && toCacheInputStream != null) {
            try {
                toCacheInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Without both a cache stream and an input stream there is nothing to copy, so the guid is
        // marked FAILED and the uploader is told so synchronously, before any task is scheduled.
        if (saveFileToDisk && (localFileSaveStream == null || toCacheInputStream == null)) {
            synchronized (fileListLock) {
                log.error("Fileuploadbulk: Failed to save cached file for guid " + guid + " - stream is not initialized");
                filesList.put(guid, FileState.FAILED);
            }
            uploader.onStateChange(IBulkFileUploader.UploadState.FAILED);
            return;
        }

        // The copy and the upload run inside the Runnable given to Timing.createOnetimeTask; from
        // here on the caller learns the outcome only through the uploader callbacks.
        Timing.createOnetimeTask(0, new Runnable() {
            @Override
            public void run() {
                if (saveFileToDisk) {
                    // writeFileToCache closes both streams in every case and records LOCAL_CACHED
                    // on success or FAILED on error, so only the callback is left to send here.
                    boolean fileSaveOk = writeFileToCache(guid, toCacheInputStream, localFileSaveStream);
                    if (!fileSaveOk) {
                        uploader.onStateChange(IBulkFileUploader.UploadState.FAILED);
                        return;
                    }
                }
                log.error("FileBulkUpload: Prepare uploading file with guid " + guid);
                // UPLOADING is reported before the server stream is requested, so a refusal from
                // startStreamUpload follows a start notification with a FAILED one.
                uploader.onStateChange(IBulkFileUploader.UploadState.UPLOADING);
                // Cancellation flag: the cancel runnable sets it to false and the read loop checks
                // it once per block, so a cancel takes effect after at most one more block has
                // been sent.
                final AtomicBoolean bulkUploadIsRunning = new AtomicBoolean(true);
                uploader.registerCancelListener(new Runnable() {
                    @Override
                    public void run() {
                        bulkUploadIsRunning.set(false);
                    }
                });
                // isBulk and writeToFile are both true here, so the streamer marks the guid
                // UPLOADING and, on finalizeStream, records MULTI_CACHED or LOCAL_CACHED, but it
                // never writes block data into the cache file, which already holds it.
                FileUploadStreamer streamer = startStreamUpload(guid, attachmentType, true, new FileStreamService.UploadErrorListener() {
                    @Override
                    public void onError(FileStreamService.UploadError error) {
                        log.error("FileBulkUpload: Failed to create file upload stream for guid " + guid + ". Reason: " + error.name());
                        uploader.onStateChange(IBulkFileUploader.UploadState.FAILED);
                    }
                }); // tell the server we intend to upload a file.
                if (streamer == null) {
                    return; // errors are logged in startStreamUpload.
                }

                final long         filesize;
                final InputStream  fstream;
                try {
                    // The upload always reads the cache file back, whether it was written just now
                    // or was already present, so both paths send the same bytes.
                    File file = FileUtils.getCachedAttachmentFileFromGuid(guid);
                    // filesize is the divisor for the progress percentage; an empty file reaches
                    // end of stream on the first read, so that division is never reached with
                    // zero.
                    filesize = file.length();
                    fstream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    log.error("FileBulkUpload: Could not open file with guid" + guid, e);
                    uploader.onStateChange(IBulkFileUploader.UploadState.FAILED);
                    return;
                }
                // Running byte count across blocks; it is only used inside this task.
                final AtomicLong progress = new AtomicLong(0);
                try {
                    log.error("FileBulkUpload: Start uploading file with guid " + guid);
                    int     len;
                    // The file is sent in blocks of at most 1024 bytes; each block is one addBlock
                    // call.
                    byte[]  buffer = new byte[1024];
                    int     percent = 0;
                    // The loop ends on end of file, on a failed block or when the cancel flag is
                    // cleared; only the last case is picked up by the check after the loop.
                    while (bulkUploadIsRunning.get()) {
                        len             = fstream.read(buffer);
                        if (len == -1) {
                            // finalizeStream already writes MULTI_CACHED or LOCAL_CACHED for this
                            // guid; the put a few lines below stores the same value again.
                            boolean finStreamOk = streamer.finalizeStream();     // end the stream with a signal, as soon as the last piece of inputstream has arrived.
                            if (finStreamOk) {
                                log.debug("FileBulkUpload: Successfully uploaded file with guid " + guid);
                            } else {
                                log.error("FileBulkUpload: Failed to upload file with guid " + guid);
                            }
                            uploader.onStateChange(finStreamOk ? IBulkFileUploader.UploadState.FINISHED : IBulkFileUploader.UploadState.FAILED);
                            synchronized (fileListLock) {
                                filesList.put(guid, finStreamOk ? FileState.MULTI_CACHED : FileState.LOCAL_CACHED);
                                // This break leaves the while loop, so the flag is still true and
                                // the cancellation branch after the loop is skipped.
                                break;
                            }
                        } else {
                            // A blocking read returns -1 at the end or at least one byte, so a
                            // zero here would mean the loop could spin without progress.
                            AssertUtils.ASSERT(len > 0, "Read should always at least return one byte! Failed to upload file with guid " + guid);
                            // Arrays.copyOf trims the buffer to the bytes actually read; for a
                            // 2348-byte file the third block is sent as 300 bytes rather than
                            // 1024.
                            if (!streamer.addBlock(Arrays.copyOf(buffer, len))) {
                                log.error("FileBulkUpload: Failed to write to upload stream. Failed to upload file with guid " + guid);
                                uploader.onStateChange(IBulkFileUploader.UploadState.FAILED);
                                synchronized (fileListLock) {
                                    filesList.put(guid, FileState.LOCAL_CACHED);
                                }
                                // The guid stays LOCAL_CACHED, so getFileMustBeUploaded reports
                                // that this file still needs to be uploaded.
                                break;      // Our connection failed - give up.
                            }
                            // uploading success - now publish some progress.
                            int uploadProgressPercent = (int) (progress.addAndGet(len) * 100 / filesize);
                            // The running total times 100 is computed as a long before the
                            // division. With a 10000-byte file, blocks one to four give 10, 20, 30
                            // and 40, which are all reported, and block five gives 51, which is
                            // skipped because only new multiples of 5 are published.
                            if (percent != uploadProgressPercent) {
                                if (uploadProgressPercent % 5 == 0) {
                                    percent = uploadProgressPercent;
                                    uploader.onUploadProgressChanged(uploadProgressPercent);
                                }
                            }
                        }
                    }
                    // Reached only when the cancel flag ended the loop. The entry is removed, so
                    // the guid reads as MISSING; the cache file stays on disk, and the next
                    // isFileCached call registers it as LOCAL_CACHED again.
                    if (!bulkUploadIsRunning.get()) {
                        log.debug("FileBulkUpload: Upload was cancelled!");
                        uploader.onStateChange(IBulkFileUploader.UploadState.CANCELLED);
                        synchronized (fileListLock) {
                            filesList.remove(guid);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the loop, including read or network errors, leaves the
                    // cached copy marked LOCAL_CACHED so that it can be uploaded later.
                    uploader.onStateChange(IBulkFileUploader.UploadState.FAILED);
                    log.error("FileBulkUpload: Failed uploading file with guid " + guid + "!", e);
                    synchronized (fileListLock) {
                        filesList.put(guid, FileState.LOCAL_CACHED);
                    }
                } finally {
                    try {
                        // Only the cache file stream opened inside this task is closed here; the
                        // caller's input stream was closed by writeFileToCache or earlier.
                        fstream.close();
                    } catch (IOException e) {
                        log.error("FileBulkUpload: Failed to close file input stream", e);
                    }
                }
            }
        }, false);
    }

    /**
     * @param guid the guid to check the state for.
     *
     * @return the FileState this file currently has.
     */
    public FileState getStateForGuid (String guid) {
        // The lock is reentrant, so callers that already hold fileListLock, such as
        // startStreamUpload and isFileCached, can call this method safely.
        synchronized (fileListLock) {
            FileState state = filesList.get(guid);
            // A guid with no entry reads as MISSING, so this method never returns null.
            if (state == null) {
                state = FileState.MISSING;
            }
            return state;
        }
    }

    /**
     * @param guid the guid to register the listener for.
     *
     * @param listener the upload/download progress listener.
     */
    public void registerProgressListenerForGuid (String guid, IProgress listener) {
        // Only one listener is kept per guid; registering again replaces the previous one, which
        // then receives no more events.
        synchronized (fileListener) {
            fileListener.put(guid, listener);
        }
    }

    /**
     * @param guid      the guid of the file.
     * @param type the attachment type to upload - used to decide the target service endpoint.
     * @param isBulk    whether the data has already been written to the local cache file.
     * @param errlistener notified about errors.
     * @return          the streamer or null on failure.
     */
    public FileUploadStreamer startStreamUpload (String guid, AttachmentType type, boolean isBulk, FileStreamService.UploadErrorListener errlistener) {
        // Used by the bulk upload: the cache file is kept and the guid ends as MULTI_CACHED or
        // LOCAL_CACHED.
        return startStreamUpload(guid, type, errlistener, isBulk, true);
    }

    /**
     * @param guid      the guid of the file.
     * @param type the attachment type to upload - used to decide the target service endpoint.
     * @param errlistener notified about errors.
     * @return          the streamer or null on failure.
     */
    public FileUploadStreamer startStreamUpload (String guid, AttachmentType type, FileStreamService.UploadErrorListener errlistener) {
        // No local copy is written, and finalizeStream removes the guid's entry, so afterwards it
        // reads as MISSING.
        return startStreamUpload(guid, type, errlistener, false, false);
    }

    /**
     * @param guid      the guid of the file.
     * @param type the attachment type to upload - used to decide the target service endpoint.
     * @param errlistener notified about errors.
     * @param isBulk    whether the data has already been written to the local cache file.
     * @param writeToFile whether the uploaded data is kept in the local cache.
     * @return          the streamer or null on failure.
     */
    private FileUploadStreamer startStreamUpload (final String guid, final AttachmentType type, final FileStreamService.UploadErrorListener errlistener, final boolean isBulk, final boolean writeToFile) {
        // A guid that is already marked UPLOADING is refused, and the refusal is sent to the error
        // listener as FAILED_UPLOADING.
        if (getStateForGuid(guid) == FileState.UPLOADING) {
            log.error("StreamUpload: Guid " + guid + "already uploading! Aborting startStreamUpload!");
            errlistener.onError(FileStreamService.UploadError.FAILED_UPLOADING);
            return null;

        }
        boolean useFileUpload = false;
        // Only alarm and chat attachments use the service's file upload, and only when the server
        // supports that type; every other type goes through startLiveUpload without that check.
        if (type == AttachmentType.ALARM_ATTACHMENT || type == AttachmentType.CHAT_ATTACHMENT) {
            if (!fileStreamCommunicator.isAttachmentUploadSupported(type)) {
                log.error("StreamUpload: Upload of type " + type.name() + " is not supported by server!");
                errlistener.onError(FileStreamService.UploadError.FAILED_NOT_SUPPORTED);
                return null;
            }
            useFileUpload = true;
        }
        FileOutputStream localFileSaveStream;
        // The stream is created in bulk mode too, but in that mode the streamer below neither
        // writes to it nor closes it.
        if (writeToFile) {
            localFileSaveStream = FileUtils.tryCreateLocalAttachmentFileStream(guid);
        } else {
            localFileSaveStream = null;
        }
        // A missing cache stream is fatal only for non-bulk uploads; in bulk mode the data is
        // already in the cache file, so the upload goes on.
        if (writeToFile && localFileSaveStream == null && !isBulk) {
            log.error("StreamUpload: Failed to create local file stream for guid " + guid);
            errlistener.onError(FileStreamService.UploadError.FAILED_FILE);
            return null;
        }

        final FileState previousState;
        // The previous state is saved under the same lock that sets UPLOADING, so it can be put
        // back if the server side cannot be opened.
        synchronized (fileListLock) {
            previousState = getStateForGuid(guid);
            this.filesList.put(guid, FileState.UPLOADING);
        }


        final FileStreamService.LiveUploadStreamer liveUploader;
        if (useFileUpload) {
            liveUploader = fileStreamCommunicator.startFileUpload(guid, type, errlistener);
        } else {
            liveUploader = fileStreamCommunicator.startLiveUpload(guid, type, errlistener);
        }

        // Restoring previousState undoes the UPLOADING mark; for example, a LOCAL_CACHED file
        // stays LOCAL_CACHED and can be uploaded again later.
        if (liveUploader == null) {
            log.error("StreamUpload: Failed to create uploader for guid " + guid);
            synchronized (fileListLock) {
                filesList.put(guid, previousState);
            }
            return null;
        }


        // Final copy so that the anonymous streamer below can capture the stream.
        final FileOutputStream localFileSaveStreamReference = localFileSaveStream;

        return new FileUploadStreamer() {

            @Override
            public boolean addBlock (byte[] buffer) {
                // Empty blocks are rejected before anything is written to the file or the server,
                // and the caller sees false.
                if (buffer.length == 0) {
                    log.error("StreamUpload: Data has no size");
                    return false;
                }
                if (writeToFile) {
                    try {
                        // In bulk mode the cache file already holds these bytes, so only the
                        // network write happens.
                        if (!isBulk) {
                            localFileSaveStreamReference.write(buffer);
                            localFileSaveStreamReference.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed local write marks the guid BEYOND_REPAIR, which
                        // startBulkDownload and startPttDownload refuse to serve.
                        log.error("FileUploadStreamer: Error saving file! The file is broken and can never be used", e);
                        synchronized (fileListLock) {
                            filesList.put(guid, FileState.BEYOND_REPAIR);
                        }
                        return false;
                    }
                }

                // Checking isLive first turns a dropped connection into a plain false instead of a
                // call to tryAddBlock.
                if (!liveUploader.isLive()) {
                    log.error("FileUploadStreamer: Cant write to stream - we are not connected anymore");
                    return false;
                }
                return liveUploader.tryAddBlock(buffer);
            }

            @Override
            public boolean finalizeStream () {
                // The server stream is finished first; the local file is closed and the state is
                // recorded afterwards, so a close failure in the catch below returns false even if
                // the server accepted the data.
                boolean success = liveUploader.tryFinish();
                try {
                    if (writeToFile && !isBulk) {
                        localFileSaveStreamReference.close();
                    }
                    // With a local copy the guid becomes MULTI_CACHED when the server confirmed
                    // it, or LOCAL_CACHED when it did not; without a copy the entry is dropped and
                    // the guid reads as MISSING.
                    synchronized (fileListLock) {
                        if (writeToFile) {
                            filesList.put(guid, success ? FileState.MULTI_CACHED : FileState.LOCAL_CACHED);
                        } else {
                            filesList.remove(guid);
                        }
                    }
                    return success;
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("FileUploadStreamer: File stream could not be closed" + e);
                }
                return false;
            }

            @Override
            public boolean isUploadAlive () {
                return liveUploader.isLive();
            }
        };
    }


    /**
     * @brief Returns a file stream uploader to use to upload a ptt stream to the server for the given guid.
     * Refuses guids that are already uploading.
     * The stream has to be ended via "finalizeStream".
     * If anything fails, you will be notified via the error listener.
     *
     * @param guid the guid to upload the stream for.
     *
     * @return the FileUploadStreamer to use or null if the guid is already uploading or no uploader could be created.
     */
    public FileUploadStreamer startPttUpload (final int sessionId, final String guid, final FileStreamService.UploadErrorListener errlistener) {
        // Same refusal as startStreamUpload: a guid already marked UPLOADING gets FAILED_UPLOADING
        // and null.
        if (getStateForGuid(guid) == FileState.UPLOADING) {
            log.error("PttUpload: Guid " + guid + "already uploading! Aborting startStreamUpload!");
            errlistener.onError(FileStreamService.UploadError.FAILED_UPLOADING);
            return null;

        }

        // PTT uploads keep no local copy, so the state before the upload is not saved; on failure
        // the entry is removed instead of restored.
        synchronized (fileListLock) {
            this.filesList.put(guid, FileState.UPLOADING);
        }


        final FileStreamService.LiveUploadStreamer liveUploader = fileStreamCommunicator.startPttUpload(sessionId, guid, errlistener);

        // If the service cannot open the PTT uploader, the guid's entry is dropped so that it
        // reads as MISSING again.
        if (liveUploader == null) {
            log.error("PttUpload: Failed to create uploader for guid " + guid);
            synchronized (fileListLock) {
                filesList.remove(guid);
            }
            return null;
        }


        // Same checks as the stream uploader, but blocks go only to the server and never to a
        // file.
        return new FileUploadStreamer() {
            @Override
            public boolean addBlock (byte[] buffer) {
                if (buffer.length == 0) {
                    log.error("PttUpload: Data has no size");
                    return false;
                }
                if (!liveUploader.isLive()) {
                    log.error("FileUploadStreamer: Cant write to stream - we are not connected anymore");
                    return false;
                }
              return liveUploader.tryAddBlock(buffer);
            }

            @Override
            public boolean finalizeStream () {
                // Whatever the server reports, the guid's entry is removed once the stream is
                // finished, and the server result is returned.
                boolean success = liveUploader.tryFinish();
                try {
                    synchronized (fileListLock) {
                        filesList.remove(guid);
                        return success;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("FileUploadStreamer: File stream could not be closed" + e);
                }
                return false;
            }

            @Override
            public boolean isUploadAlive () {
                return liveUploader.isLive();
            }

        };

    }

    /**
     * Copies the input into the given cache stream in chunks of up to 1024 bytes, flushing after
     * each chunk. Both streams are closed in the finally block on every path. On success the guid
     * becomes LOCAL_CACHED and true is returned; any exception records FAILED and returns false.
     */
    public boolean writeFileToCache (String guid, InputStream inputStreamFromNet, FileOutputStream fileStream) {
        try {
            int len;
            byte[] buffer = new byte[1024];
            // read returns -1 only at the end of the stream; each chunk written is trimmed to len
            // bytes.
            while ((len = inputStreamFromNet.read(buffer)) != -1) {
                AssertUtils.ASSERT(len > 0, "FileCache: Read should always at least return one byte!");

                fileStream.write(Arrays.copyOf(buffer, len));
                fileStream.flush();
            }
            log.debug("FileCache: Saved file with guid " + guid + " to disk.");
            // The return inside the lock still runs the finally block, so both streams are closed
            // before the caller sees true.
            synchronized (fileListLock) {
                this.filesList.put(guid, FileState.LOCAL_CACHED);
                return true;
            }
        } catch (Exception e) {
            // FAILED lets a later startBulkDownload or startPttDownload fetch the file from the
            // server again.
            log.error("FileCache: Failed while saving file with guid " + guid + " to disk!", e);
            synchronized (fileListLock) {
                this.filesList.put(guid, FileState.FAILED);
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing the input does not keep
            // the output open.
            try {
                inputStreamFromNet.close();
            } catch (IOException e) {
                e.printStackTrace();
                log.error("FileCache: Failed to close file input stream", e);
            }
            try {
                fileStream.close();
            } catch (IOException e) {
                log.error("FileCache: Failed to close file output stream", e);
            }
        }
        return false;
    }

    /**
     * @brief If the given file is already available on the file system of the device.
     *
     * @param guid The file-guid.
     * @return True if the file is already on the filesystem.
     */
    public boolean isFileCached (String guid) {
        // Checks the state map first and the disk second. A file found on disk is recorded as
        // LOCAL_CACHED, not MULTI_CACHED, because its server status is unknown.
        boolean exists = false;
        synchronized (fileListLock) {
            FileState state = getStateForGuid(guid);
            // Only the two cached states count; DOWNLOADING, UPLOADING, FAILED, MISSING and
            // BEYOND_REPAIR fall through to the disk check.
            if (state != null && (state == FileState.LOCAL_CACHED || state == FileState.MULTI_CACHED)) {
                exists = true;
            }
        }
        if (!exists) {
            File cacheFile = FileUtils.getCachedAttachmentFileFromGuid(guid);
            exists = cacheFile.exists();
            // When the file exists, any earlier state for this guid, including DOWNLOADING or
            // UPLOADING, is replaced by LOCAL_CACHED.
            if (exists) {
                synchronized (fileListLock) {
                    filesList.put(guid, FileState.LOCAL_CACHED);
                }
            }
        }
        return exists;

    }


    /**
     * @brief close the current ptt TCP connection.
     */
    public void closeCurrentPttConnection () {
        // Does nothing when no service was given to the constructor.
        if (fileStreamCommunicator != null) {
            fileStreamCommunicator.closePttConnection();
        }
    }




    // Streams a cached file back or downloads it from the server, optionally writing it to the cache.
    public void startPttDownload (final String groupGuid, boolean writeToCache, boolean live, FileDownloadStreamer downloader) {

        // The current state decides whether the request is refused, served from the cache file or
        // fetched from the server.
        switch (getStateForGuid(groupGuid)) {
            // This case only logs: the downloader gets neither a stream nor an error.
            case DOWNLOADING:
                log.error("DownloadStream: Guid already downloading - Aborting downloadStream!");
                break;
            // A file that is still uploading is refused with FAILED_UPLOADING.
            case UPLOADING:
                log.error("DownloadStream: File is currently blocked uploading - Aborting downloadStream!");
                downloader.onError(FileStreamService.DownloadState.FAILED_UPLOADING);
                break;
            // A broken local copy is reported as FAILED_MISSING.
            case BEYOND_REPAIR:
                log.error("DownloadStream: File is beyond repair - Aborting downloadStream!");
                downloader.onError(FileStreamService.DownloadState.FAILED_MISSING);
                break;
            // File is on disk. stream it.
            case MULTI_CACHED:
            case LOCAL_CACHED: {
                log.info("DownloadStream: Guid already cached, stream back that.");
                // The cached file is opened from the attachment directory under the guid; the
                // boolean passed to gotStream is false here and true for the server streams below.
                File thisFile = new File(FileUtils.getAttachmentSubDirectory(), groupGuid);
                FileInputStream inp;
                try {
                    inp = new FileInputStream(thisFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    log.error("DownloadStream: Could not open file input stream for requested cached file.");
                    downloader.onError(FileStreamService.DownloadState.FAILED_NETWORK);
                    break;
                }
                // The downloader takes over the stream and is responsible for closing it.
                downloader.gotStream(inp, false);
                break;
            }

            // Unknown and failed guids are downloaded via the server.
            case FAILED:
            case MISSING: {
                // Errors from the service are passed straight on to the downloader through this
                // listener.
                final InputStream socketInputStream = fileStreamCommunicator.startPttDownload(groupGuid, live, new FileStreamService.DownloadErrorListener() {
                    @Override
                    public void onError (FileStreamService.DownloadState error) {
                        downloader.onError(error);
                    }
                });

                // A null stream ends the request here; any error has already gone through the
                // listener above.
                if (socketInputStream == null) {
                    return;
                }
                // The state map is not set to DOWNLOADING on this path, so the guid keeps its
                // FAILED or MISSING state while the stream is read.
                if (!writeToCache) {
                    // Without caching, the raw socket stream is handed over and the state stays
                    // unchanged after reading.
                    downloader.gotStream(socketInputStream, true);
                } else {
                    // The cache file for this download uses the same path as the cached branch
                    // above, so a later request for the same guid can stream from disk.
                    final File          thisFile    = new File(FileUtils.getAttachmentSubDirectory(), groupGuid);
                    try {
                        // A file left from an earlier attempt is removed first. If createNewFile
                        // still fails, that is reported as FAILED_NETWORK through the catch below.
                        if (thisFile.exists()) {
                            thisFile.delete();
                        }
                        if (!thisFile.createNewFile()) {
                            throw new IOException("DownloadStream: Could not create file to save stream");
                        }
                        final FileOutputStream    fos;
                        fos = new FileOutputStream(thisFile);
                        // Copies everything read from the socket into the cache file.
                        downloader.gotStream(new InputStream() {

                            @Override
                            public int read () throws IOException {
                                // The single-byte read also tees into the file; at end of stream
                                // the file is closed and the guid becomes MULTI_CACHED.
                                int c = socketInputStream.read();
                                if (c == -1) {
                                    synchronized (fileListLock) {
                                        filesList.put(groupGuid, FileState.MULTI_CACHED);
                                    }
                                    fos.close();
                                } else {
                                    fos.write(c);

                                }
                                return c;
                            }

                            // InputStream.read(byte[]) delegates to this method, so reads of whole
                            // buffers are copied to the file as well.
                            @Override
                            public int read (byte[] buf, int off, int count) throws IOException {
                                // Exactly the bytes just read are written, at the caller's offset;
                                // the guid becomes MULTI_CACHED only when the reader reaches end
                                // of stream, so a stream closed early leaves a partial file and
                                // the state unchanged.
                                int bytesRead = socketInputStream.read(buf, off, count);
                                if (bytesRead == -1) {
                                    fos.close();
                                    synchronized (fileListLock) {
                                        filesList.put(groupGuid, FileState.MULTI_CACHED);
                                    }
                                } else {
                                    fos.write(buf, off, bytesRead);
                                }
                                return bytesRead;
                            }

                            @Override
                            public void close () throws IOException {
                                // The socket and the file are closed independently, so a failure
                                // on one does not keep the other open.
                                try {
                                    socketInputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                super.close();
                            }
                        },
                                true);
                    } catch (Exception e) {
                        // Failures creating or opening the cache file are reported as
                        // FAILED_NETWORK, and the socket stream is closed because the downloader
                        // never received it.
                        downloader.onError(FileStreamService.DownloadState.FAILED_NETWORK);
                        try {
                            socketInputStream.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                        log.error("DownloadStream: Unexpected exception during transport from server. " + e.getMessage(), e);
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Blocking wrapper around startBulkDownload. It returns a cached file at once; otherwise it
     * waits for the download callback to fill a Reference and throws CommunicationException when
     * the wait times out.
     */
    public File downloadFile (String guid, final IProgress fp, AttachmentType attachmentType) throws CommunicationException {
        // getFileByGUID counts UPLOADING as available, so a file that is still being uploaded is
        // returned directly.
        final File cachedFile = this.getFileByGUID(guid);
        if (cachedFile != null) {
            fp.setFinished();
            return cachedFile;
        }

        final String                fguid       = guid;
        // Filled by the callback below: with the file on FINISHED and with null on FAILED or
        // UPLOADING.
        final Reference<File>    downloaded = new Reference<File>();

        // The callback runs on the download's thread while this thread waits in waitForSet below.
        startBulkDownload(guid, new IBulkFileDownloader() {

            @Override
            public void onProgressChanged (int bytesRead) {
                synchronized (fileListener) {
                    fp.setProgress(bytesRead);
                    IProgress notie = fileListener.get(fguid);
                    if (notie != null) {
                        notie.setProgress(bytesRead);
                    }
                }
            }

            @Override
            public void onStateChange (DownloadState state) {
                // The listener map lock is held for the whole switch, so listener lookup,
                // notification and removal happen as one step.
                synchronized (fileListener) {
                    IProgress notie = fileListener.get(fguid);
                    switch (state) {
                        // A DOWNLOADING event only starts progress; when another download of this
                        // guid is already running, nothing sets the reference and the wait below
                        // ends in the timeout.
                        case DOWNLOADING:
                            fp.start();
                            if (notie != null) {
                                notie.start();
                            }
                            break;
                        // The file is resolved through the state map, so FINISHED has to come
                        // after the guid has been marked cached; otherwise the reference receives
                        // null.
                        case FINISHED:
                            downloaded.set(getFileByGUID(fguid));
                            fp.setFinished();
                            if (notie != null) {
                                notie.setFinished();
                            }
                            fileListener.remove(fguid);
                            break;
                        // UPLOADING is treated like a failure, because the file cannot be
                        // downloaded while it is being uploaded.
                        case UPLOADING:
                        case FAILED:
                            downloaded.set(null);
                            fp.failed("Failed Download");
                            if (notie != null) {
                                notie.failed("Failed Download");
                            }
                            fileListener.remove(fguid);
                            break;
                    }
                }
            }
        },
                                attachmentType);

        try {
            // Waits at most 300000 ms, that is five minutes.
            return downloaded.waitForSet(300000);
        } catch (TimeoutException e) {
            // On timeout both progress objects are failed with the exception's message, but the
            // listener stays registered.
            synchronized (fileListener) {
                fp.failed(e.getMessage());
                IProgress notie = fileListener.get(fguid);
                if (notie != null) {
                    notie.failed(e.getMessage());
                }
            }
            log.error("Timeout while waiting for File: " + e);
            throw new CommunicationException("Timed out while waiting for file");
        }
    }

    /**
     * @brief Starts a bulkdownload, reports FINISHED right away if the file is cached already.
     *
     * @param guid the guid to download.
     */
    public void startBulkDownload (final String guid, final IBulkFileDownloader downloadCallback, final AttachmentType attachmentType) {
        // The state check and the download run on a background thread named after the guid; all
        // results arrive through downloadCallback.
        Threading.executeAsync("Downloading " + guid, new Runnable() {

            @Override
            public void run () {
                // Cached guids finish at once, guids that are busy downloading or uploading are
                // reported as such, and BEYOND_REPAIR fails; only MISSING and FAILED reach the
                // server.
                switch (getStateForGuid(guid)) {
                    case LOCAL_CACHED:
                    case MULTI_CACHED:
                        log.info("Guid already cached.");
                        downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.FINISHED);
                        return;
                    // No second download is started; the callback only learns that one is already
                    // running.
                    case DOWNLOADING:
                        log.info("Guid already downloading. Aborting.");
                        downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.DOWNLOADING);
                        return;
                    case UPLOADING:
                        log.info("Guid already uploading. Aborting.");
                        downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.UPLOADING);
                        return;
                    // A broken local copy is not downloaded again here.
                    case BEYOND_REPAIR:
                        log.info("Completely wrong: Guid uploading or broken.");
                        downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.FAILED);
                        return;
                    // Covers MISSING and FAILED. A file already on disk is picked up by
                    // isFileCached and finishes without contacting the server.
                    default:
                        if (isFileCached(guid)) {
                            downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.FINISHED);
                            return;
                        }
                        // DOWNLOADING is set before the service is called, so a concurrent call
                        // for the same guid goes to the DOWNLOADING case instead of starting a
                        // second transfer.
                        synchronized (fileListLock) {
                            filesList.put(guid, FileState.DOWNLOADING);
                        }
                        // The service reports through two paths, stateChanged and gotStream, and
                        // both of them update the state map.
                        fileStreamCommunicator.startBulkDownload(guid, attachmentType, new FileStreamService.BulkDownloadStreamer() {
                            @Override
                            public void downloadProgressChanged (int bytesRead) {
                                downloadCallback.onProgressChanged(bytesRead);
                            }

                            @Override
                            public void stateChanged (FileStreamService.DownloadState state, String message) {
                                // Server states are mapped to map states and callback states.
                                // FAILED_MISSING resets the guid to MISSING, while
                                // FAILED_UPLOADING records FAILED but reports UPLOADING to the
                                // callback.
                                switch (state) {
                                    case LIVE:
                                        downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.DOWNLOADING);
                                        break;
                                    case FAILED_NETWORK:
                                    case FAILED_SERVER:
                                        synchronized (fileListLock) {
                                            filesList.put(guid, FileState.FAILED);
                                        }
                                        downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.FAILED);
                                        break;
                                    case FAILED_MISSING:
                                        synchronized (fileListLock) {
                                            filesList.put(guid, FileState.MISSING);
                                        }
                                        downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.FAILED);
                                        break;
                                    case FAILED_UPLOADING:
                                        synchronized (fileListLock) {
                                            filesList.put(guid, FileState.FAILED);
                                        }
                                        downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.UPLOADING);
                                        break;
                                    // SUCCESS_FINISHED records LOCAL_CACHED while gotStream
                                    // records MULTI_CACHED, so the final state depends on which of
                                    // the two the service calls last.
                                    case SUCCESS_FINISHED:
                                        synchronized (fileListLock) {
                                            filesList.put(guid, FileState.LOCAL_CACHED);
                                        }
                                        downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.FINISHED);
                                        break;
                                }
                            }

                            @Override
                            public void gotStream (InputStream file) {
                                // Any old file is deleted and the attachment directory is created
                                // when missing before a new file is made, so the copy never
                                // appends to stale data.
                                File thisFile = new File(FileUtils.getAttachmentSubDirectory(), guid);
                                FileOutputStream fos = null;
                                try {
                                    if (thisFile.exists()) {
                                        thisFile.delete();
                                    }
                                    new File(FileUtils.getAttachmentSubDirectory()).mkdirs();
                                    if (!thisFile.createNewFile()) {
                                        throw new IOException("Could not create file to save stream");
                                    }
                                    fos = new FileOutputStream(thisFile);
                                    while (true) {
                                        // A new 4096-byte buffer is allocated for every read.
                                        byte[] buf = new byte[1024 * 4];
                                        int bytesRead = file.read(buf, 0, 1024 * 4);
                                        if (bytesRead == -1) {
                                            break;
                                        }
                                        fos.write(buf, 0, bytesRead);
                                    }
                                    // The data came from the server, so the copy is known to exist
                                    // on both sides.
                                    synchronized (fileListLock) {
                                        filesList.put(guid, FileState.MULTI_CACHED);
                                    }
                                    fos.close();
                                    downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.FINISHED);
                                } catch (IOException e) {
                                    log.error("IOException during transport from server");
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException closeError) {
                                            closeError.printStackTrace();
                                        }
                                    }
                                    // The partial file is deleted and the guid marked FAILED, so a
                                    // later call downloads it again.
                                    thisFile.delete();
                                    synchronized (fileListLock) {
                                        filesList.put(guid, FileState.FAILED);
                                    }
                                    downloadCallback.onStateChange(IBulkFileDownloader.DownloadState.FAILED);
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * True only for LOCAL_CACHED, a copy known to exist only on the device. Unlike isFileCached,
     * this check does not look at the disk.
     */
    public boolean getFileMustBeUploaded (String guid) {
        if (getStateForGuid(guid) == FileState.LOCAL_CACHED) {
            return true;
        }
        return false;
    }

    /**
     * @param guid ->> The guid of the file that should be found.
     *
     * @return the found file or null if the file doesnt exist.
     */
    public File getFileByGUID (String guid) {
        // An available state alone is not enough: the file must also exist under the guid in the
        // attachment directory, or null is returned.
        if (isFileImmediatelyAvailable(guid)) {
            File f = new File(FileUtils.getAttachmentSubDirectory(), guid);
            if (!f.exists()) {
                // File not found - this shoudn't happen since ever..
                return null;
            }
            return f;
        } else {
            return null;
        }
    }

    /**
     * @param guid ->> The guid of the file that should be found.
     *
     * @return true if the file is cached or currently uploading.
     */
    public boolean isFileImmediatelyAvailable (String guid) {
        // Each comparison takes the state lock separately, so the state may change between the
        // three lookups.
        return getStateForGuid(guid) == FileState.MULTI_CACHED || getStateForGuid(guid) == FileState.LOCAL_CACHED || getStateForGuid(guid) == FileState.UPLOADING;
    }



    public void downloadAlertAttachment (final Attachment attachment, final File newFile, final IProgress progress) throws Exception {

        // The state map is keyed by the attachment's cached file name here, not by a guid.
        final String localFileName = attachment.getCachedFileName();
        // While a download for this name is running, a second call only starts the given progress
        // and returns without downloading.
        if (getStateForGuid(localFileName) == FileState.DOWNLOADING) {
            progress.start();
            return;
        }

        // The target file is created before the download starts; its return value is not checked.
        newFile.createNewFile();
        log.debug("DownloadAlertAttachment: Try to download alert attachment '" + attachment.getTitle() + "'");


        // DOWNLOADING is set on the calling thread before the async task runs, so a call made
        // right after this one already sees it.
        synchronized (fileListLock) {
            filesList.put(localFileName, FileState.DOWNLOADING);
        }
        progress.start();

        // Only the service call runs on the background thread; the stream and state callbacks
        // below report through progress.
        Threading.executeAsync("DownloadAlertAttachment", new Runnable() {
            @Override
            public void run() {
                // The attachment's params select the file on the server; positions sent during the
                // download are stored on the attachment through the second callback.
                fileStreamCommunicator.startDownloadAlertAttachment(attachment.getParams(), new FileStreamService.BulkDownloadStreamer() {

                    @Override
                    public void downloadProgressChanged (int percent) {
                        progress.setProgress(percent);
                    }

                    @Override
                    public void stateChanged (FileStreamService.DownloadState state, String errorMessage) {
                        switch (state) {
                            // Success is only logged here, because completion, the MULTI_CACHED
                            // state and setFinished happen at the end of gotStream.
                            case SUCCESS_FINISHED:
                                log.debug("DownloadAlertAttachment: Downloaded attachment '" + attachment.getTitle() + "'  successfully");
                                // Finishing is handled in gotStream.
                                break;
                            // A failed transfer deletes the target file and marks the name FAILED,
                            // so the next call downloads it again.
                            case FAILED_NETWORK:
                            case FAILED_SERVER:
                                newFile.delete();
                                synchronized (fileListLock) {
                                    filesList.put(localFileName, FileState.FAILED);
                                }
                                // Network failures report the literal "641"; server failures pass
                                // the server's message on.
                                String error = state == FileStreamService.DownloadState.FAILED_NETWORK ? "641" : errorMessage;
                                progress.failed(error);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void gotStream (InputStream inputStream) {
                        FileOutputStream fos;
                        try {
                            // The caller's File is opened for writing, which replaces the empty
                            // file created before the download.
                            fos = new FileOutputStream(newFile);
                        } catch (Exception e) {
                            log.error("DownloadAlertAttachment: Failed to get local file stream! " + e.getMessage(), e);
                            progress.failed("642");
                            return;
                        }
                        // The copy is done in 4096-byte blocks. An IOException marks the name FAILED,
                        // fails progress and returns.
                        try {
                            log.debug("DownloadAlertAttachment: Got file stream for attachment '" + attachment.getTitle() + "' - start download");
                            while (true) {
                                byte[] buf = new byte[1024 * 4];
                                int bytesRead = inputStream.read(buf, 0, 1024 * 4);
                                if (bytesRead == -1) {
                                    break;
                                }
                                fos.write(buf, 0, bytesRead);
                            }
                        } catch (IOException e) {
                            log.error("DownloadAlertAttachment: IOException during transport from server");
                            synchronized (fileListLock) {
                                filesList.put(localFileName, FileState.FAILED);
                            }
                            progress.failed("641");
                            e.printStackTrace();
                            return;
                        } finally {
                            try {
                                // The stream is closed before the name is marked cached, so a
                                // reader who sees MULTI_CACHED finds the file complete.
                                fos.close();
                            } catch (IOException e) {
                                log.error("DownloadAlertAttachment: Failed to close file stream!"+e.getMessage(), e);
                                e.printStackTrace();
                            }
                        }
                        log.debug("DownloadAlertAttachment: File for attachment '" + attachment.getTitle() + "'  is ready");
                        // Reached only after the copy ended without an IOException.
                        synchronized (fileListLock) {
                            filesList.put(localFileName, FileState.MULTI_CACHED);
                        }
                        progress.setFinished();
                    }
                }, new AlarmAttachmentProtocolUtils.PositionCallback() {
                    @Override
                    public void onPosition(String sessionId, AlarmAttachmentProtocolUtils.InHouseMapPosition position) {
                        log.debug("DownloadAlertAttachment: Got dynamic location for attachment '" + attachment.getTitle() + "'");
                        // The session id and the in-house map position are stored on the
                        // attachment, which is shared with the caller.
                        attachment.setDynamicLocation(sessionId, position);
                    }
                });
            }
        });
    }

    /**
     * The name is fixed, so all localization requests share one file and one state-map entry keyed
     * by that name.
     */
    public static File getLocalizationFile() {
        return new File(FileUtils.getAttachmentSubDirectory(), "localization.jpg");
    }

    public void downloadLocalization(final LocalizationRequest locRequest, final IProgress progress) throws Exception {
        // The state key is the file name, so a second request is ignored while one is running.
        final File newFile = getLocalizationFile();
        final String localFileName = newFile.getName();

        if (getStateForGuid(localFileName) == FileState.DOWNLOADING) {
            progress.start();
            return;
        }

        // The previous image is deleted and an empty file created, so the file never holds data
        // from an earlier request.
        if (newFile.exists()) {
            newFile.delete();
        }

        newFile.createNewFile();


        // DOWNLOADING is set before the async task runs, so a call made right after this one sees
        // it.
        synchronized (fileListLock) {
            filesList.put(localFileName, FileState.DOWNLOADING);
        }
        progress.start();

        Threading.executeAsync("DownloadLocalization", new Runnable() {
            @Override
            public void run() {
                // Location, description and location number from the request select the image on
                // the server; a returned position is written back into the request.
                fileStreamCommunicator.startDownloadLocalization(locRequest.getLocation(), locRequest.getDescription(), locRequest.getLocationNum(), new FileStreamService.BulkDownloadStreamer() {
                    @Override
                    public void downloadProgressChanged (int percent) {
                        progress.setProgress(percent);
                    }

                    @Override
                    public void stateChanged (FileStreamService.DownloadState state, String errorMessage) {
                        switch (state) {
                            // Unlike the alert attachment download, the localization file is
                            // marked MULTI_CACHED here, and progress.setFinished is called both
                            // here and at the end of gotStream.
                            case SUCCESS_FINISHED:
                                log.debug("DownloadLocalization: Downloaded Localization successfully");

                                synchronized (fileListLock) {
                                    filesList.put(localFileName, FileState.MULTI_CACHED);
                                }
                                progress.setFinished();
                                break;
                            // Failures delete the image, mark the name FAILED and fail progress
                            // with an empty message.
                            case FAILED_NETWORK:
                            case FAILED_SERVER:
                                newFile.delete();
                                synchronized (fileListLock) {
                                    filesList.put(localFileName, FileState.FAILED);
                                }
                                progress.failed("");
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void gotStream (InputStream inputStream) {
                        FileOutputStream fos;
                        try {
                            // Opening the stream truncates the empty file created before the
                            // download.
                            fos = new FileOutputStream(newFile);
                        } catch (Exception e) {
                            log.error("DownloadLocalization: Failed to get local file stream! " + e.getMessage(), e);
                            progress.failed("");
                            return;
                        }
                        // The image is copied in 4096-byte blocks; progress finishes once the copy
                        // reaches end of stream.
                        try {
                            while (true) {
                                byte[] buf = new byte[1024 * 4];
                                int bytesRead = inputStream.read(buf, 0, 1024 * 4);
                                if (bytesRead == -1) {
                                    break;
                                }
                                fos.write(buf, 0, bytesRead);
                            }
                            progress.setFinished();
                        } catch (IOException e) {
                            log.error("DownloadLocalization: IOException during transport from server");
                            progress.failed("");
                            e.printStackTrace();
                        } finally {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                log.error("DownloadLocalization: Failed to close file stream!"+e.getMessage(), e);
                                e.printStackTrace();
                            }
                        }

                    }
                }, new AlarmAttachmentProtocolUtils.PositionCallback() {
                    @Override
                    public void onPosition(String tokenId, AlarmAttachmentProtocolUtils.InHouseMapPosition position) {
                        // The position is stored on the request, so the caller reads it from there
                        // and not from this controller.
                        locRequest.setLocationResponse(position);
                    }
                });
            }
        });

    }

}
