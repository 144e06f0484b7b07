package ch.welvemex.novaalert.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.config.AppConfig;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.setting.SettingFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

/**
 * With biometric authentication configured for the shutdown, the drawer's "stop app"
 * shows the biometric prompt; cancelling it leaves the app running, a recognised finger stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricStopTest extends SettingsTestBase {

    @Test(timeout = 120000)
    public void stopsOnceTheBiometricPromptIsPassed() throws Exception {
        ProcessExitGuard.install();
        AppSession.biometricsUsable(true);
        server = StandInServer.start();
        server.configure("BIOMETRIC_AUTHENTICATION", "Shutdown");
        startLoggedIn("alice", "secret1");
        assertTrue(await(() -> appConfig().isBiometricAuthenticationEnabled(AppConfig.BiometricType.Shutdown, false)));
        SettingFragment settings = openSettings();

        tap(settings, R.id.action_stop);
        assertTrue("the biometric prompt shows", await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        assertEquals(activity.getString(R.string.biometric_auth_title_shutdown), ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        assertTrue("the cancelled prompt closes", await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.biometric.BiometricFragment") == null));

        tap(settings, R.id.action_stop);
        assertTrue(await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        assertTrue("a cancelled prompt left the app running", MobileClientApplication.isAppAlive());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue("the app stopped", await(() -> !MobileClientApplication.isAppAlive()));
        assertTrue("the stand-in saw the log-out", await(() -> !server.loggedInUsers().contains("alice")));
    }

    /** A device without an enrolled finger: "stop app" says so and offers the security settings to enrol one. */
    @Test(timeout = 120000)
    public void withoutAnEnrolledFingerStopOffersTheSecuritySettings() throws Exception {
        ProcessExitGuard.install();
        // Robolectric's biometric manager answers an authenticator type it is given as canAuthenticate's result.
        org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowBiometricManager>extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.biometrics.BiometricManager.class))
                .setAuthenticatorType(android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        server = StandInServer.start();
        server.configure("BIOMETRIC_AUTHENTICATION", "Shutdown");
        startLoggedIn("alice", "secret1");
        assertTrue(await(() -> appConfig().isBiometricAuthenticationEnabled(AppConfig.BiometricType.Shutdown, false)));
        SettingFragment settings = openSettings();

        tap(settings, R.id.action_stop);
        assertTrue("the security dialog shows", await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.biometric_auth_title), ((TextView) dialog.findViewById(R.id.successTitle)).getText().toString());
        assertEquals(activity.getString(R.string.biometric_auth_super_user), ((TextView) dialog.findViewById(R.id.success)).getText().toString());
        assertTrue("the app runs on", MobileClientApplication.isAppAlive());
        Button settingsButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.biometric_auth_sys_pin), settingsButton.getText().toString());
        Screens.tap(settingsButton);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
