/*
 * Holds what one Play button needs (the fragment, the shared player, the sound id and the button
 * itself). A click starts a PlaySoundTask on a background runner, and the later tasks reach these
 * fields through this listener.
 */
package ch.welvemex.novaalert.ui.resource_test;

import android.view.View;
import android.widget.Button;

import app.diagnostics.AsyncRunner;

class PlayClickListener implements View.OnClickListener {
	final ResourceTestFragment fragment;
	final ResourceTestSoundManager player;
	final int soundId;
	final Button button;

	PlayClickListener(ResourceTestFragment fragment, ResourceTestSoundManager soundPlayer, int resourceId, Button button) {
		this.fragment = fragment;
		this.player = soundPlayer;
		this.soundId = resourceId;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		// Each click gets a new task; the lock in PlaySoundTask serializes clicks that overlap.
		AsyncRunner.runAsync("Sound Player", new PlaySoundTask(this));
	}
}
