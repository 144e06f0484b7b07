package connection;

import java.io.IOException;

import javax.net.SocketFactory;

import app.diagnostics.NetworkType;
import net.io.SocketConnection;

/**
 * Provide way for specific environment to provide device sockets implementation
 */
public abstract class SocketProviderHolder {

    /**
     * Uses whichever provider is installed when called. Without setProvider, the default provider
     * throws a RuntimeException, not an IOException.
     */
    public static SocketConnection connect(String host, int port, NetworkType type, String networkName) throws IOException {
        checkProvider();
        return provider.connect(host, port, type, networkName);
    }

    public static SocketConnection connectWithFactory(String host, int port, SocketFactory factory, NetworkType type, String networkName) throws IOException {
        checkProvider();
        return provider.connectWithFactory(host, port, factory, type, networkName);
    }

    private static void checkProvider() {
        if (provider == null)
            throw new RuntimeException("No SocketProvider available!!!");
    }

    public static void setCurrentRtt(long rtt) {
        checkProvider();
        provider.setCurrentRtt(rtt);
    }

    /**
     * Supplied by each environment. Only the two connect methods declare IOException.
     */
    public interface SocketProvider {
        public SocketConnection connectWithFactory(String host, int port, SocketFactory factory, NetworkType type, String networkName) throws IOException;

        public SocketConnection connect(String host, int port, NetworkType type, String networkName) throws IOException;

        public void setCurrentRtt(long rtt);
    }

    public static class SocketProviderException extends IOException {
        public SocketProviderException(String msg) {
            super(msg);
        }
    }

    /**
     * Default provider that throws on every call until setProvider installs one. The field starts
     * non-null and setProvider rejects null, so checkProvider's null branch never fires and
     * callers see these throws instead.
     */
    private static SocketProvider provider = new SocketProvider() {
        @Override
        public void setCurrentRtt(long rtt) {
            throw new RuntimeException("No SocketProvider available!!!");
        }

        @Override
        public SocketConnection connectWithFactory(String host, int port, SocketFactory factory, NetworkType type, String networkName) {
            throw new RuntimeException("No SocketProvider available!!!");
        }

        @Override
        public SocketConnection connect(String host, int port, NetworkType type, String networkName) {
            throw new RuntimeException("No SocketProvider available!!!");
        }

    };

    /**
     * Replaces the provider for all later calls in the process. Null is rejected, so the field
     * never becomes null.
     */
    public static void setProvider(SocketProvider provider) {
        if (provider == null)
            throw new IllegalArgumentException("provider mustn't be null!!!");
        SocketProviderHolder.provider = provider;
    }

}
