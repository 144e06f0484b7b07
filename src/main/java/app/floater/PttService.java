/*
 * Manages push-to-talk for one selected chat channel. It resolves the channel from settings,
 * captures microphone audio and hands it to StreamTask for upload, and streams incoming PTT
 * messages into an AudioTrack. Tones are played through MediaPlayer after boostStreamVolume raises
 * the alarm stream, and every caller that keeps the returned pair must later run its restore
 * action. The streaming and recording flags coordinate the worker threads: stopStreaming ends
 * StreamTask's read loop, and stopRecordingThread ends the repeating tone loop. Talking users are
 * kept in pendingMessages, and the list is pushed to the background service on every change.
 */
package app.floater;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import alert.ui.ViewUtils;

import app.alert.AlertApplication;
import app.alert2.AlertComponents;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ChatMessage;
import app.chat2.MessageType;
import app.config.AppConfig;

import ch.welvemex.mobile.com.AttachmentTransfer.DownloadStatus;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;

import connection.DeviceListener;
import connection.EmptyDeviceListener;
import connection.FileTransferManager;
import connection.RecordStore;
import connection.ResponseHandler;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.ValueLatch;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PttService extends EmptyDeviceListener {
  private static final Logger2 LOG = LoggerFactory2.getLogger(PttService.class);
  private final PttFloater pttPlayer;
  private final UIBackgroundService service;
  /**
   * Users currently shown as talking. The stream thread and async playback tasks both add to it,
   * which a copy-on-write list tolerates, and the service receives the same list instance each
   * time.
   */
  private final List pendingMessages;
  private final connection.FileTransferManager callback;
  private final connection.RecordStore messageSender;
  private final Vibrator vibrator;
  private final int sampleRate = 8000;
  private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
  private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
  /**
   * Minimum AudioRecord buffer for 8 kHz mono 16-bit PCM. StreamTask sizes its read buffer with
   * it, and initAudioRecord allocates twice this for the recorder.
   */
  private final int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
  /**
   * Read by the StreamTask thread on each loop pass; clearing it in stopStreaming or
   * handlePttError ends the upload.
   */
  private volatile boolean streaming = false;
  private AudioRecord audioRecord;
  private ChatChannel chatChannel;
  private String currentStreamId;
  private AppConfig settings;
  private boolean recording;
  private Thread recordingThread;
  /**
   * Time of the last accepted startStream attempt, used for the 2000 ms cooldown.
   */
  private long lastPttTime;
  /**
   * Effects bound to the current AudioRecord session; they are released before a new recorder
   * replaces it.
   */
  private final List<AudioEffect> audioEffects = new ArrayList<>();

  public PttService(connection.FileTransferManager callback, connection.RecordStore messageSender, UIBackgroundService service, AppConfig settings) {
    this.callback = callback;
    this.messageSender = messageSender;
    this.settings = settings;
    this.pttPlayer = new PttFloater(this, service, this.settings);
    this.service = service;
    this.pendingMessages = new CopyOnWriteArrayList();
    // Resolves the saved PTT channel right away, so a channel stored in settings is active from
    // construction.
    syncChannelSelection();
    vibrator = (Vibrator) AlertApplication.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    // Backdated by the cooldown so the first startStream passes once any time has elapsed: after 1
    // ms the difference is 2001, which is above 2000.
    this.lastPttTime = Timing2.currentTimeMillis() - 2000L;
  }


  // Returns the action that restores the previous volume and the audio stream to play on
  public static Pair boostStreamVolume() {
    AlertApplication app = AlertApplication.getInstance();
    int pttAudioVol = app.getAppSettings().getPttAudioVolume();
    // The setting is a percentage of the alarm stream's maximum. A value of 0 or less means no
    // boost, so tones play on the music stream and the restore action does nothing.
    if (pttAudioVol <= 0) {
      return new Pair((Runnable) () -> doNothing(), AudioManager.STREAM_MUSIC);
    } else {
      AlertComponents.enableDndForAlarm(app);
      LOG.debug("PTTAudioManagement: Ensure PTT audio volume " + pttAudioVol);
      AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
      int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
      // Scales the percentage to the stream's volume steps with rounding: a maximum of 7 at 50
      // gives 3.5, which rounds to 4.
      int newVolume = Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * pttAudioVol / 100f);
      // On Android P and later a result of 0 falls back to the stream minimum. If that minimum is
      // above 0, the volume is left unchanged and the restore action does nothing. Example: a
      // maximum of 7 at 5 gives 0.35, which rounds to 0.
      if (newVolume == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        newVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_ALARM);
        if (newVolume > 0) {
          return new Pair((Runnable) () -> doNothingOnPlayback(), AudioManager.STREAM_ALARM);
        }
      }
      // The volume read before this change is captured in the restore action, so running it
      // returns the alarm stream to its earlier level.
      audioManager.setStreamVolume(AudioManager.STREAM_ALARM, newVolume, 0);
      return new Pair((Runnable) () -> resetStreamVolume(app, audioManager, AudioManager.STREAM_ALARM, currentVolume), AudioManager.STREAM_ALARM);
    }
  }

  private static void doNothing() {
  }

  private static void doNothingOnPlayback() {
  }

  /**
   * Undoes boostStreamVolume: it reverts the do-not-disturb change and sets the stream back to the
   * saved volume.
   */
  private static void resetStreamVolume(AlertApplication app, AudioManager audioManager, int streamAlarm, int currentVolume) {
    LOG.debug("PTTAudioManagement: Reset PTT audio volume");
    AlertComponents.resetDnd(app);
    audioManager.setStreamVolume(streamAlarm, currentVolume, 0);
  }

  /**
   * Common error path for StreamTask, PostMessageTask and StreamErrorListener. It stops capture
   * first, then plays the error tone or starts the tone loop, and finally reports the message text
   * for the code to the listener.
   */
  private void handlePttError(DeviceListener listener, int errorCode) {
    LOG.error("PTTService: Error while PTT: " + errorCode);
    stopStreaming();
    try {
      // StreamErrorListener reports 629 for FAILED_CONCURRENT. Instead of one error tone, this
      // code starts the repeating open tone, which runs until the next startStream or
      // stopStreaming.
      if (errorCode == 629) {
        startRecordingThread();
      } else {
        playSoundOnce(R.raw.pttgoofed, false);
      }

    } catch (Exception e) {
      LOG.error("PTTService: Failed to play sound - " + e.getMessage(), e);
    }
    // Forgets the failed stream; startStream sets a new id for the next one.
    currentStreamId = null;
    // getErrorText turns the numeric code into the text the listener receives.
    listener.onMessage(MobileClientApplication.getStartedInstance().getMessages().getErrorText(errorCode), null);
  }

  /**
   * Applies the PTT settings to the channel selection. With PTT disabled, it drops any channel and
   * hides the floater. With only the floater disabled, it hides the floater but still selects the
   * saved channel. A saved id of -1 means none, which is the value stopPttListener stores.
   */
  private void syncChannelSelection() {
    if (!settings.isPttEnabled()) {
      if (chatChannel != null) {
        stopPttListener();
      }
      // Hiding touches the UI, so it is posted to the main looper rather than run on the caller's
      // thread.
      postOnMainThread(new Runnable() {
        @Override
        public void run() {
          restartListener();
        }
      });
      return;
    }

    if (!settings.isPttFloatEnabled()) {
      postOnMainThread(new Runnable() {
        @Override
        public void run() {
          restartListener();
        }
      });

    }

    int chatChannelId = settings.getCurrentPttChannel();
    if (chatChannelId == -1) {
      return;
    }


    LOG.debug("PTTService:  Try to select PTT channel with id " + chatChannelId);
    List chatChannels = service.getChatChannels();
    // Looks the id up in the service's current channel list. The first match becomes the active
    // channel and is saved again by startPttListener.
    for (ChatChannel channel : (List<ChatChannel>) chatChannels) {
      if (channel.getId() == chatChannelId) {
        startPttListener(channel);
        return;
      }
    }
    LOG.debug("PTTService: PTT channel with id " + chatChannelId + " not found");
    // For an unknown id, the field is cleared directly without switchChannel, so no shutdown or
    // channel-change notification happens here.
    chatChannel = null;
  }

  /**
   * Completion callback of playSound. It frees the player and the resource descriptor, runs the
   * restore action only when the caller asked for it, and then releases any thread blocked in
   * playSound.
   */
  private static void onPlaybackComplete(
    final AssetFileDescriptor assetfile,  final boolean runAfter, final Pair pair,  final ValueLatch latch, final MediaPlayer player) {
    player.release();
    try {
      assetfile.close();
    } catch (IOException e) {
      LOG.warn("PTTAudioManagement: Unexpected exception while closing file descriptor");
    }
    if (runAfter) {
      Runnable releaseAudioStream = (Runnable) pair.first;
      releaseAudioStream.run();
    }
    // Signalled last, so a waiting caller resumes only after the player and descriptor are
    // released.
    latch.signal();
  }

  /**
   * Plays the open tone repeatedly, with a 500 ms gap, while the recording flag is set. Each call
   * passes runAfter false, so only the restore action returned by the first call runs, once the
   * loop ends.
   */
  private void playSoundLoop() {
    Pair proposedStreamVolume = null;
    while (recording) {
      Pair streamVolume = playSound(R.raw.pttopen, true, false);
      if (proposedStreamVolume == null) {
        proposedStreamVolume = streamVolume;
      }
      try {
        // stopRecordingThread interrupts this sleep. The exception is caught, and the loop then
        // sees the cleared flag and exits.
        Thread.sleep(500);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    if (proposedStreamVolume != null) {
      Runnable releaseAudioStream = (Runnable) proposedStreamVolume.first;
      releaseAudioStream.run();
    }
  }

  /**
   * Plays a raw resource once on the stream chosen by boostStreamVolume and returns that pair.
   * With wait set, the calling thread blocks until playback completes. With runAfter false, the
   * caller owns the returned restore action and must run it. If setup throws, the error is logged
   * and the pair is still returned.
   */
  public static Pair playSound(int resource, final boolean wait, final boolean runAfter) {
    Context context = AlertApplication.getInstance().getApplicationContext();
    final Pair pair = boostStreamVolume();
    LOG.debug("PTTAudioManagement: Play sound from resource. Stream: " + pair.second);

    final ValueLatch latch = new ValueLatch(false);
    final AssetFileDescriptor assetfile = context.getResources().openRawResourceFd(resource);
    final MediaPlayer player = new MediaPlayer();
    player.setLooping(false);
    player.setAudioStreamType((int) pair.second);
    // The descriptor, pair and latch are captured so that completion can clean up and wake the
    // waiter.
    player.setOnCompletionListener((mediaPlayer) -> PttService.onPlaybackComplete(assetfile, runAfter, pair, latch, mediaPlayer));

    try {
      player.setDataSource(assetfile.getFileDescriptor(),
        assetfile.getStartOffset(),
        assetfile.getDeclaredLength());
      player.prepare();
      player.start();
      if (wait) {
        // Blocks until onPlaybackComplete signals the latch.
        latch.awaitValue();
      }
    } catch (Exception e) {
      LOG.error("PTTAudioManagement: Failed to play sound from resource!", e);
    }
    return pair;
  }

  public static void playSoundOnce(int resource, boolean wait) {
    // Fire-and-forget variant: the restore action runs on completion, so the caller keeps nothing.
    PttService.playSound(resource, wait, true);

  }

  /**
   * Marks the user as no longer talking, stamps the stop time and publishes the shrunken list; a
   * null user is ignored.
   */
  private void removePendingMessage(ChatUser user) {
    if (user == null) {
      return;
    }

    user.setTalking(false);
    user.setLastTimeTalking(Timing2.currentTimeMillis());
    // List.remove drops only the first equal entry, so a user added twice is still listed once
    // after one removal.
    pendingMessages.remove(user);
    service.setTalkingUsers(pendingMessages);
  }

  /**
   * Selects a channel. Only a real change shuts down callback in the background and, for a
   * non-null channel, may replay its latest message. The field assignment and both notifications
   * happen on every call, even when the channel is unchanged.
   */
  private void switchChannel(final ChatChannel channel) {
    if (chatChannel != channel) {
      AsyncRunner.runAsync("Close Ptt Connection", new Runnable() {
        @Override
        public void run() {
          // Runs off the calling thread via AsyncRunner, so it may finish after the new channel is
          // set below.
          callback.shutdown();
        }
      });

      if (channel != null) {
        AsyncRunner.runAsync("Mark last message as read", new Runnable() {
          @Override
          public void run() {
            LOG.debug("PTTService: Channel changed - mark last message as read");
            // Nothing to replay if the user has already read the channel's last message.
            if (channel.isLastMessageReadByOwnUser()) {
              return;
            }
            messageSender.markLastMessagesAsRead(channel);

            List<ChatMessage> messagesSorted = channel.getMessages();
            ChatMessage latestMsg = messagesSorted.get(channel.getMessages().size() - 1);
            // Own messages are marked read but never replayed.
            if (latestMsg.isOwnMessage()) {
              return;
            }

            // Replay window in ms, derived from the seconds setting: 5 gives 5000, and 0 or a
            // negative value falls back to 1000.
            int timeout = settings.getPttLastMsgTimeout() * 1000;
            if (timeout <= 0) {
              timeout = 1000;
            }

            // Replays only messages newer than the window: with a 5000 ms window, a message sent 7
            // s ago is skipped.
            if (latestMsg.getTime().before(new Date(System.currentTimeMillis() - timeout))) {
              LOG.debug("PTTService: Last message is too old - do not replay. Timestamp: " + latestMsg.getTime().getTime() + ", Timeout: " + timeout);
              return;
            }
            LOG.debug("PTTService: Try to play last PTT message");
            // playLiveMessage checks again that this channel is still the selected one before
            // streaming.
            playLiveMessage(latestMsg, channel.getId(), false);
          }
        });
      }
    }
    chatChannel = channel;
    service.onPttChannelChanged(chatChannel);
    pttPlayer.onPttChannelChanged(chatChannel);

  }

  /**
   * Styles the button and sets enabled and clickable together, so a disabled button also ignores
   * taps.
   */
  public static void setupPttButton(ImageView btnPushToTalk, final Context context, boolean enable, int padding) {
    applyPttButtonStyle(btnPushToTalk, context, enable, padding);
    btnPushToTalk.setEnabled(enable);
    btnPushToTalk.setClickable(enable);
  }

  public static void applyPttButtonStyle(ImageView btnPushToTalk, final Context context, boolean enable, int padding) {
    // Without a context no drawable can be loaded, so the button keeps its current style.
    if (context == null) {
      return;
    }

    btnPushToTalk.setBackground(enable ? ContextCompat.getDrawable(context, R.drawable.bgpttbtn) : ContextCompat.getDrawable(context, R.drawable.bgpttbtn_disabled));
    // padding is given in dp and converted to pixels for all four sides.
    int pxPadding = ViewUtils.dpToPx(context, padding);
    btnPushToTalk.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
    btnPushToTalk.setColorFilter(-1);
  }

  private void startRecordingThread() {
    // This guard keeps at most one tone loop running.
    if (recording) {
      return;
    }
    recording = true;
    recordingThread = new Thread(() -> playSoundLoop());
    recordingThread.start();
  }

  private void startPttListener(ChatChannel chatChannel) {
    LOG.debug("PTTService: Start PTT listener for channel " + chatChannel.getId());
    settings.setCurrentPttChannel(chatChannel.getId());
    switchChannel(chatChannel);
  }

  private void stopRecordingThread() {
    // Clearing the flag first lets the loop exit after its current tone; the interrupt cuts short
    // its 500 ms sleep.
    recording = false;
    if (recordingThread == null) {
      return;
    }
    recordingThread.interrupt();
    recordingThread = null;
  }

  private void stopPttListener() {
    LOG.debug("PTTService: Stop PTT listener for channel ");
    // -1 is the "no channel" value that syncChannelSelection checks for.
    settings.setCurrentPttChannel(-1);
    switchChannel(null);
    stopStreaming();
  }

  /**
   * These package-level static accessors give StreamTask, StreamErrorListener and PostMessageTask
   * access to this service's private state and methods.
   */
  static boolean isStreamActive(PttService pttService) {
    return pttService.streaming;
  }

  static RecordStore getMessageSender(PttService pttService) {
    return pttService.messageSender;
  }

  static ChatChannel getChannel(PttService pttService) {
    return pttService.chatChannel;
  }

  static FileTransferManager getCallback(PttService pttService) {
    return pttService.callback;
  }

  static PttFloater getPttPlayer(PttService pttService) {
    return pttService.pttPlayer;
  }

  static int getBufferSize(PttService pttService) {
    return pttService.bufferSize;
  }

  static AudioRecord getAudioRecord(PttService pttService) {
    return pttService.audioRecord;
  }

  static Vibrator getVibrator(PttService pttService) {
    return pttService.vibrator;
  }

  static void setCurrentStreamId(PttService pttService, String currentStreamId) {
    pttService.currentStreamId = currentStreamId;
  }

  static void setPlayerTarget(PttService pttService, ChatUser chatUser) {
    pttService.addPendingMessage(chatUser);
  }

  static void handleStreamError(PttService pttService, DeviceListener listener, int errorCode) {
    pttService.handlePttError(listener, errorCode);
  }

  static void removeFromPlayer(PttService pttService, ChatUser chatUser) {
    pttService.removePendingMessage(chatUser);
  }

  static Logger2 getLog() {
    return LOG;
  }

  /**
   * Marks the user as talking and publishes the list. Unlike removal, it has no null check, so the
   * user must not be null.
   */
  private void addPendingMessage( ChatUser chatUser) {
    chatUser.setTalking(true);
    pendingMessages.add(chatUser);
    service.setTalkingUsers(pendingMessages);
  }

  /**
   * Reuses an initialized recorder. Otherwise it builds a new one from the voice-recognition
   * source with twice the minimum buffer and attaches each available effect to its session.
   * Returns false when the recorder is still not initialized.
   */
  private boolean initAudioRecord() {
    if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
      // Effects belong to the previous session, so they are released before the recorder is
      // replaced.
      for (AudioEffect effect : audioEffects) {
        effect.release();
      }
      audioEffects.clear();
      audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, channelConfig, audioFormat, bufferSize * 2);

      if (AcousticEchoCanceler.isAvailable()) {
        AudioEffect echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
        enableAudioEffect(echoCanceler);
        if (echoCanceler == null || !echoCanceler.getEnabled()) {
          LOG.info("PTTService:  Acoustic Echo Canceller was not initialized even though available..");
        }
      }
      if (AutomaticGainControl.isAvailable()) {
        AudioEffect echoCanceler = AutomaticGainControl.create(audioRecord.getAudioSessionId());
        enableAudioEffect(echoCanceler);
        if (echoCanceler == null || !echoCanceler.getEnabled()) {
          LOG.info("PTTService:  Automatic Gain Control was not initialized even though available..");
        }
      }
      if (NoiseSuppressor.isAvailable()) {
        AudioEffect echoCanceler = NoiseSuppressor.create(audioRecord.getAudioSessionId());
        enableAudioEffect(echoCanceler);
        if (echoCanceler == null || !echoCanceler.getEnabled()) {
          LOG.info("PTTService:  Noise Supressor was not initialized even though available..");
        }
      }
    }
    // Checked for both a reused and a new recorder; startStream treats false as a failed start.
    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
      LOG.error("PTTService: AudioRecord could not be initialized! Missing Permissions?");
      return false;
    }
    return true;
  }

  private void enableAudioEffect(AudioEffect effect) {
    // create returns null when an effect cannot be made; only non-null effects are kept for later
    // release.
    if (effect == null) {
      return;
    }
    audioEffects.add(effect);
    effect.setEnabled(true);
  }

  public ChatChannel getChatChannel() {
    return chatChannel;
  }

  /**
   * Only hides the floater; syncChannelSelection posts this to the main thread.
   */
  public void restartListener() {
    pttPlayer.hide();
  }

  public boolean isStreaming() {
    return streaming;
  }


  /**
   * Reported from the floater's visibility, not from whether audio is playing.
   */
  public boolean isPlaybackActive() {
    return pttPlayer.isShowing();
  }

  public void updateSettings( AppConfig settings) {
    this.settings = settings;
    // Resolves the channel again under the new settings.
    syncChannelSelection();
  }

  public void stopPlayback() {
    pttPlayer.runPendingProgress();
  }

  /**
   * Streams a PTT message's audio live into an AudioTrack. It runs only for the selected channel
   * with the given id, and only when that channel is voice-only and not muted. The attachment is
   * downloaded through callback. Playback runs on an async task that stops at the end of the
   * stream or when the selected channel changes.
   */
  public void playLiveMessage(final ChatMessage lastMessage, final int channelId, final boolean showErrorToast) {
    ChatChannel chatChannel = getChatChannel();
    // Messages for any other channel are dropped, for example when the selection changed while
    // switchChannel's replay task was pending.
    if (chatChannel == null || chatChannel.getId() != channelId) {
      LOG.error("PTTService: ChatChannel was null in playlivepushtotalk!");
      return;
    }

    final ChatChannel channel = chatChannel;
    channel.setLastMessageReadByOwnUser();
    // The floater's visibility is set from the muted flag before the mode checks.
    pttPlayer.setVisible(channel.isMuted());
    // Non-voice channels and muted channels are marked read but not played.
    if (!channel.isVoiceOnlyChannel() || channel.isMuted()) {
      return;
    }

    final ChatMessage message = lastMessage;

    ResponseHandler callback = new ResponseHandler() {

      @Override
      public void handleStream(final InputStream stream, boolean cached) {
        // A null stream means the download produced nothing; the message stays unplayed.
        if (stream == null) {
          LOG.error("PttPlayer: Something went wrong while streaming file: ");
          return;
        }

        final String id = message.getAttachmentGUID();
        AsyncRunner.runAsync("PttPlayer", new Runnable() {
          @Override
          public void run() {
            // Shows the sender on the floater and marks them as talking until playback ends.
            getPttPlayer(PttService.this).setLabel(messageSender.getChatUser(message.getOriginator()));
            setPlayerTarget(PttService.this, messageSender.getChatUser(message.getOriginator()));
            // Uses the message's own sample rate, defaulting to 8000 Hz, to size the output
            // buffer.
            int sampleRate = message.getSampleRate(8000);
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

            byte[] buffer = new byte[bufferSize];
            // The incoming tone is awaited so it finishes first. Its restore action is kept
            // because the message audio plays on the same boosted stream.
            Pair streamVolume = PttService.playSound(R.raw.pttopenin, true, false);
            AudioTrack player = new AudioTrack((int) streamVolume.second, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_DEFAULT, bufferSize, AudioTrack.MODE_STREAM);
            player.play();

            try {
              LOG.debug("PttPlayer: Start PTT playback in Channel " + channelId + ", ID: " + id);


              while (true) {
                int count = stream.read(buffer);
                // read returns -1 at the end of the stream.
                if (count == -1) {
                  stream.close();
                  break;
                }

                // Stops mid-message when the channel is deselected or switched, so a left
                // channel's audio does not keep playing.
                if (getChannel(PttService.this) == null || (getChannel(PttService.this).getId() != channelId)) {
                  LOG.error("PttPlayer: Chat channel changed. " + (getChannel(PttService.this) == null ? "Channel is not selected" : "Channel changed"));
                  stream.close();
                  break;
                }

                // Writes only the bytes just read; a final short read writes fewer than the buffer
                // size.
                player.write(buffer, 0, count);
              }
            } catch (Exception e) {
              // Any failure closes the stream and falls through to the same cleanup as a normal
              // end.
              try {
                stream.close();
              } catch (IOException e1) {
                e1.printStackTrace();
              }
              LOG.error("PttPlayer: Error while playing ptt message live! ID: " + id, e);
            }

            LOG.debug("PttPlayer: Stopped PTT playback in Channel " + channelId + ", ID: " + id);

            player.stop();
            player.release();

            // Restores the volume only after the track is released, then plays the closing tone,
            // which restores its own change.
            Runnable restoreStreamVolume = (Runnable) streamVolume.first;
            restoreStreamVolume.run();
            playSoundOnce(R.raw.pttclosein, false);

            // Marks the channel read again after playback and pushes the message update.
            channel.setLastMessageReadByOwnUser();
            messageSender.chatMessageUpdate(message);
            getPttPlayer(PttService.this).setLabel(null);
            removeFromPlayer(PttService.this, messageSender.getChatUser(message.getOriginator()));
          }
        });
      }

      @Override
      public void handleEvent(final DownloadStatus DownloadStatus) {
        // On a download failure, the floater label and talking state are cleared in every case.
        getPttPlayer(PttService.this).setLabel((ChatUser) null);
        removeFromPlayer(PttService.this, messageSender.getChatUser(message.getOriginator()));
        // When no error feedback was requested, the failure is neither logged nor sent as an
        // update.
        if (!showErrorToast) {
          return;
        }
        LOG.error("PttPlayer: Error streaming ptt message live! - " + DownloadStatus);
        messageSender.chatMessageUpdate(message);
      }
    };
    // callback is the transfer manager that calls the handler back; showErrorToast is forwarded to
    // it too.
    this.callback.downloadStream(message.getAttachmentGUID(), false, showErrorToast, callback);
  }

  @Override
  public void onChatChannelsMetadataChanged(List chatChannels) {
    // Channel list changes may add or remove the saved channel, so the selection is resolved
    // again.
    syncChannelSelection();
  }

  public void postOnMainThread( Runnable r) {
    // Creates a new Handler on the main looper for each call; r runs later on the main thread.
    android.os.Handler uiHandler = new android.os.Handler(Looper.getMainLooper());
    uiHandler.post(r);
  }

  /**
   * Posts a PTT call message off the calling thread. It is sent only when the channel reports the
   * PTT call as expired; otherwise neither onSend nor onError is called. On success, the channel
   * records the call through markPttCall.
   */
  public void postPttCall( final ChatChannel chatChannel, final ch.welvemex.mobile.controller.IPttCallListener pttCallCallback) {
    AsyncRunner.runAsync("PostPttCall", new Runnable() {
      @Override
      public void run() {
        try {
          if (chatChannel.isPttExpired()) {
            messageSender.postMessage(chatChannel, "Call in " + chatChannel.getName(), MessageType.PTT_CALL);
            chatChannel.markPttCall();
            pttCallCallback.onSend();
          }
        } catch (Exception e) {
          e.printStackTrace();
          LOG.error("PTTService: PTT call could not be posted!", e);
          pttCallCallback.onError();
        }
      }
    });
  }

  public void resumePlayback() {
    // The floater is shown only when it is enabled in settings.
    if (settings.isPttFloatEnabled())
      pttPlayer.show();
  }

  public void stopPtt() {
    // Ends any upload and tone loop before hiding the floater.
    stopStreaming();
    pttPlayer.hide();
  }

  public void startPtt(ChatChannel activeChannel) {
    // With PTT disabled, the transfer manager is shut down and no channel is selected.
    if (!settings.isPttEnabled()) {
      callback.shutdown();
      LOG.info("PTTService: Failed to start PTT Listener. PTT is not enabled in config");
      return;
    }

    // Non-voice channels are ignored, and the current selection is left as it is.
    if (!activeChannel.isVoiceOnlyChannel()) {
      LOG.info("PTTService: Live PTT not enabled for " + activeChannel.getName() + ". Abort starting PTT Float / Listener.");
      return;
    }
    startPttListener(activeChannel);
  }

  /**
   * Starts an upload on a new StreamTask thread and returns whether it started. It returns false
   * while a stream is active, within 2000 ms of the previous attempt, when the service is
   * disconnected (reported as 626), or when the recorder cannot be initialized.
   */
  public boolean startStream( DeviceListener listener) {
    if (streaming) {
      LOG.error("PTTService: Cannot upload two streams at once");
      return false;
    }

    // Cooldown example: a last attempt at 10 000 and now at 11 500 gives 1500, which is at most
    // 2000, so the call is rejected.
    if ((Timing2.currentTimeMillis() - this.lastPttTime) <= 2000) {
      LOG.warn("PTTService: Ptt cooldown - PTT was started too frequently");
      return false;
    }

    // Updated before the remaining checks, so an attempt that then fails still starts a new
    // cooldown.
    this.lastPttTime = Timing2.currentTimeMillis();

    // Ends any tone loop left by an earlier 629 error before capturing.
    stopRecordingThread();
    final DeviceListener callback = listener;
    // The channel is captured now, so the task uploads to the channel selected at start even if
    // the selection later changes.
    final ChatChannel chatChannel = this.chatChannel;
    if (!service.isConnected()) {
      handlePttError(callback, 626);
      return false;
    }

    // Set before the recorder is prepared and cleared again on failure; StreamTask's read loop
    // runs while it stays true.
    streaming = true;

    if (!initAudioRecord()) {
      streaming = false;
      return false;
    }

    // Capture audio and post it to the server
    final String id = UUID.randomUUID().toString();
    // The capture thread runs at max priority; the random UUID identifies the stream in the upload
    // and in the posted message.
    Thread streamThread = new Thread(new StreamTask(this, id, callback, chatChannel));
    streamThread.setPriority(Thread.MAX_PRIORITY);
    streamThread.start();
    // Set after the thread starts; StreamTask clears it when the stream finishes.
    currentStreamId = id;

    return true;
  }

  public void stopPttFloat() {
    stopPttListener();
  }

  /**
   * Stops capture: clearing the flag ends StreamTask's loop, the tone loop is stopped, and an
   * initialized recorder is stopped. Only the flags change when the recorder is missing or
   * uninitialized.
   */
  public void stopStreaming() {
    streaming = false;
    stopRecordingThread();
    if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
      return;
    }
    // Vibrates for 300 ms only when a recording was actually running, so repeated calls do not
    // vibrate again.
    if (audioRecord.getRecordingState() == android.media.AudioRecord.RECORDSTATE_RECORDING) {
      Vibrator vibrator = this.vibrator;
      if (vibrator != null) {
        vibrator.vibrate(300);
      }
    }
    audioRecord.stop();
  }

  public void onPushToTalkClicked() {
    final ChatChannel channel = chatChannel;
    // With no channel selected, a toast is shown and nothing else happens.
    if (channel == null) {
      Toast.makeText(service.getApplicationContext(), R.string.ptt_no_channel_selected, Toast.LENGTH_SHORT).show();
      return;
    }
    if (!channel.isVoiceOnlyChannel()) {
      LOG.info("PTTService: PushToTalkStream not started because chatchannelpttmode does not support PTT");
      return;
    }
    // Only failures that go through handlePttError reach this listener's onMessage; busy and
    // cooldown rejections return false silently.
    this.startStream(new DeviceListener() {
      @Override
      public void onOpened() {
      }

      @Override
      public void onClosed() {
      }

      // handlePttError passes the error text here, and the button answers with the error tone.
      @Override
      public void onMessage(String message, ChatMessage chatMessage) {
        PttService.playSoundOnce(R.raw.pttgoofed, false);
      }
    });
  }
}
