/*
 * Callbacks for opened, closed, and a message given as text plus a ChatMessage.
 */
package connection;

import ch.welvemex.mobile.domain.ChatMessage;

public interface DeviceListener {

	public void onOpened();

	public void onClosed();

	public void onMessage(final String text, final ChatMessage message);

}
