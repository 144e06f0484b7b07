/*
 * Sets socket factories per network type with reset and cached flags, and yields the server
 * address; DeviceCallbacks inherits both methods.
 */
package connection;

import java.net.InetAddress;

import javax.net.SocketFactory;

import app.diagnostics.NetworkType;

public interface NetworkSettings {

    public void configureSockets(final NetworkType type, final SocketFactory defaultFactory,
            final SocketFactory insecureFactory, final boolean reset, final boolean cached);

    public InetAddress getServerAddress();

}
