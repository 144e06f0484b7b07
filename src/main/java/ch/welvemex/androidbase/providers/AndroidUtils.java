/*
 * Static helpers that drive the app's alert audio on Android. They scale a percentage onto the
 * alarm stream's level range and pick an output stream from configuration. They play raw resources
 * or ringtone URIs through MediaPlayer and, while sound plays, can switch Do Not Disturb to
 * alarms-only. handleDnDMode and handleDnD save the prior interruption filter and notification
 * policy in two static fields, and resetDnDMode restores and clears them, so play paths call it
 * from their completion listener and failure branch. Playback entry points return a Runnable that
 * later stops the sound, and for alerts also the vibration. Ringtone paths with an older resource
 * package prefix are rewritten, and configured tone names are mapped to raw resource ids.
 */
package ch.welvemex.androidbase.providers;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Pair;
import android.view.Window;

import androidx.core.content.ContextCompat;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.UserSettings;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.novaalert.R;

import java.io.IOException;

public class AndroidUtils
{
    /**
     * Resource URI prefix that ensureCorrectFilePath and getRingTone rewrite to FILE_PATH_V_10.
     * replaceAll treats it as a regular expression where each dot matches any character, which
     * still matches the literal prefix.
     */
    public static final String FILE_PATH_V_9 = "android.resource://ch.welvemex.androidClient/raw/";
    public static final String FILE_PATH_V_10 = "android.resource://ch.welvemex.novaalert/raw/";
    private static final Logger log = LoggerFactory.getLogger(AndroidUtils.class);
    /**
     * Interruption filter saved by handleDnD before it switched to alarms-only; -1 means nothing
     * is saved, and resetDnDMode checks that before restoring. It is static, so all play paths
     * share one saved value.
     */
    private static int interruptionFilter = -1;
    /**
     * Notification policy saved together with interruptionFilter; resetDnDMode re-applies it only
     * when it is non-null.
     */
    private static NotificationManager.Policy notificationPolicy = null;

    public static void setAlarmAudioVolumeInPercentage(Context context, int percentage)
    {
        // A negative percentage leaves the alarm volume untouched here, while setAudioStreamType
        // reads a negative volume as "use the ring stream".
        if (percentage >= 0)
        {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            setAudioVolumeInPercentage(audioManager, percentage);
        }
    }

    public static void setAudioVolumeInPercentage(AudioManager audioManager, int percentage)
    {
        // Scales the percentage onto the stream's maximum level and rounds, e.g. max 7 at 50%
        // gives 3.5, which rounds to 4. The percentage is not clamped, so values above 100 give a
        // level above the maximum.
        int audioVolume = Math.round(((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * percentage) / 100f);

        log.debug("AudioManagement: Unmute Alarm audio stream and set audio volume to " + percentage + "% - Lvl: " + audioVolume);

        // Only exactly 0% mutes. Any other value unmutes, even when rounding brings the level down
        // to 0, e.g. 5% of 7 is 0.35, which rounds to 0.
        if (percentage == 0)
        {
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
        }
        else
        {
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
        }

        // On API 28+ a rounded level of 0 is checked against the stream's minimum. If the minimum
        // is above 0, the method returns without setting a level, after the mute state has already
        // been applied. Otherwise the minimum, which is 0, is set.
        if (audioVolume == 0 && VERSION.SDK_INT >= VERSION_CODES.P)
        {
            int min = audioManager.getStreamMinVolume(AudioManager.STREAM_ALARM);
            if (min > 0)
            {
                return;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, min, 0);
        }
        else
        {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioVolume, 0);
        }
    }

    public static void playErrorSound(Context context)
    {
        // Fire-and-forget: non-blocking on the alarm stream, and the returned stop Runnable is
        // discarded.
        playSoundFromResource(context, R.raw.error, false, AudioManager.STREAM_ALARM);
    }

