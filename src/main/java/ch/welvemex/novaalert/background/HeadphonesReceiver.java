/*
 * Debounces headset plug broadcasts while the application runs. Each broadcast stores the plug
 * state and restarts a one-time timer. When the timer expires, it reports cord-in or cord-out to
 * the target. A cord-out is suppressed until the first timer has fired once.
 */
package ch.welvemex.novaalert.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.novaalert.MobileClientApplication;

/**
 * 
 * Reports debounced changes of the plug state of the audio connector.
 * 
 *
 */
public class HeadphonesReceiver extends BroadcastReceiver {

	private IHeadphonesReceiver eventTarget;

	private boolean isCurrentlyPluggedIn = false;
	/**
	 * True until the first debounce callback has run.
	 */
	private boolean first = true;
	private Timing.Task debouceTimer;

	public HeadphonesReceiver(IHeadphonesReceiver eventTarget) {
		this.eventTarget = eventTarget;
		this.debouceTimer = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.processHeadphonesStatusIntent(intent);
	}

	private void processHeadphonesStatusIntent(Intent intent) {
		//TODO what happens if we process a headphones intent while shutdown is running?
		if (!MobileClientApplication.isRunning()) {
			return;
		}

		// compareTo equal to 0 means the action equals ACTION_HEADSET_PLUG; other actions are
		// ignored.
		if (intent.getAction().compareTo(Intent.ACTION_HEADSET_PLUG) == 0) {
			// A missing "state" extra counts as unplugged.
			int state = intent.getIntExtra("state", 0);

			boolean isPluggedIn = state != 0;

			isCurrentlyPluggedIn = isPluggedIn;
			restartDebounceTimer();
		}

	}

	private void restartDebounceTimer() {
		if (debouceTimer != null)
			debouceTimer.cancel();
		debouceTimer = Timing.createOnetimeTask(eventTarget.getCordDebounceTime(), new Runnable() {
			@Override
			public void run() {
				// With first still true, an unplugged state reports nothing, while a plugged state
				// reports eventCordIn. Every later expiry reports the current state either way.
				if (isCurrentlyPluggedIn) {
					eventTarget.eventCordIn();
				} else if (!first) {
					eventTarget.eventCordOut();
				}
				first = false;
				debouceTimer = null;
			}
		}, false);
	}
}
