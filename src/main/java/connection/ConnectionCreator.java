/*
 * Turns the configured endpoint strings into socket connections. create rebuilds the candidate
 * list through updateUris, may first retry the last working URI, then walks the list in order.
 * tryUri parses each entry, skips entries that don't fit the requested network and settles the TLS
 * flags. connect opens the socket on a Timing2 task while waitForConnect waits on two
 * ValueHolders, then either pre-authenticates or switches to TLS. State carried between calls:
 * lastUri, plus previousSuccess, which only markPreviousSuccess sets.
 */
package connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.SocketFactory;

import app.config.AppConfig;
import app.heartbeat.Authenticator;
import app.heartbeat.Authenticator.AuthPurpose;
import app.heartbeat.Authenticator.AuthResult;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.NetworkType;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.TimingException;
import app.diagnostics.ValueHolder;
import net.io.ProtocolFailure;
import net.io.SocketConnection;
import net.io.StreamFailure;
import net.io.TimeoutFailure;

/**
 * Creates socket connections to the configured URIs and keeps a history of
 * the errors that occurred while connecting.
 */

public class ConnectionCreator implements ServerSession {

	private final static Logger2 log = LoggerFactory2.getLogger(ConnectionCreator.class);

	/**
	 * Passed to switchToTLS on every TLS switch; the per-URI flag only decides whether that switch
	 * happens.
	 */
	private final boolean switchToTls;
	private boolean previousSuccess;
	private AppConfig settings;
	/**
	 * Newest-first TimedException entries, capped by addError at the configured history count.
	 */
	private List errors;
	private List uris;
	/**
	 * The URI that last gave a connection in a list walk; null until then.
	 */
	private String lastUri;
	private final LogListener listener;

	public ConnectionCreator(AppConfig cfg, 
			                 boolean switchToTls, 
			                 LogListener listener) {
		this.settings = cfg;
		this.switchToTls = switchToTls;
		this.errors = new ArrayList();
		this.uris = new ArrayList();
		this.lastUri = null;
		this.listener = listener;

		log.debug("created ConnectionCreator");
	}

	private void addUri(String uri) {
		if (!StringUtils.isEmpty(uri)) {
			  log.debug("Add " + uri + " to URIs");			
			  uris.add(uri);
		}
	}

	/**
	 * Rethrows the error connect recorded: a TimingException as is, anything else cast to
	 * IOException; returns normally when nothing was recorded.
	 */
	private void throwIfFailed(ValueHolder errorHolder) throws IOException {
		Exception error = (Exception) errorHolder.getValue();
		if (error != null) {
			log.debug("Exception while connecting", error);
			if (error instanceof TimingException)
				throw (TimingException) error;
			else throw (IOException) error;
		}
	}

	private SocketConnection openSocket(String host, int port, SocketFactory factory, NetworkType networkType,
			String uri) throws IOException {
		return factory != null ? SocketProviderHolder.connectWithFactory(host, port, factory, networkType, uri)
				: SocketProviderHolder.connect(host, port, networkType, uri);
	}

	/**
	 * The fourth field, case-insensitive, picks the network, e.g. "h:80:tls:wifi" gives Wifi; a
	 * missing or other value means Any.
	 */
	private NetworkType parseNetworkType(String parts[], String uri) {
		if (parts.length >= 4) {
			String networkType = parts[3].trim();
			if (networkType.equalsIgnoreCase("CELL"))
				return NetworkType.Cellular;
			if (networkType.equalsIgnoreCase("WIFI"))
				return NetworkType.Wifi;
		}
		return NetworkType.Any;
	}

	private String parseHost(String parts[], String uri) throws IOException {
		if (parts.length < 1)
			throw new IOException("URI " + uri + " not valid; should contain at least one :");

		return parts[0];
	}

