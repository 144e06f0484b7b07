/*
 * Plays an alert tone on the alarm stream and vibrates, repeating on a one-second timer until
 * stopNotifying is called. startNotifying first stops any earlier run and resolves the sound
 * source. It creates a MediaPlayer only when the app's default volume is non-zero. If the player
 * fails to start, it is released and DND is reset. Each timer tick restarts the tone once the
 * duration has passed since the last restart, or uses a vibration pattern when there is no player.
 * The caller and the timer callback share player, timer and the tick fields.
 */
package app.alert2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import app.alert.AlertApplication;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import connection.NotifyRegistry;

public class AlertSoundPlayer implements NotifyRegistry.Provider {

    private static final Logger2 logger = LoggerFactory2.getLogger(AlertSoundPlayer.class);

    // Member variables to store the state
    private Context context;
    private Vibrator vibrator;
    private MediaPlayer player;

    private Timing2.TimingTaskHandle timer;

    /**
     * Time of the last restart. Resetting it to 0 makes the first tick restart at once.
     */
    private long lastTickMillis = 0;

    /**
     * Minimum gap between restarts of the tone or the vibration pattern.
     */
    private long durationMillis = 0;

    public AlertSoundPlayer(final Context context, final Vibrator vibrator) {
        this.context = context;
        this.vibrator = vibrator;
    }

    @Override
    public void startNotifying(String notificationSoundFile, int durationSeconds) {
        // Releases any earlier player and timer, so two runs never overlap.
        stopNotifying();
        String uri;
        if (notificationSoundFile == null || "".equals(notificationSoundFile) || "default".equals(notificationSoundFile)) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        } else {
            uri = notificationSoundFile;
        }

        lastTickMillis = 0;
        // Multiplied as int, then widened: 5 seconds becomes 5000.
        durationMillis = durationSeconds * 1000;

        final int volume = AlertApplication.getInstance().getAppSettings().getDefaultVolume();
        // With volume 0 no player is made, and the timer uses the vibration pattern instead.
        if (volume != 0) {

            player = new MediaPlayer();
            // Paired with resetDnd, both in the failure path below and in stopNotifying.
            AlertComponents.enableDndForAlarm(context);
            AlertComponents.configurePlayerDefault(context, player, AudioManager.STREAM_ALARM);
            player.setLooping(false);


            try {
                // Kept as the fallback if resolving the given URI throws.
                Uri notificationsound = Settings.System.DEFAULT_NOTIFICATION_URI;
                try {
                    String file = AlertComponents.resolveSoundUri(uri, context);
                    notificationsound = Uri.parse(file);
                } catch (Exception e) {
                    logger.error("Failed to parse file path - using default notification as fallback!", e);
                }
                player.setDataSource(context, notificationsound);
                player.prepare();
                player.start();
            } catch (Exception e) {
                logger.error("Failed to start Notification Tone", e);
                e.printStackTrace();
                // Nulling the player lets the timer fall back to vibration and makes stopNotifying
                // skip it.
                player.release();
                player = null;
                AlertComponents.resetDnd(context);
            }
        } else {
            logger.debug("No need to play sound - Audio volume is set to 0");
        }

        timer = Timing2.runRepeatingNow(1000, new Runnable() {
            @Override
            public void run() {
                // Example with a duration of 5 s: the first tick at time T passes (0 + 5000 < T),
                // restarts and sets lastTickMillis = T. Ticks up to T + 5000 do nothing here; the
                // next tick after that restarts again.
                if ((lastTickMillis + durationMillis) < Timing2.currentTimeMillis()) {
                    // Restart sound
                    if (player != null && !player.isPlaying()) {
                        player.start();
                    }
                    lastTickMillis = Timing2.currentTimeMillis();
                    if (player == null) {
                        // Standard Vibrator timings: 0 ms delay, then three 500 ms pulses with 400
                        // ms gaps. Repeat index -1 plays it once.
                        long[] pattern = {0, 500, 400, 500, 400, 500, 400};
                        vibrator.vibrate(pattern, -1);
                    }

                }
                // While the tone is playing, each one-second tick adds a 500 ms vibration.
                if (!(volume == 0) && player != null && player.isPlaying()) {
                    // Vibrate
                    vibrator.vibrate(500);
                }
            }

        }, false);
    }

    @Override
    public void stopNotifying() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            AlertComponents.resetDnd(context);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
