/*
 * Wraps a plain TCP connection to a host and port and can upgrade it in place to TLS; after the
 * upgrade, every read, write and flush goes through the TLS socket that replaced the socket field.
 * Construction opens the connection and records the local address. When no concrete network type
 * is given, it asks the socket provider to derive one from that address. switchToTLS picks one of
 * two handshake paths from the configuration's TLS-from-start flag. The newer path builds trust
 * managers from the Android key and CA stores and finds a client key in the key store, the key
 * chain or through a selection activity; the legacy path decides trust from a configured list,
 * built-in fingerprints or system trust. Both paths block until a handshake listener signals,
 * optionally exchange a one-byte check, and only then swap the socket and set isOnTls, while
 * static fields on AndroidSocketProvider hold the configured and currently used certificates and
 * any pending certificate selection.
 */
package ch.welvemex.androidbase.providers;

import android.content.Context;
import android.content.Intent;
import android.security.KeyChain;
import android.util.Pair;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.com.InvalidClientCertificateException;
import ch.welvemex.mobile.com.NoPrivateKeyAliasException;
import ch.welvemex.mobile.com.ServerCertificateInvalidException;
import ch.welvemex.mobile.com.UnknownSSLErrorException;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.CertificateParser;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.ui.ChooseClientCertificateActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Wrapper around a socket that can be switched to SSL on the fly.
 */
class AndroidSocket implements ISocket 
{	
	private static final Logger log = LoggerFactory.getLogger(AndroidSocket.class);

	/** The underlying socket */
	protected Socket socket;
	
	/** Whether the socket has been switched to TLS */
	protected boolean isOnTls = false;
	
	/** The config */
	private final Configuration config;

	/** The network type */
	private final NetworkType networkType;

	/** The context */
	private final Context androidContext;

	/** The host connecting to */
	private final String host;
	
	/** The port connecting to */
	private final int port;
	
	/** The address the socket is bound to for the client */
	private final InetAddress localSocketAddress;

	/** The URI (if any) this socket connects to */
	private final String connectionUri;

	/**
	 * Constructor.
	 */
	public AndroidSocket(AndroidSocketProvider socketProvider, Context androidContext, Configuration config, String host, int port, String connectionUri, NetworkType networkType) throws IOException
	{
		log.info("Creating Socket " + host + " without factory on port " + port + " with " + networkType + " " + config.isTlsFromStart() + " " + config.getClientCertificate() + " " + config.getServerCertificate());
		
		// Save params
		this.config = config;		
		// Opens a blocking connection at once, so an unreachable host surfaces as an IOException
		// from this constructor before the remaining fields are set.
		this.socket = new Socket(host, port);
		// Captured once here; the TLS socket is later layered on this same connection, so
		// getLocalAddress keeps returning this value after the switch.
		this.localSocketAddress = this.socket.getLocalAddress();
		this.host = host;
		this.port = port;
		this.androidContext = androidContext;

		this.connectionUri = connectionUri;

		// Records the configured certificate definitions and clears the current certificates in
		// the provider's shared static fields, so values from an earlier connection are not shown;
		// the trust managers and handshake listener in switchToTLS fill in the current ones. The
		// factory constructor below leaves these fields untouched.
		AndroidSocketProvider.lastClientCertCfg = config.getClientCertificate();
		AndroidSocketProvider.lastServerCertCfg = config.getServerCertificate();
		AndroidSocketProvider.currentServerCert = null;
		AndroidSocketProvider.currentClientCert = null;
		
		// A failing lookup only logs a warning, and the network type then stays as passed in,
		// which may be null, Any or Unknown.
		try
		{
			// Determine network type from the local address if not provided
	        if(networkType == null || networkType == NetworkType.Any || networkType == NetworkType.Unknown)
	            networkType = socketProvider.getNetworkTypeOfLocalAddress(localSocketAddress);
		}
		catch(Exception ex)
		{
			log.warn("error getting networkType of " + connectionUri + " " + ex.getMessage());
		}

		this.networkType = networkType;
	}

