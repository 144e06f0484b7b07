package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.common.NetworkType;

import java.io.IOException;

/**
 * Use this SocketFactory to get sockets instances of this system.
 * 
 */
public class SocketFactory {

    /**
     * The Interface SocketProvider.
     */
    public interface SocketProvider {

        /**
         * Creates the socket.
         * 
         * @param host
         *            the host
         * @param port
         *            the port
         * @param netType
         *            the net type
         * @param bindToInterface
         *            the bind to interface
         * @return the i socket
         * @throws IOException
         *             Signals that an I/O exception has occurred.
         */
        ISocket createSocket(String host, int port, NetworkType netType, String bindToInterface) throws IOException;

        /**
         * set the current round trip time so the socket can adapt to it.
         * 
         * @param rtt
         *            the current round trip time in ms
         */
        void setCurrentRtt(long rtt);

        /**
         * Creates a socket with a given SocketFactory.
         * 
         * @param host
         *            the host
         * @param port
         *            the port
         * @param f
         *            the f
         * @param netType
         *            the net type
         * @param bindToInterface
         *            the bind to interface
         * @return the i socket
         * @throws IOException
         *             Signals that an I/O exception has occurred.
         */
        ISocket createSocketWithFactory(String host, int port, javax.net.SocketFactory f, NetworkType netType, String bindToInterface)
                throws IOException;
    }

    /**
     * This Exception is thrown if a socket is requested to connect over an InterfaceName or an IP of an Interface that is not active.
     */
    public static class NetworkInterfaceNotActiveException extends IOException {

        /**
         * Instantiates a new Network interface not active exception.
         *
         * @param string the string
         */
        public NetworkInterfaceNotActiveException(String string) {
            // As an IOException it is caught by any handler for socket I/O errors.
            super(string);
        }
    }

    /**
     * The provider.
     */
    private static SocketProvider provider = new SocketProvider() {

        // This placeholder throws on every call until setProvider installs a real provider.
        @Override
        public void setCurrentRtt(long rtt) {
            throw new RuntimeException("No SocketProvider available!!!");
        }

        @Override
        public ISocket createSocketWithFactory(String host, int port, javax.net.SocketFactory f, NetworkType netType, String bindToInterface)
                throws IOException {
            throw new RuntimeException("No SocketProvider available!!!");
        }

        @Override
        public ISocket createSocket(String host, int port, NetworkType netType, String bindToInterface) {
            // The method declares no IOException, and the RuntimeException it throws is unchecked.
            throw new RuntimeException("No SocketProvider available!!!");
        }
    };

    /**
     * Set the current round trip time so the socket can adapt to it.
     * 
     * @param rtt
     *            the round trip time in ms
     */
    public static void setCurrentRtt(long rtt) {
        // provider is never null, so a missing real provider surfaces as the placeholder's
        // RuntimeException.
        ensureProvider();
        provider.setCurrentRtt(rtt);
    }

    /**
     * Creates a Socket with a given socketFactory.
     *
     * @param host the host
     * @param port the port
     * @param f the f
     * @param netType the net type
     * @param bindToInterface the bind to interface
     * @return the i socket
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static ISocket createSocketWithFactory(String host, int port, javax.net.SocketFactory f, NetworkType netType, String bindToInterface)
            throws IOException {

        ensureProvider();
        // The given javax.net.SocketFactory is passed on unchanged to the provider.
        return provider.createSocketWithFactory(host, port, f, netType, bindToInterface);
    }

    /**
     * This method creates a new socket.
     *
     * @param host the the target host
     * @param port the the port
     * @param netType the net type
     * @param bindToInterface the bind to interface
     * @return the i socket
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static ISocket createSocket(String host, int port, NetworkType netType, String bindToInterface) throws IOException {
        ensureProvider();
        return provider.createSocket(host, port, netType, bindToInterface);
    }

    /**
     * Sets the provider.
     *
     * @param provider the new provider
     */
    public static void setProvider(SocketProvider provider) {
        // Rejecting null means the placeholder can be replaced but never cleared.
        if (provider == null) {
            throw new IllegalArgumentException("provider mustn't be null!!!");
        }

        SocketFactory.provider = provider;
    }

    /**
     * Ensure provider.
     */
    private static void ensureProvider() {
        if (provider == null) {
            throw new RuntimeException("No SocketProvider available!!!");
        }
    }
}
