/*
 * Turns presses on the speak button into talk requests. A press schedules startPtt after the
 * configured debounce delay. A release cancels that task and tells the controller to stop talking.
 * startPtt asks the controller for permission with a PttRequestCallback and resets the strip color
 * when the request is refused.
 */
package ch.welvemex.novaalert.ui.ptt;

import android.view.MotionEvent;
import android.view.View;

import ch.welvemex.novaalert.R;

import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

class PttTouchListener implements View.OnTouchListener {
	final PttDashboardFragment fragment;

	PttTouchListener(PttDashboardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!fragment.canInteract()) {
			// Returning false here and at the end never consumes the event, so the button's own
			// touch handling still runs.
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				UITrack.logUserAction("PttDashboard.pttDown");

				PttDashboardFragment.setLastAction(fragment, event.getAction());

				int delayMs = fragment.appConfig.getPttDebounceTime();

				// Cancels the task of an earlier press, but leaves the field to be overwritten
				// below.
				if (PttDashboardFragment.getPttDownTask(fragment) != null) {
					PttDashboardFragment.getPttDownTask(fragment).cancel();
				}

				// With no selected channel a press schedules nothing, and its release finds no
				// task to stop.
				if (PttDashboardFragment.getChatInfo(fragment) != null) {
					PttDashboardFragment.setPttDownTask(fragment, Timing2.runOnce(delayMs, () -> startPtt(), false));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				UITrack.logUserAction("PttDashboard.pttUp");
				// A second UP or CANCEL in a row does nothing. The task field is not cleared when
				// the delayed start runs, so a release after talking began still reaches
				// stopTalking.
				if (PttDashboardFragment.getLastAction(fragment) == MotionEvent.ACTION_DOWN) {
					if (PttDashboardFragment.getPttDownTask(fragment) != null) {
						PttDashboardFragment.getPttDownTask(fragment).cancel();
						PttDashboardFragment.setPttDownTask(fragment, null);
						PttDashboardFragment.getController(fragment).stopTalking();
					}
				}
				PttDashboardFragment.getBinding(fragment).vPttControlContainer.setBackgroundColor(fragment.getResources().getColor(R.color.colorWhite));
				PttDashboardFragment.setLastAction(fragment, event.getAction());
				break;
		}
		return false;
	}

	private void clearStatusNow() {
		PttDashboardFragment.clearStatusOf(fragment);
	}

	private void resetBackground() {
		PttDashboardFragment.getBinding(fragment).vPttControlContainer.setBackgroundColor(fragment.getResources().getColor(R.color.colorWhite));
	}

	private void startPtt() {
		// Checked again because it runs after the debounce delay, by which time the fragment may
		// have been paused.
		if (!fragment.canInteract()) {
			return;
		}
		fragment.handler.post(() -> clearStatusNow());
		if (! PttDashboardFragment.getController(fragment).checkPermission(new PttRequestCallback(this))) {
			fragment.handler.post(() -> resetBackground());
		}
	}
}
