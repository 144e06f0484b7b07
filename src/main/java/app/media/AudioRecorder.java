/*
 * Captures 8 kHz mono 16-bit microphone audio into an attachment file through one shared recorder
 * instance, optionally scaling it by a gain factor and encoding each chunk as G.711 u-law.
 * getInstance builds the recorder. startFileRecording checks the busy flags and the permission,
 * then a background task reads chunks until stopRecording or cancelRecording sets a flag, and
 * reports the outcome to a ProgressListener. initRecorder runs again before each recording, so a
 * changed audio source setting rebuilds the recorder and its echo, gain and noise effects. The
 * static helpers turn byte counts or attachment file sizes into seconds and m:ss text.
 */
package app.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import ch.welvemex.novaalert.MobileClientApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import app.diagnostics.AppFiles;
import app.diagnostics.AsyncRunner;
import ch.welvemex.mobile.common.G711UCodec;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;

public class AudioRecorder {
	private static final Logger2 LOG = LoggerFactory2.getLogger(AudioRecorder.class);
	/**
	 * Static, yet written by the instance's initRecorder: it ends up true only when the recorder
	 * for the current audio source setting is in STATE_INITIALIZED.
	 */
	private static boolean available;
	private static AudioRecorder instance;
	private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Minimum buffer for 8000 Hz mono PCM16; each read fills this many bytes, and the AudioRecord
	 * itself gets twice this size.
	 */
	private final int bufferSize = AudioRecord.getMinBufferSize(8000, channelConfig, audioFormat);
	private AudioRecord recorder;
	private AcousticEchoCanceler echoCanceler;
	private AutomaticGainControl gc;
	private NoiseSuppressor noiseSuppressor;
	/**
	 * Source the current recorder was built with; initRecorder compares it with the setting to
	 * decide whether to rebuild.
	 */
	private int audioSource = -1;
	/**
	 * running is set on start and cleared by the worker, stopRequested ends the worker loop, and
	 * cancelled makes the worker delete the file and report 631; startFileRecording resets the
	 * last two.
	 */
	private boolean running;
	private boolean stopRequested;
	private boolean cancelled;

	private AudioRecorder() {
		initRecorder();
	}

	private void initRecorder() {
		int audioSource = MobileClientApplication.getStartedInstance().getAppSettings().getAudioSource();
		// Provisional value used only for the rebuild test below; it is overwritten once the
		// recorder state is known.
		available = audioSource == this.audioSource;

		// Rebuild when there is no recorder yet or the configured source differs from the one in
		// use; the effects are released before the recorder their session belongs to.
		if (recorder == null || !available) {
			if (echoCanceler != null) {
				echoCanceler.release();
				echoCanceler = null;
			}
			if (gc != null) {
				gc.release();
				gc = null;
			}
			if (noiseSuppressor != null) {
				noiseSuppressor.release();
				noiseSuppressor = null;
			}
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			LOG.info("AudioRecord: initialize audio recorder. AudioSource: " + audioSource);
			recorder = new AudioRecord(audioSource, 8000, channelConfig, audioFormat, bufferSize * 2);
			this.audioSource = audioSource;
			// Each effect is bound to the new recorder's audio session id, so it must be created
			// after the AudioRecord; create may return null, which is checked before enabling.
			if (AcousticEchoCanceler.isAvailable()) {
				echoCanceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
				if (echoCanceler != null && !echoCanceler.getEnabled()) {
					LOG.info("AudioRecord: Try to enable Acoustic Echo Canceler");
					echoCanceler.setEnabled(true);
				}
			}

			if (AutomaticGainControl.isAvailable()) {
				gc = AutomaticGainControl.create(recorder.getAudioSessionId());
				if (gc != null && !gc.getEnabled()) {
					LOG.info("AudioRecord: Try to enable Automatic Gain Control..");
					gc.setEnabled(true);
				}
			}

			if (NoiseSuppressor.isAvailable()) {
				noiseSuppressor = NoiseSuppressor.create(recorder.getAudioSessionId());
				if (noiseSuppressor != null && !noiseSuppressor.getEnabled()) {
					LOG.info("AudioRecord: Try to enable Noise Suppressor");
					noiseSuppressor.setEnabled(true);
				}
			}
		}
		// Covers both a rebuilt and a reused recorder, so a recorder that failed to initialize
		// leaves available false.
		available = recorder.getState() == AudioRecord.STATE_INITIALIZED;
		if (!available) {
			LOG.error("AudioRecord: AudioRecord could not be initialized! Missing Permissions?");
		}
	}

	/**
	 * Renders whole seconds as m:ss, e.g. 75 seconds gives "1:15"; zero or negative durations,
	 * including the -1 returned for empty data, give "--:--".
	 */
	public static String formatDuration(long dataLength) {
		int durationSeconds = bytesToSeconds(dataLength);

		if (durationSeconds <= 0) {
			return "--:--";
		}
		return String.format(Locale.getDefault(), "%d:%02d", durationSeconds / 60, durationSeconds % 60);
	}

	/**
	 * Same rendering, but from the attachment's size; a missing file yields -1 and so "--:--".
	 */
	public static String formatDuration(String filePath) {
		int durationSeconds = fileDurationSeconds(filePath);

		if (durationSeconds <= 0) {
			return "--:--";
		}
		return String.format(Locale.getDefault(), "%d:%02d", durationSeconds / 60, durationSeconds % 60);
	}

