package ch.welvemex.novaalert.support;

import static ch.welvemex.novaalert.testing.AppSession.await;
import static ch.welvemex.novaalert.testing.AppSession.awaitValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.security.IKeyChainAliasCallback;
import android.security.KeyChain;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.ui.ChooseClientCertificateActivity;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The admin's managed configuration asks for a client certificate of the device's key chain
 * (store LocalMachine) under an alias the key chain does not hold. The connecting socket starts
 * ChooseClientCertificateActivity, which opens KeyChain's chooser; the alias the user picks there
 * goes back to the waiting socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClientCertificateTest.ShadowKeyChain.class)
public class ClientCertificateTest {
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private AppSession app;
    private KeyStore keys;
    private int tlsPort;

    @Before
    public void start() throws Exception {
        Security.addProvider(new DeviceKeyStores());
        keys = keyStore("stand-in", "alice-key");
        app = AppSession.start("alice", "secret1");
        tlsPort = app.server.startTls(keys, PASSWORD);
    }

    @After
    public void stop() {
        if (app != null) app.stop();
        Security.removeProvider("DeviceKeyStores");
        ShadowKeyChain.keys.clear();
    }

    @Test(timeout = 120000)
    public void theChosenKeyLogsInOverTlsAndNoneEndsTheAttempt() throws Exception {
        ShadowKeyChain.keys.put("alice-key", (KeyStore.PrivateKeyEntry) keys.getEntry("alice-key", new KeyStore.PasswordProtection(PASSWORD)));
        configureCertificate();

        answer(chooser(), null);
        assertTrue("the connect attempt ends without a certificate", await(() -> app.service.getController()
                .getLastConnectFailureReasons().stream().anyMatch(r -> String.valueOf(r.getError().getMessage()).contains("Activity returned null"))));
        assertTrue(app.server.tlsClients().isEmpty());

        answer(chooser(), "alice-key");
        assertTrue("bob logged in over TLS", await(() -> app.server.loggedInUsers().contains("bob")));
        assertEquals("the stand-in saw the chosen client certificate", "CN=alice-key", app.server.tlsClients().get(0));
        assertEquals("alice-key", MobileClientApplication.getStartedInstance().getControllerConfiguration().getInternalClientCertificateAlias());
    }

    @Test(timeout = 120000)
    public void aTlsSwitchThatFailsClosesItsConnection() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            listener.setSoTimeout(30000);
            tlsPort = listener.getLocalPort(); // the app connects here, where the test sees whether it closes the connection
            configureCertificate();
            Intent chooser = chooser();
            try (Socket connection = listener.accept()) {
                answer(chooser, null);
                assertTrue("the connect attempt ends without a certificate", await(() -> app.service.getController()
                        .getLastConnectFailureReasons().stream().anyMatch(r -> String.valueOf(r.getError().getMessage()).contains("Activity returned null"))));
                connection.setSoTimeout(5000);
                int read;
                try {
                    read = connection.getInputStream().read();
                } catch (SocketTimeoutException stillOpen) {
                    read = 0;
                }
                assertEquals("the app closed the connection of the failed TLS switch", -1, read);
            }
        }
    }

    /**
     * Hands bob, the stand-in's TLS address and a client certificate under an alias the key chain
     * does not hold to the app as managed configuration.
     */
    private void configureCertificate() {
        Bundle restrictions = new Bundle();
        restrictions.putString("master_uri", "127.0.0.1:" + tlsPort);
        restrictions.putString("username", "bob");
        restrictions.putString("password", "secret2");
        restrictions.putString("clientCertificate", "store:LocalMachine:FindByAlias:novaalert-client");
        restrictions.putString("serverCertificate", "*");
        Context context = app.activity;
        Shadows.shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        context.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
    }

    /** The certificate activity the connecting socket starts, and KeyChain's chooser that it opens. */
    private Intent chooser() throws Exception {
        Intent started = awaitValue(() -> {
            Intent next = Shadows.shadowOf(app.activity.getApplication()).getNextStartedActivity();
            return next == null || ChooseClientCertificateActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertNotNull("the certificate activity started", started);
        assertEquals("novaalert-client", started.getStringExtra("EXTRA_CERTIFICATE_CONFIG_ALIAS"));
        assertEquals("127.0.0.1", started.getStringExtra("EXTRA_CERTIFICATE_CONFIG_HOST"));
        assertEquals(tlsPort, started.getIntExtra("EXTRA_CERTIFICATE_CONFIG_PORT", 0));
        ChooseClientCertificateActivity activity = Robolectric.buildActivity(ChooseClientCertificateActivity.class, started).setup().get();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.keychain.CHOOSER", chooser.getAction());
        assertEquals("novaalert-client", chooser.getStringExtra(KeyChain.EXTRA_ALIAS));
        assertEquals("127.0.0.1:" + tlsPort, ((Uri) chooser.getParcelableExtra("uri")).getAuthority());
        return chooser;
    }

    /** Answers the chooser as the system does: through its response binder, on a binder thread. */
    private static void answer(Intent chooser, String alias) throws Exception {
        IKeyChainAliasCallback response = IKeyChainAliasCallback.Stub.asInterface(chooser.getExtras().getBinder("response"));
        Thread binderThread = new Thread(() -> {
            try {
                response.alias(alias);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        binderThread.start();
        binderThread.join(30000);
    }

    /** A PKCS12 store with a self-signed key for each alias, made with the JDK's keytool. */
    private static KeyStore keyStore(String... aliases) throws Exception {
        File file = File.createTempFile("stand-in", ".p12");
        file.delete();
        for (String alias : aliases) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-alias", alias, "-dname", "CN=" + alias, "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).inheritIO().start();
            assertEquals(0, keytool.waitFor());
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            store.load(in, PASSWORD);
        }
        file.delete();
        return store;
    }

    /** The system's key chain: the keys the user installed, by alias. */
    @Implements(KeyChain.class)
    public static class ShadowKeyChain {
        static final Map<String, KeyStore.PrivateKeyEntry> keys = new ConcurrentHashMap<>();

        @Implementation
        public static PrivateKey getPrivateKey(Context context, String alias) {
            mustNotBeMainThread();
            KeyStore.PrivateKeyEntry entry = keys.get(alias);
            return entry == null ? null : entry.getPrivateKey();
        }

        @Implementation
        public static X509Certificate[] getCertificateChain(Context context, String alias) {
            mustNotBeMainThread();
            KeyStore.PrivateKeyEntry entry = keys.get(alias);
            return entry == null ? null : (X509Certificate[]) entry.getCertificateChain();
        }

        private static void mustNotBeMainThread() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("calling this from your main thread can lead to deadlock");
            }
        }
    }

    /** The device's key stores AndroidKeyStore and AndroidCAStore, with nothing in them. */
    public static class DeviceKeyStores extends Provider {
        public DeviceKeyStores() {
            super("DeviceKeyStores", "1", "empty device key stores");
            put("KeyStore.AndroidKeyStore", EmptyKeyStore.class.getName());
            put("KeyStore.AndroidCAStore", EmptyKeyStore.class.getName());
        }
    }

    public static class EmptyKeyStore extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return null; }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { }
        @Override public Enumeration<String> engineAliases() { return Collections.emptyEnumeration(); }
        @Override public boolean engineContainsAlias(String alias) { return false; }
        @Override public int engineSize() { return 0; }
        @Override public boolean engineIsKeyEntry(String alias) { return false; }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
