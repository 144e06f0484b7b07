/*
 * Wraps a TCP connection to a configured host and port, and can upgrade it in place to TLS. Each
 * constructor opens the plain socket, records its local address, and asks NetworkHandoverMonitor
 * to classify the network when the caller gives no network type. switchToTLS takes one of two
 * paths. When the config holds a TLS certificate definition, it builds trust managers from the
 * Android key stores and gets a client key from AndroidKeyStore, KeyChain or a certificate-chooser
 * activity. Otherwise it uses one trust manager that checks built-in fingerprints, system trust or
 * a configured host@fingerprint list. Both paths layer an SSLSocket over the current socket, wait
 * for the handshake, may exchange a one-byte heartbeat, and only then swap the socket field and
 * set secured, while certificates seen along the way are published into static fields of
 * NetworkHandoverMonitor.
 */
package app.alert2;

import android.content.Context;
import android.content.Intent;
import android.security.KeyChain;
import android.util.Pair;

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
import java.util.Set;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import app.config.AppConfig;

import connection.StoreSoundParser;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.NetworkType;
import app.diagnostics.StringUtils;
import app.diagnostics.ValueHolder;
import app.diagnostics.ValueLatch;

import ch.welvemex.mobile.com.NoPrivateKeyAliasException;
import net.io.ProtocolFailure;
import net.io.SocketConnection;
import net.io.StreamFailure;
import net.io.TimeoutFailure;

/**
 * Every stream, read and write method goes to whatever the socket field holds at call time: the
 * plain socket before a successful switchToTLS, the SSLSocket after it.
 */
class TlsSocket implements SocketConnection {

    private static final Logger2 logger = LoggerFactory2.getLogger(TlsSocket.class);
    /**
     * Becomes true only at the very end of a successful switchToTLS. isOpen reports this flag, so
     * a connected socket that has not been upgraded counts as not open.
     */
    protected boolean secured = false;
    /**
     * Replaced by the SSLSocket after the upgrade. That SSLSocket is created with autoClose true,
     * so closing it also closes the plain socket it wraps.
     */
    protected Socket socket;
    private final AppConfig config;
    private final String host;
    private final int port;
    /**
     * Taken once from the plain socket at construction. getAddress keeps returning it after the
     * upgrade.
     */
    private final InetAddress localAddress;
    /**
     * Either the caller's value or, when that was null, Any or Unknown, the result of
     * classifyAddress. It stays null if classification failed and the caller passed null.
     */
    private final NetworkType networkType;
    private final Context context;
    /**
     * Returned unchanged by getConnectionUri.
     */
    private final String description;

    /**
     * Connects through the given factory. Unlike the other constructor, it leaves the static
     * certificate fields of NetworkHandoverMonitor untouched.
     */
    public TlsSocket(NetworkHandoverMonitor networkHandoverMonitor, Context context, AppConfig appConfig, String host, int port, SocketFactory factory, String description, NetworkType networkType)
            throws IOException {
        logger.info("Creating Socket " + host + " with factory " + factory);
        this.config = appConfig;
        // createSocket(host, port) resolves and connects right away. Any IOException leaves the
        // constructor before the remaining fields are assigned.
        this.socket = factory.createSocket(host, port);
        this.localAddress = socket.getLocalAddress();
        this.host = host;
        this.port = port;
        this.context = context;
        this.description = description;
        try {
            // Null, Any and Unknown all count as unspecified, so the type is derived from the
            // local address the socket was bound to.
            if (networkType == null || networkType == NetworkType.Any || networkType == NetworkType.Unknown) {
                networkType = networkHandoverMonitor.classifyAddress(localAddress);
            }
        } catch (Exception ex ) {
            // A failed classification is only logged, and the caller's original value is kept.
            logger.warn("error getting networkType of " + description  + " " + ex.getMessage() );
        }
        this.networkType = networkType;
    }

    /**
     * Connects with a plain java.net.Socket. It also resets the shared certificate state in
     * NetworkHandoverMonitor, so those static fields always describe the most recently constructed
     * socket of this kind.
     */
    public TlsSocket(NetworkHandoverMonitor networkHandoverMonitor, Context context, AppConfig appConfig, String host, int port, String description, NetworkType networkType)
            throws IOException {
        logger.info("Creating Socket " + host + " without factory on port " + port + " with " + networkType + " " + appConfig.hasTlsCertificate() + " " + appConfig.getTlsClientCertificate()
                + " " + appConfig.getTlsServerCertificate());
        this.config = appConfig;
        // Blocks until connected. Unknown hosts or refused connections surface as IOException from
        // the constructor.
        this.socket = new Socket(host, port);
        this.localAddress = socket.getLocalAddress();
        this.host = host;
        this.port = port;
        this.context = context;
        this.description = description;
        // Publishes the configured client and server definitions and clears any certificates
        // captured by an earlier connection. The handshake code below fills the certificate fields
        // again.
        NetworkHandoverMonitor.clientName = appConfig.getTlsClientCertificate();
        NetworkHandoverMonitor.serverName = appConfig.getTlsServerCertificate();
        NetworkHandoverMonitor.serverCertificate = null;
        NetworkHandoverMonitor.clientCertificate = null;
        try {
            if (networkType == null || networkType == NetworkType.Any || networkType == NetworkType.Unknown) {
                networkType = networkHandoverMonitor.classifyAddress(localAddress);
            }
        } catch (Exception ex ) {
            logger.warn("error getting networkType of " + description  + " " + ex.getMessage() );
        }
        this.networkType = networkType;
    }