	/**
	 * "h:8080" gives 8080; a missing or non-numeric port becomes an IOException.
	 */
	private int parsePort(String parts[], String uri) throws IOException {
		if (parts.length < 2)
			throw new IOException("Invalid URI " + uri + ". should contain at least one : for the port");

		int port;
		try {
			port = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			throw new IOException("Port " + uri + " is not valid!");
		}

		return port;
	}

	private boolean isRspmdTls(String parts[], String uri) {
		if (parts.length >= 3) {
			return "rspmdTls".equalsIgnoreCase(parts[2]);
		}

		return false;
	}

	private boolean isTls(String parts[], String uri) {
		if (parts.length >= 3) {
			return "tls".equalsIgnoreCase(parts[2]);
		}

		return false;
	}

	/**
	 * Opens the socket on a Timing2 task so waitForConnect can give up without waiting on it. If
	 * an error is already recorded when the socket arrives, the late socket is closed rather than
	 * left open.
	 */
	private void connectAsync(final String host, final int port, final ValueHolder connectHolder,
			final ValueHolder errorHolder, final SocketFactory factory, final NetworkType networkType, final String uri) {
		Timing2.runOnce(1, new Runnable() {
			public void run() {
				try {
					log.debug("Begin connecting " + host + ":" + port);
					connectHolder.setValue(openSocket(host, port, factory, networkType, uri));
					if (errorHolder.getValue() != null) {
						((SocketConnection) connectHolder.getValue()).close();
						return;
					}
					log.debug("Connected to " + host + " " + port + " on "
							+ ((SocketConnection) connectHolder.getValue()).getAddress());
				} catch (IOException e) {
					errorHolder.setValue(e);
				}
			}
		}, false);
	}

	/**
	 * Returns null when waitForConnect returns false. Other failures, including exceptions from
	 * the wait itself, are thrown by throwIfFailed. When preAuthRequired is set, no TLS switch
	 * happens here.
	 */
	protected SocketConnection connect(final String uri, final String host, final int port, boolean immediateSwichToTls,
			final SocketFactory factory, NetworkType networkType, boolean isRspmdOverTls, boolean preAuthRequired,
			String naInstanceId, String preAuthSecret, String loginSecret, int jammerPersonId, String configHost,
			final AuthPurpose purpose) throws IOException {
		final ValueHolder connectHolder = new ValueHolder();
		final ValueHolder errorHolder = new ValueHolder();
		connectAsync(host, port, connectHolder, errorHolder, factory, networkType, uri);
		try {
			boolean reuslt = waitForConnect(connectHolder, errorHolder);
			if (!reuslt) {
				return null;
			}
		} catch (Exception e) {
			// This also signals the still-running open task to close its socket.
			errorHolder.setValue(e);
		}

		throwIfFailed(errorHolder);

		final SocketConnection result = (SocketConnection) connectHolder.getValue();
		log.info("Connected to " + uri + " " + result.getProtocol() + " immediateSwitchToTLS:"
				+ immediateSwichToTls + " preAuthRequired:" + preAuthRequired);
		if (preAuthRequired) {
			AuthResult result2 = Authenticator.authenticate(result, naInstanceId, preAuthSecret, loginSecret,
					jammerPersonId, configHost, purpose);

			// A failed or missing auth result closes the socket and throws, so no connection is
			// returned.
			if (result2 == null || !result2.success) {
				log.warn("Error in preAuth for " + naInstanceId + " with purpose " + purpose + " "
						+ (result2 == null ? "NoResult" : result2.code + " " + result2.message));

				// report these result codes to the listener
				if (result2 != null) {
					byte resCode = result2.code;
					// Only codes 14, 8, 9, 15 and 13 reach the listener, and only 14 is flagged
					// for automatic retry.
					if (resCode == 14 || resCode == 8 || resCode == 9 || resCode == 15 || resCode == 13) {
						listener.onNotice(resCode, result2.message, resCode == 14 ? true : false);
					}
				}
				result.close();
				throw new IOException("Error in PreAuth: " + (result2 == null ? "NoResult" : ((int)result2.code + " " + result2.message)));
			}
		} else if (immediateSwichToTls) {
			// TLS switch failures are logged and recorded but not thrown, so the connection is
			// still returned.
			try {
				result.switchToTLS(false, switchToTls, isRspmdOverTls);
			} catch (ProtocolFailure e) {
				e.printStackTrace();
				if (e.cause != null) {
					addError(e.cause);
				}
			} catch (TimeoutFailure e) {
				e.printStackTrace();
				if (e.cause != null) {
					addError(e.cause);
				}
			} catch (StreamFailure e) {
				e.printStackTrace();
				if (e.cause != null) {
					addError(e.cause);
				}
			}
		}

		return result;
	}

