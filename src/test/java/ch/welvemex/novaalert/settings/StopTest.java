package ch.welvemex.novaalert.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.ExitActivity;
import ch.welvemex.novaalert.ui.setting.SettingFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The drawer's "stop app" behind the shutdown password stops the app (ExitActivity). */
@RunWith(RobolectricTestRunner.class)
public class StopTest extends SettingsTestBase {

    @Test
    public void stopsBehindTheShutdownPassword() throws Exception {
        ProcessExitGuard.install();
        server = StandInServer.start();
        // The server's configuration asks for the shutdown password.
        server.configure("REQUIRES_PASSWORD_FOR_SHUTDOWN", "true");
        server.configure("SHUTDOWN_PASSWORD", "4711");
        startLoggedIn("alice", "secret1");
        assertTrue(await(() -> appConfig().isShutdownPasswordRequired() && appConfig().hasShutdownPassword()));
        assertTrue("the server's configuration asks for the shutdown password", await(() -> appConfig().isShutdownPasswordRequired()));
        // The drawer offers "stop" when the controller can shut down safely: no lone worker
        // supervision and no route.
        SettingFragment settings = openSettings();
        assertTrue("stop is offered while the app runs", await(() ->
                settings.getView().<com.google.android.material.navigation.NavigationView>findViewById(R.id.navigation_view)
                        .getMenu().findItem(R.id.action_stop).isVisible()));

        tap(settings, R.id.action_stop);
        answerPrompt("1234");
        assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        assertTrue("a wrong password leaves the app running", MobileClientApplication.isAppAlive());

        tap(settings, R.id.action_stop);
        answerPrompt("4711");
        assertTrue("the app stopped", await(() -> !MobileClientApplication.isAppAlive()));
        Intent exit = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertNotNull("the stand-in saw the log-out", server.waitFor("IndLogout", 10000));
        assertTrue(await(() -> !server.loggedInUsers().contains("alice")));
    }
}
