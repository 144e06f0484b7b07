package ch.welvemex.novaalert.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.background.EcomButtonReceiver;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.AppSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Device receivers of the manifest: the Ascom pull cord attached and detached is the cord;
 * the SOS button add-on's press (sent to EcomButtonReceiver by name) triggers the panic alert.
 */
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

    @Test(timeout = 120000)
    public void theSosButtonTriggersThePanicAlertWhileTheAppRuns() throws Exception {
        session = AppSession.start("alice", "secret1", "PANIC_BUTTON_ALERT_CONFIG", "3");
        assertTrue(AppSession.await(() -> MobileClientApplication.getStartedInstance().getAppSettings().isPanicConfigured()));
        Context context = RuntimeEnvironment.getApplication();
        Intent press = new Intent(context, EcomButtonReceiver.class);
        context.sendBroadcast(press);
        assertTrue("the press reaches the server as an alert", AppSession.await(
                () -> session.server.received().stream().anyMatch(m -> m.contains("ReqUserAlarm"))));
        String alarm = session.server.waitFor("ReqUserAlarm", 1000);
        assertTrue(alarm, alarm.contains("<AlarmID>3</AlarmID>"));

        // A press after the app was stopped is dropped: it neither starts the app nor fails.
        MobileClientApplication.getInstanceOrNull().shutdown(false, DisconnectReason.REGULAR_SHUTDOWN);
        context.sendBroadcast(press);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(MobileClientApplication.isAppAlive());
    }
}
