package ch.welvemex.novaalert.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import ch.welvemex.novaalert.testing.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The device's admin hands the app server, user and password (managed configuration); the
 * running app takes them and logs in with them.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagedConfigurationTest extends SettingsTestBase {

    @Test
    public void theRunningAppLogsInAsTheManagedUser() throws Exception {
        startLoggedIn("alice", "secret1");
        Bundle restrictions = new Bundle();
        restrictions.putString("master_uri", StandInServer.address(server));
        restrictions.putString("username", "bob");
        restrictions.putString("password", "secret2");
        RestrictionsManager manager = (RestrictionsManager) activity.getSystemService(Context.RESTRICTIONS_SERVICE);
        Shadows.shadowOf(manager).setApplicationRestrictions(restrictions);
        activity.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        assertTrue("the app took the managed user", await(() -> "bob".equals(appConfig().getUsername())));
        assertTrue("the stand-in saw bob log in", await(() -> server.loggedInUsers().contains("bob")));
    }
}
