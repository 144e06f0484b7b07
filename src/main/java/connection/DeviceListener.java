package connection;

import app.alert3.Message;

public interface DeviceListener {

	public void onOpened();

	public void onClosed();

	/**
	 * Receives the text separately from the Message object.
	 */
	public void onMessage(final String text, final Message message);

}
