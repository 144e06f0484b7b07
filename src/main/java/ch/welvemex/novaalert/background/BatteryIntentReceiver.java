/*
 * Turns battery-changed broadcasts into listener calls. Each intent first reports raw statistics,
 * then, unless the listener asks to ignore it, reports the full charge info at once. It then
 * restarts a debounce timer that, once the listener's USB debounce time passes with no newer
 * intent, fires inCharger or outOfCharger from the latest charging state. isCurrentlyCharging and
 * debouceTimer are shared between the intent path and the timer callback.
 */
package ch.welvemex.novaalert.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;

/**
 * 
 * Reports the battery charging status to a listener.
 * 
 */
public class BatteryIntentReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(BatteryIntentReceiver.class);

	/**
	 * Implemented by the owner that consumes battery events; it also supplies the debounce delay
	 * and the ignore decision.
	 */
	public interface BatteryIntentListener {
		int getUSBDebounceTime();

		void inCharger();

		void outOfCharger();

		void setBatteryInfo(boolean isCharging, boolean isUSBCharging, boolean isACCharging, float batteryLevel);

		void reportBatteryStatistics(float level, int status, int plugged);

		boolean shouldIgnoreBatteryChangeEvent();
	}

	/**
	 * Latest charging state; read by isCharging and by the timer callback.
	 */
	private boolean isCurrentlyCharging = false;

	private BatteryIntentListener eventTarget;

	/**
	 * Pending debounce task, or null when none is pending.
	 */
	private Timing.Task debouceTimer;

	public BatteryIntentReceiver(BatteryIntentListener eventTarget) {
		this.eventTarget = eventTarget;
		this.debouceTimer = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        processBatteryStatusIntent(intent);
	}

    public void processBatteryStatusIntent(Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // FULL counts as charging, so a full battery on the charger reports true.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isUSBCharging = plugged == BatteryManager.BATTERY_PLUGGED_USB;
        boolean isACCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC;

        int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Percentage from level and scale: 45 of 50 gives 90.0. If both extras are missing, -1 /
        // -1 gives 100.
        float level = (float) rawlevel / scale * 100.0f;

        // get battery usage statistics
        eventTarget.reportBatteryStatistics(level, status, plugged);

        // Statistics are reported even for ignored intents, but ignored ones change neither the
        // stored state nor the timer.
        if (eventTarget.shouldIgnoreBatteryChangeEvent()) {
            return;
        }

        //report charging info state immediately
        fireBatteryInfoChangedEvent(isCharging, isUSBCharging, isACCharging, level);

        isCurrentlyCharging = isCharging;
        if (eventTarget != null)
            restartDebounceTimer();
    }

    /**
	 * get the last known battery charging state
	 */
	public boolean isCharging() {
		return isCurrentlyCharging;
	}

	/**
	 * Every accepted intent cancels the pending task, so a burst of intents produces one in/out
	 * event, based on the last state. The event fires even when the state did not change.
	 */
	private void restartDebounceTimer() {
		if (debouceTimer != null)
			debouceTimer.cancel();
		debouceTimer = Timing.createOnetimeTask(eventTarget.getUSBDebounceTime(), new Runnable() {
			@Override
			public void run() {
				if (isCurrentlyCharging)
					fireInChargerEvent();
				else
					fireOutOfChargerEvent();
				debouceTimer = null;
			}
		}, false);
	}

	private void fireBatteryInfoChangedEvent(boolean isCharging, boolean isUSBCharging, boolean isACCharging, float batteryLevel) {
		if (eventTarget != null)
			eventTarget.setBatteryInfo(isCharging, isUSBCharging, isACCharging, batteryLevel);
	}

	private void fireInChargerEvent() {
		if (eventTarget != null) {
			eventTarget.inCharger();
		}
	}

	private void fireOutOfChargerEvent() {
		if (eventTarget != null) {
			eventTarget.outOfCharger();
		}
	}
}
