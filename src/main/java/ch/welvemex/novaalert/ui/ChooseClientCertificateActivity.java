package ch.welvemex.novaalert.ui;

import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import androidx.appcompat.app.AppCompatActivity;

import ch.welvemex.novaalert.R;

import app.alert2.NetworkHandoverMonitor;
import ch.welvemex.androidbase.providers.AndroidSocketProvider;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

/**
 * Activity to select a client certificate.
 */
public class ChooseClientCertificateActivity extends AppCompatActivity implements KeyChainAliasCallback {

    private static final Logger2 LOG = LoggerFactory2.getLogger(ChooseClientCertificateActivity.class);

    /**
     * KeyChain passes null when no certificate was chosen. The alias is forwarded unchanged to the
     * sockets that start this activity (the controller's AndroidSocket and the TlsSocket; the one
     * not waiting logs that its selection is gone), and the activity always finishes.
     */
    @Override
    public void alias(String alias) {
        AndroidSocketProvider.reportChosenClientCertificate(alias, this);
        NetworkHandoverMonitor.onClientCertificateSelected(alias, this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_client_certificate_activity);

        String keyType = getIntent().getStringExtra("EXTRA_CERTIFICATE_CONFIG_ALIAS");
        String issuerString = getIntent().getStringExtra("EXTRA_CERTIFICATE_CONFIG_PRINCIPAL");
        String host = getIntent().getStringExtra("EXTRA_CERTIFICATE_CONFIG_HOST");
        // Defaults to 0 when the extra is missing; the port is used only when a host is given.
        int port = getIntent().getIntExtra("EXTRA_CERTIFICATE_CONFIG_PORT", 0);
        Principal[] issuer = null;
        // An empty issuer means no issuer filter. An issuer that fails to parse is logged and also
        // leaves the filter empty.
        if (!StringUtils.isEmpty(issuerString)) {
            try {
                X500Principal principal = new X500Principal(issuerString);
                issuer = new Principal[] { principal };
            }
            catch (Exception e) {
                LOG.error("Error parsing issuer '" + issuerString + "'");
            }
        }
        // Without a host, the overload without host and port is used.
        if (StringUtils.isEmpty(host)) {
            // keyType fills the last parameter, which KeyChain takes as the alias to preselect.
            // The null key-type array applies no key-type filter.
            KeyChain.choosePrivateKeyAlias(this, this, null, issuer, null, keyType);
        } else {
            KeyChain.choosePrivateKeyAlias(this, this, null, issuer, host, port, keyType);
        }
    }
}
