package ch.welvemex.novaalert.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the user enters server, user and password in the connection settings; the app logs in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsTest extends SettingsTestBase {

    /** As the preference's edit dialog does when the user types a value and presses OK. */
    private void enter(String key, String value) {
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) currentFragment();
        EditTextPreference preference = screen.findPreference(key);
        if (preference.callChangeListener(value)) preference.setText(value);
        Screens.settle();
    }

    private void enterSettings(String user, String password) {
        activity.openFragment(R.id.action_connection_settings, null);
        Screens.settle();
        enter("MASTER_URI", StandInServer.address(server));
        enter("USERNAME", user);
        enter("PASSWORD", password);
    }

    @Test
    public void theEnteredServerAndUserLogIn() throws Exception {
        startApp();
        enterSettings("alice", "secret1");
        assertTrue("the stand-in saw alice log in", await(() -> server.loggedInUsers().contains("alice")));
        assertTrue(await(() -> service.isRegisteredWithServer()));
        assertTrue(Screens.visibleTexts(activity).contains(StandInServer.address(server)));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        startApp();
        enterSettings("alice", "wrong");
        assertTrue("the stand-in refused the log-in", await(() -> server.received().contains("IndLogout")
                || server.received().contains("ReqAuthentification")));
        Thread.sleep(2000);
        Screens.settle();
        assertFalse(service.isRegisteredWithServer());
        assertTrue(server.loggedInUsers().isEmpty());
    }
}
