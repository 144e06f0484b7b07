package ch.welvemex.novaalert.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import app.diagnostics.AppFiles;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.alertsout.ComposeInput;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.history.HistoryDetailFragment;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import stubs.alarmserver.AlarmServer;

/**
 * Job 10: an alert's attachment offered by the stand-in is downloaded on the side connection (119)
 * when its details are opened from the history (an image: the attachments card opens at once).
 */
@RunWith(RobolectricTestRunner.class)
public class AlertAttachmentDownloadTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private AlarmServer server;
    private UIBackgroundService service;
    private BaseActivity activity;

    @Before
    public void logIn() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        server = StandInServer.start();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("DEMO_MODE_ACTIVE", false).commit();
        service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        service.connect(StandInServer.address(server), "alice", "secret1", false, false);
        assertTrue("logged in", await(service::isRegisteredWithServer));
        // The configuration pushed after the log-in makes the app log in once more.
        server.waitFor("ReqAuthentification", 5000);
        server.waitFor("ReqAuthentification", 5000);
        assertTrue("logged in again", await(() -> service.isRegisteredWithServer() && server.loggedInUsers().contains("alice")));
    }

    @After
    public void stop() {
        ServiceHost.stopApplication();
        server.stop();
    }

    @Test(timeout = 120000)
    public void theAttachmentOfAnAlertIsDownloadedWithItsDetails() throws Exception {
        String guid = server.alertUserWithAttachment("alice", 1, "Smoke in the hall", "plan-7", "Floor plan", "png", "image/png", PNG);
        assertNotNull(guid);
        // Accepted from its notification, the alert enters the history.
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(await(() -> Shadows.shadowOf(notifications).getNotification(guid.hashCode()) != null));
        PendingIntent.getBroadcast(app, guid.hashCode(), new Intent("ch.welvemex.mobileapp.action.YES_ACTION").setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send();
        assertTrue("the history holds the alert", await(() -> !service.getAlertHistory().isEmpty()));

        BaseActivity.navigateTo(activity, R.id.button_history);
        assertTrue(await(() -> ComposeProbe.texts(activity.getWindow().getDecorView()).toString().contains("Fire alarm")));
        assertTrue(ComposeInput.clickAround(activity.getWindow().getDecorView(), "Fire alarm"));
        assertTrue("the item opens its details", await(() -> shown() instanceof HistoryDetailFragment));

        String fetched = null;
        for (int i = 0; i < 1200 && fetched == null; i++) {
            fetched = server.waitFor("AlertAttachmentDownload", 25);
            Screens.settle();
        }
        assertEquals("the attachment is fetched on the side connection", "plan-7", fetched);
        assertTrue("its content is kept for the viewer", await(() -> {
            java.io.File[] files = AppFiles.getBaseDir().listFiles((dir, name) -> name.startsWith("attachment_"));
            for (java.io.File f : files == null ? new java.io.File[0] : files) {
                try {
                    if (java.util.Arrays.equals(PNG, java.nio.file.Files.readAllBytes(f.toPath()))) return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            }
            return false;
        }));
    }

    private Fragment shown() {
        Screens.settle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Screens.settle();
            Thread.sleep(25);
        }
        return condition.getAsBoolean();
    }
}
