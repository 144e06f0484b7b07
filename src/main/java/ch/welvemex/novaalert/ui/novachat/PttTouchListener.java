/*
 * Turns holding the push-to-talk button into a delayed start. ACTION_DOWN schedules startPtt after
 * the configured debounce time, and releasing or cancelling resets the controller's chats. The
 * timer handle and the last action are stored on the fragment, so onPause can cancel the same
 * timer. startPtt asks the controller to begin with a new PttCallback and restores the background
 * when that returns false.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.view.MotionEvent;
import android.view.View;

import ch.welvemex.novaalert.R;

import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

/**
 * Push-to-talk is driven by holding the button. Only down, up and cancel events change state.
 */
class PttTouchListener implements View.OnTouchListener {

	final ChatInformationFragment fragment;

	PttTouchListener(ChatInformationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				UITrack.logUserAction("ChatInformation.pttDown");
				ChatInformationFragment.setTouchAction(fragment, event.getAction());
				int pttThreshold = fragment.appConfig.getPttDebounceTime();
				// An earlier pending start is cancelled so that repeated downs never leave two
				// timers running.
				if (ChatInformationFragment.getPendingCall(fragment) != null) {
					ChatInformationFragment.getPendingCall(fragment).cancel();
				}
				// push-to-talk starts only after the button was held for the threshold
				ChatInformationFragment.setPendingCall(fragment, Timing2.runOnce(pttThreshold, () -> startPtt(), false));
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				UITrack.logUserAction("ChatInformation.pttUp");
				// startPtt does not clear the handle, so a release after talking has begun also
				// takes this branch and calls resetChats.
				if (ChatInformationFragment.getTouchAction(fragment) == MotionEvent.ACTION_DOWN && ChatInformationFragment.getPendingCall(fragment) != null) {
					ChatInformationFragment.getPendingCall(fragment).cancel();
					ChatInformationFragment.setPendingCall(fragment, null);
					ChatInformationFragment.getController(fragment).resetChats();

				}
				// The background is reset on every release, whether or not talking started.
				ChatInformationFragment.getBinding(fragment).pttContainer.setBackgroundColor(fragment.getResources().getColor(R.color.alertBlack));
				ChatInformationFragment.setTouchAction(fragment, event.getAction());
				break;
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

	private void startPtt() {
		// The timer can fire after onPause has nulled the controller.
		if (!fragment.canInteract()) {
			return;
		}
		fragment.handler.post(() -> clearStatusOnUi());

		boolean started = ChatInformationFragment.getController(fragment).isNotificationAllowed(new PttCallback(this));
		// A false result means talking did not start, so the background goes back to its default.
		if (!started) {
			fragment.handler.post(() -> resetBackground());
		}
	}

	private void resetBackground() {
		ChatInformationFragment.getBinding(fragment).pttContainer.setBackgroundColor(fragment.getResources().getColor(R.color.alertBlack));
	}

	private void clearStatusOnUi() {
		ChatInformationFragment.clearStatusNow(fragment);
	}
}
