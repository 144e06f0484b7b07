/*
 * Biometric result handler for a confirmed macro: success triggers the macro through the
 * fragment's controller, and failure logs and redraws the dashboard.
 */
package ch.welvemex.novaalert.ui;

import app.biometric.AuthCallback;

import app.alert3.TriggerHandler;

import app.diagnostics.UITrack;

class MacroAuthCallback implements AuthCallback {


	private final DashboardFragment fragment;
	private final TriggerHandler macro;

	MacroAuthCallback(DashboardFragment fragment, TriggerHandler macro) {
		this.fragment = fragment;
		this.macro = macro;
	}

	@Override
	public void onSuccess(boolean canPin) {
		DashboardFragment.getBackgroundService(fragment).triggerMacro(macro);
	}

	@Override
	public void onFailure(boolean withUi) {
		// Posted, so the redraw runs on the fragment's handler.
		fragment.handler.post(this::onTriggerCanceled);
	}

	private void onTriggerCanceled() {
		UITrack.logUserAction("MakroDetail.triggerCanceled");
		fragment.refreshDashboard();
	}
}
