/*
 * Feeds accelerometer readings to a registered MovementDetector and keeps the device awake while
 * doing so. register must come before start, because start reads the detector's sample interval.
 * start registers the sensor listener and takes a wake lock; stop undoes both and bumps a
 * generation counter. A screen-off receiver set up in the constructor either posts an insistent
 * alarm notification or stops sensing and restarts it 500 ms later. Whether readings are forwarded
 * and whether a lock is held both depend on isSensorActive.
 */
package app.movement;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import alarm.NovaAlertService;

import app.alert.AlertApplication;
import app.config.AppConfig;
import app.movement2.MovementDetector;
import app.movement2.MovementValuesProvider;

import ch.welvemex.novaalert.R;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public class MovementSensorListener implements MovementValuesProvider {

    private static final Logger2 log = LoggerFactory2.getCheckedLogger(MovementSensorListener.class);
    /**
     * Fixed id, so each screen-off notification replaces the previous one rather than stacking.
     */
    private static final int notificationId = -1556785036;
    private final PowerManager powerManager;
    private final Context context;
    private final SensorManager sensorManager;
    private boolean listening;
    private AppConfig settings;
    private PowerManager.WakeLock wakeLock;
    private MovementDetector valueListener;
    /**
     * Incremented on every stop; a delayed restart compares it with the value captured earlier to
     * detect a stop that happened after scheduling.
     */
    private int stopGeneration;

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            log.debug("Ignore onAccuracyChanged...");
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (MovementSensorListener.this.isSensorActive()) {
                MovementSensorListener.this.valueListener.onAcceleration(event.values[0], event.values[1], event.values[2]);
            } else {
                log.info("There is no one listening to the values...");
            }
        }
    };

    public MovementSensorListener(AppConfig settings, SensorManager sensorManager, PowerManager powerManager, Context context) {
        this.sensorManager = sensorManager;
        this.powerManager = powerManager;
        this.context = context;
        this.settings = settings;

        context.registerReceiver(new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                if (MovementSensorListener.this.isSensorActive()) {
                    // When screen lock is disallowed, the listener keeps running and the user is
                    // alerted instead of the sensor being cycled.
                    if (settings.isScreenLockDisallowed()) {
                        showNotification();
                    } else {
                        onScreenOff();
                    }
                } else {
                    log.debug("No Sensor-Listener is running, so we do not need to show notification/re-register anything!");
                }
            }

            private void onScreenOff() {
                log.info("Screen turned off, so we unregister our listeners and reregister them in 500ms again.");

                final boolean active = MovementSensorListener.this.isSensorActive();
                if (active) {
                    MovementSensorListener.this.stop();
                }
                // Read after stop() has already incremented the counter, so only a later stop
                // changes it. For example, 3 becomes 4 here; a second stop within the 500 ms makes
                // it 5, and the restart is skipped.
                final int generation = MovementSensorListener.this.stopGeneration;

                // Restarts 500 ms after screen-off, and only if sensing was active at that moment
                // and has not been stopped again since.
                Timing2.runOnce(500, new Runnable() {
                    @Override
                    public void run() {
                        log.debug("reregister previously unregistered listener");
                        if (active && generation == MovementSensorListener.this.stopGeneration) {
                            log.debug("Starting Accelerometer listener");
                            MovementSensorListener.this.start();
                        }
                    }
                }, true);
            }

            private void showNotification() {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Request code 0 with FLAG_IMMUTABLE; tapping the notification opens the app's
                // main intent.
                PendingIntent pi = PendingIntent.getActivity(context, 0, AlertApplication.createMainIntent(context), PendingIntent.FLAG_IMMUTABLE);

                Notification note = new NotificationCompat.Builder(context, NovaAlertService.ALERT_CHANNEL)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(context.getString(R.string.notification_now_online_title))
                        .setContentText(context.getString(R.string.notification_now_online_message))
                        .setContentIntent(pi)
                        .setWhen(Timing2.currentTimeMillis()).build();

                // Vibrates and plays the default alarm sound on the alarm stream. FLAG_INSISTENT
                // repeats the sound until the notification is cancelled or the shade is opened,
                // and FLAG_NO_CLEAR keeps it out of clear-all.
                note.defaults |= Notification.DEFAULT_VIBRATE;
                note.sound = Settings.System.DEFAULT_ALARM_ALERT_URI;
                note.audioStreamType = AudioManager.STREAM_ALARM;
                note.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;

                nm.notify(notificationId, note);
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * A reading is forwarded and a lock is held only when a detector is registered, reports itself
     * enabled, and the last sensor registration succeeded.
     */
    private boolean isSensorActive() {
        return this.valueListener != null && this.valueListener.isEnabled() && this.listening;
    }

    private void updateWakeLock() {
        // Releases any previous lock first, so calling start again swaps the lock rather than
        // holding two.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        this.wakeLock = null;

        if (!this.isSensorActive()) {
            return;
        }

        // A dim-screen lock keeps the screen on when locking is disallowed; otherwise a partial
        // lock keeps only the CPU awake.
        if (settings.isScreenLockDisallowed()) {
            wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "novaalert:MovementValuesScreenDimLock");
            log.debug("Need to use ScreenDimWakeLock because ANDROID_DISALLOW_SCREEN_LOCK is set!");
        } else {
            wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "novaalert:MovementValuesLock");
            log.debug("Using normal PartialWakeLock because ");
        }


        // Not reference-counted, so a single release frees it.
        this.wakeLock.setReferenceCounted(false);
        this.wakeLock.acquire();
    }

    @Override
    public void stop() {
        this.sensorManager.unregisterListener(this.sensorListener);
        // Invalidates any pending screen-off restart that captured the old value.
        this.stopGeneration++;
        // Cleared before updateWakeLock so isSensorActive is false and the lock is released
        // without a new one being taken.
        this.listening = false;
        this.updateWakeLock();
    }

    @Override
    public boolean start() {
        // The interval is in milliseconds, clamped to at least 5, then scaled to microseconds for
        // registerListener. For example, 2 ms becomes 5000 µs and 20 ms becomes 20000 µs (50 Hz).
        // The clamp also keeps the value clear of the SENSOR_DELAY constants 0 to 3.
        int samplingRate = this.valueListener.getSampleInterval();
        if (samplingRate < 5) {
            log.warn("Accelerometer listener is limited to a 200 Hz (5ms) sampling rate!");
            samplingRate = 5;
        }
        samplingRate *= 1000;
        log.info("starting accelerometer listener. SamplingPeriod: " + samplingRate);

        boolean r = this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), samplingRate);

        // On failure the wake lock is left untouched, and the caller learns of the failure only
        // through the false return.
        if (!r) {
            log.warn("Could not start accellerometerSensor!");
            this.listening = false;
            return false;
        }
        this.listening = true;
        this.updateWakeLock();
        return true;
    }

    @Override
    public void register(MovementDetector valueListener) {
        // Only stores the detector; onSensorChanged reads this field on every event, so replacing
        // it redirects readings at once.
        this.valueListener = valueListener;
    }
}
