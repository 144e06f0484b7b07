package ch.welvemex.novaalert.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.setting.SettingFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings drawer's entries that do their own work (reconnect). */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest extends SettingsTestBase {

    private long logIns() {
        return server.received().stream().filter("ReqAuthentification"::equals).count();
    }

    @Test
    public void reconnectLogsInAgain() throws Exception {
        startLoggedIn("alice", "secret1");
        long before = logIns();
        pick(openSettings(), R.id.action_reconnect);
        // The drawer closes back to the dashboard; the stand-in sees the app log in once more.
        assertFalse(currentFragment() instanceof SettingFragment);
        assertTrue("the stand-in saw a new log-in", await(() -> logIns() > before));
        assertTrue(await(() -> service.isRegisteredWithServer() && server.loggedInUsers().contains("alice")));
        String done = activity.getString(R.string.reconnect_successful);
        assertTrue(await(() -> ShadowToast.showedToast(done)));
    }
}