	/**
	 * Returns null when the network filter skips the URI. Parse errors are recorded once and
	 * rethrown. A failed connect records the cause plus a generic IOException, so it adds two
	 * history entries.
	 */
	private SocketConnection tryUri(String uri, SocketFactory factory, NetworkType networkType,
			AuthPurpose purpose) throws IOException {
		// Fields are host:port[:mode[:network]], e.g. "h:443:tls:CELL" gives host h, port 443, a
		// TLS switch and Cellular.
		String parts[] = StringUtils.split(uri, ":");
		final String host;
		final int port;
		boolean isRspmdOverTls;
		// Shadows the field: this decides whether connect switches, and the field is what
		// switchToTLS receives.
		boolean switchToTls;
		NetworkType uriNetworkType;

		try {
			host = parseHost(parts, uri);
			port = parsePort(parts, uri);
			switchToTls = isTls(parts, uri);
			uriNetworkType = parseNetworkType(parts, uri);
		} catch (IOException e) {
			log.warn("Error while parsing uri " + uri, e);
			addError(e);
			throw e;
		}

		// A required Cellular skips URIs tagged WIFI, and a required Wifi skips URIs tagged CELL.
		// A requirement of Any or null, or an untagged URI, is always tried.
		if (networkType == NetworkType.Cellular && (uriNetworkType != NetworkType.Cellular && uriNetworkType != NetworkType.Any)) {
			log.info("Not trying to connect to " + uri + " because the networkType is not as required. required: "
					+ networkType + " actual:" + uriNetworkType);
			return null;
		}
		if (networkType == NetworkType.Wifi && uriNetworkType != NetworkType.Wifi && uriNetworkType != NetworkType.Any) {
			log.info("Not trying to connect to " + uri + " because the networkType is not as required. required: "
					+ networkType + " actual:" + uriNetworkType);
			return null;
		}

		// Forced TLS, a host on the config's RSPMD list, a rspmdTls mode or a configured TLS
		// certificate each turn on both flags; otherwise only a tls mode turns on the switch.
		if (settings.isForceTls() || settings.containsRspmdHost(host)) {
			isRspmdOverTls = true;
			switchToTls = true;
		} else {
			isRspmdOverTls = false;
		}

		if (!isRspmdOverTls && isRspmdTls(parts, uri)) {
			isRspmdOverTls = true;
			switchToTls = true;
		}

		if (settings.hasTlsCertificate()) {
			switchToTls = true;
			isRspmdOverTls = true;
		}

		log.debug("trying " + uri + ", switchToTls: " + switchToTls + ", isRspmdOverTls: " + isRspmdOverTls);

		Exception error;
		try {
			boolean preAuthRequired;
			String naInstanceId;
			String preAuthSecret;
			String loginSecret;
			int mainJammerPersonId;
			String actualAddress;

			preAuthRequired = settings.isPreAuthRequired();
			naInstanceId = settings.getNaInstanceId();
			preAuthSecret = settings.getPreAuthSecret();
			loginSecret = settings.getLoginSecret();
			mainJammerPersonId = settings.getPreAuthPersonId();
			actualAddress = settings.getHost();
			return connect(uri, host, port, switchToTls, factory, uriNetworkType, isRspmdOverTls, preAuthRequired,
					naInstanceId, preAuthSecret, loginSecret, mainJammerPersonId, actualAddress, purpose);
		} catch (Exception e) {
			error = e;
		}
				
		log.debug("could not connect with " + uri);

		// Taking the host off the RSPMD list means a later attempt no longer forces TLS for it
		// unless another rule does.
		if (isRspmdOverTls)
			settings.removeRspmdOverTlsHost(host);

		addError(error);
		IOException e = new IOException("None of the registered ConnectPossibilities was successful!");
		addError(e);
		throw e;
	}

