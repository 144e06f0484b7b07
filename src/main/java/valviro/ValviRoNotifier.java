/*
 * Drives lone worker alerting on top of AudioManagement. An int bit set of flags is shown by
 * showNotification as an ongoing alert notification, plus a separate confirmation notification
 * when bits 16 and 4096 are both set. addFlag and clearFlag post their change to the handler, so
 * updates apply in call order and reach the current controller. The alarm and no-location timers
 * each hold a wake lock from start to cancel. On each alarm tick runPendingAction runs the
 * Runnable that ResultCallback stored for the previous tone. showUi chooses between a dialog and
 * the controller from the state handler's current task.
 */
package valviro;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import alarm.AudioManagement;
import alarm.NovaAlertService;

import app.alarm.NotifyView;
import app.alert.AlertApplication;
import app.valviro.ValviRoSupervisor;
import app.valviro.StateHandler;
import app.braderel.SupervisionTask;
import app.selftest.PermissionsTest;

import ch.welvemex.androidbase.controller.AbstractValviroController;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.valviro.PreAlertActivity;

import connection.TriggerSource;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

import app.alert2.AlertComponents;

/**
 * Shows the lone worker notifications, alerts and UI.
 */

public class ValviRoNotifier extends AudioManagement implements UiController {
    static final private Logger2 log2 = LoggerFactory2.getLogger(ValviRoNotifier.class);

    /**
     * Null until setController is given one; while null, getView returns null and showUi takes its
     * dialog-only path.
     */
    private AbstractValviroController controller;
    /**
     * Set asynchronously by ResultCallback when a rising tone resolves; run and then cleared by
     * runPendingAction and cancelAlarmTimer.
     */
    private Runnable pendingAction;
    /**
     * Last alarm value passed to setAlarmState; a change in it closes the lock screen alert before
     * the new flags are added.
     */
    private boolean alarmActive;
    /**
     * Non-null only while the repeating alarm timer runs, so startAlarmTimer cannot start a second
     * timer or take the wake lock twice.
     */
    private Timing2.TimingTaskHandle alarmTimer;
    /**
     * Non-null only between startNoLocationNotification and stopNoLocationNotification; it guards
     * the wake lock the same way alarmTimer does.
     */
    private Timing2.TimingTaskHandle noLocationTimer;
    /**
     * Bit set that showNotification last rendered; addFlag and clearFlag compute the next set from
     * it.
     */
    private int flags;

    private StateHandler stateHandler;

    // Notification IDs
    public static int ALERT_NOTIFICATION_ID = -1874258136;
    /**
     * Separate ID from ALERT_NOTIFICATION_ID, so the confirmation notification can be posted and
     * cancelled without touching the alert notification.
     */
    public static int STATUS_NOTIFICATION_ID = 1206394076;

    public ValviRoNotifier(Handler handler, Context context, StateHandler stateHandler) {
        super(context, handler, "ValviRoWakeLock");
        this.stateHandler = stateHandler;
        // With flags 0, showNotification cancels both the status and the alert notification, so
        // nothing stays posted under these IDs after construction.
        showNotification(0);
        flags = 0;
    }

    /**
     * Static and package-visible so ResultCallback can write the private pendingAction field.
     */
    static void setPendingAction(ValviRoNotifier notifier, Runnable action) {
        notifier.pendingAction = action;
    }

