/*
 * Runs on the UI thread after playback ends and restores the button to the Play label with its
 * background tint cleared.
 */
package ch.welvemex.novaalert.ui.resource_test;

class SetPlayLabelTask implements Runnable {
	final SoundDoneTask soundDoneTask;

	SetPlayLabelTask(SoundDoneTask soundDoneTask) {
		this.soundDoneTask = soundDoneTask;
	}

	@Override
	public void run() {
		this.soundDoneTask.playSoundTask.clickListener.button.setText("Play");
		this.soundDoneTask.playSoundTask.clickListener.button.getBackground().clearColorFilter();
	}
}
