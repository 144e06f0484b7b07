/*
 * Edits the server address, username and password kept in the default SharedPreferences.
 * onCreatePreferences loads the screen, fills the summaries and attaches a validator to each of
 * the three fields. A validator that rejects a value returns false, so the preference keeps its
 * old value, and shows an error dialog built from a shared StringBuilder. While resumed, the
 * fragment listens for preference changes to refresh summaries and notify BaseActivity; at the end
 * of setup, SSO login or a certificate configuration disables some fields.
 */
package ch.welvemex.novaalert.ui.setting;

import ch.welvemex.novaalert.R;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.alert.AlertApplication;

import app.alert2.AlertComponents;
import app.alert2.NetworkHandoverMonitor;

import app.config.AppConfig;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import ch.welvemex.novaalert.ui.BaseActivity;

import java.util.List;

import app.diagnostics.UITrack;
import app.diagnostics.StringUtils;

import connection.StringResources;

public class ConnectionSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Assigned in onCreatePreferences; onPause and onResume check it for null before touching the
     * listener.
     */
    private SharedPreferences preferences;

    /**
     * Shows the current text of the shared message buffer as an error with a single OK button. The
     * dialog goes through AlertComponents.prepareDialog before it is shown.
     */
    private void showEditDialog(final StringResources messages, final StringBuilder message) {
        MaterialAlertDialogBuilder errorDialog = new MaterialAlertDialogBuilder(getContext());
        errorDialog.setTitle(messages.getErrorTitle());
        errorDialog.setMessage(message.toString());
        errorDialog.setPositiveButton(android.R.string.ok, null);
        Dialog dialog = errorDialog.create();
        AlertComponents.prepareDialog(dialog, getContext());
        dialog.show();
    }

    /**
     * Only the three connection keys have summaries to refresh, and any other key is ignored.
     * PASSWORD always gets the same masked text, never the stored value; an unset key shows an
     * empty summary.
     */
    private void updatePreferenceSummary(String key) {
        if ("MASTER_URI".equals(key) || "USERNAME".equals(key) || "PASSWORD".equals(key)) {
            Preference preference = findPreference(key);
            if (key.equals("PASSWORD")) {
                // hide password
                preference.setSummary("••••••");
            } else {
                preference.setSummary(preferences.getString(key, ""));
            }
        }
    }

    @Override
    public void onPause() {
        if (preferences != null) {
            // Registered on resume and unregistered on pause, so summaries and
            // BaseActivity.notifySettingsChanged follow changes only while the fragment is
            // resumed.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onPause();
        UITrack.logNavigate("pause-fragment " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
        super.onResume();
        UITrack.logNavigate("resume-fragment " + getClass().getSimpleName());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Fires for any key of the default preferences; updatePreferenceSummary filters the keys,
        // but notifySettingsChanged runs for every change.
        UITrack.logUserAction("ConnectionSettings.changed(" + key + ")");
        updatePreferenceSummary(key);
        BaseActivity.notifySettingsChanged();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.connection_settings);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final StringResources messages = AlertApplication.getInstance().getMessages();

        // The change listener only reports later edits, so the summaries are filled once from the
        // stored values here.
        updatePreferenceSummary("MASTER_URI");
        updatePreferenceSummary("USERNAME");
        updatePreferenceSummary("PASSWORD");

        // One buffer serves all three validators. Each clears it with setLength(0) before
        // appending its own text, and showDialog reads it when run, so the dialog shows only the
        // latest error.
        final StringBuilder message = new StringBuilder();
        final Runnable showDialog = () -> showEditDialog(messages, message);

        // Check input fields
        EditTextPreference masterUriPref = getPreferenceScreen().findPreference("MASTER_URI");
        EditTextPreference usernamePref = getPreferenceScreen().findPreference("USERNAME");
        EditTextPreference passwordPref = getPreferenceScreen().findPreference("PASSWORD");

        passwordPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String pwd = (String)o;
                // A password for which AppConfig.isNotEmpty is false is rejected; returning false
                // keeps the previously stored password.
                if (!AppConfig.isNotEmpty(pwd)) {
                    message.setLength(0);
                    message.append(messages.getFieldRequired());
                    showDialog.run();
                    return false;
                }
                return true;
            }
        });

        passwordPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                // TYPE_CLASS_TEXT combined with the password variation masks the typed characters.
                // The cursor is then put after the stored password, or left alone when none is
                // stored.
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                String password = passwordPref.getText();
                if (password != null) {
                    // Start Pos for editing
                    editText.setSelection(password.length());
                }
            }
        });

        usernamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String username = (String)o;

                // Blankness is checked first, so a blank username reports the required-field text
                // rather than invalid characters.
                if (StringUtils.isBlank(username)) {
                    message.setLength(0);
                    message.append(messages.getFieldRequired());
                    showDialog.run();
                    return false;
                } else if (!AppConfig.isAcceptedChars(username)) {
                    message.setLength(0);
                    message.append(messages.getInvalidCharacters());
                    showDialog.run();
                    return false;
                }
                return true;
            }
        });

        masterUriPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String uri = (String)o;

                // validateServerAddress returns an error text or null; a non-null text is shown
                // as-is and the address is not saved.
                String error = AppConfig.validateServerAddress(uri, messages, null);
                if (error != null) {
                    message.setLength(0);
                    message.append(error);
                    showDialog.run();
                    return false;
                }

                return true;
            }
        });

        AppConfig config = AlertApplication.getInstance().getAppSettings();
        // Stays null without a TLS certificate, so the certificate branch below applies only when
        // buildConfigEntries returns at least one entry.
        List configEntries = null;
        if (config.hasTlsCertificate()) {
            String serverCert = config.getTlsServerCertificate();
            String pfxCert = config.getTlsClientCertificate();
            configEntries = NetworkHandoverMonitor.buildConfigEntries(serverCert, pfxCert);
        }

        // SSO is checked first and disables all three fields, even when certificate entries also
        // exist.
        if (config.isAuthenticatedVisSso()) {
            // User logged in via SSO: disable changing username, URL and Password
            masterUriPref.setEnabled(false);
            passwordPref.setEnabled(false);
            usernamePref.setEnabled(false);
        } else if (configEntries != null && !configEntries.isEmpty()) {
            // Certificate configuration present: only the username stays editable
            masterUriPref.setEnabled(false);
            passwordPref.setEnabled(false);
        }
    }
}
