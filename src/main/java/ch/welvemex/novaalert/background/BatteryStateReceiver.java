/*
 * Turns battery broadcasts into level reports and debounced charging or not-charging callbacks on
 * a BatteryStateListener. Each intent passed to handleBatteryIntent reports the level straight
 * away, updates the pluggedIn flag and, unless the listener is suppressed, schedules a one-shot
 * check after the listener's delay. The check reads pluggedIn when it fires, so a burst of
 * broadcasts yields one callback reflecting the latest state. The pluggedIn flag and the pending
 * task handle are shared between the broadcast path and the timer callback.
 */
package ch.welvemex.novaalert.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public class BatteryStateReceiver extends BroadcastReceiver {
    private static final Logger2 logger = LoggerFactory2.getLogger(BatteryStateReceiver.class);
    private final BatteryStateListener listener;
    /**
     * Handle of the scheduled check, or null when none is pending; the check clears it itself once
     * it has run.
     */
    private Timing2.TimingTaskHandle pendingTask;
    private boolean pluggedIn = false;

    public BatteryStateReceiver(BatteryStateListener listener) {
        this.listener = listener;
        pendingTask = null;
    }

    private void notifyCharging() {
        if (listener != null) {
            listener.onCharging();
        }
    }

    private void notifyNotCharging() {
        if (listener != null) {
            listener.onNotCharging();
        }
    }

    private void scheduleDelayedCheck() {
        // Cancelling first keeps at most one check pending, so earlier broadcasts in a burst do
        // not produce their own callback.
        if (pendingTask != null) pendingTask.cancel();

        // Report the charging state only after the listener's delay, replacing any pending report
        pendingTask = Timing2.runOnce(listener.getCheckDelayMillis(), new Runnable() {
            @Override
            public void run() {
                if (pluggedIn) {
                    notifyCharging();
                } else {
                    notifyNotCharging();
                }
                pendingTask = null;
            }
        }, false);
    }

    public boolean isPluggedIn() {
        return pluggedIn;
    }

    public void handleBatteryIntent(Intent intent) {

        int chargingState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, just like one that is actively charging.
        boolean isCharging = chargingState == BatteryManager.BATTERY_STATUS_CHARGING || chargingState == BatteryManager.BATTERY_STATUS_FULL;
        int chargingPlugState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargingPlugState == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargingPlugState == BatteryManager.BATTERY_PLUGGED_AC;
        boolean dockCharge = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            dockCharge = chargingPlugState == BatteryManager.BATTERY_PLUGGED_DOCK;
        }
        boolean wirelessCharge = chargingPlugState == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        float batteryPct;

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 on scale 100 gives 45.0, and level 3 on scale 4 gives 75.0.
        batteryPct = level / (float) scale * 100;

        listener.onBatteryLevel(batteryPct, chargingState, chargingPlugState);

        // Any plug type or a charging or full status counts as plugged in, so a charging status
        // with an unknown plug value of -1 still counts.
        this.pluggedIn = usbCharge || acCharge || wirelessCharge || dockCharge || isCharging;
        // While suppressed, the level is still reported and pluggedIn still updated; only the log
        // line and the delayed callback are skipped.
        if (listener.isSuppressed()) return;

        logger.debug("BatteryStateChanged: IsCharging=" + isCharging + ", plugState=" + chargingPlugState + ", state=" + chargingState + ", lvl=" + batteryPct);

        if (listener != null) scheduleDelayedCheck();

    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        handleBatteryIntent(intent);
    }

    public interface BatteryStateListener {
        void onNotCharging();

        boolean isSuppressed();

        void onCharging();

        void onBatteryLevel(float pct, int chargingState, int chargingPlugState);

        /**
         * Delay in milliseconds before the charging state is reported after the latest battery
         * broadcast.
         */
        int getCheckDelayMillis();
    }
}
