/*
 * Abstracts a byte-stream connection that can be read, written, flushed and upgraded in place to
 * TLS, and exposes its raw streams, addresses, URI and network type.
 */
package ch.welvemex.mobile.com;

import ch.welvemex.mobile.common.NetworkType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public interface ISocket {
	
	void write(byte[] data) throws IOException;
	int read() throws IOException;
	int read(byte[] buffer, int offset, int len) throws IOException;
	void close() throws IOException;
	void flush() throws IOException;
	boolean isOnTls ();
	/**
	 * Failures are declared as three Throwable subclasses from this package rather than
	 * IOException, so callers must catch them separately.
	 */
	void switchToTLS(boolean clientAuthRequired, boolean sendHeartbeatForCheckAfterTls, boolean isRspmdOverTls) throws
		ServerCertificateInvalidException, UnknownSSLErrorException, InvalidClientCertificateException ;
	
	NetworkType getNetworkType() ;
	
	OutputStream getRawOutputStream() throws IOException;
	InputStream getRawInputStream() throws IOException;
	
	String getHostAddress();
	InetAddress getLocalAddress();
	
	String getConnectionUri();
}
