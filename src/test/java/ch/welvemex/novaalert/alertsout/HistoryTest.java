package ch.welvemex.novaalert.alertsout;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.view.menu.MenuBuilder;
import app.diagnostics.Timing2;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.history.HistoryDetailFragment;
import ch.welvemex.novaalert.ui.history.HistoryFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * History: an alert the user triggered with a photo is listed; its details show the message
 * and the photo and ask the server for the alert report; clearing the history needs the admin
 * password (a wrong one is refused and keeps the history).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 120000)
    public void aTriggeredAlertIsListedDetailedAndClearedBehindTheAdminPassword() throws Exception {
        session = AppSession.start("alice", "secret1", "HISTORY_MODIFY_ACCESS", "AdminOnly", "ADMIN_PASSWORD", "2468");
        // as the trigger screen's controller sends it
        TriggerableAlert fire = (TriggerableAlert) ((List<?>) session.service.getTriggerableAlerts()).get(0);
        // with a photo, as the trigger screen hands it in
        java.io.File photo = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "hall.png");
        java.nio.file.Files.write(photo.toPath(), AppSession.PNG);
        session.service.createAlertRequest(fire, "Smoke in the hall", Timing2.nanoTime(), new Reference<>(),
                List.of(new app.alert3.Attachment(photo, "hall-photo", app.alert3.Attachment.TYPE_JPG)), new ArrayList<>());
        assertNotNull(session.server.waitFor("ReqUserAlarm", 15000));
        assertTrue("the history holds it", AppSession.await(() -> !session.service.getAlertHistory().isEmpty()));

        HistoryFragment history = (HistoryFragment) session.open(R.id.button_history);
        assertTrue("the list shows the alert", session.shows("Fire alarm"));
        assertTrue(ComposeInput.clickAround(session.activity.getWindow().getDecorView(), "Fire alarm"));
        assertTrue("the item opens its details",
                AppSession.await(() -> session.shown() instanceof HistoryDetailFragment));
        assertTrue("the details show the message", session.shows("Smoke in the hall"));
        assertNotNull("the report card asks the server", session.server.waitFor("ReqAlarmReport", 15000));
        assertTrue("the details show its photo", session.shows(session.activity.getString(R.string.alert_image_title)));

        session.activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(AppSession.await(() -> session.shown() instanceof HistoryFragment));
        history = (HistoryFragment) session.shown();

        clearAll(history, "0000");
        assertEquals(session.activity.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertTrue("a wrong password keeps the history", session.shows("Fire alarm"));

        clearAll(history, "2468");
        // leaving the list deletes what was cleared
        session.open(R.id.dest_home);
        assertTrue("the right password clears the history",
                AppSession.await(() -> session.service.getAlertHistory().isEmpty()));
    }

    @Test(timeout = 120000)
    public void clearedEntriesStayOffTheListWhenAnotherAlertArrives() throws Exception {
        session = AppSession.start("alice", "secret1", "HISTORY_MODIFY_ACCESS", "AdminOnly", "ADMIN_PASSWORD", "2468");
        List<?> alerts = (List<?>) session.service.getTriggerableAlerts();
        trigger((TriggerableAlert) alerts.get(0), "Smoke in the hall");
        HistoryFragment history = (HistoryFragment) session.open(R.id.button_history);
        assertTrue(session.shows("Fire alarm"));

        clearAll(history, "2468");
        assertFalse("the list is cleared", session.listed("Fire alarm"));
        // while the snackbar still offers its undo, the service pushes the history with a new alert
        trigger((TriggerableAlert) alerts.get(1), "Person collapsed");
        assertTrue("the new alert is listed", session.shows("Medical emergency"));
        assertFalse("the cleared alert stays off the list", session.listed("Fire alarm"));
    }

    /** Alerts an earlier version kept in its binary history file are listed after the update. */
    @Test(timeout = 120000)
    public void alertsKeptInTheOlderBinaryFileAreListed() throws Exception {
        List<ch.welvemex.mobile.domain.HistoryItem> kept = new ArrayList<>();
        for (String name : new String[] {"Fire alarm", "Medical emergency"}) {
            TriggerableAlert alert = new TriggerableAlert(kept.size() + 1, name, "", true, 0, "#FF0000", false, new ArrayList<>(), false, false);
            kept.add(new ch.welvemex.mobile.domain.HistoryItem(new ch.welvemex.mobile.domain.SelfTriggeredAlert("guid-" + name, alert,
                    System.currentTimeMillis(), new java.util.Date(), name, true, new ArrayList<>(), "")));
        }
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "persistenthistory_items.bin");
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(file))) {
            ch.welvemex.mobile.controller.PersistanceUtilities.persistList(out, kept);
        }
        session = AppSession.start("alice", "secret1");
        session.open(R.id.button_history);
        assertTrue(session.shows("Fire alarm"));
        assertTrue(session.shows("Medical emergency"));
    }

    private void trigger(TriggerableAlert alert, String message) throws InterruptedException {
        int before = session.service.getAlertHistory().size();
        session.service.createAlertRequest(alert, message, Timing2.nanoTime(), new Reference<>(), new ArrayList<>(), new ArrayList<>());
        assertNotNull(session.server.waitFor("ReqUserAlarm", 15000));
        assertTrue(AppSession.await(() -> session.service.getAlertHistory().size() > before));
    }

    /** The list's "clear all" menu entry, answered with this password. */
    private void clearAll(HistoryFragment history, String password) throws InterruptedException {
        MenuBuilder menu = new MenuBuilder(session.activity);
        history.onCreateOptionsMenu(menu, session.activity.getMenuInflater());
        MenuItem clear = menu.getItem(0);
        assertTrue(menu.performItemAction(clear, 0));
        Screens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the admin password is asked", dialog != null && dialog.isShowing());
        EditText field = findEdit(dialog.getWindow().getDecorView());
        field.setText(password);
        Screens.tap(((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Screens.settle();
    }

    private static EditText findEdit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
