/*
 * Receives push-to-talk device events for a PttTouchListener and shows them in the fragment's
 * push-to-talk area. Open highlights the background, close restores it and clears the status, and
 * a message restores it and shows the text. Each callback posts its view work to the fragment's
 * handler.
 */
package ch.welvemex.novaalert.ui.novachat;

import ch.welvemex.novaalert.R;

import ch.welvemex.mobile.domain.ChatMessage;

import connection.DeviceListener;

class PttCallback implements DeviceListener {

	final PttTouchListener touchListener;

	PttCallback(PttTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public void onClosed() {
		touchListener.fragment.handler.post(() -> clearStatusFromCallback());
	}

	@Override
	public void onOpened() {
		touchListener.fragment.handler.post(() -> highlightBackground());
	}

	@Override
	public void onMessage(String errorStringID, ChatMessage alert) {
		// The string is shown as status text directly; the message argument is not used.
		touchListener.fragment.handler.post(() -> showStatusOnUi(errorStringID));
	}

	private void showStatusOnUi(String errorStringID) {
		ChatInformationFragment.getBinding(touchListener.fragment).pttContainer.setBackgroundColor(touchListener.fragment.getResources().getColor(R.color.alertBlack));
		ChatInformationFragment.showStatusNow(touchListener.fragment, errorStringID);
	}

	private void clearStatusFromCallback() {
		ChatInformationFragment.getBinding(touchListener.fragment).pttContainer.setBackgroundColor(touchListener.fragment.getResources().getColor(R.color.alertBlack));
		ChatInformationFragment.clearStatusNow(touchListener.fragment);
	}

	private void highlightBackground() {
		ChatInformationFragment.getBinding(touchListener.fragment).pttContainer.setBackgroundColor(touchListener.fragment.getResources().getColor(R.color.pttHighlight));
	}
}
