package ch.welvemex.novaalert.ptt;

import static ch.welvemex.novaalert.testing.AppSession.PNG;
import static ch.welvemex.novaalert.testing.AppSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import app.diagnostics.AppFiles;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.alertsout.ComposeInput;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.history.HistoryDetailFragment;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * An alert's attachment offered by the stand-in is downloaded on the side connection (119)
 * when its details are opened from the history (an image: the attachments card opens at once).
 */
@RunWith(RobolectricTestRunner.class)
public class AlertAttachmentDownloadTest {
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    @Test(timeout = 120000)
    public void theAttachmentOfAnAlertIsDownloadedWithItsDetails() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        app = AppSession.start("alice", "secret1");
        String guid = app.server.alertUserWithAttachment("alice", 1, "Smoke in the hall", "plan-7", "Floor plan", "png", "image/png", PNG);
        assertNotNull(guid);
        // Accepted from its notification, the alert enters the history.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(await(() -> Shadows.shadowOf(notifications).getNotification(guid.hashCode()) != null));
        PendingIntent.getBroadcast(context, guid.hashCode(), new Intent("ch.welvemex.mobileapp.action.YES_ACTION").setPackage(context.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send();
        assertTrue("the history holds the alert", await(() -> !app.service.getAlertHistory().isEmpty()));

        app.open(R.id.button_history);
        assertTrue(app.shows("Fire alarm"));
        assertTrue(ComposeInput.clickAround(app.activity.getWindow().getDecorView(), "Fire alarm"));
        assertTrue("the item opens its details", await(() -> app.shown() instanceof HistoryDetailFragment));

        String fetched = null;
        for (int i = 0; i < 1200 && fetched == null; i++) {
            fetched = app.server.waitFor("AlertAttachmentDownload", 25);
            Screens.settle();
        }
        assertEquals("the attachment is fetched on the side connection", "plan-7", fetched);
        assertTrue("its content is kept for the viewer", await(() -> {
            File[] files = AppFiles.getBaseDir().listFiles((dir, name) -> name.startsWith("attachment_"));
            for (File f : files == null ? new File[0] : files) {
                try {
                    if (Arrays.equals(PNG, Files.readAllBytes(f.toPath()))) return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            }
            return false;
        }));
    }
}
