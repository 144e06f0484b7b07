package ch.welvemex.novaalert.alertsin;

import static ch.welvemex.novaalert.testing.AppSession.awaitValue;
import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.controller.AlertNotificationController;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import stubs.alarmserver.AlarmServer;

/**
 * An alert from the server (IndAlarm) is shown as notification with its reaction actions;
 * the action (and the PIN dialog where the alert asks for one) answers it (RspAlarm).
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingAlertNotificationTest {
    private AlarmServer server;
    private UIBackgroundService service;
    private BaseActivity main;

    @After
    public void stop() {
        ServiceHost.stopApplication();
        if (server != null) server.stop();
    }

    /** settings: server configuration (key, value pairs) sent with IndConfig after log-in. */
    private Application loggedIn(String user, String password, String... settings) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        server = StandInServer.start();
        for (int i = 0; i + 1 < settings.length; i += 2) server.configure(settings[i], settings[i + 1]);
        service = ServiceHost.createBackgroundService(app);
        main = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        Screens.settle(); // the dashboard is drawn before the log-in's configuration changes its tiles
        AppSession.logIn(server, service, user, password);
        return app;
    }

    private static Notification notificationOf(Application app, String guid) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(nm).getNotification(guid.hashCode());
    }

    /** The broadcast the notification's action button holds (null when it has no such action). */
    private static PendingIntent action(Application app, String guid, String action) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        return PendingIntent.getBroadcast(app, guid.hashCode(), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    @Test
    public void acceptingFromTheNotificationAnswersTheServer() throws Exception {
        Application app = loggedIn("alice", "secret1");
        Screens.settle();
        assertTrue("no count before the alert", !Screens.visibleTexts(main).contains("1"));
        String guid = server.alertUser("alice", 1, "Fire in hall B", "", "NEVER");
        Notification shown = awaitValue(() -> notificationOf(app, guid));
        assertNotNull("the alert is shown as notification", shown);
        assertEquals("Fire alarm", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull("it offers no", action(app, guid, "ch.welvemex.mobileapp.action.NO_ACTION"));
        assertNotNull("it offers mute", action(app, guid, "ch.welvemex.mobileapp.action.MUTE_ACTION"));
        assertNotNull("the dashboard's new alerts tile counts it",
                awaitValue(() -> Screens.visibleTexts(main).contains("1") ? Boolean.TRUE : null));

        action(app, guid, "ch.welvemex.mobileapp.action.YES_ACTION").send();
        assertEquals("ACCEPTED", awaitValue(() -> server.answerOf(guid, "alice")));
        assertNull("the answered alert's notification is gone", awaitValue(() -> notificationOf(app, guid) == null ? Boolean.TRUE : null) == null ? "still shown" : null);
    }

    @Test
    public void rejectingAskedForThePinNeedsTheRightPin() throws Exception {
        Application app = loggedIn("bob", "secret2");
        String guid = server.alertUser("bob", 2, "Patient fell", "4711", "ALWAYS_PIN");
        assertNotNull(awaitValue(() -> notificationOf(app, guid)));

        action(app, guid, "ch.welvemex.mobileapp.action.NO_ACTION").send();
        Intent dialogIntent = awaitValue(() -> Shadows.shadowOf(app).getNextStartedActivity());
        assertNotNull("the PIN dialog opens", dialogIntent);
        assertEquals(AlertNotificationController.OverallDialog.class.getName(), dialogIntent.getComponent().getClassName());

        // A wrong PIN: the dialog closes with a message and nothing is sent.
        AlertNotificationController.OverallDialog wrong = Robolectric.buildActivity(AlertNotificationController.OverallDialog.class, dialogIntent).setup().get();
        typePin(wrong, "1234");
        Screens.settle();
        assertEquals(app.getString(R.string.dialog_pin_invalid), ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        assertNull("a wrong PIN sends nothing", server.answerOf(guid, "bob"));

        // The right PIN sends the reaction.
        AlertNotificationController.OverallDialog right = Robolectric.buildActivity(AlertNotificationController.OverallDialog.class, dialogIntent).setup().get();
        typePin(right, "4711");
        assertEquals("REJECTED", awaitValue(() -> server.answerOf(guid, "bob")));
    }

    @Test
    public void anAlertHandledElsewhereIsAborted() throws Exception {
        Application app = loggedIn("alice", "secret1");
        String guid = server.alertUser("alice", 1, "Smoke on floor 2", "", "NEVER");
        assertNotNull(awaitValue(() -> notificationOf(app, guid)));
        server.abortAlert(guid, "carol");
        assertEquals("the app answers ABORTED", "ABORTED", awaitValue(() -> server.answerOf(guid, "alice")));
        assertNotNull("and drops its notification", awaitValue(() -> notificationOf(app, guid) == null ? Boolean.TRUE : null));
    }

    @Test
    public void aMissedAlertIsShownAndMutingKeepsItPending() throws Exception {
        Application app = loggedIn("bob", "secret2");
        String guid = server.missedAlert("bob", 2, "Patient needs help");
        Notification shown = awaitValue(() -> notificationOf(app, guid));
        assertNotNull("a missed alert that has not timed out is shown like a new one", shown);
        assertEquals("Medical emergency", shown.extras.getString(Notification.EXTRA_TITLE));

        action(app, guid, "ch.welvemex.mobileapp.action.MUTE_ACTION").send();
        assertNotNull("muting keeps the alert", awaitValue(() -> service.findAlert(guid) != null && service.findAlert(guid).isMuted() ? Boolean.TRUE : null));
        assertNotNull("still shown", notificationOf(app, guid));
        assertNull("and unanswered", server.answerOf(guid, "bob"));
    }

    @Test(timeout = 150000)
    public void theStatisticsCountTheIncomingAlertAsWellAsItsAnswer() throws Exception {
        // statistics collected each minute and sent once a minute has passed since the last send
        Application app = loggedIn("alice", "secret1", "STATISTICS_COLLECTION_CONFIG", "1,0,1,10");
        String guid = server.alertUser("alice", 1, "Fire in hall B", "", "NEVER");
        assertNotNull(awaitValue(() -> notificationOf(app, guid)));
        action(app, guid, "ch.welvemex.mobileapp.action.YES_ACTION").send();
        assertEquals("ACCEPTED", awaitValue(() -> server.answerOf(guid, "alice")));

        String statistics = server.waitFor("ReqStoreStatistics", 100000);
        assertNotNull("the statistics reach the stand-in", statistics);
        assertTrue(statistics, statistics.contains("ANSWERED_ALERTS_COUNT"));
        assertTrue("the incoming alert is counted: " + statistics, statistics.contains("INCOMMING_ALERTS_COUNT"));
    }

    private static void typePin(AlertNotificationController.OverallDialog dialogActivity, String pin) {
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.editText_pin);
        text.setText(pin);
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
