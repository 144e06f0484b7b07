/*
 * Runs push-to-talk voice for one selected chat channel: recording the microphone and streaming it
 * as an upload, playing incoming live voice messages, and replaying cached ones. A record request
 * first passes a two-second cooldown and a connection check, then a worker thread plays the start
 * tone, posts a PTT message naming a fresh GUID, and pushes PCM blocks to the upload streamer
 * until stopPushToTalkStream clears the recording flag. The selected channel is shared state:
 * initVoiceChannel picks it from the configuration, setPttChannel stores it and notifies the
 * background and floater services, and the live player aborts when it changes. Control tones raise
 * the alarm-stream volume through getPttAudioStream and hand back a runnable that restores it,
 * which the caller must run afterwards.
 */
package ch.welvemex.novaalert.background;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.mobile.com.FileStreamService;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.BackgroundEventAdapter;
import ch.welvemex.mobile.controller.ChatController;
import ch.welvemex.mobile.controller.FileController;
import ch.welvemex.mobile.controller.FileDownloadStreamer;
import ch.welvemex.mobile.controller.FileUploadStreamer;
import ch.welvemex.mobile.controller.IChatService;
import ch.welvemex.mobile.controller.IPTTPlaybackEngine;
import ch.welvemex.mobile.controller.IPlaybackEngineProgress;
import ch.welvemex.mobile.controller.IPttCallListener;
import ch.welvemex.mobile.controller.IPttServiceListener;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.util.BitmapHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Listens for channel metadata changes through the adapter base type and re-runs the channel
 * selection on each change.
 */
public class PushToTalkService extends BackgroundEventAdapter {

    private static final Logger log = LoggerFactory.getLogger(PushToTalkService.class);

    /**
     * Recording and cached playback use 8000 Hz, mono, 16-bit PCM, so one second of audio is 16000
     * bytes.
     */
    private final int PTT_SAMPLE_RATE = 8000;
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private final int PTT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Smallest capture buffer the platform allows for this format; the recorder gets twice this
     * size, and each read takes at most this many bytes.
     */
    private final int minBufSize = AudioRecord.getMinBufferSize(PTT_SAMPLE_RATE, CHANNEL_CONFIG, PTT_AUDIO_FORMAT);
    /**
     * Start time of the last accepted recording, compared against the current time to enforce the
     * two-second cooldown.
     */
    private long lastPttStartedAt;

    private final FileController fileController;
    private final IChatService chatService;
    private AudioRecord recorder;
    /**
     * Volatile because stopPushToTalkStream clears it on a caller's thread while the recording
     * thread polls it in its read loop.
     */
    private volatile boolean audioRecording = false;
    /**
     * Holds the GUID of the recording in progress; it is set after the recording thread starts and
     * cleared when that stream ends or fails.
     */
    private String currentPTTMessageGuid;
    private ChatChannel currentPushToTalkChannel;
    private final PushToTalkFloaterUIService floaterService;
    private final UIBackgroundService backgroundService;
    /**
     * Copy-on-write so that the recording thread, the live player threads and the background
     * service can change and read the talker list concurrently.
     */
    private final List<ChatUser> currentlyTalkingPTT;
    private final Vibrator vibrate;
    private boolean busyTonePlaying;
    private Thread busyToneThread;

    private Configuration config;

    /**
     * Builds the floater service with this instance, then selects the configured channel at once
     * through initVoiceChannel, so the background service must already be able to list its PTT
     * channels.
     */
    public PushToTalkService(FileController fileController, IChatService chatService, UIBackgroundService backendservice, Configuration config) {
        this.fileController = fileController;
        this.chatService = chatService;
        this.config = config;
        this.floaterService = new PushToTalkFloaterUIService(this, backendservice, config);
        this.backgroundService = backendservice;
        currentlyTalkingPTT = new CopyOnWriteArrayList<>();
        initVoiceChannel();
        vibrate = (Vibrator) BaseMobileClientApplication.getBaseApplication().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Puts the last start two seconds in the past, so an attempt at least one millisecond
        // after construction already passes the cooldown check.
        lastPttStartedAt = Timing.currentMilliseconds() - 2000;
    }


    /**
     * Applies the active or inactive look and also enables or disables the view, so an inactive
     * button ignores taps.
     */
    public static void setRoundButtonStyle(ImageView imageView, Context context, boolean active, int dp) {
        setRoundButtonStyleClickable(imageView, context, active, dp);
        imageView.setEnabled(active);
        imageView.setClickable(active);
    }

