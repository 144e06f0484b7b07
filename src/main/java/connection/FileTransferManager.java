/*
 * Manages downloading, streaming and uploading of attachment files through an AttachmentTransfer
 * client, with each file on disk under the attachments directory named by its guid. A state map
 * keyed by guid (or by file name for the localization image), guarded by cacheLock, records
 * whether a key is downloading, uploading, cached, failed, missing or broken. Each download and
 * upload path checks that state before starting, sets it when work begins, and updates it from
 * client callbacks. Progress and outcome go to the caller's listener and to an optional extra
 * listener registered per guid, which is dropped once a terminal event is delivered. Uploads
 * return Channel objects that stream blocks to the server and can also keep a local copy.
 */
package connection;

import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils;
import ch.welvemex.mobile.com.AttachmentTransfer;
import ch.welvemex.mobile.com.AttachmentTransfer.DownloadStatus;

import java.io.Closeable;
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

import ch.welvemex.mobile.domain.Attachment;
import app.diagnostics.AppFiles;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Asserts;
import app.diagnostics.CancelableProgressListener;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;
import app.diagnostics.ReportType;
import app.diagnostics.Timing2;
import app.diagnostics.TimingException;
import app.diagnostics.ValueHolder;
import connection.TransferListener.TransferState;
import connection.UploadListener.UploadState;

public class FileTransferManager {
	private static final Logger2 LOG = LoggerFactory2.getLogger(FileTransferManager.class);
	/**
	 * Guards every read and write of states; Java monitors are reentrant, so hasLocalFile can call
	 * getState while holding it.
	 */
	private final Object cacheLock = new Object();
	private final Object uploadLock = new Object();
	private AttachmentTransfer client = null;
	/**
	 * Per-key transfer state; a key with no entry is reported as MISSING by getState, never as
	 * null.
	 */
	private final HashMap<String, CacheState> states = new HashMap<>();
	/**
	 * Extra listener per guid set by registerListener, guarded by synchronizing on the map itself
	 * rather than on cacheLock.
	 */
	private final HashMap<String, ProgressListener> listeners = new HashMap<>();

	public FileTransferManager(AttachmentTransfer client) {
		this.client = client;
	}

	/**
	 * Fixed path, so every localization download replaces the same file.
	 */
	public static File getLocalizationFile() {
		return new File(AppFiles.getAttachmentsDir(), "localization.jpg");
	}

	/**
	 * MULTI_CACHED, LOCAL_CACHED and UPLOADING count as available in isAvailable and
	 * getCachedFile; BEYOND_REPAIR is set when a local write during an upload fails.
	 */
	public enum CacheState {
		DOWNLOADING, UPLOADING, MULTI_CACHED, LOCAL_CACHED, FAILED, MISSING, BEYOND_REPAIR
	}

	/**
	 * Closes the client's file stream; the null check covers a manager built with a null client.
	 */
	public void shutdown() {
		if (client != null) {
			client.closeFileStream();
		}
	}

