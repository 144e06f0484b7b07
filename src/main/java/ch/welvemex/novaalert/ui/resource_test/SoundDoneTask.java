package ch.welvemex.novaalert.ui.resource_test;

class SoundDoneTask implements Runnable {
	final PlaySoundTask playSoundTask;

	SoundDoneTask(PlaySoundTask playSoundTask) {
		this.playSoundTask = playSoundTask;
	}

	@Override
	public void run() {
		// Button views may only be changed on the UI thread, so the label reset is handed over to
		// it.
		this.playSoundTask.clickListener.fragment.getActivity().runOnUiThread(new SetPlayLabelTask(this));
	}
}
