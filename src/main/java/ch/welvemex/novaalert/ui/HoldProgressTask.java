/*
 * Timer task that advances the hold progress bar. Once the hold reaches the shortcut duration, it
 * stops the timer, vibrates and hands the trigger to the main thread, where a throttle drops
 * repeats.
 */
package ch.welvemex.novaalert.ui;

import android.view.View;

import ch.welvemex.mobile.domain.TriggerableAlert;

import java.util.TimerTask;

import app.diagnostics.Timing2;

class HoldProgressTask extends TimerTask {
	private final FastTriggerTouchListener touchListener;

	HoldProgressTask(FastTriggerTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public void run() {
		// Runs on the Timer thread every 10 ms; progress is elapsed/duration*100, so 750 ms of a
		// 1500 ms hold gives 50.
		final float progress = (Timing2.currentTimeMillis() - DashboardFragment.getPressStartTime(touchListener.inst));
		int progressPercent = (int) (progress / (touchListener.duration) * 100);
		touchListener.pb.setProgress(progressPercent);
		if (progressPercent >= 100) {
			DashboardFragment.getLogger().debug("AlertShortcut: Try to trigger shortcut alert with id " + touchListener.alert.getId());
			// Cancelling from within the task stops further runs; this run still finishes.
			if (DashboardFragment.getProgressTimer(touchListener.inst) != null) {
				DashboardFragment.getProgressTimer(touchListener.inst).cancel();
				DashboardFragment.setProgressTimer(touchListener.inst, null);
			}
			if (touchListener.vibrator != null) {
				touchListener.vibrator.vibrate(new long[]{75, 250, 75, 250, 75, 250}, -1);
			}
			touchListener.handler.post(() -> hideAndTriggerAlert(touchListener.viewToProgress, touchListener.duration, touchListener.alert));
		}
	}

	private void hideAndTriggerAlert(View viewProgress, int duration, TriggerableAlert alert) {
		viewProgress.setVisibility(View.GONE);
		// Throttle repeated triggering within the shortcut duration
		if (Timing2.currentTimeMillis() - DashboardFragment.getLastTriggerTime(touchListener.inst) < duration) {
			DashboardFragment.getLogger().debug("AlertShortcut: Throttle shortcut triggering");
			return;
		}

		// With a 1500 ms duration and a trigger 1000 ms ago, the check above returns before this
		// point.
		DashboardFragment.setLastTriggerTime(touchListener.inst, Timing2.currentTimeMillis());
		DashboardFragment.triggerAlertAsyncFor(touchListener.inst, alert, null);
	}
}