	/**
	 * Download an alert attachment
	 *
	 * @param attachment Attachment to download
	 * @param file       File to write to
	 * @param listener   Listener for callbacks of status
	 * @throws IOException Failed to create local file
	 */
	public void downloadAlertAttachment(final Attachment attachment, final File file, final ProgressListener listener) throws IOException {
		// The cached file name serves as the key into both states and listeners for this download.
		final String guid = attachment.getCachedFileName();

		CacheState state = getState(guid);
		// A second request during a running download only gets start(); later callbacks reach it
		// only if it was registered through registerListener.
		if (state == CacheState.DOWNLOADING) {
			listener.start();
			return;
		}

		// An IOException from creating the file reaches the caller before any state is changed; an
		// existing file is left in place.
		file.createNewFile();

		LOG.debug("DownloadAlertAttachment: Try to download alert attachment '" + attachment.getTitle() + "'");

		synchronized (cacheLock) {
			// DOWNLOADING is recorded before the async work begins, so a repeated call made
			// meanwhile returns early at the check above.
			states.put(guid, CacheState.DOWNLOADING);
		}
		listener.start();

		// The network work runs asynchronously; this method returns right after start() has been
		// sent.
		AsyncRunner.runAsync("DownloadAlertAttachment", new Runnable() {
			@Override
			public void run() {
				FileTransferManager.this.client.downloadAlertAttachment(attachment.getParams(), new AttachmentTransfer.DownloadListener() {
					@Override
					public void onProgress(int percentageComplete) {
						// Progress goes to the caller's listener and then to any registered
						// listener for the same guid.
						listener.onProgress(percentageComplete);
						synchronized (listeners) {
							ProgressListener downloadListener = listeners.get(guid);
							if (downloadListener != null) {
								downloadListener.onProgress(percentageComplete);
							}
						}
					}

					@Override
					public void onStream(InputStream inputStream) {
						FileOutputStream output = null;
						try {
							output = new FileOutputStream(file);
						} catch (Exception e) {
							LOG.error("DownloadAlertAttachment: Failed to get local file stream! " + e.getMessage(), e);
							// The registered listener is removed before it is notified, so it
							// receives at most one terminal event.
							listener.onError("642");
							synchronized (listeners) {
								ProgressListener downloadListener = listeners.get(guid);
								if (downloadListener != null) {
									listeners.remove(guid);
									downloadListener.onError("642");
								}
							}
							return;
						}

						try {
							LOG.debug("DownloadAlertAttachment: Got file stream for attachment '" + attachment.getTitle() + "' - start download");
							// Copies the server stream to the file in 4096-byte chunks until read
							// returns -1.
							while (true) {
								byte[] b = new byte[4096];
								int ret = inputStream.read(b, 0, 4096);
								if (ret == -1) {
									break; //Finished downloading
								}
								// write bytes from the buffer into output stream
								output.write(b, 0, ret);
							}
						} catch (IOException streamError) {
							LOG.error("DownloadAlertAttachment: IOException during transport from server");
							listener.onError("641");
							synchronized (listeners) {
								ProgressListener downloadListener = listeners.get(guid);
								if (downloadListener != null) {
									listeners.remove(guid);
									downloadListener.onError("641");
								}
							}
							streamError.printStackTrace();
							return;
						} finally {
							//Always close output stream
							try {
								// Runs on both the success and the stream-error path; output is
								// non-null here because a failed open returned earlier.
								output.close();;
							} catch (IOException e) {
								LOG.error("DownloadAlertAttachment: Failed to close file stream!" + e.getMessage(), e);
								e.printStackTrace();
							}
						}
						LOG.debug("DownloadAlertAttachment: File for attachment '" + attachment.getTitle() + "'  is ready");
						// Success is reported only after the file has been written and closed: the
						// state becomes MULTI_CACHED, then the caller's listener is notified, then
						// the registered one.
						synchronized (cacheLock) {
							states.put(guid, CacheState.MULTI_CACHED);
						}
						listener.onComplete();
						synchronized (listeners) {
							ProgressListener downloadListener = listeners.get(guid);
							if (downloadListener != null) {
								listeners.remove(guid);
								downloadListener.onComplete();
							}
						}
					}

					@Override
					public void onComplete(DownloadStatus downloadStatus, String errorCode) {
						switch (downloadStatus) {
							// Completion was already signaled from onStream, so this case only
							// logs.
							case SUCCESS_FINISHED:
								LOG.debug("DownloadAlertAttachment: Downloaded attachment '" + attachment.getTitle() + "'  successfully");
								break;
							case FAILED_NETWORK:
							case FAILED_SERVER:
								// The partial file is deleted and the key marked FAILED; only
								// DOWNLOADING blocks a new call, so a later request retries.
								file.delete();
								synchronized (cacheLock) {
									states.put(guid, CacheState.FAILED);
								}
								// Network failures replace the server-supplied code with "641";
								// server failures pass errorCode through unchanged.
								if (downloadStatus == DownloadStatus.FAILED_NETWORK) {
									errorCode = "641";
								}
								listener.onError(errorCode);
								synchronized (listeners) {
									ProgressListener downloadListener = listeners.get(guid);
									if (downloadListener != null) {
										listeners.remove(guid);
										downloadListener.onError(errorCode);
									}
								}
								break;
						}
					}
				}, new AlarmAttachmentProtocolUtils.PositionCallback() {
					@Override
					public void onPosition(String rawPosition, AlarmAttachmentProtocolUtils.InHouseMapPosition mapPosition) {
						LOG.debug("DownloadAlertAttachment: Got dynamic location for attachment '" + attachment.getTitle() + "'");
						// Stores the position the server sends alongside the attachment on the
						// attachment itself.
						attachment.setDynamicLocation(rawPosition, mapPosition);
					}
				});
			}
		});
	}

	/**
	 * Blocks the calling thread until downloadFile reports a terminal state or the wait times out,
	 * and returns the cached file or the value set on failure.
	 */
	public File awaitFile(final String guid, final ProgressListener listener, final ReportType type) throws ChainedException {
		// Fast path: the key is in an available state and the file exists on disk, so no download
		// is started.
		File ret = getCachedFile(guid);
		if (ret != null) {
			listener.onComplete();
			return ret;
		}

		// Filled from the download callback thread and read by this thread's wait below.
		final ValueHolder value = new ValueHolder();

		downloadFile(guid, new TransferListener() {
			@Override
			public void setProgress(int percentageComplete) {
				synchronized (listeners) {
					// Both calls happen under the listeners lock, so the registered listener
					// cannot be removed between its lookup and its use.
					listener.onProgress(percentageComplete);
					ProgressListener downloadListener = listeners.get(guid);
					if (downloadListener != null) {
						downloadListener.onProgress(percentageComplete);
					}
				}
			}

			@Override
			public void setState(TransferState state) {
				synchronized (listeners) {
					ProgressListener downloadListener = listeners.get(guid);
					// UPLOADING and any other state fall to the default case and leave the wait
					// running.
					switch (state) {
						case DOWNLOADING:
							if (downloadListener != null) {
								downloadListener.start();
							}
							listener.start();
							break;
						case FAILED:
							value.setValue(null);
							listener.onError("Failed Download");
							if (downloadListener != null) {
								downloadListener.onError("Failed Download");
							}
							listeners.remove(guid);
							break;
						case FINISHED:
							// getCachedFile gives null if the state is not available or the file
							// is gone; downloadFile sets MULTI_CACHED before FINISHED, so a normal
							// completion finds the file.
							value.setValue(getCachedFile(guid));
							listener.onComplete();
							if (downloadListener != null) {
								downloadListener.onComplete();
							}
							listeners.remove(guid);
							break;
						default:
							break;
					}
				}
			}
		}, type);

		try {
			// The wait bound is 5 * 60 * 1000 = 300000.
			return (File) value.waitForValue(5 * 60 * 1000);
		} catch (TimingException e) {
			// On timeout both listeners get the exception message, the registered listener stays
			// in the map, and the caller gets a ChainedException.
			synchronized (listeners) {
				listener.onError(e.getMessage());
				ProgressListener downloadListener = listeners.get(guid);
				if (downloadListener != null) {
					downloadListener.onError(e.getMessage());
				}
			}
			LOG.error("Timeout while waiting for File: " + e);
			throw new ChainedException("Timed out while waiting for file");
		}
	}

