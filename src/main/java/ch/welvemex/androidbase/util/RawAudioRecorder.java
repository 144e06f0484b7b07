/*
 * Records mono 16-bit audio at 8000 Hz from one shared AudioRecord into a cached attachment file,
 * and derives play durations from byte counts. Callers get the single instance from getInstance
 * and call startRecording with a guid and a progress callback. A background task then reads
 * chunks, optionally amplifies them and encodes them with G711UCodec, and writes each chunk to the
 * file. stopRecording and cancelRecording end that loop through the volatile isRecording flag, and
 * isCancel decides whether the file is deleted or completion is reported.
 * ensureAudioRecorderInitialized rebuilds the recorder whenever the configured audio source
 * changes.
 */
package ch.welvemex.androidbase.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.G711UCodec;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.novaalert.MobileClientApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

@SuppressWarnings("unused")
public class RawAudioRecorder {
	
	/*============================================================================*/
	/* Class variables                                                            */
	/*============================================================================*/
	private static final Logger log = LoggerFactory.getLogger(RawAudioRecorder.class);
	
	public static final int SAMPLE_RATE = 8000;
	private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	
	/**
	 * Chunk size for each read in the capture loop and for getMinBufferSize; the recorder's own
	 * buffer is twice this.
	 */
	private final int MIN_BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
	/**
	 * Audio source the current recorder was built with; -1 marks that no recorder has been built
	 * yet.
	 */
	private int audioSource = -1;
	/**
	 * Read by the worker's finally block to choose between deleting the file and reporting
	 * completion.
	 */
	private volatile boolean isCancel;
	/**
	 * Loop condition of the background capture task; volatile so that a stop called from another
	 * thread is seen by the loop.
	 */
	private volatile boolean isRecording;
	private AudioRecord recorder;
	/**
	 * Static, and set by every ensureAudioRecorderInitialized call to whether the recorder reached
	 * STATE_INITIALIZED; read through isIsInitialized.
	 */
	private static boolean isInitialized;
	
	/*============================================================================*/
	/* Static members                                                             */
	/*============================================================================*/
	private static RawAudioRecorder instance;
	
	/**
	 * Creates the instance on the first call; the constructor already builds a recorder from the
	 * application configuration.
	 */
	public static RawAudioRecorder getInstance ()
	{
		if (instance == null)
		{
			instance = new RawAudioRecorder();
		}
	
		return instance;
	}
	
	public boolean isRecorderInitialized ()
	{
		return recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED;
	}
	
	/**
	 * Resets isCancel so that a cancel left over from an earlier recording cannot delete the new
	 * file, and re-checks the recorder in case the configured source changed.
	 */
	@SuppressLint("MissingPermission")
	private void startRecording ()
	{
		isCancel = false;
		ensureAudioRecorderInitialized();
		recorder.startRecording();
		isRecording = true;
		log.info("AudioRecord: Recorder started");
	}
	
	/**
	 * Returns the play duration in seconds of the cached audio file associated with the given guid,
	 * or -1 if the file does not exist.
	 */
	public static int getPlayDurationOfAudioFile (String guid)
	{
		File audioFile = FileUtils.getCachedAttachmentFileFromGuid(guid);
		
		if (!audioFile.exists()) { return -1; }
		
		return getPlayDurationOfAudioFile(audioFile.length());
	}
	
	/**
	 * Returns the play duration in seconds of the given number of recorded bytes (one byte per sample at 8000 Hz),
	 * or -1 if there are no bytes.
	 */
	public static int getPlayDurationOfAudioFile (long recordedBytes)
	{
		if (recordedBytes <= 0) { return -1; }
	
		// Integer division drops partial seconds: 20000 bytes yield 2.
		return (int) recordedBytes / SAMPLE_RATE;
	}
	
	/**
	 * Returns the play duration of the recorded audio bytes as human readable string. (Format = M:SS).
	 */
	public static String getFormattedPlayDuration (long recordedBytes)
	{
		int seconds = getPlayDurationOfAudioFile(recordedBytes);
		
		// Both zero and -1 give the placeholder, so anything under 8000 bytes shows as --:--.
		if (seconds <= 0)
		{
			return "--:--";
		}
		
		// Seconds are zero-padded and minutes are not: 125 seconds become 2:05.
		int minutesPart = seconds / 60;
		int secondsPart = seconds % 60;
		
		return String.format(Locale.getDefault(), "%d:%02d", minutesPart, secondsPart);
	}
	