	/**
	 * Lazily creates the single shared recorder; synchronized so that concurrent first calls build
	 * only one.
	 */
	public static synchronized AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	/**
	 * Treats each byte as one sample at 8000 samples per second, e.g. 150000 bytes gives 18
	 * seconds; integer division drops the remainder, so fewer than 8000 bytes gives 0.
	 */
	public static int bytesToSeconds(long dataLength) {
		if (dataLength <= 0) {
			return -1;
		}

		//Length of the file in seconds: audio data length divided by (sample rate * sample res / 8 (for byte size) * channels)
		return (int) dataLength / (8000);
	}

	public static int fileDurationSeconds(String filePath) {
		File file = AppFiles.getAttachment(filePath);

		if (!file.exists()) {
			return -1;
		}

		return bytesToSeconds(file.length());
	}

	public static boolean isAvailable() {
		return available;
	}

	/**
	 * Asks the AudioRecord itself, so the result is independent of the running flag.
	 */
	public boolean isRecording() {
		return recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	/**
	 * Checks the audio source setting again on the worker thread, just before capture starts.
	 */
	private void startRecording() {
		initRecorder();
		recorder.startRecording();
		LOG.info("AudioRecord: Recorder started");
	}

	/**
	 * cancelled must be set before stopping, so that the worker, on leaving its loop, deletes the
	 * file and reports 631 instead of onComplete.
	 */
	public void cancelRecording() {
		LOG.info("AudioRecord: Cancel recording");
		cancelled = true;
		stopRecording();
	}

	public void startFileRecording(
			final String path,
			final boolean encode,
			Context context,
			final Runnable autoStop,
			final ProgressListener listener
	) {
		// A recording starts only when no worker is active and the recorder is idle; otherwise the
		// listener gets 628.
		if (!running && !isRecording()) {
			stopRequested = false;
			cancelled = false;
			// Without RECORD_AUDIO the autoStop callback runs instead of the listener, and running
			// stays false.
			if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				LOG.error("AudioRecord: RECORD_AUDIO permission not granted");
				autoStop.run();
				return;
			}
			// Set before the async task starts, so a second call made in the meantime is rejected
			// as busy.
			running = true;
			initRecorder();
			AsyncRunner.runAsync("AudioRecord: Start async file recording", new Runnable() {
				@Override
				public void run() {

					FileOutputStream outputStream = AppFiles.createOutputStream(path);
					// If the output file cannot be opened, the task ends before recording, with
					// error 627.
					if (outputStream == null) {
						LOG.error("AudioRecord: Failed to create file stream");
						running = false;
						listener.onError("627");
						return;
					}

					int gainCoefficient = MobileClientApplication.getStartedInstance().getAppSettings().getAudioRecordGain();
					LOG.debug("AudioRecord: Start recorder. Gain: " + gainCoefficient);
					byte[] buffer = new byte[bufferSize];
					boolean failed = false;
					try {
						running = true;
						startRecording();
						listener.start();
						byte[] outBuffer = new byte[bufferSize];
						int read;
						while (running && !stopRequested) {
							read = recorder.read(buffer, 0, buffer.length);
							// A gain above 1 scales each little-endian 16-bit sample and clamps it
							// to the short range, e.g. gain 3 on 12000 gives 36000, stored as
							// 32767; the result is written back into the same buffer.
							if (gainCoefficient > 1) {
								short[] audioShorts = new short[read / 2];
								ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioShorts);

								for (int i = 0; i < audioShorts.length; i++) {
									audioShorts[i] = (short) Math.max(Math.min(gainCoefficient * audioShorts[i], Short.MAX_VALUE), Short.MIN_VALUE);
								}
								ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(audioShorts);
							}

							int writeSize = read;
							byte[] src = buffer;
							// When encoding, the codec fills outBuffer, and its return value is
							// the number of bytes to write.
							if (encode) {
								src = outBuffer;
								writeSize = G711UCodec.encode(buffer, 0, read, outBuffer);
							}
							// Each chunk is flushed so the file holds everything captured up to
							// the last read.
							outputStream.write(src, 0, writeSize);
							outputStream.flush();
						}
					} catch (Exception e) {
						LOG.error("AudioRecord: Unexpected exception while recording audio! " + e.getMessage(), e);
						// The return below still runs the finally block; failed keeps that block
						// from also calling onComplete.
						failed = true;
						listener.onError("627");
						return;
					} finally {
						// Runs on every exit: the recorder is stopped if still recording, running
						// is cleared and the stream is closed before the listener hears the
						// outcome.
						if (isRecording()) {
							recorder.stop();
						}
						running = false;
						LOG.debug("AudioRecord: Stopped");
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A cancelled recording reports 631 and removes the partial file.
						if (cancelled) {
							listener.onError("631");
							File file = AppFiles.getAttachment(path);
							if (file.exists() && file.delete()) {
								LOG.debug("AudioRecord: Deleted file on cancel");
							}
						} else if (!failed) {
							listener.onComplete();
						}
					}
				}
			});
		} else {
			LOG.info("AudioRecord: Recorder is busy!");
			listener.onError("628");
		}
	}

	/**
	 * Does nothing when idle; otherwise the flag ends the worker loop after its current read, and
	 * the worker then closes the file and notifies the listener.
	 */
	public void stopRecording() {
		if (!running && !isRecording()) {
			return;
		}
		LOG.info("AudioRecord: Stop recording");
		stopRequested = true;
		recorder.stop();
	}
}
