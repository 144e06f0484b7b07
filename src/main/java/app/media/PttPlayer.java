/*
 * Plays a recorded push-to-talk attachment through an AudioTrack on a background task, decoding
 * G.711 u-law chunks to 16-bit PCM when decrypt is set. The file is opened once in the
 * constructor; the playback loop, getProgress and release all synchronize on it. play starts or
 * resumes at the current file position, pause ends the loop and flushes the track, and release
 * frees both. Progress is the percentage of the file read so far, and it goes to the
 * ProgressReporter during playback, followed by onComplete.
 */
package app.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import connection.ProgressReporter;

import app.diagnostics.AppFiles;
import ch.welvemex.mobile.common.G711UCodec;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public class PttPlayer {
	private static final Logger2 LOG = LoggerFactory2.getLogger(PttPlayer.class);
	private final String path;
	/**
	 * Null when the attachment could not be opened; play then does nothing and getProgress returns
	 * 0.
	 */
	private final RandomAccessFile file;
	private final int sampleRate;
	private final boolean decrypt;
	/**
	 * Volatile, so a pause called on another thread is seen by the playback loop.
	 */
	private volatile boolean playing = false;
	private boolean finished;
	private AudioTrack track;

	private ProgressReporter listener;

	public PttPlayer(int sampleRate, String path, boolean decrypt, ProgressReporter listener) {
		this.sampleRate = sampleRate;

		this.listener = listener;
		this.path = path;
		this.decrypt = decrypt;
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(AppFiles.getAttachment(path), "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		this.file = file;
	}

	/**
	 * Percentage of bytes consumed, e.g. a pointer at 2000 of 8000 bytes gives 25; an empty file
	 * gives 0.
	 */
	public int getProgress() {
		int progress = 0;
		if (file == null) return progress;
		try {
			synchronized (file) {
				if (file.length() != 0) {
					progress = (int) (file.getFilePointer() * 100 / file.length());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("PTTService: Could not get filepointer", e);
		}
		return progress;
	}

	/**
	 * Pauses first so the loop stops writing before the track is released; the file is closed
	 * under its lock so no read is in progress.
	 */
	public void release() {
		if (track != null) {
			pause();
			track.release();
		}
		if (file != null) {
			try {
				synchronized (file) {
					file.close();
				}
			} catch (IOException e) {
				LOG.error("PTTService: Could not close file", e);
			}
		}
	}

	public String getPath() {
		return path;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Queued audio is flushed, but the file pointer stays put, so the next play resumes from that
	 * point.
	 */
	public void pause() {
		if (!playing) {
			LOG.info("PTTService: Already paused ptt message!");
			return;
		}
		playing = false;
		finished = false;
		if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
			track.pause();
			track.flush();
		}
	}

	public void setListener(ProgressReporter listener) {
		this.listener = listener;
	}

	public void play() {
		if (playing) {
			LOG.info("PTTService: Already playing push to talk message!");
			return;
		}
		if (file == null) {
			LOG.error("PTTService: Attachment file not available");
			return;
		}
		playing = true;
		finished = false;
		Timing2.runOnce(0, new Runnable() {
			@Override
			public void run() {
				final int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
				byte[] buffer = new byte[minBufferSize];
				// When decrypt is set, outBuffer is twice the size of buffer and only the decoded
				// part is written out.
				byte[] outBuffer = new byte[decrypt ? minBufferSize * 2 : minBufferSize];

				if (track == null) {
					// The track is created once and reused across later play calls.
					track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_DEFAULT, minBufferSize, AudioTrack.MODE_STREAM);
				}
				track.play();
				int read = 0;
				try {
					// Starting percentage; onProgress fires after each chunk that leaves the
					// percentage different from this value.
					int progress = getProgress();
					while (read != -1) {
						synchronized (file) {
							read = file.read(buffer);
						}

						// Checked after the read and again after the write, so pause stops the
						// loop within one chunk and onComplete is skipped.
						if (!playing) return;
						if (read == -1) break;

						int size = read;
						byte[] src = buffer;
						if (decrypt) {
							G711UCodec.decode(buffer, 0, read, outBuffer);
							src = outBuffer;
							// Each u-law byte decodes to one 16-bit sample, so the output holds
							// twice as many bytes as were read.
							size = read * 2;
						}
						track.write(src, 0, size);
						if (!playing) return;
						int newProgress = getProgress();
						if (progress != newProgress) {
							listener.onProgress(newProgress);
						}
					}
					// Reaching the end of the file marks the message finished and reports
					// completion.
					finished = true;
					playing = false;
					listener.onComplete();
				} catch (Exception e) {
					LOG.error("PTTService: Error while playing back ptt file.", e);
					finished = true;
					// After an exception, completion is reported only if playback had not already
					// been paused.
					if (playing) {
						playing = false;
						listener.onComplete();
					}
				}
			}
		}, false);
	}
}
