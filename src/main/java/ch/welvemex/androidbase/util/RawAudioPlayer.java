/*
 * Plays a cached voice attachment, found through its guid, as mono 16-bit audio streamed into an
 * AudioTrack. When isALaw is set, each chunk is first decoded with the G711 codec. start launches
 * a one-time task that reads the file chunk by chunk, writes the chunks to the track and reports
 * percentage progress and the end to the listener. pause and dispose clear isPlaying, which the
 * task checks after each read and write. Every read, seek, position query and close locks on the
 * file object, so skipTo and currentOffsetInPercent can run while playback is in progress.
 */
package ch.welvemex.androidbase.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.G711UCodec;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.IPlaybackEngineProgress;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

@SuppressWarnings("deprecation")
public class RawAudioPlayer
{
	private static final Logger log = LoggerFactory.getLogger(RawAudioPlayer.class);

	private IPlaybackEngineProgress progress;
	private final RandomAccessFile playbackFile;
	private AudioTrack playbackTrack;
	private boolean isPlaying = false;
	private boolean isFinished;
	private final int sampleRate;
	private final String guid;
	private final boolean isALaw;

	public RawAudioPlayer(int sampleRate, String guid, boolean isALaw, IPlaybackEngineProgress progress)
	{
		this.sampleRate = sampleRate;
		this.progress = progress;
		this.guid = guid;
		this.isALaw = isALaw;

		RandomAccessFile file;
		try
		{
			// If the cached file cannot be opened, the file field stays null for the whole life of
			// the player.
			file = new RandomAccessFile(FileUtils.getCachedAttachmentFileFromGuid(guid), "r");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			file = null;
		}

		playbackFile = file;
	}

	public void setProgress(IPlaybackEngineProgress progress)
	{
		this.progress = progress;
	}

	/**
	 * Ignored while already playing. After a pause the track is reused and reading continues at
	 * the current file pointer, so playback resumes where it stopped or where skipTo moved it.
	 */
	public void start()
	{
		if (isPlaying)
		{
			log.info("PTTService: Already playing push to talk message!");
			return;
		}

		isPlaying = true;
		isFinished = false;

		Timing.createOnetimeTask(0, new Runnable()
		{
			@Override
			public void run()
			{
				int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
				byte[] buffer = new byte[bufferSize];

				// Decoding turns every file byte into one 16-bit sample of two bytes, so the
				// output buffer is twice as large. For example, a 1000-byte read gives 2000 bytes
				// to write.
				byte[] outBuffer = new byte[isALaw ? (bufferSize * 2) : bufferSize];

				if (playbackTrack == null)
				{
					playbackTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_DEFAULT, bufferSize, AudioTrack.MODE_STREAM);
				}

				playbackTrack.play();

				try
                {
                    int percentProgress = currentOffsetInPercent();
                    int bytesRead = 0;
                    while (bytesRead != -1)
                    {
                        synchronized (playbackFile)
                        {
                            bytesRead = playbackFile.read(buffer);
                        }

                        // Checked both after the read and after the write, so that pause or
                        // dispose stops the task within one chunk. That exit does not call
                        // hasFinished.
                        if (!isPlaying)
                            return;

                        if (bytesRead == -1)
                            break;

                        int bytesToWrite;
                        byte[] bytesToWriteBuffer;

                        if (isALaw)
                        {
                            // decode the compressed file data to PCM
                            G711UCodec.decode(buffer, 0, bytesRead, outBuffer);
                            bytesToWrite = bytesRead * 2;
                            bytesToWriteBuffer = outBuffer;
                        }
                        else
                        {
                            bytesToWrite = bytesRead;
                            bytesToWriteBuffer = buffer;
                        }

                        playbackTrack.write(bytesToWriteBuffer, 0, bytesToWrite);

                        if (!isPlaying)
                            return;

                        int progress = currentOffsetInPercent();
                        if (percentProgress != progress)
                        {
                            RawAudioPlayer.this.progress.progressChanged(progress);
                        }
                    }

                    // End of file and errors both clear isPlaying and set isFinished before
                    // hasFinished is called, so the listener already sees the final state.
                    isFinished = true;
                    isPlaying = false;
                    RawAudioPlayer.this.progress.hasFinished();
                }
                catch (Exception e)
                {
                    log.error("PTTService: Error while playing back ptt file.", e);
                    isFinished = true;
                    isPlaying = false;
                    RawAudioPlayer.this.progress.hasFinished();
                }
			}
        }, false);
	}

	/**
	 * Position as a whole percentage of the file length, rounded down. For example, pointer 500 of
	 * 2000 bytes gives 25; an empty file gives 0.
	 */
	public int currentOffsetInPercent()
	{
        try
        {
            synchronized (playbackFile)
            {
                if(playbackFile.length() == 0)
                    return 0;

                return (int) (playbackFile.getFilePointer() * 100 / playbackFile.length());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            log.error("PTTService: Could not get filepointer", e);
            return 0;
        }
	}

	/**
	 * Leaves the file pointer where it is, so the next start resumes there. flush drops audio
	 * already queued in the track.
	 */
	public void pause()
	{
		if (!isPlaying)
		{
			log.info("PTTService: Already paused ptt message!");
			return;
		}

		isPlaying = false;
		isFinished = false;

		if (playbackTrack != null && playbackTrack.getState() == AudioTrack.STATE_INITIALIZED)
		{
			playbackTrack.pause();
			playbackTrack.flush();
		}
	}

	/**
	 * Seeks to the given percentage of the file, rounded down to an even offset so that 16-bit
	 * samples stay aligned. For example, a 1100-byte file gives a step of 11, and 33 percent is
	 * 363, which is stored as 362.
	 */
	public void skipTo(int progressInPercent)
	{
        try
        {
            long oneProgressInPercent = playbackFile.length() / 100;
            synchronized (playbackFile)
            {
                playbackFile.seek(((oneProgressInPercent * progressInPercent)/2)*2);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            log.error("PTTService: Could not skip over file!", e);
        }
	}

	public boolean isFinished()
	{
		return isFinished;
	}

	/**
	 * pause stops the task only if it is still playing, and the track is released afterwards. The
	 * file is closed under its lock so that no read or seek overlaps the close.
	 */
	public void dispose()
	{
		if (playbackTrack != null)
		{
			pause();
			playbackTrack.release();
		}

		if (playbackFile != null)
		{
			try
			{
				synchronized (playbackFile)
				{
					playbackFile.close();
				}
			}
			catch (IOException e)
			{
				log.error("PTTService: Could not close file!", e);
			}
		}
	}

	public String getCurrentGUID()
	{
		return guid;
	}

	public boolean isPlaying()
	{
		return isPlaying;
	}
}
