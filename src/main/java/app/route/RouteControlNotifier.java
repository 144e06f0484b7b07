/*
 * Turns route state updates into sounds, vibration and one ongoing notification. startListening
 * registers with the repository and posts each state to onStateChanged, which discards earlier
 * queued work and the countdown before acting on the new state. Recurring work, such as refreshing
 * the notification or repeating the tone while a checkpoint is pending, goes into a queue. A
 * repeating timer drains that queue and exists only while the queue is non-empty. A separate
 * one-shot countdown fires when the checkpoint's slack runs out and starts the alert.
 */
package app.route;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import app.alert.AlertApplication;
import app.config.AppConfig;
import app.route2.CheckpointMissedState;
import app.route2.CheckpointState;
import app.route2.ReadyState;
import app.route2.StoppedState;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;

import alarm.AudioManagement;
import alarm.NovaAlertService;

import ch.welvemex.novaalert.ui.BaseActivity;

import connection.DeviceCallbacks;
import connection.EmptyDeviceListener;
import connection.StringResources;

import java.util.ArrayList;
import java.util.List;

import app.diagnostics.Timing2;

public class RouteControlNotifier extends AudioManagement {
    /**
     * Single id shared by the checkpoint and missed notifications, so each notify replaces the
     * previous one and one cancel removes either.
     */
    public static final int NOTIFICATION_ID = -1067497628;
    private EmptyDeviceListener routeListener;
    private final DeviceCallbacks repository;
    /**
     * Runnables in this queue run on every drain tick until they are removed; the drain and
     * onStateChanged access it under this object's lock.
     */
    private List<Runnable> queue = new ArrayList<>();
    private Timing2.TimingTaskHandle drainTask;
    private Timing2.TimingTaskHandle countdownTask;

    private final PendingIntent contentIntent;
    public RouteControlNotifier(Handler handler, Context context, DeviceCallbacks repository, StringResources res,AppConfig config) {
        super(context, handler, "RouteControlWakeLock");
        this.repository = repository;
        contentIntent = BaseActivity.createPendingIntent(context, 2131296643, null);
    }

    /**
     * Adding work also starts the drain timer if it is not already running.
     */
    private void enqueue(Runnable runnable) {
        queue.add(runnable);
        scheduleDrain();
    }

    /**
     * Keeps the timer in step with the queue. An empty queue cancels the timer, and a non-empty
     * queue with no timer starts one through runRepeatingNow with a period of 1000. A timer that
     * is already running is left alone, so entries are not run by two timers.
     */
    private synchronized void scheduleDrain() {
        if (queue.isEmpty()) {
            Timing2.TimingTaskHandle timingTaskHandle = this.drainTask;
            if (timingTaskHandle != null) {
                timingTaskHandle.cancel();
                this.drainTask = null;
            }
        } else if (this.drainTask == null) {
            this.drainTask = Timing2.runRepeatingNow(1000, new Runnable() {
                @Override
                public void run() {
                    // Iterates over a copy so an entry can dequeue itself during the tick, as the
                    // slack check in startCountdown does. Held against onStateChanged, so a tick
                    // cannot show the notification again after a state change removed it.
                    synchronized (RouteControlNotifier.this) {
                        for (Runnable r : new ArrayList<>(queue)) {
                            r.run();
                        }
                        // Re-checked after each tick so the timer stops once entries have removed
                        // themselves.
                        RouteControlNotifier.this.scheduleDrain();
                    }
                }
            }, true);
        }
    }

