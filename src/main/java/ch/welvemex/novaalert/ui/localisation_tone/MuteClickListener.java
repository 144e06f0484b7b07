/*
 * Handles taps on the localisation tone's mute button: it logs the tap and mutes at once when no
 * PIN is configured, otherwise only after the PIN dialog reports success.
 */
package ch.welvemex.novaalert.ui.localisation_tone;

import android.view.View;

import app.diagnostics.StringUtils;
import app.diagnostics.UITrack;

class MuteClickListener implements View.OnClickListener {
	final LocalisationToneFragment toneFragment;

	MuteClickListener(LocalisationToneFragment toneFragment) {
		this.toneFragment = toneFragment;
	}

	/**
	 * Runs from the PIN dialog's success callback; the Void argument carries nothing.
	 */
	private void onMuteConfirmed(Void aVoid) {
		UITrack.logUserAction("LocalisationTone.mute.pinValid");
		LocalisationToneFragment.muteFromFragment(toneFragment);
	}

	@Override
	public void onClick(View v) {

		UITrack.logUserAction("LocalisationTone.mute");

		// An empty PIN setting means no check is made before muting.
		if (StringUtils.isEmpty(toneFragment.appConfig.getValviRoAlertPin())) {
			LocalisationToneFragment.muteFromFragment(toneFragment);
		} else {
			toneFragment
					.askForPin
							(toneFragment.stringResources.muteLabel(), toneFragment.stringResources.pinDialogMessage(), toneFragment.stringResources.pinDialogHint(),
									toneFragment.appConfig.getValviRoAlertPin())
					.addSuccessCallback(given -> onMuteConfirmed((Void) given));
		}
	}
}
