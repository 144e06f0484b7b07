/*
 * Adapts BackgroundEventAdapter to a single-method callback by forwarding every stateChanged
 * status to the wrapped IConnectionStateListener.
 */
package ch.welvemex.mobile.controller;

public class ConnectionStateListener extends BackgroundEventAdapter {

	private final IConnectionStateListener stateListener;

	/**
	 * stateListener must not be null, since stateChanged calls it without a check.
	 */
	public ConnectionStateListener(IConnectionStateListener stateListener) {
		this.stateListener = stateListener;
	}

	@Override
	public void stateChanged(ConnectionStatus status) {
		this.stateListener.onConnectionStateChanged(status);
	}

	public interface IConnectionStateListener {
		void onConnectionStateChanged(ConnectionStatus status);
	}
}
