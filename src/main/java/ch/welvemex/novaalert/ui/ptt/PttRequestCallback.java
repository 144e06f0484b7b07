/*
 * Receives the outcome of a talk request that the touch listener passes to checkPermission. Each
 * callback posts to the fragment's handler: opening colors the control strip with the primary
 * color, closing restores white and clears the status, and a message restores white and shows its
 * text in the status strip.
 */
package ch.welvemex.novaalert.ui.ptt;

import ch.welvemex.mobile.domain.ChatMessage;

import ch.welvemex.novaalert.R;

import connection.DeviceListener;

class PttRequestCallback implements DeviceListener {
	/**
	 * Reaches the fragment only through this listener, using its fragment field and the fragment's
	 * static accessors.
	 */
	final PttTouchListener touchListener;

	PttRequestCallback(PttTouchListener touchListener) {
		super();
		this.touchListener = touchListener;
	}

	@Override
	public void onClosed() {
		touchListener.fragment.handler.post(() -> onDone());
	}

	@Override
	public void onOpened() {
		touchListener.fragment.handler.post(() -> setActiveColor());
	}

	@Override
	public void onMessage(String text, ChatMessage failedRequest) {
		touchListener.fragment.handler.post(() -> showErrorStatus(text));
	}

	private void showErrorStatus(String text) {
		PttDashboardFragment.getBinding(touchListener.fragment).vPttControlContainer.setBackgroundColor(touchListener.fragment.getResources().getColor(R.color.colorWhite));
		PttDashboardFragment.showStatusOf(touchListener.fragment, text);
	}

	private void onDone() {
		PttDashboardFragment.getBinding(touchListener.fragment).vPttControlContainer.setBackgroundColor(touchListener.fragment.getResources().getColor(R.color.colorWhite));
		PttDashboardFragment.clearStatusOf(touchListener.fragment);
	}

	private void setActiveColor() {
		PttDashboardFragment.getBinding(touchListener.fragment).vPttControlContainer.setBackgroundColor(touchListener.fragment.getResources().getColor(R.color.colorPrimary));
	}
}
