/*
 * Plays a notification sound and vibrates on a repeating timer until told to stop.
 * startNotifyingWith first tears down any earlier run, resolves the ringtone and, when the
 * configured volume is not 0, prepares a MediaPlayer on the alarm stream and plays it once. It
 * then schedules a repeating task that replays the sound once per interval, or vibrates a fixed
 * pattern when there is no player, and adds short pulses while sound is playing. The task and the
 * caller share mediaPlayer, lastNotifiedAt and internotifyTimeout. stopNotifying releases the
 * player, undoes the do-not-disturb handling and cancels the task.
 */
package ch.welvemex.androidbase.providers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import app.alert.AlertApplication;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.AccusticBackgroundProvider;

public class AndroidAccusticBackgroundProvider implements AccusticBackgroundProvider.IAccusticBackgoundProvider {
    private static final Logger log = LoggerFactory.getLogger(AndroidAccusticBackgroundProvider.class);
    private Timing.Task vibrateTask;
    private long lastNotifiedAt;
    private long internotifyTimeout;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private Context context;

    public AndroidAccusticBackgroundProvider(Context context, Vibrator vibrator) {
        this.lastNotifiedAt = 0;
        this.internotifyTimeout = 0;
        this.context = context;
        this.vibrator = vibrator;
    }

    @Override
    public void startNotifyingWith(final String ringtoneFile, int notifyIntervalSeconds) {
        // Clearing the previous run first means only one player and one task exist at a time, and
        // any earlier do-not-disturb change is reset before it is applied again.
        stopNotifying();
        String ringtone = ringtoneFile;
        if (ringtone == null || "".equals(ringtone) || "default".equals(ringtone)) {
            ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        }
        // Starting from 0 makes the first tick pass the interval check at once, because 0 plus any
        // reasonable interval is below the current time.
        this.lastNotifiedAt = 0;
        // The product is computed in int before widening to long, so 30 becomes 30000 ms, while
        // values above 2147483 seconds overflow.
        this.internotifyTimeout = notifyIntervalSeconds * 1000;
        final int audioVolume = AlertApplication.getInstance().getControllerConfiguration().getAudioVolume();
        // With volume 0 no player is created, and mediaPlayer stays null after stopNotifying, so
        // the task falls back to the vibration pattern.
        if (audioVolume != 0) {
            mediaPlayer = new MediaPlayer();

            // This do-not-disturb handling is undone by resetDnDMode, both in stopNotifying and in
            // the failure path below.
            AndroidUtils.handleDnDMode(context);
            AndroidUtils.setAudioStreamType(context, mediaPlayer, AudioManager.STREAM_ALARM);

            mediaPlayer.setLooping(false);
            try {
                // If the path conversion or the parse throws, the system default notification
                // sound is played instead.
                Uri soundURI = Settings.System.DEFAULT_NOTIFICATION_URI;
                try {
                    ringtone = AndroidUtils.ensureCorrectFilePath(ringtone, context);
                    soundURI = Uri.parse(ringtone);
                } catch (Exception e) {
                    log.error("Failed to parse file path - using default notification as fallback!", e);
                }
                mediaPlayer.setDataSource(context, soundURI);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                log.error("Failed to start Notification Tone", e);
                e.printStackTrace();
                // The player is released and set to null so the task treats this run as silent and
                // vibrates the pattern instead.
                mediaPlayer.release();
                mediaPlayer = null;
                AndroidUtils.resetDnDMode(context);
            }
        } else {
            log.debug("No need to play sound - Audio volume is set to 0");
        }

        // start Vibrator
        vibrateTask = Timing.createRepetitiveTask(1000, new Runnable() {
            @Override
            public void run() {
                // Example: with a 30 s interval and lastNotifiedAt at 100000 ms, the body runs
                // again only once the clock passes 130000 ms.
                if (lastNotifiedAt + internotifyTimeout < Timing.currentMilliseconds()) {

                    // If the mediaPlayer has finished playing, it has to be started again to repeat the sound
                    // Play once when start notification is called, and notifies every timeout seconds
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }

                    lastNotifiedAt = Timing.currentMilliseconds();
                    // Per the Android Vibrator API the pattern alternates wait and on times: no
                    // delay, then three 500 ms pulses separated by 400 ms pauses, and -1 plays it
                    // once.
                    if (mediaPlayer == null) {
                        // no audio
                        // Note the pauses added

                        long[] pattern = {0, 500, 400, 500, 400, 500, 400};
                        // play the pattern once
                        vibrator.vibrate(pattern, -1);
                    }

                }

                // If audio is playing, notify the vibrator
                if (audioVolume != 0 && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Each tick that finds the sound still playing adds a 500 ms vibration, so the
                    // device vibrates for as long as the tone lasts.
                    vibrator.vibrate(500);
                }
            }
        }, false);
    }

    @Override
    public void stopNotifying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            AndroidUtils.resetDnDMode(context);
        }
        if (vibrateTask != null) {
            vibrateTask.cancel();
            vibrateTask = null;
        }
    }

}
