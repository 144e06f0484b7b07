package net.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import app.diagnostics.NetworkType;

public interface SocketConnection {

    void close() throws IOException;
    void flush() throws IOException;
    /**
     * Unlike write, read declares no checked exception, so callers get no IOException from it.
     */
    int read(byte[] buffer, int offset, int length);
    void write(byte[] buffer) throws IOException;
    boolean isOpen();

    String getConnectionUri();
    String getHost();
    InetAddress getAddress();
    InputStream getInputStream() throws IOException;
    OutputStream getOutputStream() throws IOException;

    int read();
    NetworkType getProtocol();
    /**
     * Switches the connection to TLS in place.
     */
    void switchToTLS(final boolean clientAuthRequired, final boolean sendHeartbeatForCheckAfterTls, final boolean isRspmdOverTls);
}