	/**
	 * Download the current location layout for an alert
	 *
	 * @param reading      Label and Raw info about the location
	 * @param progListener Listener for callbacks of status
	 * @throws IOException Could not create local file for saving
	 */
	public void downloadLocalization(final PositionReading reading, final ProgressListener progListener) throws IOException {
		// The state key is the file name rather than a guid, stored in the same map as attachment
		// guids.
		final File file = getLocalizationFile();
		final String name = file.getName();
		CacheState state = getState(name);
		if (state == CacheState.DOWNLOADING) {

			progListener.start();
			return;
		}

		// Any earlier localization image is deleted and an empty file created before the new one
		// is fetched.
		if (file.exists()) {
			file.delete();
		}

		file.createNewFile();


		synchronized (cacheLock) {
			states.put(name, CacheState.DOWNLOADING);
		}
		progListener.start();

		//From the server
		AsyncRunner.runAsync("DownloadLocalization", new Runnable() {
			@Override
			public void run() {
				// The request is built from the reading's raw value, label and kind.
				FileTransferManager.this.client.downloadFileAttachment(reading.getRaw(), reading.getLabel(), reading.getKind(),
						new AttachmentTransfer.DownloadListener() {
					@Override
					public void onProgress(int percentageComplete) {
						progListener.onProgress(percentageComplete);
					}

					@Override
					public void onStream(InputStream inputStream) {
						FileOutputStream output = null;
						try {
							output = new FileOutputStream(file);
						} catch (Exception e) {
							LOG.error("DownloadLocalization: Failed to get local file stream! " + e.getMessage(), e);
							// Errors on this path are reported with an empty string as the code.
							progListener.onError("");
							return;
						}

						try {
							while (true) {
								byte[] b = new byte[4096];
								int ret = inputStream.read(b, 0, 4096);
								if (ret == -1) {
									// Completion is signaled at end of stream; the MULTI_CACHED
									// state is set separately in onComplete on SUCCESS_FINISHED.
									progListener.onComplete();
									break; //Finished downloading
								}
								// write bytes from the buffer into output stream
								output.write(b, 0, ret);
							}
						} catch (IOException streamError) {
							LOG.error("DownloadLocalization: IOException during transport from server");
							progListener.onError("");
							streamError.printStackTrace();
						} finally {
							//Always close output stream
							try {
								output.close();;
							} catch (IOException e) {
								LOG.error("DownloadLocalization: Failed to close file stream!" + e.getMessage(), e);
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onComplete(DownloadStatus downloadStatus, String errorCode) {
						switch (downloadStatus) {
							case SUCCESS_FINISHED:
								LOG.debug("DownloadLocalization: Downloaded Localization successfully");
								synchronized (cacheLock) {
									states.put(name, CacheState.MULTI_CACHED);
								}
								progListener.onComplete();
								break;
							case FAILED_NETWORK:
							case FAILED_SERVER:
								// Deletes the partial image and marks the key FAILED, so a later
								// call is not blocked by the DOWNLOADING check.
								file.delete();
								synchronized (cacheLock) {
									states.put(name, CacheState.FAILED);
								}
								progListener.onError("");
								break;
						}
					}
				}, new AlarmAttachmentProtocolUtils.PositionCallback() {
					@Override
					public void onPosition(String rawPosition, AlarmAttachmentProtocolUtils.InHouseMapPosition mapPosition) {
						// The map position from the server is stored on the reading passed in.
						reading.setMapPosition(mapPosition);
					}
				});
			}
		});
	}

    /**
     * Returns a file only when the state says available and the file is present on disk; either
     * check failing gives null.
     */
    public File getCachedFile(final String guid) {
        if (isAvailable(guid)) {
            File ret = new File(AppFiles.getAttachmentsDir(), guid);
            if (!ret.exists()) {
                return null;
            }
            return ret;
        }
        return null;
    }

	/**
	 * Reads under cacheLock and maps an absent entry to MISSING, so callers can switch on the
	 * result without a null check.
	 */
	public CacheState getState(final String guid) {
    	CacheState ret;
        synchronized (cacheLock) {
            ret = states.get(guid);
            if (ret == null) {
                ret = CacheState.MISSING;
            }
        }
        return ret;
    }

    /**
     * Trusts cached states directly; for any other state it checks the disk and, if the attachment
     * file exists, records the key as LOCAL_CACHED and returns true.
     */
    public boolean hasLocalFile(final String guid) {
    	boolean recheckDisc = false;
    	boolean ret = false;
        synchronized (cacheLock) {
        	CacheState state = getState(guid);
			if (state == null ||
					state == CacheState.BEYOND_REPAIR ||
					state == CacheState.DOWNLOADING ||
					state == CacheState.FAILED ||
					state == CacheState.MISSING ||
					state == CacheState.UPLOADING) {
				recheckDisc = true;
			} else {
				ret = true;
			}
        }
        // The disk check runs after the lock is released, so file I/O does not hold cacheLock.
        if (recheckDisc) {
        	File file = AppFiles.getAttachment(guid);
        	ret = file.exists();
        	if (ret) {
        		synchronized (cacheLock) {
					states.put(guid, CacheState.LOCAL_CACHED);
				}
			}
		}
        return ret;
    }

    /**
     * Each getState call takes the lock separately; an UPLOADING key counts as available because
     * its bytes are being written locally.
     */
    public boolean isAvailable(final String guid) {
        return getState(guid) == CacheState.MULTI_CACHED || getState(guid) == CacheState.LOCAL_CACHED || getState(guid) == CacheState.UPLOADING;
    }

	/**
	 * Delegates to the client's upload cancel for this guid; skipped when there is no client.
	 */
	public void cancelTransfer(String guid) {
		if (client != null) {
			client.cancelUpload(guid);
		}
	}

	/**
	 * One extra listener per guid; a later registration replaces an earlier one, and terminal
	 * events in the download and upload paths remove it.
	 */
	public void registerListener(String guid, ProgressListener listener) {
		synchronized (listeners) {
			listeners.put(guid, listener);
		}
	}

	/**
	 * The state check, disk check and download all run on the async runner, so the listener is
	 * always called from another thread.
	 */
	public void downloadFile(final String guid, final TransferListener listener, final ReportType type) {
    	AsyncRunner.runAsync("Downloading " + guid, new Runnable() {
    		@Override
			public void run() {
				// FAILED and MISSING have no case here, so they fall through to the disk check and
				// a fresh download attempt.
				switch (getState(guid)) {
					case DOWNLOADING:
						LOG.info("Guid already downloading. Aborting.");
						listener.setState(TransferState.DOWNLOADING);
						return;
					case UPLOADING:
						LOG.info("Guid already uploading. Aborting.");
						listener.setState(TransferState.UPLOADING);
						return;
					case MULTI_CACHED:
					case LOCAL_CACHED:
						LOG.info("Guid already cached.");
						listener.setState(TransferState.FINISHED);
						return;
					case BEYOND_REPAIR:
						LOG.info("Completely wrong: Guid uploading or broken.");
						listener.setState(TransferState.FAILED);
						return;
				}
				// A file already on disk counts as finished without contacting the server;
				// hasLocalFile has then promoted the key to LOCAL_CACHED.
				if(hasLocalFile(guid)) {
					listener.setState(TransferState.FINISHED);
					return;
				}
				// Marked DOWNLOADING before the client call so concurrent requests for the same
				// guid stop at the switch above.
				synchronized (cacheLock) {
					states.put(guid, CacheState.DOWNLOADING);
				}
				client.downloadAttachment(guid, type, new AttachmentTransfer.DownloadListener() {
					@Override
					public void onProgress(int percentageComplete) {
						listener.setProgress(percentageComplete);
					}

					@Override
					public void onStream(InputStream inputStream) {
						// The stream is saved as attachments directory plus guid; an old file is
						// deleted first and the directory created if needed.
						File ret = new File(AppFiles.getAttachmentsDir(), guid);
						FileOutputStream output = null;
						try {
							if (ret.exists()) {
								ret.delete();
							}
							File dir = new File(AppFiles.getAttachmentsDir());
							dir.mkdirs();
							if (!ret.createNewFile()) {
								throw new IOException("Could not create file to save stream");
							}
							output = new FileOutputStream(ret);
							while (true) {
								byte[] bytes = new byte[4096];
								int b = inputStream.read(bytes, 0, 4096);
								if (b == -1) {
									// The state becomes MULTI_CACHED before FINISHED is sent, so
									// awaitFile's getCachedFile in that callback sees the file as
									// available.
									synchronized (cacheLock) {
										states.put(guid, CacheState.MULTI_CACHED);
									}
									output.close();

									listener.setState(TransferState.FINISHED);
									return;
								}
								// write bytes from the buffer into output stream
								output.write(bytes, 0, b);
							}
						} catch (IOException e) {
							closeQuietly(output);
							LOG.error("IOException during transport from server");
							listener.setState(TransferState.FAILED);
							e.printStackTrace();
						}
					}

					@Override
					public void onComplete(DownloadStatus downloadStatus, String errorCode) {
						switch (downloadStatus) {
							// LIVE maps to DOWNLOADING for the listener, which awaitFile treats as
							// start().
							case LIVE:
								listener.setState(TransferState.DOWNLOADING);
								break;
							case FAILED_SERVER:
							case FAILED_NETWORK:
								synchronized (cacheLock) {
									states.put(guid, CacheState.FAILED);
								}
								listener.setState(TransferState.FAILED);
								break;
							// FAILED_MISSING records MISSING, which the switch above lets through,
							// so a later call tries again.
							case FAILED_MISSING:
								synchronized (cacheLock) {
									states.put(guid, CacheState.MISSING);
								}
								listener.setState(TransferState.FAILED);
								break;
							case SUCCESS_FINISHED:
								synchronized (cacheLock) {
									states.put(guid, CacheState.LOCAL_CACHED);
								}
								listener.setState(TransferState.FINISHED);
								break;
							// The key is marked FAILED, but the listener is told UPLOADING, which
							// awaitFile's switch ignores.
							case FAILED_UPLOADING:
								synchronized (cacheLock) {
									states.put(guid, CacheState.FAILED);
								}
								listener.setState(TransferState.UPLOADING);
								break;
						}
					}
				});
			}
		});
	}

    /**
     * Runs on the caller's thread; the cached case serves the disk copy, and FAILED or MISSING
     * fall through to a network stream.
     */
    public void downloadStream(final String guid, final boolean cache, final boolean fastStartup, final ResponseHandler handler) {
		switch (getState(guid)) {
			// An in-progress download returns without any handler event.
			case DOWNLOADING:
				LOG.error("DownloadStream: Guid already downloading - Aborting downloadStream!");
				return;
			case LOCAL_CACHED:
			case MULTI_CACHED:
				LOG.info("DownloadStream: Guid already cached, stream back that.");
				File ret = new File(AppFiles.getAttachmentsDir(), guid);
				FileInputStream stream;
				try {
					stream = new FileInputStream(ret);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					LOG.error("DownloadStream: Could not open file input stream for requested cached file.");
					handler.handleEvent(DownloadStatus.FAILED_NETWORK);
					return;
				}
				// The boolean passed with the stream is false for this disk-backed stream and true
				// for the network-backed ones below.
				handler.handleStream(stream, false);
				return;
			case UPLOADING:
				LOG.error("DownloadStream: File is currently blocked uploading - Aborting downloadStream!");
				handler.handleEvent(DownloadStatus.FAILED_UPLOADING);
				return;
			case BEYOND_REPAIR:
				LOG.error("DownloadStream: File is beyond repair - Aborting downloadStream!");
				handler.handleEvent(DownloadStatus.FAILED_MISSING);
				return;
		}
		// Status events from the client go straight to the handler; a null stream ends the call,
		// so the handler learns the outcome only through those events.
		final InputStream input = client.downloadPttStream(guid, fastStartup, new AttachmentTransfer.StatusListener() {
			@Override
			public void onStatus(DownloadStatus status) {
				handler.handleEvent(status);
			}
		});
		if (input == null) {
			return;
		}

		if (!cache) {
			handler.handleStream(input, true);
		} else {
			//We have cache to file
			File ret = new File(AppFiles.getAttachmentsDir(), guid);
			FileOutputStream output = null;
			try {
				// createNewFile returns false when the file already exists, which ends up as a
				// FAILED_NETWORK event through the catch below.
				if (!ret.createNewFile()) {
					throw new IOException("DownloadStream: Could not create file to save stream");
				}
				output = new FileOutputStream(ret);

				final FileOutputStream finalOutput = output;
				// Wraps the network stream so each read also writes the same bytes to the cache
				// file; the key becomes MULTI_CACHED only if the consumer reads through to end of
				// stream.
				handler.handleStream(new InputStream() {
					@Override
					public int read() throws IOException {
						int ret = input.read();
						if (ret == -1) {
							synchronized (cacheLock) {
								states.put(guid, CacheState.MULTI_CACHED);
							}
							finalOutput.close();
						} else {
							finalOutput.write(ret);
						}
						return ret;
					}

					@Override
					public void close() throws IOException {
						// Each close is attempted separately so a failure on one stream does not
						// skip the other.
						try {
							input.close();;
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							finalOutput.close();;
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.close();
					}

					@Override
					public int read(byte[] buf, int off, int len) throws IOException {
						// Writes exactly the ret bytes just read, starting at off, to keep the
						// file identical to what the consumer received.
						int ret = input.read(buf, off, len);
						if (ret == -1) {
							finalOutput.close();
							synchronized (cacheLock) {
								states.put(guid, CacheState.MULTI_CACHED);
							}
						} else {
							finalOutput.write(buf, off, ret);
						}
						return ret;
					}
				}, true);
			} catch (Exception e) {
				handler.handleEvent(DownloadStatus.FAILED_NETWORK);
				LOG.error("DownloadStream: Unexpected exception during transport from server. " + e.getMessage(), e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Nothing is saved locally here, so finalizeStream removes the state entry instead of marking the guid
	 * cached.
	 */
	public Channel startPttUpload(int pttId, String guid, AttachmentTransfer.ErrorListener listener) {
		// Only UPLOADING blocks a push-to-talk upload; every other state is overwritten with
		// UPLOADING.
		switch (getState(guid)) {
			case UPLOADING:
				LOG.error("PttUpload: Guid " + guid + "already uploading! Aborting startStreamUpload!");
				listener.onError(AttachmentTransfer.TransferError.FAILED_UPLOADING);
				return null;
		}
		synchronized (cacheLock) {
			states.put(guid, CacheState.UPLOADING);
		}

		final AttachmentTransfer.UploadStream uploader = client.startPttUpload(pttId, guid, listener);
		if (uploader == null) {
			LOG.error("PttUpload: Failed to create uploader for guid " + guid);
			return null;
		}
		return new Channel() {
			@Override
			public boolean write(byte[] data) {
				// An empty block is rejected without contacting the uploader.
				if (data.length == 0) {
					LOG.error("PttUpload: Data has no size");
					return false;
				} else if (!uploader.isDone()) {
					LOG.error("FileUploadStreamer: Cant write to stream - we are not connected anymore");
					return false;
				} else {
					boolean ok = uploader.writeBlock(data);
					if (ok) {
						return true;
					} else {
						return false;
					}
				}
			}

			@Override
			public boolean finalizeStream() {
				// finalizeStream finishes the upload, so it is meant as the last call on this channel.
				boolean ret = uploader.finish();
				// The state entry is removed, and the result of finish() is returned.
				try {
					synchronized (cacheLock) {
						states.remove(guid);
					}
					return ret;
				} catch (Exception e) {
					e.printStackTrace();
					LOG.error("FileUploadStreamer: File stream could not be closed" + e);
				}
				return false;
			}
		};
	}
	/**
	 * Always requests a local copy, with streamOnly deciding whether written blocks reach it.
	 */
	public Channel startUpload(String guid, ReportType type, boolean streamOnly, AttachmentTransfer.ErrorListener listener) {
		return startStreamUpload(guid, type, listener, streamOnly, true);
	}

	/**
	 * Validates the state and type, optionally opens a local file, marks the guid UPLOADING, and
	 * returns a Channel whose finalizeStream sets the final state.
	 */
	private Channel startStreamUpload(final String guid, final ReportType type, AttachmentTransfer.ErrorListener listener,
										final boolean streamOnly, final boolean saveLocal) {
		switch (getState(guid)) {
			case UPLOADING:
				LOG.error("StreamUpload: Guid " + guid + "already uploading! Aborting startStreamUpload!");
				listener.onError(AttachmentTransfer.TransferError.FAILED_UPLOADING);
				return null;
		}

		boolean multiUpload;
		// Alarm and chat attachments use startUpload after a server support check; all other types
		// use startGuidUpload without that check.
		if (type != ReportType.ALARM_ATTACHMENT && type != ReportType.CHAT_ATTACHMENT) {
			multiUpload = false;
		} else {
			if (!client.isTypeSupported(type)) {
				LOG.error("StreamUpload: Upload of type " + type.name() + " is not supported by server!");
				listener.onError(AttachmentTransfer.TransferError.FAILED_NOT_SUPPORTED);
				return null;
			}
			multiUpload = true;
		}
		final FileOutputStream output;
		if (saveLocal) {
			output = AppFiles.createOutputStream(guid);
		} else {
			output = null;
		}
		// A missing local stream is fatal only when blocks must be written to it, that is when
		// streamOnly is false.
		if (saveLocal && output == null && !streamOnly) {
			LOG.error("StreamUpload: Failed to create local file stream for guid " + guid);
			listener.onError(AttachmentTransfer.TransferError.FAILED_FILE);
			return null;
		}

		synchronized (cacheLock) {
			states.put(guid, CacheState.UPLOADING);
		}

		final AttachmentTransfer.UploadStream uploader;
		if (multiUpload) {
			uploader = client.startUpload(guid, type, listener);
		} else {
			uploader = client.startGuidUpload(guid, type, listener);
		}

		// Rolls back: closes the local stream and removes the UPLOADING entry so the guid is not
		// left blocked.
		if (uploader == null) {
			LOG.error("StreamUpload: Failed to create uploader for guid " + guid);
			closeQuietly(output);
			synchronized (cacheLock) {
				states.remove(guid);
			}
			return null;
		}
		return new Channel() {
			@Override
			public boolean write(byte[] data) {
				if (data.length == 0) {
					LOG.error("StreamUpload: Data has no size");
					return false;
				}

				// The local copy is written and flushed before the block is sent; with streamOnly
				// set the local file is not written.
				if (saveLocal) {
					try {
						if (!streamOnly) {
							output.write(data);
							output.flush();
						}
					} catch (Exception e) {
						// The local file is broken and can never be used again
						e.printStackTrace();
						LOG.error("FileUploadStreamer: Error saving file! The file is broken and can never be used", e);
						synchronized (cacheLock) {
							// BEYOND_REPAIR makes downloadFile report FAILED and downloadStream
							// report FAILED_MISSING for this guid.
							states.put(guid, CacheState.BEYOND_REPAIR);
						}
						return false;
					}
				}

				if (!uploader.isDone()) {
					LOG.error("FileUploadStreamer: Cant write to stream - we are not connected anymore");
					return false;
				} else {
					boolean ok = uploader.writeBlock(data);
					if (ok) {
						return true;
					} else {
						return false;
					}
				}
			}

			@Override
			public boolean finalizeStream() {
				// finish() runs before the local file is closed; with a local copy, success gives
				// MULTI_CACHED and failure LOCAL_CACHED, and without one the entry is removed.
				boolean ret = uploader.finish();
				try {
					if (output != null) {
						output.close();
					}
					synchronized (cacheLock) {
						if (saveLocal) {
							states.put(guid, ret ? CacheState.MULTI_CACHED : CacheState.LOCAL_CACHED);
						} else {
							states.remove(guid);
						}
					}

					return ret;
				} catch (Exception e) {
					e.printStackTrace();
					LOG.error("FileUploadStreamer: File stream could not be closed" + e);
				}
				return false;
			}
		};
	}

	/**
	 * Adapts UploadListener events from bulkUploadFile to the caller's listener and any registered
	 * listener for the guid.
	 */
	public void uploadFile(InputStream stream, final String guid, final CancelableProgressListener listener, final ReportType type) {
		bulkUploadFile(guid, stream, new UploadListener() {
			@Override
			public void onUploadTask(Runnable cancel) {
				// The Runnable handed over here stops the upload loop in bulkUploadFile when run.
				listener.setCancelCallback(cancel);
			}

			@Override
			public void setState(UploadState state) {
				synchronized (listeners) {
					// The registered listener is looked up and, on terminal states, removed under
					// the same lock so it is notified once.
					ProgressListener additionalListener = listeners.get(guid);

					switch (state) {
						case FINISHED:
							listener.onComplete();
							if (additionalListener != null) {
								additionalListener.onComplete();
							}
							listeners.remove(guid);
							break;
						case FAILED:
							listener.onError("Upload Failed");
							if (additionalListener != null) {
								additionalListener.onError("Upload Failed");
							}
							listeners.remove(guid);
							break;
						case CANCELLED:
							listener.onError(UploadState.CANCELLED.name());
							if (additionalListener != null) {
								additionalListener.onError(UploadState.CANCELLED.name());
							}
							listeners.remove(guid);
							break;
						case UPLOADING:
							listener.start();
							if (additionalListener != null) {
								additionalListener.start();
							}
							break;
					}
				}
			}

			@Override
			public void setProgress(int percentageComplete) {
				synchronized (listeners) {
					ProgressListener additionalListener = listeners.get(guid);
					listener.onProgress(percentageComplete);
					if (additionalListener != null) {
						additionalListener.onProgress(percentageComplete);
					}
				}
			}
		}, type);
	}

	/**
	 * Makes sure the bytes are on disk (saving input if no local file exists), then uploads by
	 * reading the disk copy back in blocks through a Channel, reporting progress and final state.
	 */
	private void bulkUploadFile(final String guid, final InputStream input, final UploadListener listener, final ReportType type) {
		final boolean hasLocal = hasLocalFile(guid);
		final boolean needsSave = !hasLocal;
		final FileOutputStream output = !hasLocal ? AppFiles.createOutputStream(guid) : null;

		// The input is not needed when a local file already exists or the output could not be
		// opened, so it is closed here.
		if ((hasLocal || output == null) && input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Without a local file, both streams are required; otherwise the guid is marked FAILED and
		// the listener told before any upload starts.
		if (!hasLocal && (output == null || input == null)) {
			synchronized (cacheLock) {
				LOG.error("Fileuploadbulk: Failed to save cached file for guid " + guid + " - stream is not initialized");
				closeQuietly(output);
				states.put(guid, CacheState.FAILED);
				listener.setState(UploadState.FAILED);
			}
			return;
		}

		// The save and upload run inside the Runnable handed to Timing2.runOnce, so this method
		// returns before they finish.
		Timing2.runOnce(0, new Runnable() {
			@Override
			public void run() {
				// saveStreamToFile closes input itself; output is closed here whether or not the
				// save succeeded.
				if (needsSave) {
					boolean saved = saveStreamToFile(guid, input, output);
					closeQuietly(output);
					if (!saved) {
						listener.setState(UploadState.FAILED);
						return;
					}
				}
				LOG.error("FileBulkUpload: Prepare uploading file with guid " + guid);
				listener.setState(UploadState.UPLOADING);

				// Cleared by the cancel Runnable, which ends the read loop at the next iteration.
				final AtomicBoolean uploading = new AtomicBoolean(true);
				listener.onUploadTask(() -> uploading.set(false));
				// streamOnly is true so Channel.write does not copy blocks back into the local
				// file being read.
				Channel channel = startUpload(guid, type, true, new AttachmentTransfer.ErrorListener() {
					@Override
					public void onError(AttachmentTransfer.TransferError transferError) {
						LOG.error("FileBulkUpload: Failed to create file upload stream for guid " + guid + ". Reason: " + transferError.name());
						listener.setState(UploadState.FAILED);
					}
				});
				if(channel == null) {
					return;
				}
				long totalSize;
				FileInputStream fileInput;
				try {
					File file = AppFiles.getAttachment(guid);
					// The file length is the denominator for progress.
					totalSize = file.length();
					fileInput = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					LOG.error("FileBulkUpload: Could not open file with guid" + guid, e);
					listener.setState(UploadState.FAILED);
					return;
				}
				int currentProgress = 0;
				AtomicLong totalRead = new AtomicLong(0);
				try {
					LOG.error("FileBulkUpload: Start uploading file with guid " + guid);
					while (uploading.get()) {
						// Reads up to 1024 bytes; copyOf trims the block to the bytes actually
						// read.
						byte[] incoming = new byte[1024];
						int readSize = fileInput.read(incoming);
						if (readSize == -1) {
							// On this channel, finalizeStream ends the upload through finish() and sets
							// the guid's final state.
							boolean success = channel.finalizeStream();
							if(success) {
								LOG.debug("FileBulkUpload: Successfully uploaded file with guid " + guid);
							} else {
								LOG.error("FileBulkUpload: Failed to upload file with guid " + guid);
							}
							listener.setState(success ? UploadListener.UploadState.FINISHED : UploadListener.UploadState.FAILED);
							// Sets the same mapping as finalizeStream: MULTI_CACHED on success,
							// LOCAL_CACHED on failure.
							synchronized (cacheLock) {
								states.put(guid, success ? CacheState.MULTI_CACHED : CacheState.LOCAL_CACHED);
							}
							break;
						} else {
							Asserts.assertTrue(readSize > 0, "Read should always at least return one byte! Failed to upload file with guid " + guid);
						}
						if(!channel.write(Arrays.copyOf(incoming, readSize))) {
							LOG.error("FileBulkUpload: Failed to write to upload stream. Failed to upload file with guid " + guid);
							listener.setState(UploadState.FAILED);
							break;
						}
						// Percent is reported only when it changes and is a multiple of 5; e.g.
						// totalSize 4096 gives 25, 50, 75, 100, while totalSize 3000 gives 34 and
						// 68 (skipped), then 100. An empty file reaches end of stream before this
						// division.
						int newProgress = (int) ((totalRead.addAndGet(readSize) * 100) / totalSize);
						if(currentProgress != newProgress && newProgress % 5 == 0) {
							currentProgress = newProgress;
							listener.setProgress(currentProgress);
						}
					}
					// A cancelled upload drops the state entry and reports CANCELLED;
					// finalizeStream is not called on this path.
					if(!uploading.get()) {
						LOG.debug("FileBulkUpload: Upload was cancelled!");
						listener.setState(UploadState.CANCELLED);
						synchronized (cacheLock) {
							states.remove(guid);
						}
					}
				} catch (Exception e) {
					listener.setState(UploadState.FAILED);
					LOG.error("FileBulkUpload: Failed uploading file with guid " + guid + "!", e);
					synchronized (cacheLock) {
						// The disk copy is still usable after an upload error, so the guid goes to
						// LOCAL_CACHED.
						states.put(guid, CacheState.LOCAL_CACHED);
					}
					return;
				} finally {
					closeQuietly(fileInput);
				}

			}
		},false);
	}

	/**
	 * Copies input to output in 1024-byte blocks, flushing each, and records LOCAL_CACHED on end
	 * of stream or FAILED on any exception; returns whether the copy completed.
	 */
	public boolean saveStreamToFile(String guid, InputStream input, FileOutputStream output) {
		try {

			byte[] buffer = new byte[1024];
			while (true) {
				int readSize = input.read(buffer);
				// write bytes from the buffer into output stream
				if (readSize!= -1) {
					// A read into a non-empty buffer returns either -1 or at least one byte, so
					// zero signals a broken stream.
					Asserts.assertTrue(readSize > 0, "FileCache: Read should always at least return one byte!");
					output.write(Arrays.copyOf(buffer, readSize));
					output.flush();
				} else {
					LOG.debug("FileCache: Saved file with guid " + guid+" to disk.");
					synchronized (cacheLock) {
						states.put(guid, CacheState.LOCAL_CACHED);
					}
					return true;
				}
			}
		} catch (Exception e) {
			LOG.error("FileCache: Failed while saving file with guid " + guid+ " to disk!",e);
			synchronized (cacheLock) {
				states.put(guid, CacheState.FAILED);
			}
		} finally {
			try {
				// The input is always closed here; the output stays open for the caller to close.
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
				LOG.error("FileCache: Failed to close file input stream", e);
			}
		}
		return false;
	}

	/**
	 * Null-safe close that logs an IOException instead of throwing, for use in error and cleanup
	 * paths.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			LOG.error("FileTransferManager: Failed to close stream", e);
		}
	}
}