    /**
     * Changes only the background and padding; enabled and clickable state are left as they are.
     */
    public static void setRoundButtonStyleClickable(ImageView imageView, Context context, boolean active, int dp) {
        if (active) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.floating_ptt_background_round);
            imageView.setBackground(drawable);
        } else {
            Drawable disabledDrawable = ContextCompat.getDrawable(context, R.drawable.floating_ptt_background_round_inactive);
            imageView.setBackground(disabledDrawable);
        }

        // Converts the density-independent value to pixels for the current screen and uses it as
        // equal padding on all four sides.
        int padding = BitmapHelper.dpToPixel(context, dp);
        imageView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Stores the new configuration before re-running the channel selection, because
     * initVoiceChannel reads every setting from the field.
     */
    public void onConfigChanged(Configuration config) {
        this.config = config;
        initVoiceChannel();
    }

    /**
     * Posts to the main looper so callers on worker threads can change views; the runnable runs
     * later, not before this method returns.
     */
    public void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Chooses the active channel from the configuration: when PTT is off it drops any channel and
     * hides the floater; otherwise it looks up the configured id among the background service's
     * PTT channels.
     */
    private void initVoiceChannel() {
        if (!config.isPushToTalkEnabled()) {
            if (this.currentPushToTalkChannel != null) {
                stopPushToTalkListener();
            }

            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    hidePttFloat();
                }
            });
            return;
        }

        // A disabled floater is hidden but the channel is still selected below, so incoming
        // messages can still play.
        if (!config.getPushToTalkFloatEnabled()) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    hidePttFloat();
                }
            });
        }

        int currentChannel = config.getCurrentPttChannel();

        // The value -1 is what stopPushToTalkListener writes, meaning no channel is selected; the
        // current field is left unchanged in that case.
        if (currentChannel == -1) {
            return;
        }

		log.debug("PTTService:  Try to select PTT channel with id " + currentChannel);

        for (ChatChannel c : backgroundService.getPttChannels()) {
            if (c.getId() == currentChannel) {
                startPushToTalkListener(c);
                return;
            }
        }

		log.debug("PTTService: PTT channel with id " + currentChannel + " not found");
        // Clears the field directly rather than through setPttChannel, so no connection close or
        // channel-change notification follows from this path.
        this.currentPushToTalkChannel = null;
    }

    /**
     * Reuses the recorder while it stays initialized; otherwise creates a new one on the
     * voice-recognition source and attaches echo cancelling, gain control and noise suppression
     * where the device offers them.
     */
    private boolean ensureAudioRecorderInitialized() {
        if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            this.recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, PTT_SAMPLE_RATE, CHANNEL_CONFIG, PTT_AUDIO_FORMAT, 2 * minBufSize);
            if (AcousticEchoCanceler.isAvailable()) {
                AcousticEchoCanceler e = AcousticEchoCanceler.create(recorder.getAudioSessionId());

                // Effect problems are only logged; recording goes ahead without the effect.
                if (e == null || !e.getEnabled()) {
					log.info("PTTService:  Acoustic Echo Canceller was not initialized even though available..");
                }
            }

            if (AutomaticGainControl.isAvailable()) {
                AutomaticGainControl agc = AutomaticGainControl.create(recorder.getAudioSessionId());
                if (agc == null || !agc.getEnabled()) {
					log.info("PTTService:  Automatic Gain Control was not initialized even though available..");
                }
            }

            if (NoiseSuppressor.isAvailable()) {
                NoiseSuppressor ns = NoiseSuppressor.create(recorder.getAudioSessionId());
                if (ns == null || !ns.getEnabled()) {
					log.info("PTTService:  Noise Supressor was not initialized even though available..");
                }
            }
        }
        // A recorder that still fails to initialize makes the caller abandon the stream; this
        // state is checked after creation as well as for the reused recorder.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
			log.error("PTTService: AudioRecord could not be initialized! Missing Permissions?");
            return false;
        }
        return true;
    }

    /**
     * Reports the recording flag, which is set before the recorder is checked and cleared by
     * stopPushToTalkStream or an initialization failure.
     */
    public boolean isPttActive() {
        return audioRecording;
    }

    /**
     * Starts recording without a caller-supplied listener: with no channel selected it shows a
     * short toast; a channel that is not voice-only is only logged. Of the listener's callbacks,
     * only an error does anything, playing the error tone.
     */
    public void tryStartPttStreamFromIntent() {
        if (currentPushToTalkChannel == null) {
            Toast.makeText(backgroundService.getApplicationContext(), R.string.no_ptt_channel_selected, 0).show();
            return;
        }

        if (!currentPushToTalkChannel.isVoiceOnlyChannel()) {
			log.info("PTTService: PushToTalkStream not started because chatchannelpttmode does not support PTT");
            return;
        }

        startPushToTalkStream(new IPttServiceListener() {
            @Override
            public void onReadyToStart() {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String message, ChatMessage chatMessage) {
                playSoundFromResource(R.raw.error, false);
            }
        });
    }

    public String getCurrentPTTMessageID() {
        return currentPTTMessageGuid;
    }

    /**
     * Stops any recording, then signals the failure with a sound: id 629 starts the looping busy
     * tone, any other id plays the error tone once. The id is also turned into the text handed to
     * the listener.
     */
    private void handlePttError(IPttServiceListener pttServiceListener, int msgId) {
		log.error("PTTService: Error while PTT: " + msgId);
        stopPushToTalkStream();
        // Sound failures are caught so the listener still receives its error callback.
        try {
            switch (msgId) {
                case 629:
                    startBusySound();
                    break;
                default:
                    playSoundFromResource(R.raw.error, false);
                    break;
            }
        } catch (Exception e) {
            log.error("PTTService: Failed to play sound - " + e.getMessage(), e);
        }
        currentPTTMessageGuid = null;
        pttServiceListener.onError(MobileClientApplication.getApplication().getMessages().getChatErrorMessage(msgId), null);
    }


    /**
     * Starts at most one busy-tone thread; a second call while the tone is on does nothing until
     * stopBusyTone clears the flag.
     */
    private void startBusySound() {
        if (this.busyTonePlaying) {
            return;
        }

        busyTonePlaying = true;
        // Each tone is played to its end before the 500 ms pause. Only the first pair's restore
        // action runs, once the loop ends.
        this.busyToneThread = new Thread(() -> {
            Pair<Runnable, Integer> pair = null;
            while (busyTonePlaying) {
                // Each call passes waitFor as true, so this thread blocks for the tone's full
                // length, and revertAction as false, so the volume stays raised between repeats.
                Pair<Runnable, Integer> played = playSoundFromResource(R.raw.ptt_busy, true, false);
                if (pair == null) {
                    pair = played;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (pair != null) {
                pair.first.run();
            }
        });
        busyToneThread.start();
    }

    /**
     * Clearing the flag ends the loop after the current pause; the interrupt cuts a running sleep
     * short.
     */
    private void stopBusyTone() {
        this.busyTonePlaying = false;
        if (busyToneThread == null) {
            return;
        }
        this.busyToneThread.interrupt();
        busyToneThread = null;
    }

    /**
     * Returns true once the recording thread has started; upload and posting failures after that
     * arrive through the listener. Example: if the last start was at 10000 ms, a call at 11500 ms
     * is refused, while one at 12001 ms proceeds.
     */
    public boolean startPushToTalkStream(IPttServiceListener pttServiceListener) {
        if (audioRecording) {
            log.error("PTTService: Cannot upload two streams at once");
            return false;
        }

        if ((Timing.currentMilliseconds() - lastPttStartedAt) <= 2000L) {
            log.warn("PTTService: Ptt cooldown - PTT was started too frequently");
            return false;
        }

        // The cooldown timestamp is updated before the connection and recorder checks, so even a
        // refused start after this point blocks new attempts for two seconds.
        lastPttStartedAt = Timing.currentMilliseconds();
        stopBusyTone(); //Just in case

        ChatChannel channel = currentPushToTalkChannel; // Copy because it may change while recording

        // Without a connection the error path runs with id 626 and nothing is recorded.
        if (!backgroundService.isConnected()) {
            handlePttError(pttServiceListener, 626);
            return false;
        }

        // Setting the flag before recorder setup makes a concurrent second call fail the first
        // check in this method.
        audioRecording = true;

        if (!ensureAudioRecorderInitialized()) {
            audioRecording = false;
            return false;
        }

        // The random GUID names both the upload and the posted message, tying the audio stream to
        // the chat entry.
        final String guid = UUID.randomUUID().toString();
        //Start thread because the upload will block as long as the PTT input is active
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sized to one minimum buffer, matching the read size in the loop below.
                byte[] opusBuffer = new byte[minBufSize];

                Pair<Runnable, Integer> pttAudioStream = null;
                try {
					log.debug("PTTService: Start audio recording for " + guid);
                    recorder.startRecording();
                    // The listener receives asynchronous upload failures and maps each known error
                    // to a message id; any unmapped error leaves the id at -1.
                    final FileUploadStreamer streamer = fileController.startPttUpload(channel.getId(), guid, new FileStreamService.UploadErrorListener() {
                        @Override
                        public void onError(FileStreamService.UploadError uploadError) {
							log.error("PTTService: Stream could not be started - Reason: " + uploadError.name() + ", ID: " + guid);
                            playSoundFromResource(R.raw.ptt_stop_talking, false);
                            int msgId = -1;
                            switch (uploadError) {
                                case FAILED_NETWORK:
                                    msgId = 626;
                                    break;
                                case FAILED_FILE:
                                    msgId = 627;
                                    break;
                                case FAILED_CONCURRENT:
                                    msgId = 629;
                                    break;
                                case FAILED_UPLOADING:
                                    msgId = 630;
                            }
                            handlePttError(pttServiceListener, msgId);
                        }
                    });
                    if (streamer == null) {
                        return;
                    }

                    // The own user is shown as talking once the upload streamer exists and is
                    // removed again after the try block ends.
                    addTalker(chatService.getChatUser(ChatController.OWN_USER_ID));

                    pttServiceListener.onReadyToStart();


                    if (vibrate != null) {
                        vibrate.vibrate(150);
                    }
                    // Blocks until the start tone has ended, so reading into the stream begins
                    // after the beep. The volume is restored before the stop tone or in the finally block, not here.
                    pttAudioStream = playSoundFromResource(R.raw.ptt_start_talking, true, false); //ensure sound is recorded after beep, then reset audio volume


                    // Posting runs on another thread so the read loop below starts without waiting
                    // for the server; a failed post goes through the error path, which stops this
                    // recording.
                    Threading.executeAsync("PostPTT", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The pipe-separated body starts with the stream GUID and declares
                                // raw PCM at 8000 Hz, the same rate the recorder uses.
                                chatService.postMessage(channel, guid + "|audio/x-wav;codec=pcm;rate=8000|pushtotalk.raw|not relevant|-1", ChatMessageType.PTT_MESSAGE);
                            } catch (Exception e) {
                                e.printStackTrace();
								log.error("PTTService: Message could not be posted! ID: " + guid + ", Message: " + e.getMessage(), e);
                                handlePttError(pttServiceListener, 626);
                            }

                        }
                    });


                    // Loops until stopPushToTalkStream or an error path clears the flag; reads of
                    // zero or fewer bytes are skipped.
                    while (audioRecording) {
                        int bytesRead = recorder.read(opusBuffer, 0, minBufSize);
                        if (bytesRead > 0) {
                            // A full read passes the shared buffer itself, which the next read
                            // overwrites; a short read is copied down to its length. Example: with
                            // a 640-byte minimum, a 320-byte read sends a new 320-byte array.
                            streamer.addBlock(bytesRead == minBufSize ? opusBuffer : Arrays.copyOf(opusBuffer, bytesRead));
                        }
                    }

					log.debug("PTTService: Audio recording stopped - finish stream for " + guid);
                    // A failed finalize is reported with id 626; success calls the listener's
                    // finish callback.
                    if (!streamer.finalizeStream()) {
						log.error("PTTService: Stream could not be finished! ID: " + guid);
                        handlePttError(pttServiceListener, 626);
                    } else {
                        pttServiceListener.onFinished();
                    }
                    currentPTTMessageGuid = null;

                    // Restores the volume before the stop tone and clears the reference so the
                    // finally block does not restore it a second time.
                    if (pttAudioStream != null) {
                        pttAudioStream.first.run();
                        pttAudioStream = null;
                    }
                    // Plays without waiting and with its own volume restore, so the thread moves
                    // on to removing the talker.
                    playSoundFromResource(R.raw.ptt_stop_talking, false);

                } catch (Exception e) {
                    e.printStackTrace();
					log.error("PTTService: AudioRecorder goofed.", e);
                    handlePttError(pttServiceListener, 628);
                } finally {
                    if (pttAudioStream != null) {
                        pttAudioStream.first.run();
                    }
                }

                removeTalker(chatService.getChatUser(ChatController.OWN_USER_ID));
            }
        });
        // Maximum priority helps the read loop keep up with the capture rate.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        currentPTTMessageGuid = guid;
        return true;
    }

    /**
     * Plays a raw resource and restores the volume itself when the sound finishes.
     */
    public static void playSoundFromResource(int controlTone, boolean waitFor) {
        playSoundFromResource(controlTone, waitFor, true);
    }

    /**
     * Plays a raw resource on the stream chosen by getPttAudioStream and returns that pair. With
     * revertAction false the caller owns the volume restore and must run the pair's runnable; with
     * waitFor true the call blocks until playback completes.
     */
    public static Pair<Runnable, Integer> playSoundFromResource(int controlTone, boolean waitFor, boolean revertAction) {
        Context app = BaseMobileClientApplication.getBaseApplication().getApplicationContext();
        Pair<Runnable, Integer> disposePttAudioRunnable = getPttAudioStream();
        log.debug("PTTAudioManagement: Play sound from resource. Stream: " + disposePttAudioRunnable.second);

        ManualResetEvent event = new ManualResetEvent(false);
        final AssetFileDescriptor assetFileDescriptor = app.getResources().openRawResourceFd(controlTone);
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        mediaPlayer.setAudioStreamType(disposePttAudioRunnable.second);
        // On completion the player and descriptor are released, the optional restore runs, and the
        // waiting thread is woken.
        mediaPlayer.setOnCompletionListener( (player) -> {
            player.release();
            try {
                assetFileDescriptor.close();
            } catch (IOException e) {
                log.warn("PTTAudioManagement: Unexpected exception while closing file descriptor");
            }

            if(revertAction) {
                disposePttAudioRunnable.first.run();
            }
            event.set();
        });

        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Setup or start failures are logged and the pair is still returned.
            if (waitFor) {
                event.waitOne();
            }
        } catch (Exception e) {
            log.error("PTTAudioManagement: Failed to play sound from resource!", e);
        }
        return disposePttAudioRunnable;
    }

    /**
     * Picks the stream for PTT sounds and returns it with a restore action. A configured volume of
     * zero or less keeps the music stream and a no-op action; otherwise the alarm stream is set to
     * that percentage of its maximum.
     */
    public static Pair<Runnable, Integer> getPttAudioStream() {
        BaseMobileClientApplication app = BaseMobileClientApplication.getBaseApplication();
        final int pttAudioVolume = app.getConfiguration().getPttAudioVolume();
        int stream = AudioManager.STREAM_MUSIC; // Default Stream
        if (pttAudioVolume <= 0) {
            return new Pair<>(() -> {
            }, stream);
        }

        // Called before the volume change, matching the resetDnDMode call in the restore action
        // below.
        AndroidUtils.handleDnDMode(app);

        log.debug("PTTAudioManagement: Ensure PTT audio volume " + pttAudioVolume);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        stream = AudioManager.STREAM_ALARM;

        int currentVolume = audioManager.getStreamVolume(stream);
        final int maxVolume = audioManager.getStreamMaxVolume(stream);
        // Percent of the stream maximum, rounded. Example: maximum 7 at 50 percent gives 3.5,
        // which rounds to 4; at 5 percent it gives 0.35, which rounds to 0.
        final int setVolume = Math.round(maxVolume * pttAudioVolume / 100.0f);

        // On Android P and later a zero target on a stream whose minimum is above zero leaves the
        // volume alone and returns a no-op restore.
        if(setVolume == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final int minVolume = audioManager.getStreamMinVolume(stream);
            if(minVolume > 0) {
                // The stream cannot be set to 0 - leave its volume unchanged
                return new Pair<>(() -> {

                }, stream);
            }
        }

        audioManager.setStreamVolume(stream, setVolume, 0);
        final int finalStream = stream;
        // The restore captures the volume read before the change and writes it back to the same
        // stream.
        return new Pair<>(() -> {
            log.debug("PTTAudioManagement: Reset PTT audio volume");
            AndroidUtils.resetDnDMode(app);
            audioManager.setStreamVolume(finalStream, currentVolume, 0);
        }, stream);
    }

    /**
     * Posts a call notice asynchronously; when the channel does not allow a call, neither listener
     * callback runs.
     */
    public void sendPttCall(ChatChannel chatChannel, IPttCallListener iPttCallListener) {
        Threading.executeAsync("PostPttCall", new Runnable() {
            @Override
            public void run() {
                try {
                    if(!chatChannel.isPttCallAllowed()) {
                        return;
                    }
                    chatService.postMessage(chatChannel, "Call in " + chatChannel.getName(), ChatMessageType.PTT_CALL);
                    // Recorded only after a successful post, so a failed post does not count as a
                    // fired call.
                    chatChannel.pttCallFired();
                    iPttCallListener.onSend();
                } catch (Exception e) {
                    e.printStackTrace();
					log.error("PTTService: PTT call could not be posted!", e);
                    iPttCallListener.onError();
                }
            }
        });
    }

    /**
     * Opens the cached attachment for the GUID and wraps it in a playback engine; an absent file
     * returns null.
     */
    public IPTTPlaybackEngine rePlaybackPushToTalkMessage(String guid, IPlaybackEngineProgress callback) {
        RandomAccessFile playbackFile;
        try {
            playbackFile = new RandomAccessFile(FileUtils.getCachedAttachmentFileFromGuid(guid), "r");
        } catch (FileNotFoundException | NullPointerException e) {
            e.printStackTrace();
			log.error("PTTService: Could not get file with guid: " + guid);
            return null;
        }

        // The engine reads the raw PCM file on a background task into a lazily created audio
        // track. Reads, seeks and pointer queries all lock the file, so the read loop, skipTo and
        // the progress query do not interleave.
        return new IPTTPlaybackEngine() {
            // Guards against two read loops: start proceeds only when this turns from false to
            // true, and pause turns it back.
            final AtomicBoolean isPlaying = new AtomicBoolean(false);
            AudioTrack playbackTrack;
            final AtomicBoolean isFinished = new AtomicBoolean(false);
            final AtomicLong playbackPosition = new AtomicLong();

            @Override
            public void start() {
                if (!isPlaying.compareAndSet(false, true)) {
					log.info("PTTService: Already playing push to talk message!");
                    return;
                }

                isFinished.set(false);

                // The read loop runs as a one-time task so start returns at once.
                Timing.createOnetimeTask(0, new Runnable() {

                    @Override
                    public void run() {
                        int minSize = AudioTrack.getMinBufferSize(PTT_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        byte[] buffer = new byte[minSize];
                        // The track is created on the first start and reused after a pause, so a
                        // later start continues from the current file position.
                        if (playbackTrack == null) {
                            playbackTrack = new AudioTrack(AudioManager.STREAM_MUSIC, PTT_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_DEFAULT, minSize, AudioTrack.MODE_STREAM);
                        }
                        playbackTrack.play();

                        try {
                            int read = 0;
                            int currentPlayed = currentOffsetInPercent();

                            while (read != -1) {

                                synchronized (playbackFile) {
                                    read = playbackFile.read(buffer);
                                }
                                // Checked after the read and again after the write so a pause ends
                                // the loop within one buffer.
                                if (!isPlaying.get()) {
                                    return;
                                }


                                playbackTrack.write(buffer, 0, read);

                                if (!isPlaying.get()) {
                                    return;
                                }

                                // Progress is reported only when the whole-number percent differs
                                // from the value taken when the loop began.
                                int newPercent = currentOffsetInPercent();
                                if (currentPlayed != newPercent) {
                                    callback.progressChanged(newPercent);
                                }

                            }
                            // Normal end of file marks the engine finished and idle before telling
                            // the callback.
                            isFinished.set(true);
                            isPlaying.set(false);
                            callback.hasFinished();
                        } catch (Exception e) {
							log.error("PTTService: Error while playing back ptt file.", e);
                            isFinished.set(true);
                            isPlaying.set(false);
                        }
                    }
                }, false);
            }

            @Override
            public void pause() {
                // Only a playing engine pauses; pause and flush drop audio still queued in the
                // track so it stops at once.
                if (!isPlaying.compareAndSet(true, false)) {
					log.info("PTTService: Already paused ptt message!");
                    return;
                }
                isFinished.set(false);
                if (playbackTrack != null && playbackTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    playbackTrack.pause();
                    playbackTrack.flush();
                }
            }

            // Moves the read position to a percentage of the file, rounded down to an even byte
            // count so reads stay on 16-bit sample boundaries. Example: a 300-byte file at 1
            // percent gives 3, which becomes offset 2.
            @Override
            public void skipTo(int percent) {

                try {
                    long onePercent = playbackFile.length() / 100;
                    synchronized (playbackFile) {
                        playbackFile.seek(2 * (onePercent * percent / 2)); // Make the offset even in order to not stream random bits
                    }
                } catch (IOException e) {
                    e.printStackTrace();
					log.error("PTTService: Could not skip over file!", e);
                }
            }

            // Returns how far the file pointer is through the file, as a whole percent. Example:
            // pointer 4000 in a 16000-byte file gives 25. An empty file or an I/O error yields 0.
            @Override
            public int currentOffsetInPercent() {
                try {
                    synchronized (playbackFile) {
                        if (playbackFile.length() == 0) {
                            return 0;
                        }
                        return (int) ((playbackFile.getFilePointer() * 100L) / playbackFile.length());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
					log.error("PTTService: Could not get filepointer", e);
                }
                return 0;
            }

            @Override
            public boolean isFinished() {
                return isFinished.get();
            }

            // Pauses a playing track before releasing it, then closes the file; the engine cannot
            // be used after this.
            @Override
            public void dispose() {
                if (playbackTrack != null) {
                    pause();
                    playbackTrack.release();
                }
                try {
                    playbackFile.close();
                } catch (IOException e) {
                    log.error("PTTService: Could not close playback file", e);
                }
            }

            @Override
            public String getCurrentGUID() {
                return guid;
            }

            @Override
            public boolean isPlaying() {
                return isPlaying.get();
            }
        };
    }

    /**
     * Null users are ignored; the user is marked idle with a last-talking time before the updated
     * list goes to the background service.
     */
    private void removeTalker(ChatUser chatUser) {
        if (chatUser == null) {
            return;
        }

        chatUser.setTalking(false);
        chatUser.setLastTimeTalking(Timing.currentMilliseconds());
        currentlyTalkingPTT.remove(chatUser);
        backgroundService.currentlyTalkingPTTUsersChanged(currentlyTalkingPTT);
    }

    /**
     * Sends the whole shared list to the background service after each change, not just the added
     * user.
     */
    private void addTalker(ChatUser chatUser) {
        chatUser.setTalking(true);
        currentlyTalkingPTT.add(chatUser);
        backgroundService.currentlyTalkingPTTUsersChanged(currentlyTalkingPTT);

    }

    /**
     * Streams an incoming voice message of the active channel to the speaker. The channel is
     * marked read and the floater's mute state is updated even when muting or a non-voice channel
     * then stops playback.
     */
    public void playLivePushToTalkMessage(final ChatMessage message, final int channelID, boolean streamFromBegin) {
        final ChatChannel cc = getCurrentActivePTTChannel();
        // Messages for any channel other than the active one are dropped.
        if (cc == null || cc.getId() != channelID) {
			log.error("PTTService: ChatChannel was null in playlivepushtotalk!");
            return;
        }
        cc.setLastMessageReadByOwnUser();

        floaterService.setMuted(cc.isMuted());

        if (!cc.isVoiceOnlyChannel()) {
            return;
        }

        if (cc.isMuted()) {
            return;
        }

        // The streamer is called back with the message's stream or with a download error; playback
        // happens on its own thread so the callback returns at once.
        FileDownloadStreamer downloadStreamer = new FileDownloadStreamer() {
            @Override
            public void gotStream(InputStream inputStream, boolean fromCache) {
                if (inputStream == null) {
					log.error("PttPlayer: Something went wrong while streaming file: ");
                    return;
                }

                final String guid = message.getAttachmentGUID();
                Threading.executeAsync("PttPlayer", new Runnable() {
                    public void run() {
                        floaterService.setTalker(chatService.getChatUser(message.getOriginator()));
                        addTalker(chatService.getChatUser(message.getOriginator()));
                        // Uses the rate carried by the message, defaulting to 8000 Hz.
                        int sampleRate = message.getSampleRate(8000);
                        int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        byte[] buffer = new byte[minSize];

                        // The start tone is awaited and its volume kept, and the track then plays
                        // on the same stream, so the voice uses the raised volume until the
                        // restore after playback.
                        Pair<Runnable, Integer> startPlaybackSound = playSoundFromResource(R.raw.ptt_start_message, true, false);
                        AudioTrack playbackTrack = new AudioTrack(startPlaybackSound.second, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_DEFAULT, minSize, AudioTrack.MODE_STREAM);

                        playbackTrack.play();
                        int read = 0;

                        try {
							log.debug("PttPlayer: Start PTT playback in Channel " + channelID + ", ID: " + guid);
                            while ((read = inputStream.read(buffer)) != -1) {

                                // Checked before each buffer so switching or clearing the channel
                                // stops playback within one buffer.
                                if (currentPushToTalkChannel == null || currentPushToTalkChannel.getId() != channelID) { //Abort if the chat channel changed
									log.error("PttPlayer: Chat channel changed. " + (currentPushToTalkChannel == null ? "Channel is not selected" : "Channel changed"));
                                    inputStream.close();
                                    break;
                                }

                                playbackTrack.write(buffer, 0, read);
                            }
                            inputStream.close();
                        } catch (Exception e) {
                            try {
                                inputStream.close();
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }

							log.error("PttPlayer: Error while playing ptt message live! ID: " + guid, e);
                        }

						log.debug("PttPlayer: Stopped PTT playback in Channel " + channelID + ", ID: " + guid);
                        // Cleanup runs after both normal end and errors: release the track,
                        // restore volume, play the end tone, mark read, refresh the message and
                        // clear the talker.
                        playbackTrack.stop();
                        playbackTrack.release();
                        startPlaybackSound.first.run();
                        playSoundFromResource(R.raw.ptt_end_message, false);
                        cc.setLastMessageReadByOwnUser();
                        chatService.chatMessageUpdate(message);
                        floaterService.setTalker(null);
                        removeTalker(chatService.getChatUser(message.getOriginator()));
                    }
                });
            }

            // Clears the talker in every case; the message is refreshed only for downloads that
            // were to stream from the beginning.
            @Override
            public void onError(FileStreamService.DownloadState state) {
                floaterService.setTalker(null);
                removeTalker(chatService.getChatUser(message.getOriginator()));

                if (!streamFromBegin) {
                    return;
                }
				log.error("PttPlayer: Error streaming ptt message live! - " + state);


                chatService.chatMessageUpdate(message);
            }
        };
        // The streamFromBegin flag is passed through to the download and also decides above
        // whether errors are logged and refreshed.
        fileController.startPttDownload(message.getAttachmentGUID(), false, streamFromBegin, downloadStreamer);
    }

    /**
     * Clearing the flag ends the recording thread's loop; the busy tone is stopped too. The 300 ms
     * vibration signals the end only when the recorder was actively recording.
     */
    public void stopPushToTalkStream() {
        audioRecording = false;
        stopBusyTone();

        if (recorder != null) {
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                if (vibrate != null) {
                    vibrate.vibrate(300);
                }
            }
            // The recorder is stopped but kept, so ensureAudioRecorderInitialized can reuse it on
            // the next start.
            recorder.stop();
        }
    }

    /**
     * Converts the file's byte length to seconds for 16-bit samples at 8000 Hz. Example: 160000
     * bytes divided by 8000 and by 2 gives 10 seconds. Returns -1 when no file is known for the
     * GUID.
     */
    public int getPlayDurationOfPTTFile(String fileGuid) {
        if (fileController.getFileByGUID(fileGuid) != null) {
            return (int) fileController.getFileByGUID(fileGuid).length() / PTT_SAMPLE_RATE / 2;
        }
        return -1;
    }

    /**
     * Selects a channel on request: a disabled PTT setting closes the current PTT connection and
     * selects nothing, and a channel that is not voice-only is refused.
     */
    public void starPushToTalkListening(ChatChannel slot) {
        if (!config.isPushToTalkEnabled()) {
            fileController.closeCurrentPttConnection();
			log.info("PTTService: Failed to start PTT Listener. PTT is not enabled in config");
            return;
        }

        if (!slot.isVoiceOnlyChannel()) {
			log.info("PTTService: Live PTT not enabled for " + slot.getName() + ". Abort starting PTT Float / Listener.");
            return;
        }

        startPushToTalkListener(slot);
    }

    /**
     * Shows the floater only when the configuration allows it.
     */
    public void showPttFloat() {
        if (config.getPushToTalkFloatEnabled()) {
            floaterService.startFloater();
        }

    }

    public void hidePttFloat() {
        floaterService.stopPushToTalkFloat();
    }

    public void stopPushToTalkListening() {
        stopPushToTalkListener();
    }

    /**
     * May be null when no channel is selected or the configured one was not found.
     */
    public ChatChannel getCurrentActivePTTChannel() {
        return currentPushToTalkChannel;
    }

    /**
     * Ends any recording and busy tone and removes the floater.
     */
    public void shutdown() {
        stopPushToTalkStream();
        floaterService.stopPushToTalkFloat();
    }

    /**
     * Saves the channel id in the configuration so initVoiceChannel picks the same channel after a
     * config or metadata change.
     */
    private void startPushToTalkListener(ChatChannel voiceChannel) {
		log.debug("PTTService: Start PTT listener for channel " + voiceChannel.getId());

        config.setCurrentPttChannel(voiceChannel.getId());
        setPttChannel(voiceChannel);


    }

    /**
     * Clears the saved channel, drops the active channel, then stops any recording in progress.
     */
    private void stopPushToTalkListener() {
		log.debug("PTTService: Stop PTT listener for channel ");

        config.setCurrentPttChannel(-1);
        setPttChannel(null);
        stopPushToTalkStream();

    }

    /**
     * On a real change it closes the current PTT connection and, for a new channel, may replay its
     * last message. Notifications to the background and floater services are sent on every call,
     * even when the channel is unchanged.
     */
    private void setPttChannel(final ChatChannel chatChannel) {
        if (currentPushToTalkChannel != chatChannel) {
            Threading.executeAsync("Close Ptt Connection", new Runnable() {
                @Override
                public void run() {
                    fileController.closeCurrentPttConnection();
                }
            });

            if (chatChannel != null) {
                Threading.executeAsync("Mark last message as read", new Runnable() {
                    @Override
                    public void run() {
						log.debug("PTTService: Channel changed - mark last message as read");
                        // Nothing is replayed when the channel's last message was already read.
                        if (chatChannel.isLastMessageReadByOwnUser()) {
                            return;
                        }

                        chatService.markLastMessagesAsRead(chatChannel);



                        //Replay last PTT message

                        ChatMessage chatMessage = chatChannel.getMessages().get(chatChannel.getMessages().size() - 1);
                        // The user's own messages are not replayed.
                        if (chatMessage.isOwnMessage()) {
                            return;
                        }

                        // The setting is in seconds; zero or negative values fall back to one
                        // second. Example: 30 becomes 30000 ms, so a message from 45 seconds ago
                        // is not replayed.
                        int timeout = config.getPttLastMsgTimeout() * 1000;
                        if (timeout <= 0) {
                            timeout = 1000;
                        }

                        if (chatMessage.getTime().before(new Date(System.currentTimeMillis() - timeout))) {
                            //This Message is too old - do not replay
							log.debug("PTTService: Last message is too old - do not replay. Timestamp: " + chatMessage.getTime().getTime() + ", Timeout: " + timeout);
                            return;
                        }

						log.debug("PTTService: Try to play last PTT message");
                        // Passes false so download errors during this replay are not logged and do
                        // not refresh the message.
                        playLivePushToTalkMessage(chatMessage, chatChannel.getId(), false);


                    }
                });
            }


        }


        this.currentPushToTalkChannel = chatChannel;
        this.backgroundService.firePttChannelChanged(chatChannel);
        this.floaterService.pttChannelChanged(chatChannel);
    }

    /**
     * Adopts the floater's overlay channel directly into the field, without saving it to the
     * configuration or sending channel-change notifications; a null overlay channel leaves the
     * selection unchanged.
     */
    public void minimizePushToTalkFloat() {
        ChatChannel overlayChannel = floaterService.getCurrentOverlayChatChannel();
        if (overlayChannel != null) {
            this.currentPushToTalkChannel = overlayChannel;
        }
    }

    /**
     * Re-runs the channel selection so a changed or removed channel list is reflected.
     */
    @Override
    public void chatChannelsMetadataChanged(List<ChatChannel> channels) {
        initVoiceChannel();
    }

    /**
     * Passes the orientation change on to the floater service.
     */
    public void orientationChanged() {
        floaterService.orientationChanged();
    }

    /**
     * Asks the floater service whether its floater is visible.
     */
    public boolean isPushToTalkFloaterVisible() {
        return floaterService.isFloaterVisible();
    }
}