    /**
     * Returns null without opening anything when the configured audio volume is 0. Otherwise it
     * returns a stop Runnable, even when playback failed. With blocking set, the caller waits on
     * evt until the completion listener fires. A failure before waitOne skips the wait, because
     * waitOne sits inside the same try.
     */
    public static Runnable playSoundFromResource(Context context, int soundResource, boolean blocking, int defaultAudioStream)
    {
        log.debug("AudioManagement: Play sound from resource ...");
        Configuration configuration = BaseMobileClientApplication.getBaseApplication().getConfiguration();
        if (configuration.getAudioVolume() == 0)
        {
            log.debug("AudioManagement: No need to play sound - Audio volume is set to 0");
            return null;
        }

        // Signalled only by the completion listener; waited on only when blocking is true.
        ManualResetEvent evt = new ManualResetEvent<>(false);
        final AssetFileDescriptor afd = context.getResources().openRawResourceFd(soundResource);
        final MediaPlayer mp = new MediaPlayer();

        // DnD is switched before playback and restored in the completion listener or the catch
        // below. The stream type is applied before prepare, since MediaPlayer requires
        // setAudioStreamType to be called before prepare().
        handleDnDMode(context);
        setAudioStreamType(context, mp, defaultAudioStream);

        mp.setLooping(false);

        // Releases the player, restores DnD, closes the resource descriptor and finally wakes a
        // blocking caller, in that order.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                mediaPlayer.release();
                resetDnDMode(context);

                try
                {
                    afd.close();
                }
                catch (IOException e)
                {
                    log.warn("Unexpected exception while closing file descriptor");
                }

                evt.set();
            }
        });

        try
        {
            // Offset and declared length select the resource's slice of the shared file descriptor
            // returned by openRawResourceFd.
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            mp.prepare();
            mp.start();
            if (blocking)
            {
                evt.waitOne();
            }
        }
        catch (Exception e)
        {
            log.error("AudioManagement: Failed to play sound from resource!", e);
            // The same cleanup as on completion, but evt is never set here.
            mp.release();
            resetDnDMode(context);
            try
            {
                afd.close();
            }
            catch (IOException ex)
            {
                log.warn("Unexpected exception while closing file descriptor");
            }
        }
        // Acts only while the player is still playing. After completion has released the player,
        // isPlaying can throw, and that is logged by the catch below.
        return () -> {
            try
            {
                log.debug("AudioManagement: Stop audio notification");
                if (mp.isPlaying())
                {
                    mp.stop();
                    mp.release();
                    resetDnDMode(context);
                    afd.close();
                }
            }
            catch (Exception e)
            {
                log.error("AudioManagement: Failed to stop audio notification - Media Player is not present!", e);
            }
        };
    }

    public static void setAudioStreamType(Context context, MediaPlayer player, int defaultStream)
    {
        setAudioStreamType(context, player, defaultStream, null);
    }

    /**
     * Maps the configured stream name to an AudioManager constant, e.g. "RING" gives STREAM_RING.
     * A null or empty config returns defaultAudioStream, "NONE" returns null, and any other
     * string, including other capitalisations, logs an error and returns the default.
     */
    public static Integer getAudioStream(int defaultAudioStream)
    {
        final Configuration configuration = BaseMobileClientApplication.getBaseApplication().getConfiguration();
        Integer audioStream = defaultAudioStream;
        String streamString = configuration.getAndroidAudioStream();
        if (!StringUtilities.isNullOrEmpty(streamString))
        {
            log.debug("AudioManagement: AudioStream config set to '" + streamString + "'");
            switch (streamString)
            {
                case "NONE":
                    audioStream = null;
                    break;
                case "SYSTEM":
                    audioStream = AudioManager.STREAM_SYSTEM;
                    break;
                case "RING":
                    audioStream = AudioManager.STREAM_RING;
                    break;
                case "ALARM":
                    audioStream = AudioManager.STREAM_ALARM;
                    break;
                case "NOTIFICATION":
                    audioStream = AudioManager.STREAM_NOTIFICATION;
                    break;
                default:
                    log.error("AudioManagement: '" + streamString + "' is not a valid AudioStream config key! Using default audio stream " +
                        defaultAudioStream);
                    return defaultAudioStream;
            }
        }
        log.debug("AudioManagement: Using configured AudioStream: " + audioStream);
        return audioStream;
    }

    /**
     * The volume comes from alternateVolume when given, else from configuration. A negative volume
     * forces the ring stream. Otherwise a configured stream name wins over defaultAudioStream. Any
     * exception is logged and leaves the player's stream as it was.
     */
    public static void setAudioStreamType(Context context, MediaPlayer player, int defaultAudioStream, Integer alternateVolume)
    {
        if (player != null)
        {
            try
            {
                Configuration configuration = BaseMobileClientApplication.getBaseApplication().getConfiguration();
                int audioVolume = alternateVolume == null ? configuration.getAudioVolume() : alternateVolume;
                log.debug("AudioManagement: Use audio volume " + audioVolume + "%");

                boolean useRing = audioVolume < 0;

                if (useRing)
                {
                    log.debug("AudioManagement: Use ring audio stream");
                    player.setAudioStreamType(AudioManager.STREAM_RING);
                }
                else if (!StringUtilities.isNullOrEmpty(configuration.getAndroidAudioStream()))
                {
                    log.debug("AudioManagement: Try to use configured audio stream ...");
                    player.setAudioStreamType(getAudioStream(defaultAudioStream));
                }
                else
                {
                    log.debug("AudioManagement: Use device audio level from notification stream " + defaultAudioStream);
                    player.setAudioStreamType(defaultAudioStream);
                }

                // The alarm level is enforced only when the caller's default stream is the alarm
                // stream and the ring stream was not chosen, even if a different stream was
                // configured for the player.
                if (!useRing && defaultAudioStream == AudioManager.STREAM_ALARM)
                {
                    log.debug("AudioManagement: Try to ensure audio volume..");
                    ensureAlarmVolume(context, audioVolume);
                }
            }
            catch (Exception e)
            {
                log.error("AudioManagement: StreamType could not be set", e);
            }
        }
        else
        {
            log.error("AudioManagement: Failed to set audi level - player is not available");
        }
    }

    /**
     * Only a positive volume changes the alarm level, so 0 keeps the device's current alarm
     * setting.
     */
    private static void ensureAlarmVolume(Context context, int audioVolume)
    {
        try
        {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (audioVolume > 0)
            {
                setAudioVolumeInPercentage(audioManager, audioVolume);
            }
        }
        catch (Exception e)
        {
            log.error("AudioManagement: Failed to ensure AlarmVolume", e);
        }
    }

    public static String ensureCorrectFilePath(String filePath, Context context) throws Exception
    {
        if (StringUtilities.isNullOrEmpty(filePath))
        {
            throw new RuntimeException("File path is null or empty");
        }

        if (filePath.contains(FILE_PATH_V_9))
        {
            filePath = filePath.replaceAll(FILE_PATH_V_9, FILE_PATH_V_10);
        }

        if (filePath.startsWith("android.resource://ch.welvemex.novaalert"))
        {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (context.getResources().getIdentifier(fileName, "raw", context.getPackageName()) != 0)
            {
                return "android.resource://" + context.getPackageName() + "/raw/" + fileName;
            }
            throw new RuntimeException("Ringtone '" + fileName + "' does not exists");
        }

        return filePath;
    }

    /**
     * As a side effect, when DnD may be handled and is active, it switches DnD to alarms-only
     * through handleDnD and returns true, so callers need resetDnDMode afterwards. If that step
     * throws, it falls back to the ringer mode check, where silent or vibrate counts as silent.
     */
    private static boolean isInSilentMode(BaseMobileClientApplication context)
    {
        if (canHandleDnD(context))
        {
            try
            {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
                if (notificationManager != null && isInDnDMode(notificationManager))
                {
                    handleDnD(notificationManager);
                    return true;
                }
            }
            catch (Exception e)
            {
                log.error("AudioManagement: Failed to handle DnD-Mode " + e.getMessage(), e);
            }
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
        {
            int ringerMode = audioManager.getRingerMode();
            return ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
        }

        return false;
    }

    /**
     * Without policy access nothing changes. The current filter and policy are saved only when the
     * filter is not already alarms-only, so a repeated call does not overwrite the saved original
     * with the alarms-only value.
     */
    private static void handleDnD(NotificationManager notificationManager)
    {
        if (!notificationManager.isNotificationPolicyAccessGranted())
        {
            log.error("AudioManagement: Can not handle DnD - Policy is not granted!");
            return;
        }
        if (notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALARMS)
        {
            log.debug("AudioManagement: Handle DnD - Change interruption filter to alarm");
            interruptionFilter = notificationManager.getCurrentInterruptionFilter();
            notificationPolicy = notificationManager.getNotificationPolicy();
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
        }
    }

    /**
     * All four conditions must hold: API 23+, where the interruption filter APIs exist; the
     * configuration allows breaking through DnD; not a managed version; and not an Android Go
     * edition.
     */
    public static boolean canHandleDnD(Context context)
    {
        return VERSION.SDK_INT >= VERSION_CODES.M &&
            BaseMobileClientApplication.getBaseApplication().getConfiguration().canBreakThroughDnD()
            && !BaseMobileClientApplication.isManagedVersion(context)
            && !BaseMobileClientApplication.isAndroidGoEdition(context);
    }

    public static void handleDnDMode(Context context)
    {
        if (canHandleDnD(context))
        {
            try
            {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
                if (notificationManager != null && isInDnDMode(notificationManager))
                {
                    handleDnD(notificationManager);
                }
            }
            catch (Exception e)
            {
                log.error("Failed to handle DnD-Mode " + e.getMessage(), e);
            }
        }
    }

    /**
     * Does nothing unless a filter was saved. The saved state is cleared even when policy access
     * is missing, so the original filter is then not restored later. Any Throwable is only logged.
     */
    public static void resetDnDMode(Context context)
    {
        if (canHandleDnD(context))
        {
            try
            {
                if (interruptionFilter != -1)
                {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
                    if (VERSION.SDK_INT >= VERSION_CODES.M)
                    {
                        if (notificationManager != null
                            && notificationManager.isNotificationPolicyAccessGranted())
                        {
                            log.debug("AudioManagement: Reset DnD mode");
                            notificationManager.setInterruptionFilter(interruptionFilter);
                            if (notificationPolicy != null)
                            {
                                notificationManager.setNotificationPolicy(notificationPolicy);
                            }
                        }
                        else
                        {
                            log.error("Failed to reset DnD - Policy is not granted!");
                        }
                    }
                    interruptionFilter = -1;
                    notificationPolicy = null;
                }
            }
            catch (Throwable ex)
            {
                log.error("AudioManagement: Unexpected exception while resetting DnD: " + ex.toString());
            }
        }
    }

    /**
     * Alarms-only, none and priority count as DnD; "all" and "unknown" do not.
     */
    private static boolean isInDnDMode(NotificationManager notificationManager)
    {
        int filter = notificationManager.getCurrentInterruptionFilter();
        return filter == NotificationManager.INTERRUPTION_FILTER_ALARMS || filter == NotificationManager.INTERRUPTION_FILTER_NONE
            || filter == NotificationManager.INTERRUPTION_FILTER_PRIORITY;
    }

    /**
     * A chat volume of 0 plays nothing. A positive volume while the device is silent uses the
     * alarm stream, otherwise the notification stream. A negative volume keeps the notification
     * stream and leaves its level untouched.
     */
    public static void playChatNotification(BaseMobileClientApplication context)
    {
        final int chatVolume = context.getConfiguration().getNovaChatAudioVolume();
        if (chatVolume == 0)
            return;

        int chatAudioStream = AudioManager.STREAM_NOTIFICATION;
        if (isInSilentMode(context) && chatVolume > 0)
        {
            chatAudioStream = AudioManager.STREAM_ALARM;
            log.debug("AudioManagement: Device is in silent mode use dnd audio volume " + chatVolume);
        }
        else
        {
            log.debug("AudioManagement: Device is not in silent mode use normal audio volume " + chatVolume);
        }

        final MediaPlayer mp = new MediaPlayer();
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The level is read before any change so that completion or failure can put it back, but
        // only when chatVolume is positive, which is the only case where it was changed.
        final int preVolume = audio.getStreamVolume(chatAudioStream);
        final int audioStream = chatAudioStream;
        // A configured stream overrides the player's output, while the level changes below still
        // apply to audioStream. "NONE" yields null and leaves the player's stream unset.
        final Integer configuredStream = getAudioStream(chatAudioStream);
        if (configuredStream != null)
        {
            mp.setAudioStreamType(configuredStream);
        }
        if (chatVolume > 0)
        {
            if (VERSION.SDK_INT >= VERSION_CODES.M)
            {
                audio.setStreamMute(audioStream, false);
            }

            int max = audio.getStreamMaxVolume(chatAudioStream);
            // Example: max 7 at 30% gives 2.1, which rounds to 2.
            int value = Math.round(((float) max * chatVolume) / 100f);
            // Same minimum rule as setAudioVolumeInPercentage. Returning early releases the player
            // and resets DnD, because isInSilentMode may already have switched it.
            if (value == 0 && VERSION.SDK_INT >= VERSION_CODES.P)
            {
                int min = audio.getStreamMinVolume(audioStream);
                if (min > 0)
                {
                    mp.release();
                    resetDnDMode(context);
                    return;
                }
                value = min;
            }
            audio.setStreamVolume(audioStream, value, 0);
        }
        mp.setLooping(false);

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                mediaPlayer.release();
                resetDnDMode(context);
                if (chatVolume > 0)
                {
                    audio.setStreamVolume(audioStream, preVolume, 0);
                }
            }
        });

        try
        {
            // Always plays the system default notification sound, regardless of any configured
            // ringtone.
            mp.setDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI);
            mp.prepare();
            mp.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mp.release();
            resetDnDMode(context);
            if (chatVolume > 0)
            {
                audio.setStreamVolume(audioStream, preVolume, 0);
            }
        }
    }

    /**
     * Chooses the normal or DnD volume depending on silent mode. A volume of 0 only logs and
     * starts no playback, so the unprepared player is released later by the stop Runnable. A
     * non-zero volume sets the stream with that volume, resolves the ringtone with the default
     * notification URI as fallback, and loops when the alert is intense. The returned pair holds
     * the stop Runnable plus the config when vibration started, or null otherwise.
     */
    public static Pair<Runnable, UserSettings.Notification> startAlertNotification(
        final BaseMobileClientApplication context,
        final UserSettings.Notification notificationConfig,
        final Vibrator vibratorManager)
    {
        final MediaPlayer mMediaPlayer = new MediaPlayer();

        try
        {
            if (notificationConfig.shouldMakeSound())
            {
                log.info("AudioManagement: Play audio for notification");
                int audioVolume = notificationConfig.normalAudioVolume();
                if (isInSilentMode(context))
                {
                    audioVolume = notificationConfig.dndAudioVolume();
                    log.debug("AudioManagement: Device is in silent mode use dnd audio volume " + audioVolume);
                }
                else
                {
                    log.debug("AudioManagement: Device is not in silent mode use normal audio volume " + audioVolume);
                }

                if (audioVolume == 0)
                {
                    log.debug("AudioManagement: Use device audio volume");
                }
                else
                {
                    Uri ringtoneUri;
                    setAudioStreamType(context, mMediaPlayer, AudioManager.STREAM_ALARM, audioVolume);
                    try
                    {
                        ringtoneUri = Uri.parse(ensureCorrectFilePath(notificationConfig.ringtone(), context));
                    }
                    catch (Exception ex)
                    {
                        log.error("AudioManagement: Failed to parse file path - using default notification as fallback!", ex);
                        ringtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    }

                    try
                    {
                        log.debug("AudioManagement: Start notify with Uri: " + ringtoneUri.toString() + ", Intense: " +
                            notificationConfig.isIntense());
                        mMediaPlayer.setDataSource(context, ringtoneUri);
                        mMediaPlayer.setLooping(notificationConfig.isIntense());
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    }
                    catch (Exception e)
                    {
                        log.error("AudioManagement: Failed to start MediaPlayer for: " + notificationConfig.ringtone(), e);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            log.error("AudioManagement: Exception while starting MediaPlayer", ex);
        }

        UserSettings.Notification vibratedNotificationConfig = null;
        try
        {
            if (notificationConfig.shouldVibrate())
            {
                if (notificationConfig.isIntense())
                {
                    // Pattern of 0 ms delay, 500 ms on, 400 ms off, with repeat index 0, so it
                    // repeats until cancel() in the stop Runnable.
                    vibratorManager.vibrate(new long[]{0, 500, 400}, 0);
                }
                else
                {
                    // A single 500 ms pulse for non-intense alerts.
                    vibratorManager.vibrate(500);
                }
                vibratedNotificationConfig = notificationConfig;
            }
        }
        catch (Exception ex)
        {
            log.error("AudioManagement: Exception while starting vibration", ex);
        }

        // Cancels vibration and stops and releases the player according to the same config flags.
        // It does not call resetDnDMode, so a DnD switch made by isInSilentMode above stays in
        // place.
        Runnable stopSound = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (notificationConfig.shouldVibrate())
                    {
                        vibratorManager.cancel();
                    }

                    if (notificationConfig.shouldMakeSound())
                    {
                        try
                        {
                            log.debug("AudioManagement: Stop audio notification");
                            if (mMediaPlayer.isPlaying())
                            {
                                mMediaPlayer.stop();
                            }
                            mMediaPlayer.release();
                        }
                        catch (Exception ex)
                        {
                            log.error("AudioManagement: Failed to stop audio notification - Media Player is not present!", ex);
                        }
                    }
                }
                catch (Throwable ex)
                {
                    log.error("Unexpected exception while stopping notification sound from media player: " + ex.toString(), ex);
                }
            }
        };
        return new Pair<>(stopSound, vibratedNotificationConfig);
    }

    /**
     * True when at least one activity matched with MATCH_DEFAULT_ONLY can handle ACTION_VIEW for
     * the given MIME type.
     */
    public static boolean canOpenFile(Context context, String mimeType)
    {
        Intent canOpenFileIntent = new Intent(Intent.ACTION_VIEW);
        canOpenFileIntent.setType(mimeType);
        return context.getPackageManager().queryIntentActivities(canOpenFileIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Same prefix rewrite as ensureCorrectFilePath but without an existence check. Under the app's
     * resource prefix it returns just the last segment, e.g. "bell"; any other path comes back
     * whole.
     */
    public static String getRingTone(String path)
    {
        if (path.contains(FILE_PATH_V_9))
        {
            path = path.replaceAll(FILE_PATH_V_9, FILE_PATH_V_10);
        }

        if (path.startsWith("android.resource://ch.welvemex.novaalert"))
        {
            return path.substring(path.lastIndexOf("/") + 1);
        }

        return path;
    }

    /**
     * getIdentifier returns 0 for an unknown name, which falls back to the default tone. A
     * non-resource path stays whole in getRingTone and so also ends up on the default tone.
     */
    public static int getLocalizationTone(Context context, Configuration configuration)
    {
        String localisationTone = configuration.getLocalisationRingTone();
        int ringtone;
        if (StringUtilities.isNullOrEmpty(localisationTone))
        {
            log.debug("LocalizationTone: Using default localization tone");
            ringtone = R.raw.lone_worker_localization_tone;
        }
        else
        {
            String ringTone = getRingTone(localisationTone);
            log.debug("LocalizationTone: Using localization tone from config - '" + ringTone + "'");

            ringtone = context.getResources().getIdentifier(ringTone, "raw", context.getPackageName());
            if (ringtone == 0)
            {
                log.warn("LocalizationTone: Localization tone '" + ringTone + "' not found - using default localization tone");
                ringtone = R.raw.lone_worker_localization_tone;
            }
        }
        return ringtone;
    }

    /**
     * An empty config yields the default pre-alert sound with -1 for "no rising tone". Otherwise
     * the named raw resource is used if it exists, else the default. The rising companion is set
     * only when the name exists and is exactly one of rising1 to rising4, e.g. an existing
     * "rising3" gives (id of rising3, clock3); any other name gives -1.
     */
    public static void getPreAlertTone(Context context, Configuration configuration, PreAlertToneCallback callback)
    {
        String preAlertTone = configuration.getPreAlertTone();
        if (StringUtilities.isNullOrEmpty(preAlertTone))
        {
            callback.setPreAlert(R.raw.pre_alert_sound, -1);
        }
        else
        {
            String ringTone = getRingTone(preAlertTone);
            int ringtone = context.getResources().getIdentifier(ringTone, "raw", context.getPackageName());
            int rising = -1;
            if (ringtone != 0 && ringTone.startsWith("rising"))
            {
                switch (ringTone)
                {
                    case "rising1":
                        rising = R.raw.alarm1;
                        break;
                    case "rising2":
                        rising = R.raw.pre_alert_sound;
                        break;
                    case "rising3":
                        rising = R.raw.clock3;
                        break;
                    case "rising4":
                        rising = R.raw.lifecheck_notification;
                        break;
                }
            }

            callback.setPreAlert(ringtone != 0 ? ringtone : R.raw.pre_alert_sound, rising);
        }
    }

    /**
     * Silently does nothing for a null dialog, null context or a dialog without a window; a
     * failing drawable lookup is logged.
     */
    public static void setDialogBackground(final Dialog dialog, final Context context)
    {
        if (dialog != null && context != null)
        {
            final Window window = dialog.getWindow();
            if (window == null)
            {
                return;
            }
            try
            {
                window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                log.error("Failed to set dialog background! " + e.getMessage(), e);
            }
        }
    }

    /**
     * Receives the base tone resource id and the rising tone id, where -1 means there is no rising
     * tone.
     */
    public interface PreAlertToneCallback
    {
        void setPreAlert(int ringTone, int risingRingTone);
    }
}
