/*
 * Biometric result handler for one alert shortcut: success starts the asynchronous alert trigger
 * with no attachment, and failure does nothing, leaving the shortcut as it was.
 */
package ch.welvemex.novaalert.ui;

import ch.welvemex.mobile.domain.TriggerableAlert;

import app.biometric.AuthCallback;

class AlertAuthCallback implements AuthCallback {


	private final DashboardFragment inst;
	private final TriggerableAlert alert;

	AlertAuthCallback(DashboardFragment inst, TriggerableAlert alert) {
		this.inst = inst;
		this.alert = alert;
	}

	@Override
	public void onSuccess(boolean withUi) {
		DashboardFragment.triggerAlertAsyncFor(inst, alert, null);
	}

	@Override
	public void onFailure(boolean withUi) {

	}


}