    /**
     * Returns early when the task needs no acknowledgement or is a visible managed supervision.
     * Otherwise it removes the continuing "ValviRo" alert and opens the lone worker dialog, unless
     * PreAlertActivity is already running. Any failure is only logged.
     */
    public static void showValviRoUi(Context ctx, SupervisionTask current) {
        try {
            if (!current.isAckRequired()) {
                return;
            }
            if (current instanceof SupervisionTask.ManagedSupervision) {
                if (((SupervisionTask.ManagedSupervision) current).isVisible()) {
                    // nothing todo
                    return;
                }
            }
            try {
                MobileClientApplication app = MobileClientApplication.getStartedInstance();
                // Removes the "ValviRo" alert before the dialog is shown; a failure here does
                // not block the dialog.
                app.getAlertService().removeContinuingAlert("ValviRo");
            } catch (Exception ex) {
                log2.error("Failed to close full screen dialog." + ex.getMessage(), ex);
            }
            if (!PreAlertActivity.Companion.isRunning()) {
                BaseActivity.showDialog(ctx, R.id.menu_lone_worker, null);
            }
        } catch (Exception ex) {
            log2.error("Can not bring ValviRo UI to front" + ex.getMessage(), ex);
        }
    }

    private void showLockScreenAlert(ValviRoSupervisor.PreAlert alertData) {
        // Only acts when the keyguard check, given the lock-screen-ignored setting, reports a
        // locked device; otherwise it just logs.
        if (AlertApplication.isKeyguardLocked2(context, AlertApplication.getInstance().getAppSettings().isLockScreenIgnored())) {
            log2.debug("PreAlert active - Device is locked - show ui on lock screen");
            Intent serverActivityIntent =
                    new Intent(context, PreAlertActivity.class);
            // The activity receives the trigger time and alert type from the pre-alert data as
            // extras.
            serverActivityIntent.putExtra("ch.welvemex.novaalert.ui.finish_after", alertData.triggerAt);
            serverActivityIntent.putExtra("ch.welvemex.novaalert.ui.sensor_type", alertData.alertType);
            // NEW_TASK is required because the activity is started from a plain Context and not
            // from an activity.
            serverActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(serverActivityIntent);
        } else {
            log2.debug("PreAlert active - Device is unlocked");
        }
    }

    /**
     * The Runnable run here is the one stored for the previous tick's tone. Trace: on the first
     * tick pendingAction is null, so the method only vibrates and requests the tone; the callback
     * stores a Runnable, and the next tick runs it before requesting the next tone.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
        }
        pendingAction = null;
        // Vibrator pattern of alternating wait and vibrate times in ms; repeat index -1 plays it
        // once.
        vibrator.vibrate(new long[]{250, 250, 250, 250}, -1);
        AlertComponents.getRisingTone(context, settings, new ResultCallback(this));
    }

    private void onAlarmTimeout() {
        // The timer calls this off the handler thread; posting keeps pendingAction and audio work
        // on the handler.
        postToHandler(this::runPendingAction);
    }

    private void showStatusUi(Context ctx) {
        // The route dialog is only shown while the state handler is not alive.
        if (stateHandler.isAlive()) {
            return;
        }
        BaseActivity.showDialog(ctx, R.id.menu_route, null);
    }

    @Override
    public void showError(String errorMessage) {
        NotifyView view = this.getView();
        // The view is null while no controller is set, so errors are dropped in that case.
        if (view != null) view.showError(errorMessage);
    }

    @Override
    public void stopTone() {
        playSecondaryTone();
    }

    @Override
    public void clearFlag(final int mask) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // The mask is applied inside the posted Runnable, so it reads flags as left by
                // earlier posted updates. For example clearFlag(4112) followed by addFlag(16) ends
                // with bit 16 set.
                showNotification(flags & ~mask);
            }
        });
    }

    @Override
    public void addFlag(final int mask) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                showNotification(flags | mask);
            }
        });
    }

    public boolean hasFlag(int mask) {
        // True only when every bit of mask is set: hasFlag(4112) needs both 16 and 4096, and
        // hasFlag(0) is always true.
        return (flags & mask) == mask;
    }

    /**
     * Show or bring into front last dialog
     */
    @Override
    public void showUi(Context ctx) {
        // Without a controller, a dialog is chosen from the state handler's current task instead.
        if (controller == null) {
            log2.error("Could not set current state on UI because none was present but started ValviRo activity.");
            if (stateHandler != null && !stateHandler.isAlive()) {
                SupervisionTask current = stateHandler.getCurrentTask();
                if (current instanceof SupervisionTask.ManagedSupervision) {
                    // For a managed supervision, a ready handler opens the status dialog and an
                    // enabled task opens nothing; any other case falls through to showValviRoUi.
                    if (stateHandler.isReady()) {
                        showStatusUi(ctx);
                        return;
                    }
                    if (((SupervisionTask.ManagedSupervision) current).isEnabled()) {
                        // nothing todo
                        return;
                    }
                }
                showValviRoUi(ctx, stateHandler.getCurrentTask());
            }
            return;
        }
        // Even with a controller, a ready handler with a managed or counted task shows the status
        // dialog instead of applying the task.
        if (stateHandler.isReady()) {
            SupervisionTask current = stateHandler.getCurrentTask();
            if (current instanceof SupervisionTask.ManagedSupervision || current instanceof SupervisionTask.CountedTask) {
                showStatusUi(ctx);
                return;
            }
        }
        controller.applyState(stateHandler.getCurrentTask());

    }

