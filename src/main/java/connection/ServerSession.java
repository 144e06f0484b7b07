/*
 * A server session that opens a SocketConnection either with a given SocketFactory and two network
 * types, or with one network type only. Both overloads take an AuthPurpose and throw IOException.
 * It exposes the current connection and pending items, and takes separate error callbacks for
 * receive, connect and send.
 */
package connection;

import java.io.IOException;
import java.util.List;

import javax.net.SocketFactory;

import app.heartbeat.Authenticator;
import app.diagnostics.NetworkType;
import net.io.SocketConnection;

public interface ServerSession {

	public List getPendingItems();

	public void onReceiveError(Exception value);

	public SocketConnection openConnection(SocketFactory socketFactory,
			NetworkType type, NetworkType networkType, Authenticator.AuthPurpose purpose) throws IOException;

	public void onConnectError(Exception value);

	public SocketConnection getConnection();

	public void close();

	public String getName();

	public void onSendError(Exception value);

	public SocketConnection openConnection(NetworkType networkType, Authenticator.AuthPurpose purpose)
			throws IOException;

}
