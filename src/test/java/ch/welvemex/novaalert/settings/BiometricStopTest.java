package ch.welvemex.novaalert.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricPrompt;
import app.config.AppConfig;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.setting.SettingFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * Jobs 3 and 23: with biometric authentication configured for the shutdown, the drawer's "stop app"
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

        pick(settings, R.id.action_stop);
        assertTrue("the biometric prompt shows", await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        assertEquals(activity.getString(R.string.biometric_auth_title_shutdown), ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        assertTrue("the cancelled prompt closes", await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.biometric.BiometricFragment") == null));

        pick(settings, R.id.action_stop);
        assertTrue(await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        assertTrue("a cancelled prompt left the app running", MobileClientApplication.isAppAlive());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue("the app stopped", await(() -> !MobileClientApplication.isAppAlive()));
        assertTrue("the stand-in saw the log-out", await(() -> !server.loggedInUsers().contains("alice")));
    }
}
