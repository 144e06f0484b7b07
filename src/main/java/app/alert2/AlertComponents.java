/*
 * Plays alert sounds and vibration, choosing the audio stream and volume from the app settings and
 * the per-channel config, and temporarily switches Do Not Disturb to alarms-only so that the
 * sounds can be heard. The playback methods playRawResource, playNotification and
 * playUriWithVolume each return a Runnable that stops what they started. playRawResource also
 * stores its stopper in static state, which stopSound takes and runs. The static savedDndFilter
 * and savedPolicy are shared by all playbacks: enableAlarmDnd records them before switching the
 * filter, and resetDnd restores and clears them. Volumes are percentages scaled to a stream's
 * maximum index. Tone names from the config are resolved to raw resource ids, with legacy resource
 * URIs mapped onto the current prefix.
 */
package app.alert2;

import static android.app.NotificationManager.INTERRUPTION_FILTER_ALARMS;
import static android.app.NotificationManager.INTERRUPTION_FILTER_NONE;
import static android.app.NotificationManager.INTERRUPTION_FILTER_PRIORITY;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Pair;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.alert.AlertApplication;
import app.alert.NotificationConfig;
import app.config.AppConfig;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.ValueLatch;
import ch.welvemex.novaalert.R;

public abstract class AlertComponents {
    private static final Logger2 log = LoggerFactory2.getLogger(AlertComponents.class);

    /**
     * Interruption filter that was in force before enableAlarmDnd switched to alarms-only. A value
     * of -1 means nothing is saved, and resetDnd then does nothing. Being static, it is shared by
     * every playback in the process.
     */
    private static int savedDndFilter = -1;
    /**
     * Notification policy captured together with savedDndFilter; resetDnd restores it after the
     * filter and then clears it.
     */
    private static NotificationManager.Policy savedPolicy;
    /** Stops the sound last started by playRawResource; null when none is playing. */
    private static Runnable rawResourceStop;

