/*
 * Posted to the UI thread by PlaySoundTask just before playback starts. It switches the clicked
 * button to Cancel and tints its background by multiplying it with the selected_alert_item color;
 * SetPlayLabelTask undoes both.
 */
package ch.welvemex.novaalert.ui.resource_test;

import ch.welvemex.novaalert.R;
import android.graphics.PorterDuff;

import androidx.core.content.ContextCompat;

class SetCancelLabelTask implements Runnable {
	final PlaySoundTask playSoundTask;

	SetCancelLabelTask(PlaySoundTask playSoundTask) {
		this.playSoundTask = playSoundTask;
	}

	@Override
	public void run() {
		playSoundTask.clickListener.button.setText("Cancel");
		playSoundTask.clickListener.button.getBackground().setColorFilter(ContextCompat.getColor(playSoundTask.clickListener.fragment.getActivity(), R.color.selected_alert_item), PorterDuff.Mode.MULTIPLY);
	}
}