	/**
	 * The condition holds once either holder is set; the timeout is in seconds, e.g. 10 becomes
	 * 10000 ms. Afterwards a SocketProviderException gives false, another recorded error is
	 * thrown, and no error gives true.
	 */
	private boolean waitForConnect(final ValueHolder connectHolder, final ValueHolder timeoutHodler)
			throws IOException {
		int timeoutMS = settings.getConnectingTimeout() * 1000;
		Timing2.scheduleCallback(timeoutMS, new Timing2.Callback() {
			public boolean run() {
				return connectHolder.getValue() != null || timeoutHodler.getValue() != null;
			}
		});

		Object value = timeoutHodler.getValue();
		if (value != null) {
			if (value instanceof SocketProviderHolder.SocketProviderException)
				return false;

			throw (IOException) timeoutHodler.getValue();
		} else {
			return true;
		}
	}

	/**
	 * A copy, newest error first.
	 */
	public java.util.List getErrors() {
		return new ArrayList(this.errors);
	}
	public void onError(Exception error) {
		addError(error);
		this.previousSuccess = false;
	}
	/**
	 * The last URI is retried first only if markPreviousSuccess was called since the last failure
	 * and that URI is still listed. Its network is doNotUseNetwork unless that is null or Any, in
	 * which case networkType is used. The list walk filters by doNotUseNetwork, and its first
	 * success becomes lastUri.
	 */
	public SocketConnection create(SocketFactory doNotUseSocketFactory, NetworkType doNotUseNetwork,
			NetworkType networkType, AuthPurpose purpose) throws IOException {
		final String methodSig = "Create a connection " + "networkType=" + doNotUseNetwork + " lastNetworkType="
				+ networkType;
		log.info(methodSig);

		this.updateUris();

		if (previousSuccess && lastUri != null && uris.contains(lastUri)) {
			try {
				final String lastUri = this.lastUri;
				NetworkType networkTypeForLastUri;
				if (doNotUseNetwork != null && doNotUseNetwork != NetworkType.Any)
					networkTypeForLastUri = doNotUseNetwork;
				else
					networkTypeForLastUri = networkType;

				log.debug("Trying previously successful url " + this.lastUri + " networkType="
						+ networkTypeForLastUri);
				// A null result breaks out to the full list walk.
				network: {
					final SocketConnection result = tryUri(lastUri, doNotUseSocketFactory, networkTypeForLastUri,
							purpose);
					if (result == null)
						break network;
					log.debug("Connected with previously successful url " + this.lastUri);
					return result;
				}

				previousSuccess = false;
				log.debug("Could not use previously successful url because interface not ready, try other url's");
			} catch (Exception e) {
				// Later calls walk the whole list until markPreviousSuccess is called again.
				previousSuccess = false;
				log.debug("Could not use previously successful url, try other url's");
			}
		}

		Iterator itr = this.uris.iterator();
		while (itr.hasNext()) {
			String uri = (String) itr.next();
			log.debug("trying url " + uri);

			try {
				SocketConnection result = tryUri(uri, doNotUseSocketFactory, doNotUseNetwork, purpose);

				if (result != null) {
					lastUri = uri;
					log.debug("Found connection: " + uri);
					return result;
				} else {
					log.debug("Found no connection to " + uri + " network interface not ready");
				}
			} catch (Exception e) {
				log.debug("Found no connection to " + uri, e);
			}
		}

		log.info("Could not create any connection");
		throw new IOException("None of the registered URI's was reachable with the registered Possibilities");
	}
	/**
	 * With a history count of 3, a fourth error pushes out the oldest; a count of 0 or less
	 * empties the list.
	 */
	public void addError(Exception error) {
		this.errors.add(0, new TimedException(Timing2.currentTimeMillis(), error));
		
		while (this.errors.size() > 0 && this.errors.size() > this.settings.getConnectionFailureHistoryCount()) {
			this.errors.remove(this.errors.size() - 1);
		}
	}
	/**
	 * Tries, in order, the URIs listed before lastUri, with no factory and no network filter; if
	 * lastUri isn't listed, every URI is tried. Uses the list as last built, without rebuilding
	 * it.
	 */
	public SocketConnection tryHigherPriority() {
		if (lastUri == null)
			return null;

		Iterator itr = this.uris.iterator();
		while (itr.hasNext()) {
			String uri = (String) itr.next();

			if (lastUri.equals(uri)) {
				log.info("we are already connected to the highest available uri " + uri);
				return null;
			}

			log.debug("trying higher prio url " + uri);
			try {
				SocketConnection result = tryUri(uri, null, null, AuthPurpose.PurposeRSPMD);

				if (result != null) {
					log.info("found higher connection prio " + uri);
					lastUri = uri;
					return  result;
				}
			} catch (Exception e) {
				log.debug("Exception while trying connection uri "+uri);
			}
			log.debug("Connection to " + uri + " was not established, trying next prio!");
		}

		log.debug("no higher prio uri is available.");
		return null;
	}

