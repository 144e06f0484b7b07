package ch.welvemex.mobile.com.rspmd;

import ch.welvemex.mobile.com.InvalidClientCertificateException;
import ch.welvemex.mobile.com.ServerCertificateInvalidException;
import ch.welvemex.mobile.com.UnknownSSLErrorException;

import java.net.InetAddress;

/**
 * Defines a network socket for RSPMD communication that is independent of the
 * actually underlying socket implementation, so that it can also be tested
 * without the need for a real socket.
 * 
 * It also defines some high-level features that must be supported by the
 * socket.
 * 
 */
public interface IRSPMDSocket {

	/**
	 * Signals the Socket with current connection parameters to switch to
	 * communicating over an TLS connection.
	 * 
	 * @param needsClientAuthentication
	 * @throws ServerCertificateInvalidException
	 * @throws UnknownSSLErrorException
	 * @throws InvalidClientCertificateException
	 */
	public void switchToTLS(boolean needsClientAuthentication) throws ServerCertificateInvalidException, UnknownSSLErrorException, InvalidClientCertificateException;

	/**
	 * triggers processing of the next message.
	 */
	public void nextMessage();

	/**
	 * closes the connection
	 */
	public void close();

	/**
	 * Posts an RSPMD data message for socket-internal processing.
	 * 
	 * @param rspmdMsg
	 */
	public void postRSPMDDataMessage(RSPMDDataMessage rspmdMsg);

	/**
	 * Starts a Round-Trip-Time monitoring for the current connection.
	 * 
	 * @param interval the time between two checks, in ms.
	 * @param threshold the round-trip time, in ms, from which a check sends an HTTP probe.
	 * 
	 * @see ch.welvemex.mobile.com.rspmd.ConnectionConfig#logTcpRTT()
	 */
	public Runnable startRTTMonitor(int interval, int threshold);

	/**
	 * @return true if the socket connection is encrypted.
	 */
	public boolean isOnTls();

	/**
	 * @return the underlying connection address representation
	 */
	public String getConnectionUri();

	/**
	 * @return the local InetAddress of the internal socket currently used
	 *         for connection to the server.
	 */
	public InetAddress getCurrentConnectedLocalInetAddress();

	/**
	 * @return the last time when a heartbeat was received
	 */
	public long getLastHearbeatTimestamp();
}