    /**
     * Scans every alias of the store in enumeration order and returns a key manager for the first
     * private-key entry that meets the criterion. storeSound.getDuration() names the kind of
     * search and getVolume() holds the value sought. The result is null when the store is empty or
     * nothing matches, and the caller treats that as no client certificate.
     */
    private ClientKeyManager findClientCertificate(KeyStore store, StoreSoundParser.StoreSound storeSound) throws KeyStoreException {
        logger.debug("Checking client cert config from " + store.getType() + " against '" + storeSound.getSource() + "'");

        Enumeration<String> aliases = store.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            try {
                // No protection parameter is passed. An entry that needs a password throws, and
                // the empty catch below just moves on to the next alias.
                KeyStore.Entry chainEntry = store.getEntry(alias, null);
                if (chainEntry instanceof KeyStore.PrivateKeyEntry) {
                    KeyStore.PrivateKeyEntry myChain = ((KeyStore.PrivateKeyEntry) chainEntry);
                    // cert stays null for non-X.509 certificates. The subject, issuer and serial
                    // searches then skip the entry, while the thumbprint search still works
                    // because it hashes getCertificate().getEncoded() directly.
                    X509Certificate cert = null;
                    if (myChain.getCertificate() instanceof X509Certificate) {
                        cert = (X509Certificate) myChain.getCertificate();
                    }
                    // first check if the alias is configured explicitly. if yes - return straight away
                    if ("FindByAlias".equalsIgnoreCase(storeSound.getDuration())) {
                        // For FindByAlias, a different alias matches none of the branches below,
                        // so the loop continues with the next alias.
                        if (storeSound.getVolume().equalsIgnoreCase(alias)) {
                            return new ClientKeyManager(myChain.getPrivateKey(), alias, myChain.getCertificateChain());
                        }
                    } else {
                        logger.debug("Checking certificate " + alias + " " + myChain.getCertificate().toString());
                    }
                    if ("FindByThumbprint".equalsIgnoreCase(storeSound.getDuration())) {
                        // The thumbprint is SHA-1 over the DER encoding: 20 bytes, which
                        // StringUtils.toHex turns into 40 hex characters. The comparison ignores
                        // case, so the configured value may be written in either case.
                        MessageDigest md = MessageDigest.getInstance("SHA1");
                        md.update(myChain.getCertificate().getEncoded());
                        byte[] digest = md.digest();
                        String fp = StringUtils.toHex(digest);
                        if (fp.equalsIgnoreCase(storeSound.getVolume())) {
                            logger.debug("Fingerprint matched: " + storeSound.getVolume());
                            return new ClientKeyManager(myChain.getPrivateKey(), alias, myChain.getCertificateChain());
                        } else {
                            logger.debug("Fingerprint did not match: expected: " + storeSound.getVolume() + " actual: " + fp);
                        }
                    } else if ("FindBySubjectName".equalsIgnoreCase(storeSound.getDuration())) {
                        if (cert != null) {
                            // getName() gives the RFC 2253 form with no space after commas. A
                            // configured "CN=a,O=b" matches, but "CN=a, O=b" does not.
                            if (cert.getSubjectX500Principal().getName().trim().equalsIgnoreCase(storeSound.getVolume())) {
                                logger.debug("Subject machted: " + cert.getSubjectX500Principal().getName());
                                return new ClientKeyManager(myChain.getPrivateKey(), alias, myChain.getCertificateChain());
                            } else {
                                logger.debug("Subject did not match: expected: " + storeSound.getVolume() + " actual: " + cert.getSubjectX500Principal().getName());
                            }
                        }
                    } else if ("FindByIssuerName".equalsIgnoreCase(storeSound.getDuration())) {
                        if (cert != null) {
                            if (cert.getIssuerX500Principal().getName().trim().equalsIgnoreCase(storeSound.getVolume())) {
                                logger.debug("Issuer machted: " + cert.getIssuerX500Principal().getName());
                                return new ClientKeyManager(myChain.getPrivateKey(), alias, myChain.getCertificateChain());
                            } else {
                                logger.debug("Issuer did not match: expected: " + storeSound.getVolume() + " actual: " + cert.getIssuerX500Principal().getName());
                            }
                        }
                    } else if ("FindBySerialNumber".equalsIgnoreCase(storeSound.getDuration())) {
                        if (cert != null) {
                            // BigInteger.toString() is decimal, so the configured serial must be
                            // written in decimal. A serial of 255 is matched by "255", not "FF".
                            if (cert.getSerialNumber().toString().trim().equalsIgnoreCase(storeSound.getVolume())) {
                                logger.debug("Serial machted: " + cert.getSerialNumber().toString());
                                return new ClientKeyManager(myChain.getPrivateKey(), alias, myChain.getCertificateChain());
                            } else {
                                logger.debug("Serial did not match: expected: " + storeSound.getVolume() + " actual: " + cert.getSerialNumber().toString());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Reached when no alias matched or the store is empty.
        return null;
    }

    /**
     * Picks the server trust policy from config.getTlsServerCertificate(). "*" accepts any chain
     * and only records its first certificate. "system" uses platform trust managers initialised
     * over AndroidCAStore. Any other text is parsed as a store definition on each handshake and
     * checked in checkServerTrusted. Both literals are compared case-sensitively.
     */
    private TrustManager[] createTrustManagers(KeyStore androidKeyStore, KeyStore androidCAStore ) {
        final String serverDefinition = config.getTlsServerCertificate();
        if ("*".equals(serverDefinition)) {
            logger.debug("TLS: Use wildcard trust manager");
            return new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                            logger.debug("TLS: Checking client " + s);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
                            // TLS sends the peer's own certificate first, so index 0 is the server
                            // certificate. An empty chain records null.
                            NetworkHandoverMonitor.serverCertificate = x509Certificates.length > 0 ? x509Certificates[0] : null;
                            logger.debug("TLS: No server certificate validation needed");
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
        }

        else if( "system".equals(serverDefinition)) {
            try {
                logger.debug("TLS: Use system trust manager");
                // If creating or initialising the factory fails, null is returned. SSLContext.init
                // treats null trust managers as a request for the provider's default ones.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                tmf.init(androidCAStore);
                return tmf.getTrustManagers();
            } catch ( Exception ex ) {
                ex.printStackTrace();
                return null;
            }
        }


        // certificate has been defined. return the full certificate checking trust manager
        logger.debug("TLS: Use trust store with server certificate validation");
        // The definition string is captured here but parsed again inside every checkServerTrusted
        // call, so a definition that cannot be parsed makes each handshake fail rather than this
        // method.
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                        logger.debug("TLS: Checking client " + s);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String s) throws CertificateException {
                        logger.debug("TLS: Check server certificate");

                        Certificate expectedCertificate = null;
                        try {
                            StoreSoundParser.StoreSound storeSound = StoreSoundParser.parseStoreSound(serverDefinition);
                            // "CurrentUser" selects AndroidKeyStore, and any other store name
                            // selects AndroidCAStore.
                            KeyStore store2 = "CurrentUser".equalsIgnoreCase(storeSound.getSoundFile()) ? androidKeyStore : androidCAStore;
                            if ("FindByAlias".equalsIgnoreCase(storeSound.getDuration())) {
                                logger.debug("Getting certificate by alias " + storeSound.getVolume() + " from " + store2.getType());
                                // getCertificate returns null for an unknown alias. The toString
                                // call in the next statement then throws, and the catch below
                                // turns that into the same CertificateException as any other
                                // lookup failure.
                                expectedCertificate = store2.getCertificate(storeSound.getVolume());
                                logger.debug("The certificate loaded from '" + serverDefinition + "' is " +
                                        expectedCertificate.toString());
                            } else {
                                logger.debug("Checking " + store2.getType() + " against '" + serverDefinition + "'");
                                // The loop stops at the first alias that meets the criterion. If
                                // none does, expectedCertificate stays null and the throw below is
                                // taken.
                                Enumeration<String> aliases = store2.aliases();
                                expectedCertificate = null;
                                while (aliases.hasMoreElements()) {
                                    String alias = aliases.nextElement();
                                    Certificate certificate = store2.getCertificate(alias);
                                    X509Certificate x509Certificate2 = null;
                                    if (certificate instanceof X509Certificate) {
                                        x509Certificate2 = (X509Certificate) certificate;
                                    }
                                    // Thumbprint, subject, issuer and serial are compared by the
                                    // same rules as in findClientCertificate: SHA-1 hex ignoring
                                    // case, the trimmed RFC 2253 name, and the decimal serial.
                                    logger.debug("Checking certificate " + alias + " " + certificate.toString());
                                    if ("FindByThumbprint".equalsIgnoreCase(storeSound.getDuration())) {
                                        MessageDigest md;
                                        md = MessageDigest.getInstance("SHA1");
                                        md.update(certificate.getEncoded());
                                        byte[] digest = md.digest();
                                        String fp = StringUtils.toHex(digest);

                                        if (fp.equalsIgnoreCase(storeSound.getVolume())) {
                                            logger.debug("Fingerprint matched: " + storeSound.getVolume());
                                            expectedCertificate = certificate;
                                            break;
                                        } else {
                                            logger.debug("Fingerprint did not match: expected: " + storeSound.getVolume() + " actual: " + fp);
                                        }
                                    } else if ("FindBySubjectName".equalsIgnoreCase(storeSound.getDuration())) {
                                        if (x509Certificate2 != null) {
                                            if (x509Certificate2.getSubjectX500Principal().getName().trim().equalsIgnoreCase(storeSound.getVolume())) {
                                                logger.debug("Subject machted: " + x509Certificate2.getSubjectX500Principal().getName());
                                                expectedCertificate = certificate;
                                                break;
                                            } else {
                                                logger.debug("Subject did not match: expected: " + storeSound.getVolume() + " actual: " + x509Certificate2.getSubjectX500Principal().getName());
                                            }
                                        }
                                    } else if ("FindByIssuerName".equalsIgnoreCase(storeSound.getDuration())) {
                                        if (x509Certificate2 != null) {
                                            if (x509Certificate2.getIssuerX500Principal().getName().trim().equalsIgnoreCase(storeSound.getVolume())) {
                                                logger.debug("Issuer machted: " + x509Certificate2.getIssuerX500Principal().getName());
                                                expectedCertificate = certificate;
                                                break;
                                            } else {
                                                logger.debug("Issuer did not match: expected: " + storeSound.getVolume() + " actual: " + x509Certificate2.getIssuerX500Principal().getName());
                                            }
                                        }
                                    } else if ("FindBySerialNumber".equalsIgnoreCase(storeSound.getDuration())) {
                                        if (x509Certificate2 != null) {
                                            if (x509Certificate2.getSerialNumber().toString().trim().equalsIgnoreCase(storeSound.getVolume())) {
                                                logger.debug("Serial machted: " + x509Certificate2.getSerialNumber().toString());
                                                expectedCertificate = certificate;
                                                break;
                                            } else {
                                                logger.debug("Serial did not match: expected: " + storeSound.getVolume() + " actual: " + x509Certificate2.getSerialNumber().toString());
                                            }
                                        }
                                    }
                                }

                            }
                            if (expectedCertificate != null) {
                                // Recorded before the chain check, so after a rejected chain the
                                // field still holds the expected certificate, not the server's.
                                NetworkHandoverMonitor.serverCertificate = expectedCertificate;
                            } else {
                                logger.error("TLS: Failed to get server certificate from definition: '" + serverDefinition + "'. Only store:CurrentUser:FindByAlias:<alias>,store:CurrentUser:FindByThumbprint:<thumbprint>, * or system are supported!");
                                throw new CertificateException("Failed to get server certificate from local key store");
                            }
                        } catch (Exception ex) {
                            // Every lookup failure, including the explicit throw just above,
                            // leaves with the same message, so the log line is the only place the
                            // cause shows.
                            logger.error("TLS: Failed to get server certificate from key store. " + ex.getMessage(), ex);
                            throw new CertificateException("Failed to get server certificate from local key store");
                        }


                        // the server is trusted if a certificate of its chain is signed by the expected certificate and the chain links it to the leaf
                        try {

                            // Tries each position from the server certificate upward. Example with
                            // chain [server, intermediate, root]: at i=0 the server certificate
                            // must be signed by the expected key. At i=1 the intermediate must be
                            // signed by it, and then the server certificate must be signed by the
                            // intermediate. The first position that passes both checks accepts the
                            // chain.
                            for (int i = 0; i < chain.length; i++) {
                                Certificate certificate = chain[i];
                                try {

                                    certificate.verify(expectedCertificate.getPublicKey());
                                    // every certificate below must be signed by the next one in the chain
                                    for (int j = i; j > 0; j--)
                                        chain[j - 1].verify(chain[j].getPublicKey());
                                    logger.info("TLS: Server certificate is valid");
                                    return;
                                } catch (Exception ex) {
                                    // A failed position is only logged, and the loop goes on to
                                    // the next higher certificate.
                                    logger.debug("TLS: Invalid server certificate - " + ex.getMessage() + " " + certificate.toString(), ex);
                                }
                            }
                            logger.error("TLS: Invalid server certificate");

                        } catch (Exception ex) {
                            logger.error("TLS: Failed to get server certificate chain - " + ex.getMessage(), ex);
                        }
                        // Reached when no position verified or the chain could not be read. The
                        // JSSE handshake then aborts.
                        throw new CertificateException("Server is not trusted!");

                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }
                }
        };

    }

    /**
     * Runs as the SSLSocket handshake listener of the certificate-definition path. It records the
     * certificates actually exchanged, then stores in the latch whether the host name check
     * passed. switchToTLS waits on that latch and fails when the value is false.
     */
    private void onHandshakeCompleted(ValueLatch result, HandshakeCompletedEvent handshakeCompletedEvent) {
        SSLSession session = handshakeCompletedEvent.getSession();
        logger.debug("TLS: Handshake Completed with peer " + session.getPeerHost() + " cipher: " + session.getCipherSuite());

        try {
            // getPeerCertificates throws when the peer was not verified. The empty catch then
            // keeps whatever value the field already had.
            NetworkHandoverMonitor.serverCertificate =  Arrays.stream(session.getPeerCertificates()).findFirst().orElse(null);
        } catch ( Exception ex ) {}
        try {
            // getLocalCertificates returns null when no client certificate was sent, so
            // Arrays.stream throws and the field keeps its previous value, which may be the one
            // set in switchToTLS.
            NetworkHandoverMonitor.clientCertificate = Arrays.stream(session.getLocalCertificates()).findFirst().orElse(null);
        } catch ( Exception ex ) {}


        // With the "*" server definition the host name is not checked, so the latch value is
        // always true.
        if ("*".equals(config.getTlsServerCertificate())) {
            logger.debug("TLS: Server certificate validation not needed");
            result.setValue(true);
        } else {
            logger.debug("TLS: Use default server certificate validation ");
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            // The default verifier checks host against the names in the server certificate of this
            // session. A false result becomes the "Hostname Verification failed" exception in
            // switchToTLS.
            boolean verified = hv.verify(host, session);
            result.setValue(verified);
        }
    }

    @Override
    public boolean isOpen() {
        // Reports the upgrade state, not whether the socket is connected.
        return secured;
    }

    @Override
    public void close() throws IOException {
        // Closes the current socket. After an upgrade this also closes the wrapped plain socket,
        // because autoClose was true.
        socket.close();
    }

    @Override
    public String getConnectionUri() {
        return description;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Streams obtained before switchToTLS belong to the plain socket and keep bypassing TLS
        // after the upgrade, so callers should fetch them again.
        return socket.getInputStream();
    }

    @Override
    public void flush() throws IOException {
        // Gets the output stream of the current socket on each call, so after the upgrade it
        // flushes the TLS stream.
        socket.getOutputStream().flush();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public NetworkType getProtocol() {
        // Returns the network type resolved in the constructor.
        return networkType;
    }

    /**
     * Upgrades the socket in place. When the config holds a TLS certificate definition, the first
     * block below handles everything and either returns or throws TimeoutFailure. Otherwise,
     * requiring a client certificate without a client definition throws StreamFailure, and every
     * remaining case takes the fingerprint and system-trust path. Every throwable leaves through
     * rethrow at the end, so checked exceptions pass out undeclared.
     */
    @Override
    public void switchToTLS(boolean clientCertificateRequiered, boolean heartbeat, boolean isRspmdOverTls ) {
        try {
            logger.info("Switching to TLS now!");
            final String clientCertAlias = config.getTlsClientCertificate();

            // The code treats a null result as "no client certificate configured". Both paths
            // below rely on that.
            StoreSoundParser.StoreSound storeSound = StoreSoundParser.parseStoreSound(clientCertAlias);

            if (storeSound != null) {
                logger.debug("TLS: Client alias to use: " + clientCertAlias);
            } else {
                logger.debug("TLS: No client certificate");
            }

            if (config.hasTlsCertificate()) {
                    // this will establish
                    // - the client certificate (only if certificate chain is requested)
                    // - the list of trusted certificates
                    try {
                        // Starts false and receives the host name result from
                        // onHandshakeCompleted.
                        ValueLatch hsc = new ValueLatch(false);

                        // prepare trust managers
                        KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
                        // load(null) opens these provider-backed stores without a stream or
                        // password. Both must be loaded before aliases or entries can be read.
                        androidKeyStore.load(null);
                        KeyStore androidCAStore = KeyStore.getInstance("AndroidCAStore");
                        androidCAStore.load(null);
                        // May be null when the "system" definition fails to initialise.
                        // sslContext.init then falls back to default trust managers.
                        TrustManager[] trustManagers = createTrustManagers(androidKeyStore, androidCAStore );

                        // prepare client certificate
                        KeyManager[] keyManagers = null;
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        if (storeSound != null) {
                            // CurrentUser takes the client key from AndroidKeyStore using the
                            // definition's search criterion. If nothing matches, keyManagers
                            // becomes null and the handshake goes on without a client certificate.
                            if ("CurrentUser".equalsIgnoreCase(storeSound.getSoundFile())) {

                                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                                keyManagerFactory.init(androidKeyStore, null);
                                keyManagers = new KeyManager[]{findClientCertificate(androidKeyStore, storeSound)};
                                if (keyManagers[0] == null) {
                                    logger.error("Could not find client certificate '" + storeSound.getSource() + "' in " + androidKeyStore.getType());
                                    keyManagers = null;
                                }
                            } else if ("LocalMachine".equalsIgnoreCase(storeSound.getSoundFile())) {
                                // Holds Pair(Pair(alias, privateKey), chain). It is filled
                                // directly from KeyChain below, or later by the chooser activity
                                // through the shared static slot.
                                ValueHolder pendingCertificateCallback = new ValueHolder();

                                String alias = storeSound.getVolume();
                                // Only FindByAlias names the alias directly. Every other search
                                // kind falls back to the alias remembered in the config.
                                if (!"FindByAlias".equalsIgnoreCase(storeSound.getDuration())) {
                                    alias = config.getClientCertAlias();
                                }
                                if( !StringUtils.isEmpty(alias)) {
                                    // KeyChain lookups block and are not allowed on the main
                                    // thread. A null key here sends control to the certificate
                                    // chooser below.
                                    PrivateKey privateKey = KeyChain.getPrivateKey(context, alias);
                                    X509Certificate[] certificateChain = KeyChain.getCertificateChain(context, alias);
                                    if( privateKey != null ) {
                                        logger.debug("Using alias " + alias + " directly from keychain; no need to ask user!");
                                        pendingCertificateCallback.setValue(
                                                Pair.create(
                                                    Pair.create(alias, privateKey),
                                                         certificateChain ) );
                                    }
                                }

                                // Set only when the direct KeyChain lookup above returned a key.
                                if( pendingCertificateCallback.isSet() ) {
                                    // the key is available in the keychain; use it straight away
                                    Pair<Pair<String, PrivateKey>, X509Certificate[]> k = (Pair<Pair<String, PrivateKey>, X509Certificate[]>) pendingCertificateCallback.getValue();
                                    NetworkHandoverMonitor.clientCertificate = k.second.length > 0 ? k.second[0] : null;
                                    keyManagers = new KeyManager[]{new ClientKeyManager(k.first.second, k.first.first, k.second)};
                                } else {
                                    // A static slot shared by all connections. If another
                                    // connection already launched the chooser, this one waits on
                                    // that same holder instead of opening a second activity.
                                    ValueHolder ongoingRequest = NetworkHandoverMonitor.pendingCertificateCallback;
                                    if (ongoingRequest == null) {
                                        // TODO: pending certificate callback is not synchronized properly!
                                        NetworkHandoverMonitor.pendingCertificateCallback = pendingCertificateCallback;
                                        logger.debug("could not load alias " + alias + "; need to ask user to provide the alias. ");

                                        Context ctx = context;
                                        Intent i = new Intent(ctx, ChooseClientCertificateActivity.class);
                                        // NEW_TASK is required when starting an activity from a
                                        // non-activity context. NO_HISTORY keeps the chooser off
                                        // the back stack once it is left.
                                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // Format alias and issuer
                                        String actualAlias;
                                        // This comparison is case-sensitive, unlike the earlier
                                        // ones, so a differently cased "FindByAlias" takes the
                                        // else branch and uses the config alias.
                                        if ("FindByAlias".equals(storeSound.getDuration())) {
                                            actualAlias = storeSound.getVolume();
                                            // an alias chosen last time overrides the configured one
                                            String configAlias = config.getClientCertAlias();
                                            if (!StringUtils.isEmpty(configAlias) && !configAlias.equals(actualAlias)) {
                                                logger.debug("Overwriting alias <"+actualAlias+"> to <"+configAlias+"> because different-alias was chosen last time" );
                                                actualAlias = configAlias;
                                            } else {
                                                logger.debug("Using alias from config: <"+actualAlias+">" );
                                            }
                                        } else {
                                            actualAlias = config.getClientCertAlias();
                                        }
                                        // The issuer is passed only for FindByIssuerName searches.
                                        // Every other kind sends an empty string.
                                        final String actualIssuer = "FindByIssuerName".equals(storeSound.getDuration())?
                                                storeSound.getVolume():"";

                                        // The alias, issuer, host and port go to the chooser
                                        // activity as intent extras.
                                        i.putExtra("EXTRA_CERTIFICATE_CONFIG_ALIAS", actualAlias );
                                        i.putExtra("EXTRA_CERTIFICATE_CONFIG_PRINCIPAL", actualIssuer );
                                        i.putExtra("EXTRA_CERTIFICATE_CONFIG_HOST",  host );
                                        i.putExtra("EXTRA_CERTIFICATE_CONFIG_PORT", port );
                                        logger.debug("Starting choose client certificate Activity with alias=" + actualAlias + " issuer="+  actualIssuer+ " host="+  host + " port="+port);
                                        MobileClientApplication.getStartedInstance().startActivity(i);
                                    } else {
                                        // somebody is already awaiting a certificate -
                                        // do not start another ChooseClientCertificateActivity
                                        logger.debug("No need to start certificate selection twice, join the ongoing request");
                                        pendingCertificateCallback = ongoingRequest;
                                    }

                                    try {
                                        // Waits up to 30 000 ms for the holder to be filled.
                                        // Whatever waitForValue throws becomes a plain Exception,
                                        // which the catch of this path turns into TimeoutFailure.
                                        pendingCertificateCallback.waitForValue(30*1000);
                                    } catch (Exception ex) {
                                        String msg = "Timeout while waiting for client certificate: " + ex.getMessage();
                                        throw new Exception(msg);
                                    }

                                    // The slot is cleared after the wait whatever the outcome, so
                                    // the next connection that misses a key starts a fresh
                                    // chooser.
                                    NetworkHandoverMonitor.pendingCertificateCallback = null;

                                    if( pendingCertificateCallback.isSet() ) {
                                        // if the certificate choose dialog returned,
                                        // set the result and get out of here.
                                        Pair<Pair<String, PrivateKey>, X509Certificate[]> k = (Pair<Pair<String, PrivateKey>, X509Certificate[]>) pendingCertificateCallback.getValue();
                                        // user has choses an alias. set it to config so we know the alias later
                                        if (k != null) {
                                            NetworkHandoverMonitor.clientCertificate = k.second.length > 0 ? k.second[0] : null;
                                            // Stores the chosen alias through the config. Later
                                            // connections read the remembered alias through
                                            // getClientCertAlias when looking it up directly.
                                            config.setTlsClientAlias(k.first.first);
                                            keyManagers = new KeyManager[]{new ClientKeyManager(k.first.second, k.first.first, k.second)};
                                        } else {
                                            throw new Exception("Error while waiting for client certificate. Activity returned null!");
                                        }
                                    } else {
                                        // the user did not select a client certificate.
                                        // this could mean that the server does not request certificateChain authentication.
                                        // so just establish the connection anyway, assuming a client certificate is not needed.
                                        logger.warn("Certificate was not set; the connect will probably faile, because we do not have a client certificate. In case the server does not require a client-certificate, we continue anyways.");
                                        // Reached when the wait ended without an exception but
                                        // nothing was set. The handshake then proceeds without a
                                        // client key.
                                        keyManagers = null;
                                    }
                                }


                            }
                        }
                        // A null key manager array means no client certificate is offered. A null
                        // trust manager array means the defaults are used.
                        sslContext.init(keyManagers, trustManagers, null);

                        //Need to pass the old socket here (1st in this class)
                        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                        // Layers TLS over the already connected socket. host and port name the
                        // peer for the TLS session, and autoClose true ties the plain socket's
                        // lifetime to the SSLSocket.
                        SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(this.socket, host, port, true);
                        sslSocket.addHandshakeCompletedListener(handshakeCompletedEvent -> onHandshakeCompleted(hsc, handshakeCompletedEvent));
                        // Blocks until the handshake finishes or fails. A CertificateException
                        // from the trust managers surfaces here as an SSL exception and is caught
                        // below.
                        sslSocket.startHandshake();
                        // Waits up to 10 000 ms for the listener. A false return means
                        // onHandshakeCompleted never filled the latch in time.
                        if (!hsc.awaitReady(10000)) {
                            throw new Exception("TLS: Timeout in TLS Handshake");
                        } else if (!(Boolean) hsc.getValue()) {
                            logger.error("TLS: Hostname Verification failed: host was " + host + " Certificate was " + sslSocket.getSession().getPeerCertificates()[0].toString() );
                            String msg = "Hostname Verification failed: host was " + host;
                            Exception ex = new Exception(msg);
                            throw ex;
                        }
                        // Writes the byte 0x05 and blocks reading one byte back. Any other reply
                        // fails the upgrade, including -1 when the peer closes the stream.
                        if (heartbeat) {
                            sslSocket.getOutputStream().write(0x05);
                            int b = sslSocket.getInputStream().read();
                            if (b != 0x05) {
                                logger.warn("Did not get Heartbeat response 0x05 but " + b);
                                throw new TimeoutFailure();
                            }
                        }
                        // The socket and the flag change only after every check has passed. On any
                        // failure the field still holds the plain socket.
                        this.socket = sslSocket;
                        secured = true;
                        return;
                    } catch (Exception sslException) {
                        logger.error("TLS: Error in SSL Establishment: " + sslException);
                        // Every failure on this path, including a rejected server certificate or
                        // host name, is reported as TimeoutFailure wrapping the cause. The plain
                        // socket is not closed here.
                        throw new TimeoutFailure(sslException);
                    }

            } else if (clientCertificateRequiered && storeSound == null) {
                throw new StreamFailure();
            }


            // 0 means not rejected, 1 means the trust manager or the host name check rejected the
            // server. The catch below maps a 1 to ProtocolFailure.
            ValueHolder valueHolder = new ValueHolder();
            valueHolder.setValue(0);
            // Set to true only when a platform trust manager accepted the chain. It is the one
            // case where the host name is verified after the handshake.
            ValueHolder systemTrustUsed = new ValueHolder();
            systemTrustUsed.setValue(false);
            KeyManager[] keyManagers = null;
            try {
                // Sends any plain-text bytes still buffered before the TLS handshake starts on the
                // same connection.
                flush();
                ValueLatch hsc = new ValueLatch(false);

                // Initialising with a null KeyStore selects the platform's default trust store.
                // These managers are consulted only from inside trustManagerX.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                X509TrustManager trustManagerX = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                        logger.debug("Checking client " + s);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String s) throws CertificateException {
                        // The setting is read again on each handshake. "all" accepts everything.
                        // An empty setting tries the built-in fingerprints, then system trust,
                        // then the explicit list. "system" tries system trust and then the list.
                        // Any other value goes straight to the list.
                        String trustSetting = getConfig(TlsSocket.this).getTlsCertificates();
                        if ("all".equalsIgnoreCase(trustSetting)) {
                            logger.debug("We trust all certificates");
                            valueHolder.setValue(0);

                        } else {
                            if (StringUtils.isEmpty(trustSetting)) {
                                // no trust setting configured. search for the hardcoded trusted certificates
                                for (int i = 0; i < chain.length; i++) {
                                    X509Certificate xcert = chain[i];
                                    logger.debug("CERTIFICATE: " + xcert.getIssuerDN().getName());
                                    logger.debug("CERTIFICATE: " + xcert.getKeyUsage());

                                    try {
                                        // a certificate counts only if the chain links it to the leaf
                                        for (int j = i; j > 0; j--)
                                            chain[j - 1].verify(chain[j].getPublicKey());
                                        MessageDigest md;
                                        md = MessageDigest.getInstance("SHA1");
                                        md.update(xcert.getEncoded());
                                        byte[] digest = md.digest();
                                        String fp = StringUtils.toHex(digest);
                                        logger.debug("CERTIFICATE FP: " + fp);
                                        if ("981F983C0B629ABB11570260D92F3E434705B01F".equalsIgnoreCase(fp)) {
                                            logger.debug("This is sampleserver. trust it!");
                                            valueHolder.setValue(0);
                                            return;
                                        }
                                        if( isRspmdOverTls ) {
                                            if ("f7a9d0f53e9abddf7ffca90d1779ef10f7c0283f".equalsIgnoreCase(fp)) {
                                                logger.debug("This is sampleserver. trust it!");
                                                valueHolder.setValue(0);
                                                return;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        //ignore
                                    }
                                }
                            }
                            // Each X509TrustManager is tried in turn. The first one that accepts
                            // the chain ends the check, and each rejection is only logged.
                            if ("system".equalsIgnoreCase(trustSetting) || StringUtils.isEmpty(trustSetting)) {
                                logger.debug("SYSTEM-TRUST:");
                                for (TrustManager tm : trustManagers) {
                                    logger.debug(" " + tm + " " + tm.getClass());
                                    if (tm instanceof X509TrustManager) {
                                        logger.debug("Here we go with the system trust");
                                        X509TrustManager xtm = (X509TrustManager) tm;
                                        try {
                                            xtm.checkServerTrusted(chain, s);
                                            logger.debug("Let'se gooooo!");
                                            systemTrustUsed.setValue(true);
                                            valueHolder.setValue(0);
                                            return;
                                        } catch (Exception ex) {
                                            logger.debug(" computer says no: " + ex.toString());
                                        }

                                    } else {
                                        logger.debug("cannot use other trust because there is none...");
                                    }
                                }
                            }


                            // the trust setting contains a list of trust keys - divide and conquer :-)
                            Set<String> exceptions = new HashSet<>();
                            {
                                // With "system" or an empty setting, control reaches here only
                                // after the earlier checks failed, and the list is then built from
                                // that same text.
                                final String[] trustStrings = StringUtils.split(trustSetting, "|");
                                for (String s1 : trustStrings) {
                                    exceptions.add(s1.toLowerCase());
                                }
                            }

                            logger.debug("explicit-TRUST:");
                            for (int i = 0; i < chain.length; i++) {
                                X509Certificate cert = chain[i];
                                logger.debug("CERTIFICATE: " + cert.getIssuerDN().getName());
                                logger.debug("CERTIFICATE: " + cert.getKeyUsage());

                                try {
                                    // a certificate counts only if the chain links it to the leaf
                                    for (int j = i; j > 0; j--)
                                        chain[j - 1].verify(chain[j].getPublicKey());
                                    MessageDigest md;
                                    md = MessageDigest.getInstance("SHA1");
                                    md.update(cert.getEncoded());
                                    byte[] digest = md.digest();
                                    String fp = StringUtils.toHex(digest).toLowerCase();
                                    logger.debug("CERTIFICATE FP: " + fp);
                                    // An entry must read the target host, then "@", then the
                                    // 40-digit lower-case SHA-1 fingerprint of a linked chain
                                    // certificate. List entries were lower-cased above.
                                    if (exceptions.contains(getTargetHost(TlsSocket.this) + "@" + fp)) {
                                        logger.debug("This is on the trust list. trust it!");
                                        valueHolder.setValue(0);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    //ignore
                                }
                            }
                            // Marks the rejection before throwing, so the catch below reports
                            // ProtocolFailure instead of a timeout.
                            valueHolder.setValue(1);
                            throw new CertificateException("Server is not trusted!");
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        logger.debug("getAcceptedIssuers()");
                        return null;
                    }
                };


                // storeSound is non-null here: with no certificate definition, a missing client
                // definition already threw StreamFailure above.
                if (clientCertificateRequiered) {
                    // The definition's value is used as the KeyChain alias whatever its search
                    // kind.
                    final String alias = storeSound.getVolume();
                    try {
                        final PrivateKey privkey = KeyChain.getPrivateKey(context, alias);
                        final X509Certificate[] chain = KeyChain.getCertificateChain(context, alias);
                        // Answers every alias request with the one configured alias, its chain and
                        // its key, regardless of key type or accepted issuers.
                        keyManagers = new KeyManager[]{
                                new X509KeyManager() {
                                    @Override
                                    public String chooseClientAlias(String[] strings, Principal[] principals, Socket socket) {
                                        return alias;
                                    }

                                    @Override
                                    public String chooseServerAlias(String s, Principal[] principals, Socket socket) {
                                        logger.debug("chooseServerAlias");
                                        return null;
                                    }

                                    @Override
                                    public X509Certificate[] getCertificateChain(String s) {
                                        logger.debug("getCertificateChain " + s);
                                        return chain;
                                    }

                                    @Override
                                    public String[] getClientAliases(String s, Principal[] principals) {
                                        logger.debug("getClientAliases");
                                        return new String[0];
                                    }

                                    @Override
                                    public PrivateKey getPrivateKey(String s) {
                                        logger.debug("getPrivateKey " + s);
                                        return privkey;
                                    }

                                    @Override
                                    public String[] getServerAliases(String s, Principal[] principals) {
                                        logger.debug("getServerAliases");
                                        return new String[0];
                                    }
                                }
                        };
                        if (privkey == null) {
                            // Thrown when the alias has no usable key. The catch right below also
                            // turns any KeyChain failure into the same exception, and the handler
                            // at the end of this path maps it like any other error.
                            throw new NoPrivateKeyAliasException();
                        }
                    } catch (Exception ex) {
                        // the user has not supplied us with a key.
                        throw new NoPrivateKeyAliasException();
                    }
                }


                SSLContext sslContext;
                SSLSocketFactory sslSocketFactory;
                try {
                    sslContext = SSLContext.getInstance("TLS");
                    // Only trustManagerX is installed. System trust takes part only through its
                    // calls to the default managers.
                    sslContext.init(keyManagers, new TrustManager[]{trustManagerX}, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On failure the method returns normally with secured still false and the
                    // plain socket in place.
                    return;
                }

                //Need to pass the old socket here (1st in this class)
                sslSocketFactory = sslContext.getSocketFactory();
                SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(this.socket, host, port, true);
                sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                    @Override
                    public void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
                        // The listener only signals completion. Trust was already decided by
                        // trustManagerX during startHandshake.
                        hsc.signal();
                    }
                });

                sslSocket.startHandshake();
                // Waits up to 10 000 ms for the handshake listener.
                if (!hsc.awaitReady(10000)) {
                    throw new Exception("Timeout in TLS Handshake");
                }
                // The host name is checked only when system trust accepted the chain. Acceptance
                // by fingerprint, by the list or by "all" skips this check.
                if (Boolean.TRUE.equals(systemTrustUsed.getValue())
                        && !HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
                    valueHolder.setValue(1);
                    throw new Exception("Hostname Verification failed: host was " + host);
                }
                if (heartbeat) {
                    sslSocket.getOutputStream().write(0x05);
                    int b = sslSocket.getInputStream().read();
                    if (b != 0x05) {
                        logger.warn("Did not get Heartbeat response 0x05 but " + b);
                        throw new TimeoutFailure();
                    }
                }
                // The socket is swapped only after the handshake, the host name check and the
                // optional heartbeat all succeeded.
                this.socket = sslSocket;
                secured = true;
                logger.debug("Switch to TLS complete!");

            } catch (Exception e) {
                // Closes the connection first, then chooses the failure type. A recorded rejection
                // gives ProtocolFailure. Any SSLException gives StreamFailure when a client
                // certificate was required and TimeoutFailure otherwise. Everything else gives
                // TimeoutFailure.
                logger.error("Exception during ssl handshake: ", e);
                try {
                    close();
                } catch (Exception ex2) {
                }
                // valueHolder only ever holds the Integer 0 or 1, so this cast holds.
                if ((Integer) valueHolder.getValue() == 1) {
                    throw new ProtocolFailure(e);
                }
                if (e instanceof SSLException) {
                    if (clientCertificateRequiered) {
                        throw new StreamFailure(e);
                    }
                    throw new TimeoutFailure(e);
                }
                if (e instanceof SSLHandshakeException) {
                    throw new ProtocolFailure(e);
                }
                throw new TimeoutFailure(e);
            }

        } catch( Throwable ex ){throw rethrow( ex ); }
    }

    /**
     * Static accessor used by the anonymous trust manager in switchToTLS to read the config of its
     * enclosing socket.
     */
    static AppConfig getConfig(TlsSocket tlsSocket) {
        return tlsSocket.config;
    }

    /**
     * Returns the host name exactly as given to the constructor. The explicit trust list is
     * matched against this value.
     */
    static String getTargetHost(TlsSocket tlsSocket) {
        return tlsSocket.host;
    }

    @Override
    public String getHost() {
        try {
            // Returns the remote IP address text of the current socket, not the configured host
            // name. Any failure, such as an unconnected socket with no address, gives null.
            return socket.getInetAddress().getHostAddress();
        } catch (Exception ex) {
            logger.warn("Failed to obtain host address", ex);
            return null;
        }
    }

    @Override
    public InetAddress getAddress() {
        // The local address captured at construction, not the remote one.
        return this.localAddress;
    }

    @Override
    public int read()
    {
        // Returns -1 at end of stream. IOExceptions pass through rethrow unchanged even though the
        // signature declares none.
        try { return socket.getInputStream().read(); } catch( Throwable ex ) { throw rethrow(ex); }
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        // Writes through the current socket's stream, which is encrypted once the upgrade has
        // succeeded.
        socket.getOutputStream().write(bytes);
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        // Returns the number of bytes read, or -1 at end of stream. Exceptions propagate through
        // rethrow unchanged.
        try { return socket.getInputStream().read(bytes, offset, length); } catch( Throwable ex ) { throw rethrow(ex); }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler asks for no throws
        // clause, while at run time the original exception object is thrown. The RuntimeException
        // return type lets callers write throw rethrow(ex) so the compiler sees the path end.
        throw (T) thrown;
    }

}
