package ch.welvemex.novaalert.background;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.testing.ServiceHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the app starts on boot when the user asked for it, and not otherwise. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @After
    public void stop() {
        ServiceHost.stopApplication();
    }

    private static boolean boot(boolean startOnStartup) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("START_ON_STARTUP", startOnStartup).commit();
        ServiceHost.createBackgroundService(app);
        new BootCompletedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return MobileClientApplication.isAppAlive();
    }

    @Test
    public void startsOnBootWhenRequested() {
        assertTrue(boot(true));
    }

    @Test
    public void staysStoppedOnBootWhenNotRequested() {
        assertFalse(boot(false));
    }
}
