package ch.welvemex.novaalert.support;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.AppSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: a device receiver of the manifest: the Ascom pull cord attached and detached is the cord. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReceiversTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 120000)
    public void theAscomPullCordIsTheCord() throws Exception {
        session = AppSession.start("alice", "secret1");
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.ascom.myco.pullcord.action.ATTACHED"));
        assertTrue(AppSession.await(UIBackgroundService::isCordConnected));
        context.sendBroadcast(new Intent("com.ascom.myco.pullcord.action.DETACHED"));
        assertTrue(AppSession.await(() -> !UIBackgroundService.isCordConnected()));
    }
}
