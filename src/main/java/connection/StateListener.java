/*
 * Connection lifecycle callbacks for state changes, connected, secure flag and closed, plus
 * queries for reconnecting by reason and whether started.
 */
package connection;

import ch.welvemex.mobile.com.xml.entities.DisconnectReason;

public interface StateListener {

	public void onStateChanged(ConnectionState state);

	public void onConnected();

	public boolean shouldReconnect(DisconnectReason reason);

	public void onSecure(boolean value);

	public void onClosed();

	public boolean isStarted();

}