    private synchronized void onStateChanged(final RoutesUIState state) {
        // Every state change starts fresh: queued work, the drain timer, the countdown, any
        // running alert (through cancelCountdown) and the localization tone are all stopped first.
        queue.clear();
        scheduleDrain();

        cancelCountdown();
        stopLocalizationTone();
        if (state instanceof CheckpointState) {
            final CheckpointState cp = (CheckpointState) state;
            // A pending checkpoint repeats the tone on each tick until it is no longer pending and
            // opens the main intent with the route control action. A non-pending checkpoint plays
            // the tone once.
            if (cp.isPending()) {
                enqueue(new Runnable() {
                    @Override
                    public void run() {
                        if (cp.isPending()) {
                            playSecondaryTone();
                        }
                    }
                });
                Intent intent = AlertApplication.createMainIntent(context);
                intent.setAction("ACTION_VIEW_ROUTE_CONTROL");
                context.startActivity(intent);
            } else {
                playSecondaryTone();
            }
            startCountdown(cp);
            // Shown at once, then refreshed on each tick so the remaining time and progress stay
            // current.
            showRouteNotification(cp);
            enqueue(new Runnable() {
                @Override
                public void run() {
                    showRouteNotification((CheckpointState) state);
                }
            });
        } else if (state instanceof CheckpointMissedState) {
            CheckpointMissedState missed = (CheckpointMissedState) state;
            // The tone starts only when the setting is on, the minimum tone duration setting is
            // not negative and the missed checkpoint was not checked in.
            if (settings.isPlayToneOnRouteMissed()) {
                if (settings.getValviRoMinToneDuration() >= 0 && !missed.isCheckedIn()){
                    startLocalizationTone();
                }
            }
            // Same channel, icon sizing and flags as the checkpoint notification, but without a
            // colour or progress bar.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NovaAlertService.ROUTE_CHANNEL)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(config.missedCheckpointTitle(missed.getCheckpointName(), missed.getRouteName()))
                    .setContentText(config.missedCheckpointText())
                    .setSmallIcon(2131231287)
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), 2131231289), (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width), (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height), false))
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .setPriority(2)
                    .setVisibility(1);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }

        // Separate from the chain above, so a ready or stopped state removes the notification. A
        // stop while settings report not being on route also sounds the warning.
        if (state instanceof ReadyState || state instanceof StoppedState) {
            if (state instanceof StoppedState && !settings.isOnRoute()) {
                showWarning();
            }
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private void dequeue(Runnable runnable) {
        queue.remove(runnable);
        scheduleDrain();
    }

    /**
     * Reschedules itself for the checkpoint's slack: with 90 s left, a one-shot fires after 90000
     * ms and calls back in. Once slack is zero or below, the notification is refreshed, the alert
     * starts and a watcher entry is queued. When slack turns positive again, the watcher stops the
     * alert, restarts the countdown and removes itself.
     */
    private void startCountdown(final CheckpointState cp) {
        int remainingSeconds = cp.getSlackSeconds();
        int remainingMs = remainingSeconds * 1000;
        if (remainingSeconds <= 0) {
            cancelCountdown();
            showRouteNotification(cp);
            startAlert(false);

            enqueue(new Runnable() {
                @Override
                public void run() {
                    if (cp.getSlackSeconds() > 0) {
                        RouteControlNotifier.this.cancelCountdown();
                        startCountdown(cp);
                        dequeue(this);
                    }
                }
            });
        } else {
            countdownTask = Timing2.runOnce(remainingMs, new Runnable() {
                @Override
                public void run() {
                    startCountdown(cp);
                }
            }, true);
        }
    }

    /**
     * Also stops the alert, so cancelling the countdown silences an alert it had already started.
     */
    private void cancelCountdown() {
        Timing2.TimingTaskHandle timingTaskHandle = this.countdownTask;
        if (timingTaskHandle != null) {
            timingTaskHandle.cancel();
            this.countdownTask = null;
        }
        stopAlert();
    }

    /**
     * A near deadline takes precedence over a missing server registration, and only the missing
     * registration appends the no-connection text to the checkpoint name.
     */
    private void showRouteNotification(CheckpointState cp) {
        int color = Color.parseColor("#008211");
        int resourceId = 2131231286;
        String msg = cp.getCheckpointName();
        if (cp.isNearDeadline()) {
            color = Color.parseColor("#FF9100");
            resourceId = 2131231288;
        } else if (!repository.isRegisteredWithServer()) {
            color = Color.parseColor("#FF0000");
            msg += " | " + config.noConnectionText();
            resourceId = 2131231289;
        }
        // Priority 2 and visibility 1 are NotificationCompat's maximum priority and public
        // visibility. The progress maximum of 100 lets the percent map directly onto the bar.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NovaAlertService.ROUTE_CHANNEL)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(config.remainingTimeTitle(cp.getRemainingSeconds()))
                .setContentText(msg)
                .setSmallIcon(2131231287)
                .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId), (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width), (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height), false))
                .setColor(color)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setPriority(2)
                .setVisibility(1)
                .setProgress(100, cp.getProgressPercent(), false);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void showWarning() {
        playSoundAndVibrate(2131820672, false);
    }

    public void startListening() {
        routeListener = new EmptyDeviceListener() {
            @Override
            public void onRouteState(final RoutesUIState state) {
                // The callback only posts; the state is handled in the posted runnable rather than
                // inside the repository callback.
                RouteControlNotifier.this.postToHandler(new Runnable() {
                    @Override
                    public void run() {
                        RouteControlNotifier.this.onStateChanged(state);
                    }
                });
            }
        };
        repository.addListener(routeListener);
    }

    public boolean isActive() {
        // Reports whether the base class holds a pending alert, not whether the listener is
        // registered.
        return hasPendingAlert();
    }

    public void release() {
        stopAlert();
    }

    /**
     * Stops queued work, draining and the countdown timer only; any running alert is left
     * untouched.
     */
    public void stopListening() {
        // Removes the listener saved by startListening. Unlike onStateChanged, it neither stops
        // the localization tone nor cancels the notification.
        repository.removeListener(routeListener);
        queue.clear();
        Timing2.TimingTaskHandle timingTaskHandle = this.drainTask;
        if (timingTaskHandle != null) {
            timingTaskHandle.cancel();
            this.drainTask = null;
        }
        Timing2.TimingTaskHandle countdownHandle = this.countdownTask;
        if (countdownHandle != null) {
            countdownHandle.cancel();
            this.countdownTask = null;
        }
    }

    @Override
    public void playSecondaryTone() {
        // Replaces the base tone with a fixed sound resource through playSoundAndVibrate, the same
        // path showWarning uses with a different resource.
        playSoundAndVibrate(2131820547, false);
    }
}
