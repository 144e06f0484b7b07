package ch.welvemex.novaalert.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.setting.ConnectionInformationFragment;
import ch.welvemex.novaalert.ui.setting.ConnectionSettingsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The user enters server, user and password in the connection settings; the app logs in. */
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
        // The app says so (BaseActivity, the connection status view of the open error 606) ...
        assertTrue("the app says the log-in was refused", await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid Credentials, Access denied!", ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        assertFalse(service.isRegisteredWithServer());
        assertTrue(server.loggedInUsers().isEmpty());
        // ... and offers the connection settings to correct them.
        activity.onBackPressed();
        Screens.settle();
        Screens.tap(told.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(() -> currentFragment() instanceof ConnectionSettingsFragment));
        enter("PASSWORD", "secret1");
        assertTrue("alice logs in with the corrected password", await(() -> server.loggedInUsers().contains("alice")));
    }

    @Test
    public void theConnectionInformationListsTheRefusedLogIn() throws Exception {
        startApp();
        service.connect(StandInServer.address(server), "alice", "wrong", false, false);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();
        // The settings drawer's entry opens the screen; its connection errors action lists the attempt.
        pick(openSettings(), R.id.setting_menu_connection_information);
        assertTrue(currentFragment() instanceof ConnectionInformationFragment);
        String errors = activity.getString(R.string.connection_errors_title);
        assertTrue(await(() -> Screens.visibleTexts(activity).contains(errors)));
        ComposeProbe.tap(activity.getWindow().getDecorView(), errors);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        TextView listed = ShadowDialog.getLatestDialog().findViewById(R.id.connection_errors_title);
        assertTrue(listed.getText().toString(), listed.getText().toString().contains("WRONG_CREDENTIALS"));
        ShadowDialog.getLatestDialog().dismiss();
        // Resetting the configuration, confirmed, forgets the server.
        assertEquals(StandInServer.address(server), appConfig().getMasterUri());
        ComposeProbe.tap(activity.getWindow().getDecorView(), activity.getString(R.string.reset_config_title));
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(() -> !StandInServer.address(server).equals(appConfig().getMasterUri())));
    }
}