    public void cancelAlertNotification() {
        notificationManager.cancel(ALERT_NOTIFICATION_ID);
    }

    @Override
    public NotifyView getView() {
        // Reads the field once, so the null check and the call use the same controller even if
        // setController runs in between.
        AbstractValviroController controller = this.controller;
        if (controller == null) return null;
        return controller.getNotifyView();
    }

    @Override
    public void nextState() {
        stateHandler.signalNextState();
    }

    @Override
    public void requestOverlayPermission() {
        // Does nothing when the overlay permission is already granted.
        if (PermissionsTest.hasOverlayPermission(context)) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                try {
                    // The "package:" URI opens the overlay permission screen for this app's own
                    // package.
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    log2.error("Exception while asking for Overlay Permission: " + e.toString());
                }
            }
        });
    }

    @Override
    public void startAlarmTimer() {
        if (alarmTimer != null) return;
        acquireWakeLock();
        // Repeats onAlarmTimeout every 10 * 1000 = 10000 ms until cancelAlarmTimer cancels it.
        alarmTimer = Timing2.runRepeatingNow(10 * 1000, this::onAlarmTimeout, true);
    }

    public void setController(AbstractValviroController _controller) {
        controller = _controller;
        // A new controller is brought up to date right away with the current task and the current
        // flags.
        if (controller != null) {
            controller.applyState(stateHandler.getCurrentTask());
            controller.setStatusFlags(flags);
        }
    }

    @Override
    public void release() {
        playSecondaryTone();
    }

    @Override
    public synchronized void startNoLocationNotification() {
        if (noLocationTimer != null) return;
        acquireWakeLock();

        int interval = settings.getValviRoNoLocationAlertTime();
        int delay = settings.getValviRoNoLocationTimeout();

        log2.debug("Initialize NoLocationNotification: Delay: " + delay + " Interval: " + interval);

        noLocationTimer = Timing2.runRepeating(
                interval * 1000,
                delay * 1000,
                new Runnable() {
                    @Override
                    public void run() {
                        // Each tick posts to the handler, so the toast and the sound run on the
                        // handler thread.
                        postToHandler(new Runnable() {
                            @Override
                            public void run() {
                                log2.debug("Start NoLocationNotification");
                                vibrator.vibrate(new long[]{250, 250, 250, 250}, -1);

                                Toast.makeText(context, config.getMobileIdentity(), Toast.LENGTH_LONG).show();

                                playSoundAndVibrate(R.raw.trigger_failure, false);
                            }
                        });
                    }
                },
                true);
        // Sets bit 256, the same bit that stopNoLocationNotification clears.
        addFlag(256);
    }

    @Override
    public synchronized void closeLockScreenAlert() {
        // 4112 is 4096 | 16, the bits setAlarmState adds, so clearing them also makes
        // showNotification cancel the confirmation notification.
        clearFlag(4112);
        stopAlert();
        if (PreAlertActivity.Companion.isRunning()) {
            log2.debug("Close pre alert on lock screen");
            Intent closeIntent = new Intent(PreAlertActivity.Companion.getStopAction());
            // Restricting the broadcast to this package keeps the stop action inside the app.
            closeIntent.setPackage(context.getPackageName());
            context.sendBroadcast(closeIntent);
        }
    }

    @Override
    public void showNotification(int _flags) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NovaAlertService.VALVIRO_CHANNEL);

        // Stored before the hasFlag checks below, because they read the field.
        flags = _flags;
        AbstractValviroController controller = this.controller;
        if (controller != null)
            controller.setStatusFlags(_flags);

        String title = config.getNotificationTitle();
        String description = "";
        // -1 means no background colour; only a positive resource id colours the notification.
        int background = -1;
        int icon = R.drawable.notification_lone_worker;
        int smallIcon = R.drawable.notification_lone_worker;

        // Checks run from lower to higher precedence, so a later set flag replaces the description
        // and background chosen by an earlier one.
        if (hasFlag(2)) {
            description = config.getStatusLine();
            background = R.color.lone_worker_notification_status;
        }
        if (hasFlag(4)) {
            description = config.getManDownConfig();
            background = R.color.lone_worker_notification_man_down;
        }
        if (hasFlag(8)) {
            // Overwrite lower severities
            title = config.getAltTitle();
            description = config.getDetailsLine();
            background = R.color.lone_worker_notification_alert;
            icon = R.drawable.notification_lone_worker_alert;
        }
        if (hasFlag(128)) {
            description = config.getSecondaryStatusLine();
            background = R.color.lone_worker_notification_secondary;
        }
        if (hasFlag(1024)) {
            description = config.getBatteryText();
            background = R.color.lone_worker_notification_battery;
        }
        if (hasFlag(2048)) {
            description = config.getBatteryText() + " | " + config.getMaxLogFileSize();
            background = R.color.lone_worker_notification_warning;
        }
        // Bits 32, 256 and 16 append to the description picked so far instead of replacing it. For
        // example flags 4 | 256 give the man-down text, then " | ", then the continuing access
        // text, with the warning background.
        if (hasFlag(32)) {
            description += " | " + config.isCallInMessageEnabled();
            background = R.color.lone_worker_notification_warning;
        }
        if (hasFlag(256)) {
            description += " | " + config.getContinuingAccess();
            background = R.color.lone_worker_notification_warning;
        }
        if (hasFlag(16)) {
            description += " | " + config.getMaxLogFileSize();
            background = R.color.lone_worker_notification_warning;
        }
        if (hasFlag(64)) {
            // Bit 64 replaces the description, so text appended for 32, 256 or 16 is dropped; only
            // bit 512 appends after it.
            description = config.getStatusSummary();
            smallIcon = android.R.drawable.stat_notify_error;
            icon = R.drawable.notification_lone_worker_error;
            background = R.color.lone_worker_notification_error;
        }
        if (hasFlag(512)) {
            description += " | " + config.getExtraStatus();
            icon = R.drawable.notification_lone_worker_error;
            background = R.color.lone_worker_notification_error;
        }

        PendingIntent pi = BaseActivity.createPendingIntent(context, R.id.menu_lone_worker, null);


        // Separate notification asking to confirm the lifecheck
        if (hasFlag(4112)) {
            Intent stopIntent = new Intent("ch.welvemex.manualLifecheckConfirmed");
            // Limits the delete broadcast to the app's channel package.
            stopIntent.setPackage(AlertApplication.channel);

            Notification alertNotification = new NotificationCompat.Builder(context, NovaAlertService.VALVIRO_CHANNEL)
                    .setSmallIcon(R.drawable.notification_lone_worker)
                    .setContentTitle(context.getResources().getString(2131886398))
                    .setContentText(context.getResources().getString(2131886397))
                    .setContentIntent(pi)
                    .setDeleteIntent(PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_MUTABLE))
                    .setColor(Color.parseColor("#00bae6"))
                    .setColorized(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                            .build();
            notificationManager.notify(STATUS_NOTIFICATION_ID, alertNotification);
        } else {
            notificationManager.cancel(STATUS_NOTIFICATION_ID);
        }

        if (background > 0) {
            builder.setColorized(true);
            builder.setColor(ContextCompat.getColor(context, background));
        }

        // The icon bitmap is scaled to the platform's large notification icon size.
        builder.setLargeIcon(
                Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(context.getResources(), icon),
                        (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width),
                        (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height),
                        false));
        builder.setSmallIcon(smallIcon).setPriority(NotificationCompat.PRIORITY_MAX);

        Notification notification = builder.setContentTitle(title).setContentText(description).setContentIntent(pi).build();
        // Ongoing and no-clear, so the user cannot swipe the alert notification away.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        // The alert notification is cancelled when flags are 0 or bit 2 is set. For example flags
        // 4 post it, while flags 2 | 4 cancel it.
        if (_flags != 0 && !hasFlag(2)) {
            // Update Notification
            notificationManager.notify(ALERT_NOTIFICATION_ID, notification);
        } else {
            cancelAlertNotification();
        }
    }

    @Override
    public synchronized void stopNoLocationNotification() {
        // Acts only while the timer exists, so the wake lock taken in startNoLocationNotification
        // is released once.
        if (noLocationTimer != null) {
            log2.debug("Stop NoLocationNotification");
            releaseWakeLock();
            noLocationTimer.cancel();
            noLocationTimer = null;
            clearFlag(256);
        }
    }

    @Override
    public synchronized void setAlarmState(boolean alarm, ValviRoSupervisor.PreAlert alertData) {
        if (alarmActive != alarm) {
            closeLockScreenAlert();
        }

        // An active alarm gives 16 | 4096 = 4112, which makes showNotification post the
        // confirmation notification.
        int flag = 16;
        if (alarm) {
            flag = flag | 4096;
        }
        addFlag(flag);
        alarmActive = alarm;
        startAlert(alarm);

        // Alerts that must be canceled manually are shown on the lock screen
        if ((alertData.alertType == 4 && settings.isCombineManDown() ||
                alertData.alertType == 8)
                && settings.getNoMovementPreAlertCancelSource() == TriggerSource.MANUAL) {
            log2.debug("PreAlert active - alarm must be canceled manually. Sensor: " + alertData.alertType);
            // Posted to the handler so the activity is started from the handler thread.
            handler.post(() -> showLockScreenAlert(alertData));
        }

    }

    @Override
    public void onAlarm() {
        playSoundAndVibrate(R.raw.alarm1, true);
    }

    @Override
    public boolean isSubItemCreated(String status, String appSW) {
        // Waits on get() for the view's answer before returning.
        return this.getView().createSubItem(appSW, config.getBatteryLowThreshold(), config.isSoundPreAlert()).get();
    }

    @Override
    public void cancelAlarmTimer() {
        // The pending action is run only when a timer was running, but it is cleared in every
        // case.
        if (alarmTimer != null) {
            releaseWakeLock();
            alarmTimer.cancel();
            alarmTimer = null;
            if (pendingAction != null) {
                pendingAction.run();
            }
        }
        pendingAction = null;
    }

    /**
     * The self-test is due or overdue: the warning tone.
     */
    @Override
    public void showLifecheckRequired() {
        playTertiaryTone();
    }

    /**
     * The unsupervised area was entered.
     */
    @Override
    public void showTimeSelection() {
        playPrimaryTone();
    }

    /**
     * The unsupervised area was left.
     */
    @Override
    public void clearUi() {
        playPrimaryTone();
    }

}