	/**
	 * Constructor.
	 */
	public AndroidSocket(AndroidSocketProvider socketProvider, Context androidContext, Configuration config, String host, int port, SocketFactory factory, String connectionUri, NetworkType networkType) throws IOException
	{
		log.info("Creating Socket " + host + " with factory " + factory);
		
		// Save params
		this.config = config;		
		// The factory decides how the socket is created and connected; after that the result is
		// handled exactly like the plain socket of the other constructor.
		this.socket = factory.createSocket(host, port);
		this.localSocketAddress = this.socket.getLocalAddress();
		this.host = host;
		this.port = port;
		this.androidContext = androidContext;

		this.connectionUri = connectionUri;

		// Same fallback as in the other constructor: a lookup failure keeps the type that was
		// passed in.
		try
		{
			// Determine network type from the local address if not provided
	        if(networkType == null || networkType == NetworkType.Any || networkType == NetworkType.Unknown)
	            networkType = socketProvider.getNetworkTypeOfLocalAddress(localSocketAddress);
		}
		catch(Exception ex)
		{
			log.warn("error getting networkType of " + connectionUri + " " + ex.getMessage());
		}

		this.networkType = networkType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws IOException 
	{
		// Closes whichever socket is current; after switchToTLS that is the TLS socket, created
		// with autoClose, so the underlying connection closes with it.
		socket.close();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getHostAddress()
	{
		// Returns null instead of throwing when the remote address can't be read, for example when
		// getInetAddress returns null for an unconnected socket.
		try {
			return socket.getInetAddress().getHostAddress();
		} catch (Exception e) {
			log.warn("Failed to obtain host address", e);
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public InputStream getRawInputStream() throws IOException 
	{
		// Raw streams come from the socket that is current at call time, so a stream fetched
		// before switchToTLS keeps using the unencrypted connection; fetch it again after the
		// switch.
		return socket.getInputStream();
	}

	/** {@inheritDoc} */
	@Override
	public OutputStream getRawOutputStream() throws IOException 
	{
		return socket.getOutputStream();
	}

	/** {@inheritDoc} */
	@Override
	public int read() throws IOException 
	{
		// The stream is looked up on every call, so reads follow the socket field and move to TLS
		// as soon as switchToTLS replaces it; returns -1 at end of stream.
		return socket.getInputStream().read();
	}

	/** {@inheritDoc} */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException 
	{
		return socket.getInputStream().read(buffer, offset, length);
	}

	/** {@inheritDoc} */
	@Override
	public void flush() throws IOException
	{
		socket.getOutputStream().flush();
	}

	/** {@inheritDoc} */
	@Override
	public void write(byte[] buffer) throws IOException 
	{
		// Writes are not flushed here; the legacy TLS path calls flush() before wrapping, so
		// buffered plaintext goes out ahead of the handshake.
		socket.getOutputStream().write(buffer);
		
	}

	/** {@inheritDoc} */
	@Override
	public boolean isOnTls() 
	{
		// Set only at the very end of a successful switchToTLS; a failed switch leaves it false.
		return isOnTls;
	}

	/**
	 * Builds the trust managers for the newer TLS path from the configured server-certificate
	 * definition: '*' accepts any server, 'system' uses the Android CA store, and any other value
	 * is parsed as a store definition whose certificate must have signed a certificate of the
	 * presented chain. If the system factory fails, the method returns null, and SSLContext.init
	 * then falls back to its default trust managers.
	 */
	private TrustManager[] getTrustManagers(KeyStore androidKeyStore, KeyStore androidCAStore)
	{
		final String signature = config.getServerCertificate();
		if("*".equals(signature))
		{
			// checkServerTrusted below never throws, so every chain is accepted and only the leaf
			// is recorded for display; the handshake listener in switchToTLS also skips hostname
			// verification for '*'.
			log.debug("TLS: Use wildcard trust manager");
			TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
				{
					log.debug("TLS: Checking client " + authType);
					
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
				{
					// chain[0] is the server's own certificate, because TLS delivers the chain
					// leaf first; an empty chain records null.
					AndroidSocketProvider.currentServerCert = chain.length > 0 ? chain[0] : null;
					log.debug("TLS: No server certificate validation needed");
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() 
				{	
					return null;
				}

			} };
			return trustManagers;
		}
		else if("system".equals(signature))
		{
			try
			{
				log.debug("TLS: Use system trust manager");
				// An X509 factory initialised with the Android CA store, so trust follows the
				// certificates installed on the device by the system and the user.
				TrustManagerFactory tm = TrustManagerFactory.getInstance("X509");
				tm.init(androidCAStore);
				return tm.getTrustManagers();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		else
		{
			// Here the configured value must be a store definition such as the
			// store:CurrentUser:FindByThumbprint:<thumbprint> form named in the error message
			// below.
			log.debug("TLS: Use trust store with server certificate validation");
			return new TrustManager[] { new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
				{
					// No need for a client certificate
					log.debug("TLS: Checking client " + authType);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
				{
					log.debug("TLS: Check server certificate");
					
					Certificate serverCert = null;
					try
					{
						// Get server certificate from key store
						CertificateParser.CertificateDefinition def = CertificateParser.parseCertificateDefinition(signature);

						// A location of CurrentUser selects the Android key store; any other
						// location, LocalMachine included, selects the CA store.
						KeyStore storeToUse = "CurrentUser".equalsIgnoreCase(def.getLocation()) ? androidKeyStore : androidCAStore;
						boolean findByAlias = "FindByAlias".equalsIgnoreCase(def.getFindType());

						// Lookups other than by alias scan every alias and stop at the first
						// match; when several certificates match, the store's enumeration order
						// decides which one is used.
						if (!findByAlias)
						{
							log.debug("Checking " + storeToUse.getType() + " against '" + signature + "'");
							for (Enumeration<String> aliases = storeToUse.aliases(); aliases.hasMoreElements();) 
							{
								String alias = aliases.nextElement();
								Certificate candidateCert = storeToUse.getCertificate(alias);
								// Subject, issuer and serial checks need an X509Certificate, so
								// other certificate types can match only by thumbprint.
								X509Certificate x509Cert = candidateCert instanceof X509Certificate ? (X509Certificate) candidateCert : null;
								log.debug("Checking certificate " + alias + " " + candidateCert.toString());

								// Find the certificate based on the thumb print
								if ("FindByThumbprint".equalsIgnoreCase(def.getFindType())) 
								{
									// The thumbprint is the SHA-1 of the certificate's encoded
									// form written as hex and compared ignoring case, so upper-
									// and lower-case configuration values both match.
									MessageDigest sha1 = MessageDigest.getInstance("SHA1");
									byte[] encoded = candidateCert.getEncoded();
									sha1.update(encoded);
									String fp = StringUtilities.byteArrayToHexString(sha1.digest());
									
									if (fp.equalsIgnoreCase(def.getFindArgument())) {
										// Found it
										log.debug("Fingerprint matched: " + def.getFindArgument());
										serverCert = candidateCert;
										break;
									} else {
										log.debug("Fingerprint did not match: expected: " + def.getFindArgument()
												+ " actual: " + fp);
									}
								} else if ("FindBySubjectName".equalsIgnoreCase(def.getFindType())) {
									if (x509Cert != null) {
										// The subject DN is compared in the RFC 2253 form that
										// getName() returns, trimmed and ignoring case; a
										// configured name written in another DN format will not
										// match.
										if (x509Cert.getSubjectX500Principal().getName().trim()
												.equalsIgnoreCase(def.getFindArgument())) {
											log.debug("Subject machted: " + x509Cert.getSubjectX500Principal().getName());

											// Found it
											serverCert = candidateCert;
											break;
										} else {
											log.debug("Subject did not match: expected: " + def.getFindArgument()
													+ " actual: " + x509Cert.getSubjectX500Principal().getName());
										}
									}
									// we can only check these properties if we get an x509 certificate
								} else if ("FindByIssuerName".equalsIgnoreCase(def.getFindType())) {
									if (x509Cert != null) {
										// The issuer match uses the same RFC 2253 form and case
										// rules as the subject match above.
										if (x509Cert.getIssuerX500Principal().getName().trim()
												.equalsIgnoreCase(def.getFindArgument())) {
											log.debug("Issuer machted: " + x509Cert.getIssuerX500Principal().getName());

											// Found it
											serverCert = candidateCert;
											break;
										} else {
											log.debug("Issuer did not match: expected: " + def.getFindArgument()
													+ " actual: " + x509Cert.getIssuerX500Principal().getName());
										}
									}
									// we can only check these properties if we get an x509 certificate
								} else if ("FindBySerialNumber".equalsIgnoreCase(def.getFindType())) {
									if (x509Cert != null) {
										// Serial numbers are compared in decimal, the form
										// BigInteger.toString() gives; for example, a serial
										// configured as hex 1F never matches the decimal string
										// 31.
										if (x509Cert.getSerialNumber().toString().trim()
												.equalsIgnoreCase(def.getFindArgument())) {
											log.debug("Serial machted: " + x509Cert.getSerialNumber().toString());

											// Found it
											serverCert = candidateCert;
											break;
										} else {
											log.debug("Serial did not match: expected: " + def.getFindArgument()
													+ " actual: " + x509Cert.getSerialNumber().toString());
										}
									}
									// we can only check these properties if we get an x509 certificate
								}
							}
						} else {
							log.debug("Getting certificate by alias " + def.getFindArgument() + " from " + storeToUse.getType());
							// FindByAlias reads the certificate stored under that alias directly,
							// whether the alias holds a trusted-certificate entry or a key entry.
							serverCert = storeToUse.getCertificate(def.getFindArgument());
							log.debug("The certificate loaded from '" + signature + "' is " + serverCert.toString());
						}

						// Without a reference certificate the server is rejected; the catch below
						// wraps every lookup failure into the same CertificateException.
						if (serverCert == null) 
						{
							log.error("TLS: Failed to get server certificate from definition: '" + signature + "'. Only store:CurrentUser:FindByAlias:<alias>,store:CurrentUser:FindByThumbprint:<thumbprint>, * or system are supported!");
							throw new CertificateException("Failed to get server certificate from local key store");
						}
						// Stored before the chain is checked, so it holds the reference
						// certificate even when the check below fails.
						AndroidSocketProvider.currentServerCert = serverCert;
					}
					catch(Exception ex)
					{
						log.error("TLS: Failed to get server certificate from key store. " + ex.getMessage(), ex);
						throw new CertificateException("Failed to get server certificate from local key store");
					}

					try 
					{
						// Accepts the chain if some chain[i] was signed with the reference
						// certificate's key and each certificate below it was signed by its
						// successor. For [leaf, intermediate, root] with the intermediate's issuer
						// as reference, i=0 fails, while i=1 verifies the intermediate against the
						// reference and the leaf against the intermediate, then returns.
						for (int i = 0; i < chain.length; i++) 
						{
							X509Certificate c = chain[i];
							try
							{
								// A self-signed reference that equals chain[i] also passes here,
								// since such a certificate verifies with its own public key.
								c.verify(serverCert.getPublicKey());
								// every certificate below must be signed by the next one in the chain
								for (int j = i; j > 0; j--)
									chain[j - 1].verify(chain[j].getPublicKey());
								log.info("TLS: Server certificate is valid");
								return;
							}
							catch(Exception ex)
							{
								// A failure only skips this position; the loop goes on with the
								// next certificate of the chain.
								log.debug("TLS: Invalid server certificate - " + ex.getMessage() + " " + c.toString(), ex);
							}
						}
						log.error("TLS: Invalid server certificate");	
					} 
					catch (Exception ex)
					{
						log.error("TLS: Failed to get server certificate chain - " + ex.getMessage(), ex);
					}

					// Reached when no position verified or the chain could not be read; the
					// handshake then fails.
					throw new CertificateException("Server is not trusted!");
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() 
				{
					return null;
				}


			} };
		}
	}

	/** {@inheritDoc} */
	@Override
	public void switchToTLS(boolean clientAuthRequired, boolean doubleTLS, boolean isRspmdOverTls)
			throws ServerCertificateInvalidException, UnknownSSLErrorException, InvalidClientCertificateException {
		// The TLS-from-start flag selects the path. clientAuthRequired and isRspmdOverTls are read
		// only by the legacy path, while doubleTLS is used by both.
		log.info("Switching to TLS now!");

		// Get the client certificate
		String signature = config.getClientCertificate();
		// A null definition means no client certificate is configured; the newer path then offers
		// none, and the legacy path refuses a switch that requires client authentication.
		CertificateParser.CertificateDefinition def = CertificateParser.parseCertificateDefinition(signature);
		if (def != null)
			log.debug("TLS: Client alias to use: " + signature);
		else
			log.debug("TLS: No client certificate");

		boolean newTlsApi = config.isTlsFromStart();

		// TLS implementation with client certificate support
		if (newTlsApi) {
			try {
				final ManualResetEvent<Boolean> tlsHandshakeEvent = new ManualResetEvent<Boolean>(false);
				KeyStore keyStore = null;
				TrustManager[] trustManagers = null;
				KeyManager[] keyManagers = null;
				KeyStore caKeyStore = null; // with CA certificates

				// generate the context
				SSLContext ctx = null;

				// Android's provider-backed stores must be loaded before use; load(null) reads no
				// file here.
				keyStore = KeyStore.getInstance("AndroidKeyStore");
				keyStore.load(null);

				caKeyStore = KeyStore.getInstance("AndroidCAStore");
				caKeyStore.load(null);
				trustManagers = getTrustManagers(keyStore, caKeyStore);

				ctx = SSLContext.getInstance("TLS");

				if (def != null) {
					// CurrentUser looks the key up in the Android key store and LocalMachine goes
					// through the system key chain; any other location leaves keyManagers null, so
					// no client certificate is sent.
					if ("CurrentUser".equalsIgnoreCase(def.getLocation())) {
						// Search for the client certificate alias in the
						// keystore
						KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
						keyManagerFactory.init(keyStore, null);
						// Returns a key manager preset to the first matching private-key entry, or
						// null; with null the handshake goes ahead without a client certificate,
						// and only an error is logged.
						PreselectedKeyManager clientKeyManager = findClientCertificateKeyAliasInStore(keyStore, def);
	
						if (clientKeyManager == null) {
							log.error("Could not find client certificate '" + def.getDefinition() + "' in " + keyStore.getType());	
						}
						else 
						{
							// Use the client certificate
							keyManagers = new KeyManager[] { clientKeyManager };
						}
					} 
					else if ("LocalMachine".equalsIgnoreCase(def.getLocation())) 
					{
							Reference<Pair<Pair<String, PrivateKey>, X509Certificate[]>> nodialogSsCfg = new Reference<Pair<Pair<String, PrivateKey>, X509Certificate[]>>();
		
							// if we already have a certificate configured, we can
							// omit the dialog
							String tlsaAlias = (def != null && "FindByAlias".equalsIgnoreCase(def.getFindType())) ? def.getFindArgument()
									: config.getInternalClientCertificateAlias();
							// A FindByAlias definition names the alias; otherwise the alias saved
							// from the last selection is tried, so a user who already picked a
							// certificate is not asked again.
							if (!StringUtilities.isNullOrEmpty(tlsaAlias)) 
							{
								// KeyChain.getPrivateKey blocks and must not run on the main
								// thread; it returns null when the app has no access to the alias,
								// which leads to the selection activity below.
								PrivateKey privateKey = KeyChain.getPrivateKey(androidContext, tlsaAlias);
								X509Certificate[] chain = KeyChain.getCertificateChain(androidContext, tlsaAlias);
								if (privateKey != null) 
								{
									log.debug("Using alias " + tlsaAlias + " directly from keychain; no need to ask user!");
									nodialogSsCfg
											.set(Pair.create(Pair.create(tlsaAlias, privateKey), chain));
								}
							}
							if (nodialogSsCfg.isSet()) 
							{
								Pair<Pair<String, PrivateKey>, X509Certificate[]> pair = nodialogSsCfg.get();
								// Records the leaf of the chain for display; an empty chain
								// records null.
								AndroidSocketProvider.currentClientCert = pair.second.length > 0 ? pair.second[0]: null;
		
								// no need to wait for the hardware keychain alias
								// chooser; it's on ourselves...
								keyManagers = new KeyManager[] { new PreselectedKeyManager(pair.first.second, pair.first.first, pair.second) };
							}
							else 
							{
								// The pending selection is shared through a static field. The
								// first connection that needs a certificate creates it and starts
								// the activity; connections arriving meanwhile find it set and
								// wait on the same Reference instead of opening a second chooser.
								Reference<Pair<Pair<String, PrivateKey>, X509Certificate[]>> cfg = null;
								cfg = AndroidSocketProvider.clientCertificateSelection;
								if (cfg == null) {
									cfg = new Reference<Pair<Pair<String, PrivateKey>, X509Certificate[]>>();
									AndroidSocketProvider.clientCertificateSelection = cfg;
	
									log.debug("could not load alias " + tlsaAlias
											+ "; need to ask user to provide the alias. ");
	
									// NEW_TASK is required to start an activity from a
									// non-activity context; NO_HISTORY keeps the chooser off the
									// back stack.
									final Intent i = new Intent(androidContext, ChooseClientCertificateActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
	
									// prepare template parameters
									String prefHint = "";
									String certHint = "";
									String savedAlias = "";
	
									// The preselected alias comes from a FindByAlias definition,
									// replaced by the saved alias when that is non-empty and
									// different. For example, configured 'a' with saved 'b' gives
									// 'b', and with an empty saved alias gives 'a'; without
									// FindByAlias the saved alias alone is used.
									if (def != null && "FindByAlias".equals(def.getFindType())) 
									{
										// preselect the value from the config
										prefHint = def.getFindArgument();
	
										// preselect the value from the last login
										savedAlias = config.getInternalClientCertificateAlias();
										if (!StringUtilities.isNullOrEmpty(savedAlias) && !savedAlias.equals(prefHint)) 
										{
											log.debug("Overwriting alias <" + prefHint + "> to <" + savedAlias + "> because different-alias was chosen last time");
											prefHint = savedAlias;
										} 
										else 
										{
											log.debug("Using alias from config: <" + prefHint + ">");
										}
									} 
									else 
									{
										savedAlias = config.getInternalClientCertificateAlias();
										prefHint = savedAlias;
									}
	
									// Only a FindByIssuerName definition supplies an issuer hint
									// for the chooser; otherwise the hint stays empty.
									if (def != null && "FindByIssuerName".equals(def.getFindType())) {
										certHint = def.getFindArgument();
									}
	
									// These extras are the chooser's inputs. The code below waits
									// for the shared Reference to receive an (alias, private key)
									// pair together with its chain, and treats a null value as
									// failure.
									i.putExtra("EXTRA_CERTIFICATE_CONFIG_ALIAS",
											prefHint);
									i.putExtra(
											"EXTRA_CERTIFICATE_CONFIG_PRINCIPAL",
											certHint);
									i.putExtra("EXTRA_CERTIFICATE_CONFIG_HOST", host);
									i.putExtra("EXTRA_CERTIFICATE_CONFIG_PORT", port);
	
									log.debug("Starting choose client certificate Activity with alias=" + prefHint
											+ " issuer=" + certHint + " host=" + host + " port=" + port);
	
									MobileClientApplication.getStartedInstance().startActivity(i);
								} 
								else 
								{
									log.debug("No need to start certificate selection twice, join the ongoing request");
								}
								try 
								{
									// Waits at most 30 seconds. An exception from the wait is
									// rethrown with a message and reaches the outer catch as
									// UnknownSSLErrorException; if the wait returns with nothing
									// set, the isSet check below continues without a client
									// certificate.
									cfg.waitForSet(30000);
								} 
								catch (Exception ex)
								{
									throw new Exception("Timeout while waiting for client certificate: " + ex.getMessage());
								}
		
								// clear
								AndroidSocketProvider.clientCertificateSelection = null;
		
								if (cfg.isSet()) 
								{
									Pair<Pair<String, PrivateKey>, X509Certificate[]> pair = cfg.get();
									if (pair != null) 
									{
										AndroidSocketProvider.currentClientCert = pair.second.length > 0 ? pair.second[0] : null;
		
										// Saved so the next connection can load this alias
										// straight from the key chain through the path above
										// without asking again.
										config.setInternalClientCertificateAlias(pair.first.first);
										// no need to wait for the hardware keychain
										// alias chooser; it's on ourselves...
										keyManagers = new KeyManager[] { new PreselectedKeyManager(pair.first.second, pair.first.first, pair.second) };
									} 
									else 
									{
										throw new Exception("Error while waiting for client certificate. Activity returned null!");
									}
								}
								else
								{
									log.warn("Certificate was not set; the connect will probably faile, because we do not have a client certificate. In case the server does not require a client-certificate, we continue anyways.");
								}
							}
					}
				}

				// Null key managers mean no client certificate is offered; null trust managers,
				// left by a failed 'system' setup, make the context use the platform default.
				ctx.init(keyManagers, trustManagers, null);
				// Layers TLS over the already connected socket; autoClose true means that closing
				// the TLS socket also closes this one, and the host and port tell the provider the
				// peer's name.
				SSLSocket sslSocket = (SSLSocket) ctx.getSocketFactory().createSocket(this.socket, host, port, true);
				// The listener records the peer and local certificates and then signals the
				// outcome: true for '*', where no hostname check runs, otherwise the default
				// hostname verifier's verdict for the configured host.
				sslSocket.addHandshakeCompletedListener(
						(HandshakeCompletedEvent event) ->
						{
							SSLSession s = event.getSession();
							log.debug("TLS: Handshake Completed with peer " + s.getPeerHost() + " cipher: " + s.getCipherSuite());
							
							// Failures are swallowed, keeping the previous value:
							// getPeerCertificates throws when the peer is unverified, and
							// getLocalCertificates returns null when no client certificate was
							// sent.
							try
							{
								AndroidSocketProvider.currentServerCert = Arrays.stream(s.getPeerCertificates()).findFirst().orElse(null);
							}
							catch (Exception e)
							{}
							
							try
							{
								AndroidSocketProvider.currentClientCert = Arrays.stream(s.getLocalCertificates()).findFirst().orElse(null);
							}
							catch (Exception e)
							{}

							// If we haven't validated the server certificate ourselves, we need to verify the hostname
							if("*".equals(config.getServerCertificate()))
							{
								log.debug("TLS: Server certificate validation not needed");
								// No need for further validation as the server is not verified
								tlsHandshakeEvent.set(true);
							}
							else
							{
								log.debug("TLS: Use default server certificate validation ");
								// Additional verify hostname
								tlsHandshakeEvent.set(HttpsURLConnection.getDefaultHostnameVerifier().verify(this.host, s));
							}
						});
				// Blocks until the handshake ends and throws on failure, including a
				// CertificateException from the trust managers; the listener may run on another
				// thread, so the event is awaited below.
				sslSocket.startHandshake();

				// Allows 10 seconds for the listener's signal; a missing signal becomes an
				// exception.
				if (!tlsHandshakeEvent.waitOne(10000)) {
					throw new Exception("TLS: Timeout in TLS Handshake");
				}
				// False means the configured host does not match the server certificate; the peer
				// certificate is logged before failing.
				if (!tlsHandshakeEvent.getResult()) 
				{
					log.error("TLS: Hostname Verification failed: host was " + this.host + " Certificate was "
							+ sslSocket.getSession().getPeerCertificates()[0].toString());
					throw new Exception("Hostname Verification failed: host was " + this.host);
				}
				
				// Optional one-byte check over the new channel: the client sends 5 and requires 5
				// back, so anything else, including -1 at end of stream, fails the switch.
				if (doubleTLS) {
					sslSocket.getOutputStream().write(5);
					final int result = sslSocket.getInputStream().read();
					if (result != 5) {
						log.warn("Did not get Heartbeat response 0x05 but " + result);
						throw new UnknownSSLErrorException();
					}
				}

				// Only now does the TLS socket become current; after any failure above, the field
				// still refers to the plain socket.
				this.socket = sslSocket;
				isOnTls = true;

			} catch (Exception e) {
				log.error("TLS: Error in SSL Establishment: " + e);
				// Every failure on this path, certificate problems included, reaches the caller as
				// UnknownSSLErrorException.
				throw new UnknownSSLErrorException(e);
			}
		} 
		// Legacy TLS implementation
		else 
		{
			// Requiring client authentication without a configured client certificate fails before
			// any bytes are exchanged.
			if(clientAuthRequired && def == null)
			{
				throw new InvalidClientCertificateException();
			}
			
			// Both flags are shared with the trust manager. Status 1 marks a rejected server
			// certificate so the catch below reports ServerCertificateInvalidException, and
			// systemTrustUsed marks acceptance through system trust, the only case that triggers
			// the hostname check after the handshake.
			final Reference<Integer> tlsHandshakeHelloStatus = new Reference<Integer>();
			tlsHandshakeHelloStatus.set(0);
			final Reference<Boolean> systemTrustUsed = new Reference<Boolean>();
			systemTrustUsed.set(false);
			try {
				// make sure everything gets written before switch to SSL!!!
				flush();

				final ManualResetEvent<Boolean> tlsHandshakeEvent = new ManualResetEvent<Boolean>(false);

				// set up key manager to do server authentication
				SSLSocket sslSocket;
				
				{
					// set up a TrustManager that trusts everything / log received certs
					final TrustManagerFactory systemTrustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// A null key store makes the default factory use the platform's installed CA
					// certificates.
					systemTrustFactory.init((KeyStore) null);
					final TrustManager[] systemTrustManagers = systemTrustFactory.getTrustManagers();
					
					// Trust is decided in order, stopping at the first success: 'all' trusts any
					// chain, an empty configuration checks two built-in fingerprints, an empty
					// value or 'system' tries the system trust managers, and finally the
					// configuration is read as a host@fingerprint list. A chain none of these
					// accept sets status 1 and throws.
					X509TrustManager tm = new X509TrustManager() {
						public void checkClientTrusted(X509Certificate[] cert,
								String s) throws CertificateException {
							log.debug("Checking client " + s);
						}

						public void checkServerTrusted(X509Certificate[] chain,
								String s) throws CertificateException {
							String certConfig = config.getTlsCertificates();
							boolean isTrusted = false;

							if("all".equalsIgnoreCase(certConfig))
							{
								log.debug("We trust all certificates");
								tlsHandshakeHelloStatus.set(0); // OK
								isTrusted = true;
							}

							// With an empty configuration, each chain certificate that its
							// successors link to the leaf is hashed with SHA-1 and compared with
							// two fixed fingerprints, the second only when isRspmdOverTls is set.
							if (!isTrusted && StringUtilities.isNullOrEmpty(certConfig)) {
								// special check for novaalert
								for (int i = 0; i < chain.length; i++) {
									X509Certificate cert = chain[i];
									log.debug("CERTIFICATE: " + cert.getIssuerDN().getName());
									log.debug("CERTIFICATE: " + cert.getKeyUsage());

									// Any verification or hashing failure skips only this
									// certificate.
									try {
										// a certificate counts only if the chain links it to the leaf
										for (int j = i; j > 0; j--)
											chain[j - 1].verify(chain[j].getPublicKey());
										MessageDigest sha1 = MessageDigest.getInstance("SHA1");
										byte[] encoded = cert.getEncoded();
										sha1.update(encoded);
										String fp = StringUtilities
												.byteArrayToHexString(sha1.digest());

										log.debug("CERTIFICATE FP: " + fp);

										if ("981F983C0B629ABB11570260D92F3E434705B01F"
												.equalsIgnoreCase(fp)) {
											log.debug("This is novaalert. trust it!");
											tlsHandshakeHelloStatus.set(0); // OK
											isTrusted = true;
											break;
										} else if (isRspmdOverTls
												&& "f7a9d0f53e9abddf7ffca90d1779ef10f7c0283f"
												.equalsIgnoreCase(fp)) {
											log.debug("This is novaalert. trust it!");
											tlsHandshakeHelloStatus.set(0); // OK
											isTrusted = true;
											break;
										}

									} catch (Exception ex) {
										// ignore
									}
								}
							}

							if (!isTrusted) {
								if ("system".equalsIgnoreCase(certConfig)
										|| StringUtilities.isNullOrEmpty(certConfig)) {
									log.debug("SYSTEM-TRUST:");
									// The first X509 system trust manager that accepts the chain
									// decides; a rejection is logged and the next manager is
									// tried.
									for (TrustManager trustManager : systemTrustManagers) {
										log.debug(" " + trustManager + " " + trustManager.getClass());
										if(trustManager instanceof X509TrustManager)
										{
											log.debug("Here we go with the system trust");
											X509TrustManager x509Tm = (X509TrustManager)trustManager;
											try {
												x509Tm.checkServerTrusted(chain, s);
												log.debug("Let'se gooooo!");
												systemTrustUsed.set(true);
												tlsHandshakeHelloStatus.set(0); // OK
												isTrusted = true;
												break;
											}
											catch(Exception badServerCertEx)
											{
												log.debug(" computer says no: " + badServerCertEx.toString());
											}
										}
										else
										{
											log.debug("cannot use other trust because there is none...");
										}
									}
								}
							}

							if (!isTrusted) {
								// check for explicitly trusted certificates
								// expected format: <host1>@<fp1>|<host2>@<fp2>|...
								HashSet<String> trustCertSet = new HashSet<String>();
								// Entries are split on '|' and lower-cased. For example,
								// 'Srv@ABCD' is stored as 'srv@abcd', and the lookup key below is
								// the connection host plus '@' plus the lower-case hex SHA-1. The
								// host itself is not lower-cased, and with 'system' the set holds
								// only 'system', so nothing matches.
								for(String hostAndThumbprint : StringUtilities.split(certConfig, "|"))
								{
									trustCertSet.add(hostAndThumbprint.toLowerCase());
								}
								
								log.debug("explicit-TRUST:");
								for (int i = 0; i < chain.length; i++) {
									X509Certificate cert = chain[i];
									
									log.debug("CERTIFICATE: " + cert.getIssuerDN().getName());
									log.debug("CERTIFICATE: " + cert.getKeyUsage());
									// A certificate only counts if the chain links it to the leaf;
									// any failure skips it.
									try {
										// a certificate counts only if the chain links it to the leaf
										for (int j = i; j > 0; j--)
											chain[j - 1].verify(chain[j].getPublicKey());
										MessageDigest sha1 = MessageDigest.getInstance("SHA1");
										byte[] encoded = cert.getEncoded();
										sha1.update(encoded);
										String fp = StringUtilities.byteArrayToHexString(sha1.digest()).toLowerCase();

										log.debug("CERTIFICATE FP: " + fp);

										if (trustCertSet.contains(host + "@" + fp)) {
											log.debug("This is on the trust list. trust it!");
											tlsHandshakeHelloStatus.set(0); // OK
											isTrusted = true;
											break;
										}

									} catch (Exception ex) {
										// ignore
									}
								}
							}

							// Status 1 lets the catch below report
							// ServerCertificateInvalidException instead of a generic SSL error.
							if (!isTrusted) {
								tlsHandshakeHelloStatus.set(1); // bad certificate
								throw new CertificateException("Server is not trusted!");
							}
						}

						public java.security.cert.X509Certificate[] getAcceptedIssuers() 
						{
							log.debug("getAcceptedIssuers()");
							return null; // didn't gather those
						}
					};

					KeyManager[] keyManagers = null;
					
					// The key and chain are read from the key chain under the definition's find
					// argument, whatever its find type; these calls block, hence the thread note.
					if (clientAuthRequired) {
						final String alias = def.getFindArgument();
						final PrivateKey key;
						final X509Certificate[] certChain;

						// DO NOT RUN ON UI THREAD
						try {
							key = KeyChain.getPrivateKey(androidContext, alias);
							certChain = KeyChain.getCertificateChain(androidContext, alias);

							// there are x509-compatible key managers in the
							// library we could use to create a client-cert-capable key
							// manager. but it's actually easier to integrate the android
							// key-chain as-is :-)
							keyManagers = new KeyManager[] { new X509KeyManager() {

								// always return the configured alias
								@Override
								public String chooseClientAlias(String[] keyType, Principal[] issuers,
										Socket socket) {
									// The key manager always offers this single alias, whatever
									// key types or issuers the server asks for, and returns the
									// key and chain fetched above.
									return alias;
								}

								@Override
								public String chooseServerAlias(String keyType, Principal[] issuers,
										Socket socket) {
									log.debug("chooseServerAlias");
									return null;
								}

								@Override
								public X509Certificate[] getCertificateChain(String alias) {
									log.debug("getCertificateChain " + alias);
									return certChain;
								}

								@Override
								public String[] getClientAliases(String keyType, Principal[] issuers) {
									log.debug("getClientAliases");
									return new String[0];
								}

								@Override
								public String[] getServerAliases(String keyType, Principal[] issuers) {
									log.debug("getServerAliases");
									return new String[0];
								}

								@Override
								public PrivateKey getPrivateKey(String alias) {
									log.debug("getPrivateKey " + alias);
									return key;
								}

							} };

							// A missing key is noticed only after the manager is built; both this
							// case and any key-chain error become NoPrivateKeyAliasException,
							// which the outer catch then maps like any other failure.
							if (key == null) {
								throw new NoPrivateKeyAliasException();
							}
						} catch (Exception ex) {
							throw new NoPrivateKeyAliasException();
						}
					}

					SSLContext tmpCtx = null;
					try {
						tmpCtx = SSLContext.getInstance("TLS");
						tmpCtx.init(keyManagers, new TrustManager[] { tm }, null);
					} catch (Exception ex2) {
						ex2.printStackTrace();
						return;
					}

					// Layered over the current socket with autoClose, as on the newer path.
					sslSocket = (SSLSocket) tmpCtx.getSocketFactory().createSocket(this.socket, this.host, this.port, true);
				}

				// Here the listener only signals completion, because trust was already decided
				// inside checkServerTrusted during startHandshake.
				sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
					public void handshakeCompleted(HandshakeCompletedEvent event) {
						tlsHandshakeEvent.set();
					}
				});

				sslSocket.startHandshake();

				if (!tlsHandshakeEvent.waitOne(10000)) {
					throw new Exception("Timeout in TLS Handshake");
				}

				// Hostname verification runs only when system trust accepted the chain; acceptance
				// through 'all', a built-in fingerprint or the host@fingerprint list skips it, and
				// the list already ties a fingerprint to a host.
				if (Boolean.TRUE.equals(systemTrustUsed.get())
						&& !HttpsURLConnection.getDefaultHostnameVerifier().verify(this.host, sslSocket.getSession())) {
					tlsHandshakeHelloStatus.set(1); // bad certificate
					throw new Exception("Hostname Verification failed: host was " + this.host);
				}

				if (doubleTLS) {
					sslSocket.getOutputStream().write(5);
					final int result = sslSocket.getInputStream().read();
					if (result != 5) {
						log.warn("Did not get Heartbeat response 0x05 but "
								+ result);
						throw new UnknownSSLErrorException();
					}
				}
				
				this.socket = sslSocket;
				isOnTls = true;

				log.debug("Switch to TLS complete!");
			} catch (Exception ex) {
				log.error("Exception during ssl handshake: ", ex);

				// close the references socket as it's maybe non-ssl anymore
				try {
					// Closes the current socket, still the plain one, so a connection whose legacy
					// switch failed is not reused.
					close();
				} catch (Exception ex2) {
					;
				}

				// Status 1, set by the trust manager or by a failed hostname check, means a
				// rejected server certificate. Otherwise an SSLException counts as a
				// client-certificate problem when client authentication was required, and anything
				// else is an unknown SSL error.
				if (tlsHandshakeHelloStatus.get() == 1) {
					throw new ServerCertificateInvalidException(ex);
				}

				if (ex instanceof SSLException) {
					if (clientAuthRequired) {
						throw new InvalidClientCertificateException(ex);
					} else {
						throw new UnknownSSLErrorException(ex);
					}
				} else if (ex instanceof SSLHandshakeException) {
					throw new ServerCertificateInvalidException(ex);
				} else {
					throw new UnknownSSLErrorException(ex);
				}
			}
		}
	}	

	/**
	 * Scans the store's private-key entries and returns a key manager preset to the first entry
	 * the definition matches, or null. Entries that are not private-key entries, and any entry
	 * whose reading or comparison throws, are skipped.
	 */
	private PreselectedKeyManager findClientCertificateKeyAliasInStore(KeyStore storeToUse, CertificateParser.CertificateDefinition def) throws KeyStoreException {
		log.debug("Checking client cert config from " + storeToUse.getType() + " against '" + def.getDefinition() + "'");
		for (Enumeration<String> aliases = storeToUse.aliases(); aliases.hasMoreElements();) 
		{
			String alias = aliases.nextElement();
			try {
				KeyStore.Entry entry = storeToUse.getEntry(alias, null);

				if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
					continue;
				}

				KeyStore.PrivateKeyEntry pk = (KeyStore.PrivateKeyEntry) entry;
				X509Certificate x509Cert = pk.getCertificate() instanceof X509Certificate ? (X509Certificate) pk.getCertificate() : null;

				// FindByAlias compares the alias ignoring case. The other find types log the
				// candidate and apply the same thumbprint, subject, issuer and serial rules as the
				// server lookup in getTrustManagers.
				if ("FindByAlias".equalsIgnoreCase(def.getFindType())) 
				{
					if (def.getFindArgument().equalsIgnoreCase(alias)) 
					{
						return new PreselectedKeyManager(pk.getPrivateKey(), alias, pk.getCertificateChain());
					}
				}
				else
				{
					log.debug("Checking certificate " + alias + " " + pk.getCertificate().toString());
				}

				// Find the certificate based on the thumb print
				if ("FindByThumbprint".equalsIgnoreCase(def.getFindType())) {
					// SHA-1 over the entry's own certificate, not over the rest of its chain.
					MessageDigest sha1 = MessageDigest.getInstance("SHA1");
					sha1.update(pk.getCertificate().getEncoded());
					String fp = StringUtilities.byteArrayToHexString(sha1.digest());
					if (fp.equalsIgnoreCase(def.getFindArgument())) {
						// Found it
						log.debug("Fingerprint matched: " + def.getFindArgument());
						return new PreselectedKeyManager(pk.getPrivateKey(), alias, pk.getCertificateChain());
					} else {
						log.debug("Fingerprint did not match: expected: " + def.getFindArgument() + " actual: " + fp);						
					}
				} else if ("FindBySubjectName".equalsIgnoreCase(def.getFindType())) {
					if (x509Cert != null) {
						if (x509Cert.getSubjectX500Principal().getName().trim().equalsIgnoreCase(def.getFindArgument())) {
							log.debug("Subject machted: " + x509Cert.getSubjectX500Principal().getName());
	
							// Found it
							return new PreselectedKeyManager(pk.getPrivateKey(), alias, pk.getCertificateChain());
						} else {
							log.debug("Subject did not match: expected: " + def.getFindArgument() + " actual: " + x509Cert.getSubjectX500Principal().getName());						
						}
					}
					// we can only check these properties if we get an x509 certificate
				} else if ("FindByIssuerName".equalsIgnoreCase(def.getFindType())) {
					if (x509Cert != null) {
						if (x509Cert.getIssuerX500Principal().getName().trim().equalsIgnoreCase(def.getFindArgument())) {
							log.debug("Issuer machted: " + x509Cert.getIssuerX500Principal().getName());
	
							// Found it
							return new PreselectedKeyManager(pk.getPrivateKey(), alias, pk.getCertificateChain());
						} else {
							log.debug("Issuer did not match: expected: " + def.getFindArgument() + " actual: " + x509Cert.getIssuerX500Principal().getName());						
						}
					}
					// we can only check these properties if we get an x509 certificate
				} else if ("FindBySerialNumber".equalsIgnoreCase(def.getFindType())) {
					if (x509Cert != null) {
						if (x509Cert.getSerialNumber().toString().trim().equalsIgnoreCase(def.getFindArgument())) {
							log.debug("Serial machted: " + x509Cert.getSerialNumber().toString());
	
							// Found it
							return new PreselectedKeyManager(pk.getPrivateKey(), alias, pk.getCertificateChain());
						} else {
							log.debug("Serial did not match: expected: " + def.getFindArgument() + " actual: " + x509Cert.getSerialNumber().toString());						
						}
					}
					// we can only check these properties if we get an x509 certificate
				}
				
			} catch (Exception ignore) {
			}
		}
		
		// Nothing matched, or the store had no usable private-key entry.
		return null;
	}
	

	/** {@inheritDoc} */
	@Override
	public InetAddress getLocalAddress() 
	{
		return localSocketAddress;
	}

	/** {@inheritDoc} */
	@Override
	public String getConnectionUri()
	{
		return connectionUri;
	}

	/** {@inheritDoc}	 */
	@Override
	public NetworkType getNetworkType()
	{
		// The type resolved at construction, which may still be null, Any or Unknown if the
		// provider lookup threw.
		return networkType;
	}
}