	/**
	 * Same formatting as the byte-count overload, but the seconds come from the cached file's
	 * length, so a missing file also yields --:--.
	 */
	public static String getFormattedPlayDuration (String guid)
	{
		int seconds = getPlayDurationOfAudioFile(guid);

		if (seconds <= 0)
		{
			return "--:--";
		}

		int minutesPart = seconds / 60;
		int secondsPart = seconds % 60;

		return String.format(Locale.getDefault(), "%d:%02d", minutesPart, secondsPart);
	}
	
	/*============================================================================*/
	/* Constructor / Initialization                                               */
	/*============================================================================*/
	private RawAudioRecorder ()
	{
		ensureAudioRecorderInitialized();
	}
	
	/*============================================================================*/
	/* Public Methods                                                             */
	/*============================================================================*/
	
	public void startRecording (final String guid, final boolean useAlaw, final Context context, Runnable permissionCompleted, final IProgress progress)
	{
		// Refuses a second start while either the flag or the recorder's own state shows an active
		// recording.
		if (isRecording || isRecording())
		{
			log.info("AudioRecord: Recorder is busy!");
			progress.failed("628");
			return;
		}
		
		// Without RECORD_AUDIO permission nothing is recorded; only the caller's
		// permissionCompleted callback runs.
		if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
		{
			permissionCompleted.run();
		}
		else
		{
			ensureAudioRecorderInitialized();
	
			// Run recording in async task to not block UI thread
			Threading.executeAsync("AudioRecord: Start async file recording", new Runnable() {
				@Override
				public void run () {
	
					// A null stream aborts before the recorder is started, so no audio is
					// captured.
					FileOutputStream fos = FileUtils.tryCreateLocalAttachmentFileStream(guid);
	
					if (fos == null)
					{
						log.error("AudioRecord: Failed to create file stream");
						progress.failed("627");
						return;
					}
	
					// Gain is read once per recording; values of 1 or less leave the samples
					// untouched.
					int gain = MobileClientApplication.getStartedInstance().getConfiguration().getAudioRecordGain();
	
					log.debug("AudioRecord: Start recorder. Gain: " + gain);
	
					byte[] data = new byte[MIN_BUFFER_SIZE];
	
					int bytesRead;
	
					try {
	
						startRecording();
						progress.start();
	
						// Holds the encoded chunk when useAlaw is set; otherwise it is replaced by
						// data itself, so the write below uses the raw bytes.
						byte[] encoded = new byte [MIN_BUFFER_SIZE];
	
						while (isRecording) {
	
							bytesRead = recorder.read(data, 0, data.length);
	
							if (gain > 1) {
								// Reads the chunk as little-endian 16-bit samples, multiplies each
								// by gain and clamps it to the short range; with gain 3 a sample
								// of 20000 becomes 60000 and is clipped to 32767.
								short[] samples = new short[bytesRead / 2];
								ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
								for (int i = 0; i < samples.length; i++) {
									samples[i] = (short) Math.max(Math.min(samples[i] * gain, 32767), -32768);
								}
	
								// Writes the amplified samples back into data in place.
								ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);
							}
	
							if (useAlaw)
							{
								// The encoder returns the encoded length, which replaces bytesRead
								// for the write.
								bytesRead = G711UCodec.encode(data,0, bytesRead, encoded);
							}
							else {
								encoded = data;
							}
	
							fos.write(encoded, 0, bytesRead);
							// Flushing after each chunk keeps the file on disk as long as the
							// audio captured so far.
							fos.flush();
						}
					}
					catch (Exception x) {
						// Any exception from the recorder, the gain step or the file is reported
						// with the same code as a failed stream creation.
						log.error("AudioRecord: Unexpected exception while recording audio! " + x.getMessage(), x);
						progress.failed("627");
					}
					finally {
						// Clearing the flag here means a loop that ended by exception does not
						// block the next startRecording.
						isRecording = false;
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	
						// On cancel the partial file is removed after failure is reported;
						// otherwise completion is reported.
						if (isCancel) {
							progress.failed("631");
							// Remove last recorded audio file
							File localAttachmentFile = FileUtils.getCachedAttachmentFileFromGuid(guid);
							if (localAttachmentFile.exists() && localAttachmentFile.delete()) {
								log.debug("AudioRecord: Deleted file on cancel");
							}
						}
						else {
							progress.setFinished();
						}
					}
				}
			});
	
		}
	}
	
	public int read (byte[] data)
	{
		// Reads directly from the shared recorder and returns the byte count or an AudioRecord
		// error code.
		return recorder.read(data, 0, data.length);
	}
	
	public boolean isRecording ()
	{
		// Reports the recorder's own state rather than the flag; the start and stop guards check
		// both.
		return recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}
	
	public void stopRecording ()
	{
		// Returns early only when neither the flag nor the recorder shows a recording.
		if (!isRecording && !isRecording())
		{
			return;
		}
		
		log.info("AudioRecord: Stop recording");
		// Clearing the flag before stop lets the capture loop exit at its next check; the worker
		// then closes the file and reports the outcome.
		isRecording = false;
		recorder.stop();
	}
	
	public void cancelRecording ()
	{
		log.info("AudioRecord: Cancel recording");
		// isCancel must be set before stopRecording clears isRecording, because the worker's
		// finally block can run right after and reads isCancel.
		isCancel = true;
		stopRecording();
	}
	
	public int getMinBufferSize ()
	{
		return MIN_BUFFER_SIZE;
	}
	
	/*============================================================================*/
	/* Private Methods                                                            */
	/*============================================================================*/
	private void ensureAudioRecorderInitialized ()
	{
		int configuredAudioSource = MobileClientApplication.getStartedInstance().getConfiguration().getAudioSource();
		// The recorder is reused only while the configured source equals the one it was built
		// with; a changed setting releases it and builds a new one.
		isInitialized = (configuredAudioSource == audioSource);
	
		if (recorder == null || !isInitialized)
		{
			if (recorder != null)
			{
				recorder.release();
				recorder = null;
			}
	
			log.info("AudioRecord: initialize audio recorder. AudioSource: " + configuredAudioSource);
			
			// The recorder's buffer is twice the minimum, so it can hold more than one read chunk.
			recorder = new AudioRecord(configuredAudioSource, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, MIN_BUFFER_SIZE * 2);
			audioSource = configuredAudioSource;
			
			// Each effect is attached to the recorder's session only if the device offers it, and
			// is enabled only when it is not already on; a null from create is skipped.
			if (AcousticEchoCanceler.isAvailable())
			{
				AcousticEchoCanceler canceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
				if (canceler != null)
				{
					if (!canceler.getEnabled())
					{
						log.info ("AudioRecord: Try to enable Acoustic Echo Canceler");
						canceler.setEnabled(true);
					}
				}
			}
			
			if (AutomaticGainControl.isAvailable())
			{
				AutomaticGainControl gainControl = AutomaticGainControl.create(recorder.getAudioSessionId());
				if (gainControl != null)
				{
					if (!gainControl.getEnabled())
					{
						log.info ("AudioRecord: Try to enable Automatic Gain Control..");
						gainControl.setEnabled(true);
					}
				}
			}
			
			if (NoiseSuppressor.isAvailable())
			{
				NoiseSuppressor noiseSuppressor = NoiseSuppressor.create(recorder.getAudioSessionId());
				if (noiseSuppressor != null)
				{
					if (!noiseSuppressor.getEnabled())
					{
						log.info ("AudioRecord: Try to enable Noise Suppressor");
						noiseSuppressor.setEnabled(true);
					}
				}
			}
		}
	
		// This final check covers both a reused and a freshly built recorder; a failed build
		// leaves recorder non-null but uninitialized, and that case is logged.
		isInitialized = recorder.getState() == AudioRecord.STATE_INITIALIZED;
	
		if (!isInitialized)
		{
			log.error("AudioRecord: AudioRecord could not be initialized! Missing Permissions?");
		}
	}
	
	/**
	 * Whether the audio recorder was successfully initialized.
	 */
	public static boolean isIsInitialized ()
	{
		return isInitialized;
	}
}