	public void markPreviousSuccess() {
		this.previousSuccess = true;
	}

	/**
	 * "h:443:tls" gives "h"; an empty string before any connection.
	 */
	public String getCurrentUri() {
		if (this.lastUri == null)
			return "";
		
		return StringUtils.split(this.lastUri, ":")[0];
	}

	public void onFailure(Exception e) {
		addError(e);
		this.previousSuccess = false;
	}

	/**
	 * Any turns off filtering in the list walk; networkType only steers the last-URI retry.
	 */
	public SocketConnection createDefault(NetworkType networkType, AuthPurpose purpose) throws IOException {
		return create(null, NetworkType.Any, networkType, purpose);
	}

	/**
	 * Rebuilt on every call. Without configured URIs, the master URI is added directly, and the
	 * other master and slave slots only when not empty. Configured URIs keep their order and get
	 * ":rspmdTls" appended unless already present, e.g. "h:443" becomes "h:443:rspmdTls"; the
	 * master URI setting is then set to an empty string.
	 */
	protected void updateUris() {
		this.uris.clear();

		String[] configuredUris = this.settings.getConnectionUris();
		if (configuredUris == null || configuredUris.length == 0) {
			log.debug("Add masterURI " + this.settings.getMasterUri() + " to URIs");
			this.uris.add(this.settings.getMasterUri());

			this.addUri(this.settings.getMasterUriAt(2));
			this.addUri(this.settings.getMasterUriAt(3));
			this.addUri(this.settings.getSlaveUriOrMaster());
			this.addUri(this.settings.getSlaveUriAt(2));
			this.addUri(this.settings.getSlaveUriAt(3));
		} else {
			for (int i = 0; i < configuredUris.length; i++) {
				String configuredUri = configuredUris[i];
				if (!StringUtils.isEmpty(configuredUri)) {
					if (!configuredUri.contains(":rspmdTls"))
						this.addUri(configuredUri + ":rspmdTls");
					else
						this.addUri(configuredUri);
				}
			}

			this.settings.setMasterUri("");
		}
	}
}
