/*
 * Completion callback handed to the player. It posts SetPlayLabelTask to the UI thread, or does
 * nothing when the fragment has no activity any more.
 */
package ch.welvemex.novaalert.ui.resource_test;

import android.app.Activity;

class SoundDoneTask implements Runnable {
	final PlaySoundTask playSoundTask;

	SoundDoneTask(PlaySoundTask playSoundTask) {
		this.playSoundTask = playSoundTask;
	}

	@Override
	public void run() {
		Activity activity = this.playSoundTask.clickListener.fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new SetPlayLabelTask(this));
		}
	}
}
