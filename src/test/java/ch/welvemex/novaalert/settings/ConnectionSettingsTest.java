package ch.welvemex.novaalert.settings;

import static org.junit.Assert.assertTrue;

import android.app.Notification;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
    public void aWrongPasswordIsRefusedAndShown() throws Exception {
        startApp();
        enterSettings("alice", "wrong");
        String shown = activity.getString(R.string.wrong_credentials_error);
        assertTrue("the status notification says the credentials are wrong", await(() -> {
            Notification shownNow = Shadows.shadowOf(service).getLastForegroundNotification();
            return shownNow != null && shown.equals(String.valueOf(shownNow.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }));
        assertTrue(server.loggedInUsers().isEmpty());
    }
}
