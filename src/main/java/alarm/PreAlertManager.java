/*
 * Runs a timed pre-alert before an alarm: an optional silent wait, then an audible and vibrating
 * phase from the base class, after which the listener is told to fire the alarm. startPreAlert
 * records the total duration and start time, cancels earlier timers and schedules the phases on
 * java.util.Timer threads. As a result, endPreAlert and the listener callbacks run on those timer
 * threads. While preAlertActive is set, canTriggerAlarm suppresses other alarms unless the
 * recorded duration has passed.
 */
package alarm;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import connection.AlertType;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public class PreAlertManager extends AudioManagement {

    private static final Logger2 log = LoggerFactory2.getLogger(PreAlertManager.class);
    private int durationMillis;
    private AlertType alarm;
    /**
     * Written by timer threads and read by callers on other threads, hence volatile.
     */
    private volatile boolean preAlertActive = false;
    private PreAlertListener listener;
    private long startTime;
    private Timer delayTimer;
    private Timer silenceTimer;

    public interface PreAlertListener {
        void onPreAlertStart(AlertType alarm, int id);

        void onPreAlertEnd(AlertType alarm, int id);
    }


    public PreAlertManager(Handler handler, Context context, PreAlertListener listener) {
        super(context, handler, "PreAlertWakeLock");
        this.listener = listener;
    }

    /**
     * Clears the active flag even if stopping fails, then always notifies the listener, since
     * failures in stopAlert are caught.
     */
    private void endPreAlert(AlertType alarm, int id) {
        log.debug("PreAlert: Stop pre alert");
        try {
            stopAlert();
        } catch (Exception e) {
            log.error("PreAlert: Unexpected exception while stopping pre alert", e);
        } finally {
            preAlertActive = false;
        }
        log.debug("PreAlert: Fire background alert after pre alert");
        listener.onPreAlertEnd(alarm, id);
    }


    /**
     * startAlert runs only when seconds of pre alert are configured; with zero seconds the pre alert
     * ends without sounding.
     */
    private void beginPreAlert(AlertType alarm, int id, int secondsOfPreAlert) {
        if (secondsOfPreAlert > 0) {
            startAlert(false);
            log.debug("PreAlert: Start pre alert for " + secondsOfPreAlert + "s");
            listener.onPreAlertStart(alarm, id);
            final Timer timer = new Timer();
            delayTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling its own Timer ends that timer's thread after this one-shot task.
                    timer.cancel();
                    endPreAlert(alarm, id);
                }
            }, secondsOfPreAlert * 1000);
        } else {
            log.debug("PreAlert: No pre alert needed");
            endPreAlert(alarm, id);
        }
    }

    public boolean canTriggerAlarm(){
        if (preAlertActive) {
            // Treats a flag that outlived its duration as stale and lets the alarm through.
            if (isTimedOut()) {
                log.warn("PreAlert: That wasn't supposed to happen: Pre alert is \"running\" but is also timed out. Last started at: "+startTime+", last duration: "+durationMillis+"ms");
                return true;
            }
            log.warn("PreAlert: Suppress Alarm triggering because pre alert is in progress!");
            return false;
        }
        return true;
    }

    public boolean isPreAlertingFor(AlertType type) {
        return preAlertActive && alarm == type;
    }

    public AlertType getAlarm() {
        return alarm;
    }

    public boolean isPreAlertActive() {
        return preAlertActive;
    }

    public boolean hasPreAlert(AlertType alarm, int id) {
        // True if either the silent phase or the audible phase is configured.
        return settings.getAlertRepeatCount(alarm, id) > 0 || settings.getAlertDelayFor(alarm, id) > 0;
    }

    public boolean isTimedOut() {
        // With 3 s of silence and 10 s of pre alert, durationMillis is 13000, so this turns true
        // once more than 13000 ms have passed since the start.
        return Timing2.currentTimeMillis() - startTime > durationMillis;
    }

    public void startPreAlert(AlertType alarm, int id) {
        int secondsOfSilence = this.settings.getAlertRepeatCount(alarm, id);
        int secondsOfPreAlert = this.settings.getAlertDelayFor(alarm, id);
        log.debug("PreAlert: Starting pre alert with delay of " + secondsOfSilence + "s and pre alert time of " + secondsOfPreAlert + "s ");
        // Both settings are in seconds; the total is kept in milliseconds for isTimedOut.
        this.durationMillis = (secondsOfSilence + secondsOfPreAlert) * 1000;
        this.startTime = Timing2.currentTimeMillis();
        preAlertActive = true;
        this.alarm = alarm;
        // Cancels the timers of any earlier pre alert, so a restart replaces its schedule instead
        // of running both.
        if (silenceTimer != null) {
            silenceTimer.cancel();
        }
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        if (secondsOfSilence > 0) {
            log.debug("PreAlert: Start silence pre alert for " + secondsOfSilence + "ms");
            final Timer timer = new Timer();
            this.silenceTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    beginPreAlert(alarm, id, secondsOfPreAlert);
                }
            }, secondsOfSilence * 1000);
            return;
        }
        log.debug("PreAlert: No silent pre alert needed");
        beginPreAlert(alarm, id, secondsOfPreAlert);
    }

    /**
     * Cancels both phases and the sound; unlike endPreAlert, it does not call onPreAlertEnd.
     */
    public void stopPreAlert() {
        try {
            if (silenceTimer != null) {
                silenceTimer.cancel();
            }
            if (delayTimer != null) {
                delayTimer.cancel();
            }
            stopAlert();
            log.debug("PreAlert: Pre alert stopped");
        } catch (Exception e) {
            log.error("PreAlert: Unexpected exception while stopping pre alert", e);
        } finally {
            preAlertActive = false;
        }
    }
}