    /**
     * Returns null without touching DnD or the stored stopper when the default volume is 0.
     * Otherwise it opens the raw resource as a descriptor, switches DnD, configures the player for
     * streamType with the default volume, and starts it. When handleAfterSound is true, the caller
     * is blocked until playback completes or fails. The returned stopper also replaces
     * rawResourceStop.
     */
    public static Runnable playRawResource(Context context, int resID, boolean handleAfterSound, int streamType) {
        log.debug("AudioManagement: Play sound from resource ...");
        if (AlertApplication.getInstance().getAppSettings().getDefaultVolume() == 0) {
            log.debug("AudioManagement: No need to play sound - Audio volume is set to 0");
            return null;
        }
        // Signalled exactly when playback ends by completion, failure or the stopper; the stopper
        // uses isReady to tell whether the sound is still live.
        ValueLatch<Object> play = new ValueLatch<>(false);
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(resID);
        MediaPlayer alarmPlayer = new MediaPlayer();

        // DnD is switched before playback starts; completion, failure and the stopper all end in
        // resetDnd to undo it.
        enableDndForAlarm(context);

        // A null volume is passed down, so the app's default volume picks the stream and, for
        // STREAM_ALARM, sets the alarm stream level.
        configurePlayerDefault(context, alarmPlayer, streamType);

        alarmPlayer.setLooping(false);

        alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
                resetDnd(context);
                try {
                    afd.close();
                } catch (IOException e) {
                    log.warn("Unexpected exception while closing file descriptor");
                }
                // Signalled only after release, DnD restore and close, so a caller waiting in
                // awaitValue resumes once cleanup is done.
                play.signal();
            }
        });

        try {
            // A raw resource is a slice of a larger file, so the offset and declared length select
            // just this sound.
            alarmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            alarmPlayer.prepare();
            alarmPlayer.start();
            if (handleAfterSound) {
                // Waits for the completion listener or the catch below to signal the latch.
                play.awaitValue();
            }
        } catch (Exception e) {
            // The failure path does the same cleanup as the completion listener, so the returned
            // stopper finds the latch ready and does nothing.
            log.error("AudioManagement: Failed to play sound from resource!", e);
            alarmPlayer.release();
            closeRawResource(context, afd);
            play.signal();
        }
        // Only while the sound has neither completed nor failed; the completion listener and the
        // catch above have already released, restored DnD and closed the descriptor otherwise.
        rawResourceStop = () -> {
            if (!play.isReady()) {
                play.signal();
                stopAndRelease(alarmPlayer);
                closeRawResource(context, afd);
            }
        };
        // The stopper is safe to run repeatedly: after the first run the latch is ready and the
        // check above skips it.
        return rawResourceStop;
    }

    /**
     * Stops the sound last started by playRawResource, if it is still playing.
     */
    public static void stopSound(Context context) {
        // The field is taken and cleared before running, so one stopper is run at most once
        // through stopSound, and a second call without new playback does nothing.
        Runnable stop = rawResourceStop;
        rawResourceStop = null;
        if (stop != null) {
            stop.run();
        }
    }

    /**
     * Acts only when canChangeDnd allows it and a filter was saved. It restores the filter first
     * and then the policy. The saved state is cleared after the attempt even when policy access
     * was revoked, so the next enableAlarmDnd records fresh values. Any Throwable is logged and
     * swallowed.
     */
    public static void resetDnd(final Context context) {
        if (canChangeDnd(context)) {
            try {
                if (AlertComponents.savedDndFilter != -1) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
                        log.debug("AudioManagement: Reset DnD mode");
                        notificationManager.setInterruptionFilter(savedDndFilter);
                        if (savedPolicy != null) {
                            notificationManager.setNotificationPolicy(savedPolicy);
                        }
                    } else {
                        log.error("Failed to reset DnD - Policy is not granted!");
                    }
                    AlertComponents.savedDndFilter = -1;
                    savedPolicy = null;
                }
            } catch (Throwable t) {
                log.error("AudioManagement: Unexpected exception while resetting DnD: " + t.toString());
            }
        }
    }

    /**
     * A negative volume leaves the alarm stream untouched; 0 mutes it and 1 to 100 set a
     * percentage of its maximum.
     */
    public static void setAlarmVolume(final Context context, final int alarmVolume) {
        if (alarmVolume >= 0) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            setAlarmStreamVolume(audioManager, alarmVolume);
        }
    }

    public static void configurePlayerDefault(final Context context, final MediaPlayer mediaPlayer, int notificationStreamType) {
        configurePlayerWithVolume(context, mediaPlayer, notificationStreamType, null);
    }

    /**
     * Picks the player's stream in three ways. A negative volume selects STREAM_RING and changes
     * no level. If the settings name an audio stream, resolveAudioStream is used. Otherwise the
     * caller's stream is used. Only when the caller passed STREAM_ALARM and the volume is not
     * negative is the device alarm level set. Errors are logged and the player keeps whatever was
     * already applied.
     */
    public static void configurePlayerWithVolume(final Context context, final MediaPlayer mediaPlayer, int notificationStreamType, Integer audioVolume) {
        if (mediaPlayer != null) {
            try {
                AppConfig appConfig = AlertApplication.getInstance().getAppSettings();
                // A null audioVolume means the app's default volume, so configurePlayerDefault and
                // explicit callers share this path.
                int usedAudioVolume = audioVolume == null ? appConfig.getDefaultVolume() : audioVolume;
                log.debug("AudioManagement: Use audio volume " + usedAudioVolume + "%");
                boolean useDefaultStreamType = usedAudioVolume < 0;
                if (useDefaultStreamType) {
                    log.debug("AudioManagement: Use ring audio stream");
                    // Set Ring audio stream
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                } else if (!StringUtils.isEmpty(appConfig.getAudioStream())) {
                    log.debug("AudioManagement: Try to use configured audio stream ...");
                    // Set AudioStream from config if exists
                    mediaPlayer.setAudioStreamType(resolveAudioStream(notificationStreamType));
                } else {
                    log.debug("AudioManagement: Use device audio level from notification stream " + notificationStreamType);
                    // Use audio level from device with stated notification stream type
                    mediaPlayer.setAudioStreamType(notificationStreamType);
                }
                // Set alarm volume
                if (!useDefaultStreamType && notificationStreamType == AudioManager.STREAM_ALARM) {
                    log.debug("AudioManagement: Try to ensure audio volume..");
                    ensureAlarmVolume(context, usedAudioVolume);
                }
            } catch (Exception e) {
                log.error("AudioManagement: StreamType could not be set", e);
            }
        } else {
            log.error("AudioManagement: Failed to set audi level - player is not available");
        }
    }

    private static void ensureAlarmVolume(final Context context, final int alarmVolume) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (alarmVolume > 0) {
                setAlarmStreamVolume(audioManager, alarmVolume);
            }
        } catch (Exception e) {
            log.error("AudioManagement: Failed to ensure AlarmVolume", e);
        }
    }

    public static void setAlarmStreamVolume(AudioManager audioManager, int alarmVolume) {
        // Percent is scaled to the stream's index range and rounded. With a maximum of 7, 50%
        // gives round(3.5) = 4 and 5% gives round(0.35) = 0.
        int amVolume = Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * (float) alarmVolume / 100);
        log.debug("AudioManagement: Unmute Alarm audio stream and set audio volume to " + alarmVolume + "% - Lvl: " + amVolume);
        // Mute is keyed on the percentage, not the computed level, so any positive percent unmutes
        // even when the level rounds to 0.
        if (alarmVolume == 0) {
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
        }

        // Calculated level is 0: on Android P and later only apply it if the stream's minimum volume is 0
        if (amVolume == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_ALARM);
            if (minVolume > 0) {
                return;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, minVolume, 0);
        } else {
            // Before Android P, or when the level is positive, the computed index is applied
            // directly; 5% of a maximum of 7 on an older device sets index 0.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, amVolume, 0);
        }
    }

    public static void setDialogBackground(Dialog dialog, Context context) {
        // Does nothing for a null dialog, context or window; a failure to load the drawable is
        // logged and the dialog keeps its background.
        if (dialog != null && context != null) {
            Window window = dialog.getWindow();
            if (window == null) return;
            try {
                window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_background_sc2_alert));
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Failed to set dialog background! " + e.getMessage(), e);
            }
        }
    }

    public static void prepareDialog(@Nullable Dialog dialog, Context context) {
    }

    /**
     * The on-call setting has the form "volume;vibrate". During a call with at least two parts,
     * the second part decides: "40;true" gives true, and "40;yes" gives false because parseBoolean
     * accepts only "true" in any case. With one part, an empty string, or no call, the channel's
     * own vibrate flag is used.
     */
    private static boolean shouldVibrate(NotificationConfig.ChannelConfig channelConfig, boolean isOnCall) {
        if (isOnCall) {
            String onCallVolume = channelConfig.getOnCallAudio();
            if (!StringUtils.isEmpty(onCallVolume)) {
                try {
                    String[] split = onCallVolume.split(";");
                    if (split.length > 1) {
                        boolean shouldVibrate = Boolean.parseBoolean(split[1]);
                        log.debug("AudioManagement: Active ongoing call - should vibrate: " + shouldVibrate);
                        return shouldVibrate;
                    }
                } catch (Exception e) {
                    log.error("AudioManagement: Failed to parse onCallVolume '" + onCallVolume + "'! " + e.getMessage(), e);
                }
            }
        }
        return channelConfig.isVibrate();
    }

    /**
     * Starts the channel's sound and vibration and returns a stopper for both, paired with the
     * config when vibration actually started, or null otherwise. Sound plays only when the channel
     * has sound and the resolved volume is not 0; a volume of 0 leaves the player idle. The player
     * is created in every case, and the stopper releases it in both branches.
     */
    public static Pair<Runnable, NotificationConfig.ChannelConfig> playNotification(AlertApplication alertApplication,
                                                                             NotificationConfig.ChannelConfig config,
                                                                             Vibrator vibrator,
                                                                             boolean isOnCall) {
        MediaPlayer player = new MediaPlayer();
        try {
            if (config.isSound()) {
                log.info("AudioManagement: Play audio for notification");
                // Through isSilentMode, this call can also switch DnD to alarms-only and record
                // the saved filter and policy.
                int audioVolume = resolveVolume(alertApplication, config, isOnCall);
                if (audioVolume == 0) {
                    log.debug("AudioManagement: Use device audio volume");
                } else {
                    // Setting up player
                    try {
                        // STREAM_ALARM is passed so that a positive volume also sets the device
                        // alarm level, while a negative one selects the ring stream.
                        configurePlayerWithVolume(alertApplication, player, AudioManager.STREAM_ALARM, audioVolume);
                        Uri soundUri;
                        try {
                            // resolveSoundUri throws for an empty path or a missing bundled
                            // ringtone; either case falls back to the default notification sound.
                            soundUri = Uri.parse(resolveSoundUri(config.getRingtone(), alertApplication));
                        } catch (Exception e) {
                            log.error("AudioManagement: Failed to parse file path - using default notification as fallback!", e);
                            soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                        }
                        log.debug("AudioManagement: Start notify with Uri: " + soundUri.toString() + ", Intense: " + config.isIntense());
                        player.setDataSource(alertApplication, soundUri);
                        // An intense channel loops until the stopper runs; otherwise the sound
                        // plays once.
                        player.setLooping(config.isIntense());
                        player.prepare();
                        player.start();
                    } catch (Exception e) {
                        log.error("AudioManagement: Failed to start MediaPlayer for: " + config.getRingtone(), e);
                    }
                }
            }
        } catch (Exception e) {
            log.error("AudioManagement: Exception while starting MediaPlayer", e);
        }

        // Vibrating
        final boolean vibrate = shouldVibrate(config, isOnCall);
        NotificationConfig.ChannelConfig vibratingConfig = null;
        if (vibrate) {
            try {
                if (config.isIntense()) {
                    // No start-delay, vibrate 500ms, wait 400ms, ...
                    long[] pattern = {0, 500, 400};
                    // Repeat from first index
                    vibrator.vibrate(pattern, 0);
                } else {
                    // Non-intense channels get a single 500 ms pulse.
                    vibrator.vibrate(500);
                }
                // Set only after the vibrate call returned, so a failed start reports null to the
                // caller.
                vibratingConfig = config;
            } catch (Exception e) {
                log.error("AudioManagement: Exception while starting vibration", e);
            }
        }
        // Cancels vibration whenever it was decided, even if starting it threw. It stops the
        // player only if it is playing, then releases it. All errors are logged rather than thrown
        // to the caller.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (vibrate) {
                        vibrator.cancel();
                    }
                    if (config.isSound()) {
                        try {
                            log.debug("AudioManagement: Stop audio notification");
                            if (player.isPlaying()) {
                                player.stop();
                            }
                            player.release();
                        } catch (Exception e) {
                            log.error("AudioManagement: Failed to stop audio notification - Media Player is not present!", e);
                        }
                    } else {
                        player.release();
                    }
                } catch (Throwable t) {
                    log.error("Unexpected exception while stopping notification sound from media player: " + t.toString(), t);
                }
            }
        };
        return new Pair<>(runnable, vibratingConfig);
    }

    static Logger2 getLog() {
        return log;
    }

    /**
     * Gates every DnD change in this class and the DnD part of isSilentMode. It needs the setting
     * that lets alerts break DnD, and both build checks on AlertApplication must be false.
     */
    public static boolean canChangeDnd(Context context) {
        return AlertApplication.getInstance().getAppSettings().isBatteryCanBreakDnd() && !AlertApplication.isPvsgBuild(context) && !AlertApplication.isAndroidGo(context);
    }

    /**
     * Checks if there are any apps listening for a given MIME type,
     * i.e. apps that are available to handle it
     *
     * @param mimeType
     * @return true if there are apps available that will handle the MIME type
     */
    public static boolean hasActivityForMimeType(final Context context, final String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimeType);
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which plain
        // ACTION_VIEW intents use.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    public static String resolveSoundUri(String path, Context context) {
        if (StringUtils.isEmpty(path)) throw new RuntimeException("File path is null or empty");
        if (path.contains("android.resource://com.example.legacyclient/raw/")) {
            path = path.replaceAll("android.resource://com.example.legacyclient/raw/", "android.resource://com.example.alertapp/raw/");
        }
        if (path.startsWith("android.resource://com.example.alertapp")) {
            String ringtoneName = path.substring(path.lastIndexOf("/") + 1);
            Resources res = context.getResources();
            int ringtoneResourceId = res.getIdentifier(ringtoneName, "raw", context.getPackageName());
            if (ringtoneResourceId == 0) {
                // getIdentifier returns 0 for an unknown name, so a ringtone missing from this
                // package fails here rather than at playback.
                throw new RuntimeException("Ringtone '" + ringtoneName + "' does not exists");
            }
            return "android.resource://" + context.getPackageName() + "/raw/" + ringtoneName;
        }
        return path;
    }

    /**
     * During a call, an on-call string like "40;true" yields 40 from its first part. A non-numeric
     * first part such as "x;true" is logged, and the method falls through to the channel volumes.
     * Otherwise the primary volume is used, or the secondary one when isSilentMode reports DnD or
     * a silent or vibrate ringer.
     */
    private static int resolveVolume(AlertApplication alertApplication, NotificationConfig.ChannelConfig channelConfig, boolean isOnCall) {
        if (isOnCall) {
            String onCallVolume = channelConfig.getOnCallAudio();
            if (!StringUtils.isEmpty(onCallVolume)) {
                try {
                    String[] split = onCallVolume.split(";");
                    if (split.length > 1) {
                        int onCallAudioVolume = Integer.parseInt(split[0]);
                        log.debug("AudioManagement: Active ongoing call - use onCallVolume: " + onCallAudioVolume);
                        return onCallAudioVolume;
                    }
                } catch (Exception e) {
                    log.error("AudioManagement: Failed to parse onCallVolume '" + onCallVolume + "'! " + e.getMessage(), e);
                }
            }
        }
        int audioVolume = channelConfig.getPrimaryVolume();
        if (isSilentMode(alertApplication)) {
            // Device is set to silent mode - use secondary volume from config as fallback (DnD etc ...)
            audioVolume = channelConfig.getSecondaryVolume();
            log.debug("AudioManagement: Device is in silent mode use dnd audio volume " + audioVolume);
        } else {
            log.debug("AudioManagement: Device is not in silent mode use normal audio volume " + audioVolume);
        }
        return audioVolume;
    }

    /**
     * Maps the configured stream name to an AudioManager stream. "NONE" gives null, and callers
     * then leave the player's stream unchanged. An empty setting or an unknown name returns the
     * caller's stream.
     */
    public static Integer resolveAudioStream(int notificationStreamType) {
        AppConfig appConfig = AlertApplication.getInstance().getAppSettings();
        Integer audioStreamType = notificationStreamType;
        String audioStreamStringConfig = appConfig.getAudioStream();
        if (!StringUtils.isEmpty(audioStreamStringConfig)) {
            log.debug("AudioManagement: AudioStream config set to '" + audioStreamStringConfig + "'");
            switch (audioStreamStringConfig) {
                case "NONE":
                    audioStreamType = null;
                    break;
                case "ALARM":
                    audioStreamType = AudioManager.STREAM_ALARM;
                    break;
                case "SYSTEM":
                    audioStreamType = AudioManager.STREAM_SYSTEM;
                    break;
                case "RING":
                    audioStreamType = AudioManager.STREAM_RING;
                    break;
                case "NOTIFICATION":
                    audioStreamType = AudioManager.STREAM_NOTIFICATION;
                    break;
                default:
                    log.error("AudioManagement: '" + audioStreamStringConfig + "' is not a valid AudioStream config key! Using default audio stream " + notificationStreamType);
                    return notificationStreamType;
            }
        }
        log.debug("AudioManagement: Using configured AudioStream: " + audioStreamType);
        return audioStreamType;
    }

    // Localization

    public static int getLocalizationToneRes(Context context, AppConfig appConfig) {
        String localisationTone = appConfig.getLocalisationTone();
        if (StringUtils.isEmpty(localisationTone)) {
            log.debug("LocalizationTone: Using default localization tone");
            return R.raw.letteralarm;
        } else {
            localisationTone = normalizeToneName(localisationTone);
            log.debug("LocalizationTone: Using localization tone from config - '" + localisationTone + "'");
            int resId = context.getResources().getIdentifier(localisationTone, "raw", context.getPackageName());
            if (resId != 0) {
                return resId;
            }
            log.warn("LocalizationTone: Localization tone '" + localisationTone + "' not found - using default localization tone");
        }
        return R.raw.letteralarm;
    }

    /**
     * Calls the callback synchronously, exactly once. With no configured tone, it reports
     * reminder_robot and -1. An unknown name also reports reminder_robot as the first sound.
     */
    public static void getRisingTone(Context context, AppConfig appConfig, ToneCallback callback) {
        String preAlertUri = appConfig.getPreAlertTone();
        if (StringUtils.isEmpty(preAlertUri)) {
            callback.onToneResolved(R.raw.reminder_robot, -1);
        } else {
            preAlertUri = normalizeToneName(preAlertUri);
            int resId = context.getResources().getIdentifier(preAlertUri, "raw", context.getPackageName());
            int secondSoundResource = -1;

            // A second sound is only set for an existing resource whose name starts with "rising"
            // and is listed below; every other tone reports -1.
            if (resId != 0 && preAlertUri.startsWith("rising")) {
                switch (preAlertUri) {
                    case "rising1":
                        secondSoundResource = 2131820548;
                        break;
                    case "rising2":
                        secondSoundResource = R.raw.reminder_robot;
                        break;
                    case "rising3":
                        secondSoundResource = 2131820588;
                        break;
                    case "rising4":
                        secondSoundResource = 2131820614;
                        break;
                    case "rising5":
                        secondSoundResource = 2131820632;
                        break;
                }
            }
            callback.onToneResolved(resId == 0 ? R.raw.reminder_robot : resId, secondSoundResource);
        }
    }

    /**
     * Receives the first sound's resource id and a second one, or -1 when there is none.
     */
    public interface ToneCallback {
        void onToneResolved(int soundResource, int secondSoundResource);
    }

    /**
     * Maps the legacy prefix to the current one and, for current-prefix URIs, returns only the
     * last segment. For example, ".../raw/chime" becomes "chime", while a bare "chime" passes
     * through unchanged.
     */
    public static String normalizeToneName(String localisationTone) {
        if (localisationTone.contains("android.resource://com.example.legacyclient/raw/")) {
            localisationTone = localisationTone.replaceAll("android.resource://com.example.legacyclient/raw/", "android.resource://com.example.alertapp/raw/");
        }
        if (localisationTone.startsWith("android.resource://com.example.alertapp")) {
            return localisationTone.substring(localisationTone.lastIndexOf("/") + 1);
        }
        return localisationTone;
    }

    // Silent Mode

    private static void enableAlarmDnd(NotificationManager notificationManager) {
        // Without policy access nothing is saved or changed, so a later resetDnd has nothing to
        // restore.
        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            // Can not handle DnD - Policy is not granted
            log.error("AudioManagement: Can not handle DnD - Policy is not granted!");
            return;
        }
        // The filter is saved only when it is not already alarms-only. A repeated call therefore
        // keeps the original filter instead of overwriting it with ALARMS.
        if (notificationManager.getCurrentInterruptionFilter() != INTERRUPTION_FILTER_ALARMS) {
            log.debug("AudioManagement: Handle DnD - Change interruption filter to alarm");
            AlertComponents.savedDndFilter = notificationManager.getCurrentInterruptionFilter();
            AlertComponents.savedPolicy = notificationManager.getNotificationPolicy();
            notificationManager.setInterruptionFilter(INTERRUPTION_FILTER_ALARMS);
        }
    }

    /**
     * Changes the filter only when DnD is already active (priority, alarms or none); with all
     * interruptions allowed, nothing is switched or saved.
     */
    public static void enableDndForAlarm(final Context context) {
        if (canChangeDnd(context)) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    if (isDndModeActive(notificationManager)) {
                        enableAlarmDnd(notificationManager);
                    }
                }
            } catch (Exception e) {
                log.error("Failed to handle DnD-Mode " + e.getMessage(), e);
            }
        }
    }

    private static boolean isDndModeActive(NotificationManager notificationManager) {
        int interruptionFilter = notificationManager.getCurrentInterruptionFilter();
        return (interruptionFilter == INTERRUPTION_FILTER_PRIORITY ||
                interruptionFilter == INTERRUPTION_FILTER_ALARMS ||
                interruptionFilter == INTERRUPTION_FILTER_NONE);
    }

    /**
     * Reports silent when DnD is active, and in that case also switches DnD to alarms-only as a
     * side effect. Otherwise the ringer mode decides: silent or vibrate count as silent. When
     * canChangeDnd is false, DnD is not checked at all.
     */
    private static boolean isSilentMode(AlertApplication alertApplication) {
        if (canChangeDnd(alertApplication)) {
            try {
                NotificationManager notificationManager = (NotificationManager) alertApplication.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    if (isDndModeActive(notificationManager)) {
                        enableAlarmDnd(notificationManager);
                        // Device is in DnD Mode
                        return true;
                    }
                }
            } catch (Exception e) {
                log.error("AudioManagement: Failed to handle DnD-Mode " + e.getMessage(), e);
            }
        }
        AudioManager audioManager = (AudioManager) alertApplication.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Device is in Silent/Vibrate Mode
            int ringerMode = audioManager.getRingerMode();
            return ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
        }
        return false;
    }

    /**
     * Exceptions, such as isPlaying on an already released player, are logged and swallowed.
     */
    private static void stopAndRelease(MediaPlayer player) {
        try {
            log.debug("AudioManagement: Stop audio notification");
            if (player.isPlaying()) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {
            log.error("AudioManagement: Failed to stop audio notification - Media Player is not present!", e);
        }
    }

    private static void closeRawResource(Context context, AssetFileDescriptor afd) {
        // DnD is restored before the descriptor is closed; the failure path and the stopper of
        // playRawResource share this step.
        resetDnd(context);
        try {
            afd.close();
        } catch (IOException e) {
            log.warn("Unexpected exception while closing file descriptor");
        }
    }

    public static Runnable playAlarmSound(Context context) {
        // Does not block (handleAfterSound is false), plays on the alarm stream, and returns null
        // when the default volume is 0.
        return AlertComponents.playRawResource(context, R.raw.alarmtonvollstaendig, false, AudioManager.STREAM_ALARM);
    }

    /**
     * A volume of 0 returns a no-op stopper. A negative volume plays on the notification stream
     * without changing any level. A positive volume picks the alarm stream in silent mode,
     * otherwise the notification stream, and sets that stream's level. The old level is restored
     * on completion, on failure, or when the stopper runs.
     */
    public static Runnable playUriWithVolume(AlertApplication alertApplication,
                                                        int audioVolume, Uri soundUri, boolean isLooping) {
        // Audio player is disabled
        if (audioVolume == 0) return () -> {};
        int audioStream;
        // isSilentMode runs before the volume check, so even a negative volume can switch DnD to
        // alarms-only here.
        if (isSilentMode(alertApplication) && audioVolume > 0) {
            // Device is set to silent mode - use alarm stream as fallback (DnD etc ...)
            audioStream = AudioManager.STREAM_ALARM;
            log.debug("AudioManagement: Device is in silent mode use dnd audio volume " + audioVolume);
        } else {
            log.debug("AudioManagement: Device is not in silent mode use normal audio volume " + audioVolume);
            audioStream = AudioManager.STREAM_NOTIFICATION;
        }
        MediaPlayer player = new MediaPlayer();
        final AudioManager audioManager = (AudioManager) alertApplication.getSystemService(Context.AUDIO_SERVICE);
        // Captured before any level change, so every exit path can put the stream back where it
        // was.
        int currStreamVolume = audioManager.getStreamVolume(audioStream);
        // Track if the player was already stopped
        final AtomicBoolean stoppedAlready = new AtomicBoolean(false);

        // A configured stream overrides the player's stream; null from "NONE" keeps the player's
        // default. The level below is still set on audioStream.
        Integer resolvedStream = AlertComponents.resolveAudioStream(audioStream);
        if (resolvedStream != null) {
            player.setAudioStreamType(resolvedStream);
        }
        // Set Volume to configured level
        if (audioVolume > 0) {
            final int sfAudioStream = audioStream;
            audioManager.setStreamMute(sfAudioStream, false);
            // With a maximum of 15 and 30%, 4.5 rounds to 5.
            int amVolume = Math.round(audioManager.getStreamMaxVolume(sfAudioStream) * (float) audioVolume / 100);
            // Calculated level is 0: on Android P and later use the stream's minimum volume, or skip playback if it is above 0
            boolean isVolumeZero = amVolume == 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P;
            if (isVolumeZero) {
                int minVolume = audioManager.getStreamMinVolume(sfAudioStream);
                if (minVolume > 0) {
                    // Nothing is played, so the player is released and DnD restored here; the
                    // stream level was only unmuted and is not restored.
                    player.release();
                    AlertComponents.resetDnd(alertApplication);
                    return () -> {};
                }
                audioManager.setStreamVolume(sfAudioStream, minVolume, 0);
            } else {
                audioManager.setStreamVolume(sfAudioStream, amVolume, 0);
            }
        }

        player.setLooping(isLooping);

        // A looping player never completes, so restoring it is then left to the returned stopper.
        player.setOnCompletionListener(completedPlayer -> {
            completedPlayer.release();
            AlertComponents.resetDnd(alertApplication);
            if (audioVolume > 0) {
                // Reset audio
                audioManager.setStreamVolume(audioStream, currStreamVolume, 0);
            }
        });
        try {
            player.setDataSource(alertApplication, soundUri);
            player.prepare();
            player.start();
        } catch (Exception e) {
            AlertComponents.log.error("AudioManagement: Failed to start audio player - " + e.getMessage(), e);
            e.printStackTrace();
            player.release();
            // Marks the player as finished so the returned stopper skips the stop and restore that
            // were just done here.
            stoppedAlready.set(true);
            AlertComponents.resetDnd(alertApplication);
            if (audioVolume > 0) {
                audioManager.setStreamVolume(audioStream, currStreamVolume, 0);
            }
        }
        return () -> {
            try {
                // Acts only while the player is still playing and not yet stopped, so the release,
                // DnD reset and level restore run at most once through the stopper.
                if (!stoppedAlready.get() && player.isPlaying()) {
                    log.debug("AudioManagement: Stop audio notification");
                    player.stop();
                    player.release();
                    stoppedAlready.set(true);
                    AlertComponents.resetDnd(alertApplication);
                    if (audioVolume > 0) {
                        // Reset audio
                        audioManager.setStreamVolume(audioStream, currStreamVolume, 0);
                    }
                }
            } catch (Exception e) {
                log.error("AudioManagement: Failed to stop audio notification - Media Player is not present!", e);
            }
        };
    }

}
