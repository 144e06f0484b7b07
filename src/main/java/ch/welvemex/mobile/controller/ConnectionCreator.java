/*
 * Opens a socket to the server by walking an ordered list of candidate URIs of the form
 * host:port[:mode[:way]], built from the configuration. For each candidate, tryURI parses the
 * parts and skips the candidate when its way does not match the requested network type. It then
 * opens the TCP socket on a one-time Timing task while the caller waits up to the connecting
 * timeout, and may switch the socket to TLS. The URI that last produced a socket is kept in
 * currentURI and is tried first on the next call once authenticated() has been reported. Failures
 * are pushed onto a bounded, newest-first history.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.com.InvalidClientCertificateException;
import ch.welvemex.mobile.com.ServerCertificateInvalidException;
import ch.welvemex.mobile.com.UnknownSSLErrorException;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.TimeoutException;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import connection.TimedException;

public class ConnectionCreator implements IConnectionCreator {

	/**
	 * Set only by authenticated(). Cleared by couldNotAuthenticate, protocollError or a failed
	 * first attempt in createConnection. It gates trying currentURI before the rest of the list.
	 */
	private boolean                       tryCurrentURLFirst;
	private Configuration                 config;

	private static final Logger           log = LoggerFactory
			                                      .getLogger(ConnectionCreator.class);
	private final boolean                 sendHeartbeatForCheckAfterTls;

	/**
	 * Newest first, trimmed to the configured failure history count in addFailureReason.
	 */
	private List<TimedException>         lastExceptions;
	/**
	 * Candidate URIs in priority order, rebuilt by updateConnectionParameters on each
	 * createConnection call.
	 */
	private List<String>                  uris;
	/**
	 * URI of the last candidate that produced a socket in createConnection or
	 * checkForHigherConnectionPrio; null until then.
	 */
	private String                        currentURI;

	public ConnectionCreator(Configuration config, boolean sendHeartbeatForCheckAfterTls) {
		this.config = config;
		this.sendHeartbeatForCheckAfterTls = sendHeartbeatForCheckAfterTls;
		this.lastExceptions = new ArrayList<TimedException>();
		uris = new ArrayList<String>();
		currentURI = null;
		log.debug("created ConnectionCreator");
	}

	/**
	 * Explicit connection URIs take precedence over master and slave entries. Each non-empty one
	 * gets the rspmdTls mode appended unless it already contains it, e.g. srv:443 becomes
	 * srv:443:rspmdTls, while srv:443:rspmdTls is kept as is.
	 */
	protected void updateConnectionParameters() {

		// Cleared first so repeated calls do not accumulate duplicate entries.
		uris.clear();
		String[] conUris = config.getConnectionURIs();
		if (conUris != null && conUris.length != 0) {
			// if there are several new URIs defined we ignore all others
			for (String conUri : conUris) {
				if (!StringUtilities.isNullOrEmpty(conUri)) {
					if (!conUri.contains(":rspmdTls")) {
						addUriIfNotEmpty(conUri + ":rspmdTls");
					} else {
						addUriIfNotEmpty(conUri);
					}
				}
			}
			// ensure that masterUri is not handled again!
			config.setMasterURI("");
		} else {
			log.debug("Add masterURI " + config.getMasterURI() + " to URIs");
			// The master URI is added without the emptiness check applied to the other entries, so
			// it always takes the first slot. Masters 2 and 3 and slaves 1 to 3 follow in that
			// order.
			uris.add(config.getMasterURI());
			addUriIfNotEmpty(config.getMasterURI(2));
			addUriIfNotEmpty(config.getMasterURI(3));
			addUriIfNotEmpty(config.getSlaveURI());
			addUriIfNotEmpty(config.getSlaveURI(2));
			addUriIfNotEmpty(config.getSlaveURI(3));
		}
	}

	private void addUriIfNotEmpty(String uri) {
		if (!StringUtilities.isNullOrEmpty(uri)) {
			log.debug("Add " + uri + " to URIs");
			uris.add(uri);
		}
	}

	/**
	 * Uses the caller's socket factory when one is given, otherwise the default SocketFactory
	 * path.
	 */
	private ISocket connectTcpSocket(String host, int port, javax.net.SocketFactory socketFactory, NetworkType networkType, String connectionURI) throws IOException {
		ISocket socket;
		if (socketFactory != null) {
			socket = SocketFactory.createSocketWithFactory(host, port, socketFactory, networkType, connectionURI);
		}
		else {
			socket = SocketFactory.createSocket(host, port, networkType, connectionURI);
		}
		return socket;
	}

	/**
	 * Passes Any as the requested type, so the loop over all URIs applies no network filter. The
	 * given type is used, as lastNetworkType, only for a retry of the previously successful URI.
	 */
	@Override
	public ISocket createConnection(NetworkType networkType) throws TimeoutException, IOException {
		return createConnection(null, NetworkType.Any, networkType);
	}

	/**
	 * Inserts at index 0 and drops from the end. For example, with a history count of 3 a fourth
	 * failure removes the oldest. A count of 0 or less leaves the list empty.
	 */
	@Override
	public void addFailureReason(Exception e) {
		lastExceptions
				.add(0, new TimedException(Timing.currentMilliseconds(), e));
		while (lastExceptions.size() > 0
				&& lastExceptions.size() > config
				                           .getDebugConnectionFailureHistoryCount()) {
			lastExceptions.remove(lastExceptions.size() - 1);
		}
	}

	/**
	 * creates a tcp-Socket on the TCP-uri="host:port:switchToTLs"
	 *
	 * @return "null" if the required network type does not match or the network interface is not ready
	 */
	private ISocket tryURI(String uri, javax.net.SocketFactory socketFactory, NetworkType networkType) throws TimeoutException, IOException {

		// Parts: 0 host, 1 port, 2 mode (tls or rspmdTls), 3 way (CELL or WIFI).
		String[] uriParts = StringUtilities.split(uri, ":");

		String host;
		int port;
		boolean switchToTls;
		boolean isRspmdOverTls = false;
        NetworkType connectionWay;
		try {
			host = parseHost(uriParts, uri);
			port = parsePort(uriParts, uri);
			switchToTls = parseSwitchToTls(uriParts, uri);
			connectionWay = parseConnectionWay(uriParts, uri);
		} catch (IOException e) {
			log.warn("Error while parsing uri " + uri, e);
			addFailureReason(e);
			throw e;
		}

        // A requested Cellular or Wifi type only admits URIs whose way is that type or Any. A null
        // or Any request passes every URI. Returning null marks the URI as skipped, not failed.
        if(networkType==NetworkType.Cellular && connectionWay !=NetworkType.Cellular && connectionWay !=NetworkType.Any) {
            log.info("Not trying to connect to " + uri + " because the networkType is not as required. required: " + networkType + " actual:" + connectionWay);
            return null;
        }

        if(networkType==NetworkType.Wifi && connectionWay !=NetworkType.Wifi && connectionWay !=NetworkType.Any) {
            log.info("Not trying to connect to " + uri + " because the networkType is not as required. required: " + networkType + " actual:" + connectionWay);
            return null;
        }

		// RSPMD over TLS always implies switching to TLS right after connecting. It is turned on
		// by the force flag, by the host being registered for it, by the rspmdTls mode or by TLS
		// from start. A plain tls mode sets switchToTls alone.
		if ((config.isForceTls()) || (config.isRSPMDoverTLS(host))) {
			isRspmdOverTls = true;
			switchToTls = true;
		}
		if (isRspmdOverTls == false && parseSwitchToRspmdTls(uriParts, uri)) {
			isRspmdOverTls = true;
			switchToTls = true;
		}

		if (config.isTlsFromStart()) {
			isRspmdOverTls = true;
			switchToTls = true;
		}

		log.debug("trying " + uri + ", switchToTls: " + switchToTls + ", isRspmdOverTls: " + isRspmdOverTls);
		try {
			return tryURI(uri, host, port, switchToTls, socketFactory, connectionWay, isRspmdOverTls);
		} catch (Exception e) {
			log.debug("could not connect with " + uri);
			if (isRspmdOverTls) {
				config.ensureRspmdOverTlsHostNotRegistered(host);
			}
			addFailureReason(e);
			IOException ioe = new IOException(
			    "None of the registered ConnectPossibilities was successful!");
			addFailureReason(ioe);
			throw ioe;
		}
	}

	/**
	 * @param switchToTls is boolean indicating that we have switch to ssl immediately after tcp connection is established
	 * @param socketFactory factory to create sockets for a specific purpose
	 * @return "null" if the network interface is not ready
	 */
	protected ISocket tryURI(String uri, String host, int port, boolean switchToTls, javax.net.SocketFactory socketFactory, NetworkType connectionWay, boolean isRspmdOverTls) throws TimeoutException, IOException {
		// The background task and this thread communicate only through these two references;
		// whichever is set first ends the wait.
		final Reference<ISocket> socketRef = new Reference<ISocket>();
		Reference<Exception> openingExceptionRef = new Reference<Exception>();
		startConnecting(host, port, socketRef, openingExceptionRef, socketFactory, connectionWay, uri);
		try {
			boolean success = waitForCreation(socketRef, openingExceptionRef);
			if (!success) {
				return null;
			}
		} catch (Exception e) {
			// Storing a waiting failure here also tells the background task to close its socket,
			// should one still arrive, instead of keeping it.
			openingExceptionRef.set(e);
		}
		checkForException(openingExceptionRef);
		ISocket socket = socketRef.get();

		log.info("Connected to " + uri + " " + socket.getNetworkType() + " immediateSwitchToTLS:" + switchToTls);
		// Each TLS failure records its inner cause, closes the TCP socket and is rethrown as an
		// IOException naming the URI, so callers only ever see IOException.
		if (switchToTls) {
			try {
				socket.switchToTLS(false, sendHeartbeatForCheckAfterTls, isRspmdOverTls);
			} catch (ServerCertificateInvalidException e) {
				e.printStackTrace();
				if (e.innerException != null) {
					addFailureReason(e.innerException);
				}
				socket.close();
				throw new IOException("Server certificate of " + uri + " is not valid", e);
			} catch (UnknownSSLErrorException e) {
				e.printStackTrace();
				if (e.innerException != null) {
					addFailureReason(e.innerException);
				}
				socket.close();
				throw new IOException("Could not establish TLS with " + uri, e);
			} catch (InvalidClientCertificateException e) {
				e.printStackTrace();
				if (e.innerException != null) {
					addFailureReason(e.innerException);
				}
				socket.close();
				throw new IOException("Client certificate for " + uri + " is not valid", e);
			}
		}
		return socket;
	}

	/**
	 * TimeoutException keeps its type; every other stored exception is rethrown as IOException.
	 */
	private void checkForException(Reference<Exception> openingExceptionRef) throws TimeoutException, IOException {
		Exception openingException = openingExceptionRef.get();
		if (openingException != null) {
			log.debug("Exception while connecting", openingException);
			if (openingException instanceof TimeoutException) {
				throw (TimeoutException) openingException;
			}
			throw (IOException) openingException;
		}
	}

	/** You have to call waitForCreation afterwards! */
	private void startConnecting(final String host, final int port, final Reference<ISocket> socketRef, final Reference<Exception> openingExceptionRef, final javax.net.SocketFactory socketFactory, final NetworkType networkType, final String connectionURI) {
		// Runs the blocking connect on a one-time Timing task so waitForCreation can give up after
		// the connecting timeout. Only IOException is captured. On success the socket goes into
		// socketRef, but if the waiter has already recorded an exception, the new socket is closed
		// and dropped.
		Timing.createOnetimeTask(1, new Runnable() {
            @Override
            public void run() {
				try {
					log.debug("Begin connecting " + host + ":" + port);
					ISocket newSocket = connectTcpSocket(host, port, socketFactory, networkType, connectionURI);
					socketRef.set(newSocket);
					if (openingExceptionRef.get() != null) {
						newSocket.close();
						return;
					}
					log.debug("Connected to " + host + " " + port + " on " + socketRef.get().getLocalAddress());
				} catch (IOException e) {
					openingExceptionRef.set(e);
				}
            }
        }, false);
	}

	/** Must only be called after startConnecting! */
	private boolean waitForCreation(final Reference<ISocket> socketRef, final Reference<Exception> openingExceptionRef) throws IOException, TimeoutException {
		// Waits until the task stores either a socket or an exception.
		Timing.blockUntilOrTimeout(config.getConnectingTimeout() * 1000, new Timing.Condition() {

            @Override
            public boolean shouldResume() {
                return socketRef.get() != null || openingExceptionRef.get() != null;
            }
        });
		if (openingExceptionRef.get() != null) {
			// An inactive network interface yields false, which tryURI turns into a null socket
			// meaning the interface is not ready. Other stored exceptions are thrown.
			if (openingExceptionRef.get() instanceof SocketFactory.NetworkInterfaceNotActiveException) {
				return false;
			}
			throw (IOException) openingExceptionRef.get();
		}
		return true;
	}

	/**
	 * Marks currentURI as proven, so the next createConnection tries it first.
	 */
	@Override
	public void authenticated() {
		tryCurrentURLFirst = true;
	}

	/**
	 * Authentication and protocol failures are recorded, and they stop currentURI from being
	 * preferred on the next connect.
	 */
	@Override
	public void couldNotAuthenticate(Exception e) {
		addFailureReason(e);
		tryCurrentURLFirst = false;
	}

	@Override
	public void protocollError(Exception e) {
		addFailureReason(e);
		tryCurrentURLFirst = false;
	}

	/**
	 * Reads the fourth part, trimmed and ignoring case. CELL gives Cellular, WIFI gives Wifi, and
	 * anything else or a missing part gives Any; e.g. srv:443:tls:wifi yields Wifi.
	 */
	private NetworkType parseConnectionWay(String[] parts, String uri) throws IOException {
		if (parts.length >= 4) {
			String way = parts[3].trim();
			if (way.equalsIgnoreCase("CELL")) {
				return NetworkType.Cellular;
			} else {
				if (way.equalsIgnoreCase("WIFI")) {
					return NetworkType.Wifi;
				}
			}
		}
		return NetworkType.Any;
	}

	/**
	 * Only the word tls, ignoring case, counts here; rspmdTls is checked by parseSwitchToRspmdTls.
	 */
	private boolean parseSwitchToTls(String[] parts, String uri) throws IOException {
		if (parts.length >= 3) {
			String switchToTlsString = parts[2];

			return "tls".equalsIgnoreCase(switchToTlsString);
		}
		return false;
	}

	private boolean parseSwitchToRspmdTls(String[] parts, String uri) throws IOException {
		if (parts.length >= 3) {
			String switchToTlsString = parts[2];

			return "rspmdTls".equalsIgnoreCase(switchToTlsString);
		}
		return false;
	}

	/**
	 * A missing or non-numeric second part is reported as IOException, e.g. srv or srv:abc.
	 */
	private int parsePort(String[] parts, String uri) throws IOException {
		if (parts.length < 2) {
			throw new IOException("Invalid URI " + uri + ". should contain at least one : for the port");
		}
		try {
			return Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			throw new IOException("Port " + uri + " is not valid!");
		}
	}

	private String parseHost(String[] parts, String uri) throws IOException {
		if (parts.length < 1) {
			throw new IOException("URI " + uri + " not valid; should contain at least one :");
		}
		return parts[0];
	}

	/**
	 * Returns a copy, so callers do not see later additions or trimming.
	 */
	@Override
	public List<TimedException> getLastConnectFailureReasons() {
		return new ArrayList<TimedException>(lastExceptions);
	}

	public String getCurrentURI() {
		return currentURI;
	}

	/**
	 * Host part of currentURI, or an empty string before any connection.
	 */
	@Override
	public String getCurrentAddress() {
		if (currentURI == null) {
			return "";
		}
		String[] parts = StringUtilities.split(currentURI, ":");
		return parts[0];
	}

	/**
	 * Tries, in order, only the URIs listed before currentURI, using the list from the last
	 * createConnection call, no socket factory and no network filter. The first that yields a
	 * socket becomes currentURI and is returned. Reaching currentURI, or running out of URIs,
	 * returns null, and exceptions just move on to the next URI. If currentURI is not in the list,
	 * every URI is tried.
	 */
	@Override
	public ISocket checkForHigherConnectionPrio() {
		if (currentURI == null) {
			return null;
		}

		for (String uri : uris) {
			if (currentURI.equals(uri)) {
				log.info("we are already connected to the highest available uri " + uri);
				return null;
			}
			log.debug("trying higher prio url " + uri);
			try {
				// pass null since we dont have a fixed network type here
				ISocket socket = tryURI(uri, null, null);
				if (socket != null) {
					log.info("found higher connection prio " + uri);
					currentURI = uri;
					return socket;
				}
			} catch (Exception e) {
				log.debug("Exception while trying connection uri " + uri);
			}
			log.debug("Connection to " + uri + " was not established, trying next prio!");

		}
		log.debug("no higher prio uri is available.");
		return null;

	}

	/**
	 * Rebuilds the URI list, then may retry currentURI first. This needs authenticated() to have
	 * been called and the URI to still be listed. It uses networkType unless that is null or Any,
	 * in which case lastNetworkType applies. Afterwards each URI is tried in order with
	 * networkType, and the first socket wins and becomes currentURI, already before
	 * authentication.
	 */
	@Override
	public ISocket createConnection(javax.net.SocketFactory socketFactory, NetworkType networkType, NetworkType lastNetworkType) throws IOException {

		log.info("Create a connection networkType=" + networkType + " lastNetworkType=" + lastNetworkType);
		updateConnectionParameters();

		if (tryCurrentURLFirst && currentURI != null && uris.contains(currentURI)) {
			try {
				if (networkType != null && networkType != NetworkType.Any) {
					lastNetworkType = networkType;
				}
				log.debug("Trying previously successful url " + currentURI + " networkType=" + lastNetworkType);
				ISocket socket = tryURI(currentURI, socketFactory, lastNetworkType);
				if (socket != null) {
					log.debug("Connected with previously successful url " + currentURI);
					return socket;
				}
				// A null socket, like an exception, clears the preference, so the next call does
				// not retry this URI first.
				tryCurrentURLFirst = false;
				log.debug("Could not use previously successful url because interface not ready, try other url's");
			} catch (Exception e) {
				tryCurrentURLFirst = false;
				log.debug("Could not use previously successful url, try other url's");
			}
		}
		for (String uri : uris) {
			log.debug("trying url " + uri);
			try {
				ISocket socket = tryURI(uri, socketFactory, networkType);

				if (socket != null) {
					currentURI = uri;
					log.debug("Found connection: " + uri);
					return socket;
				} else {
					log.debug("Found no connection to " + uri + " network interface not ready");
				}
			} catch (Exception e) {
				log.debug("Found no connection to " + uri, e);
			}
		}
		log.info("Could not create any connection");
		// Reached when every URI threw or was skipped.
		throw new IOException(
				"None of the registered URI's was reachable with the registered Possibilities");
	}

}
