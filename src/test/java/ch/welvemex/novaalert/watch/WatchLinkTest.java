package ch.welvemex.novaalert.watch;

import static ch.welvemex.novaalert.testing.AppSession.awaitValue;
import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.wear.activity.ConfirmationActivity;
import ch.welvemex.novaalert.EmergencyActivity;
import ch.welvemex.novaalert.IncomingAlertNotificationActivity;
import ch.welvemex.novaalert.ListenerService;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.PinActivity;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import stubs.alarmserver.AlarmServer;

/**
 * The phone (WatchAlertHandler, built by the background service) and the watch screens
 * talk over the Wear message link (the in-process stand-in of play-services-wearable). An
 * emergency held on the watch reaches the server as an alert; an alert from the server reaches
 * the watch, which answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private AlarmServer server;
    private ActivityController<EmergencyActivity> emergencyScreen;
    private ServiceController<ListenerService> watchListener;
    private ActivityController<IncomingAlertNotificationActivity> alertScreen;
    private ActivityController<PinActivity> pinScreen;
    private UIBackgroundService service;

    @After
    public void stop() {
        // the watch side ends as the system ends it, leaving no listener on the link
        if (emergencyScreen != null) emergencyScreen.pause().stop().destroy();
        if (alertScreen != null) alertScreen.pause().stop().destroy();
        if (pinScreen != null) pinScreen.pause().stop().destroy();
        if (watchListener != null) watchListener.destroy();
        // the phone's service too, or its watch handler would answer the next test's watch as disconnected
        ServiceHost.stopApplicationAndService();
        if (server != null) server.stop();
    }

    /** Logs alice in with the watch enabled and its emergency button naming alert 3. */
    private Application loggedInWithWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        server = StandInServer.start();
        server.configure("ANDROID_WATCH_ENABLED", "true");
        server.configure("WATCH_EMERGENCY_BUTTON_ALERT_CONFIG", "3");
        service = ServiceHost.createBackgroundService(app);
        Robolectric.buildActivity(BaseActivity.class, new Intent()).setup();
        AppSession.logIn(server, service, "alice", "secret1");
        assertNotNull(awaitValue(() -> MobileClientApplication.getStartedInstance().getAppSettings().isWatchEnabled()
                && MobileClientApplication.getStartedInstance().getAppSettings().isWatchEmergencyConfigured() ? true : null));
        return app;
    }

    /** The next activity started for screen (skipping others), or null. */
    private static Intent startedActivity(Application app, Class<?> screen) {
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    /** Holds the watch's button down for longer than its ring runs (1 s). */
    private static void hold(View button) throws Exception {
        Screens.hold(button, () -> ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS));
    }

    /** The icon an answer control shows, with a size. */
    private static ImageView icon(Activity screen, int control) {
        ViewGroup layout = screen.findViewById(control);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ImageView && child.isShown() && child.getWidth() > 0 && ((ImageView) child).getDrawable() != null) return (ImageView) child;
        }
        throw new AssertionError("the control shows no icon");
    }

    /** The colour at the centre of an icon's image. */
    private static int centre(ImageView icon) {
        Bitmap image = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** Taps a key of the watch's PIN screen. */
    private static void tap(Activity screen, int key) {
        View button = screen.findViewById(key);
        assertTrue(button.isShown());
        Screens.tap(button);
    }

    @Test
    public void anEmergencyHeldOnTheWatchReachesTheServer() throws Exception {
        Application app = loggedInWithWatch();
        emergencyScreen = Robolectric.buildActivity(EmergencyActivity.class).setup();
        EmergencyActivity watch = emergencyScreen.get();
        View button = watch.findViewById(R.id.trigger_alert);
        assertNotNull("the phone reports a usable state", awaitValue(() -> button.getVisibility() == View.VISIBLE ? true : null));
        assertEquals("the button carries its word", watch.getString(R.string.trigger_emergency), ((TextView) watch.findViewById(R.id.emergencyButton)).getText().toString());

        hold(button);
        assertNotNull("the held button reaches the server as an alert",
                awaitValue(() -> server.received().contains("ReqUserAlarm") ? true : null));
        String alarm = server.waitFor("ReqUserAlarm", 1000);
        assertTrue(alarm, alarm.contains("<AlarmID>3</AlarmID>"));
        Intent confirmation = awaitValue(() -> startedActivity(app, ConfirmationActivity.class));
        assertNotNull("the phone's answer makes the watch confirm the alert", confirmation);
        assertEquals(watch.getString(R.string.emergency_alert_triggered),
                confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
    }

    /** The watch listens and the stand-in alerts alice; the intent that opens the alert on the watch
     *  (null when none came). */
    private Intent alertOnTheWatch(Application app, String text, String pin, String answerMode) throws Exception {
        watchListener = Robolectric.buildService(ListenerService.class).create();
        server.alertUser("alice", 1, text, pin, answerMode);
        return awaitValue(() -> startedActivity(app, IncomingAlertNotificationActivity.class));
    }

    @Test
    public void anAlertFromTheServerReachesTheWatch() throws Exception {
        Application app = loggedInWithWatch();
        Intent shown = alertOnTheWatch(app, "Fire in hall B", "", "NEVER");
        assertNotNull("the watch opens the incoming alert", shown);
        assertTrue(shown.getStringExtra(IncomingAlertNotificationActivity.EXTRA_INCOMING_ALERT).contains("Fire in hall B"));
    }

    @Test
    public void anAlertWithAPipeInItsTextReachesTheWatchWhole() throws Exception {
        Application app = loggedInWithWatch();
        Intent shown = alertOnTheWatch(app, "Fire | hall B; exit 2", "", "NEVER");
        assertNotNull("the watch opens the incoming alert", shown);
        alertScreen = Robolectric.buildActivity(IncomingAlertNotificationActivity.class, shown).setup();
        assertEquals("Fire | hall B; exit 2", ((TextView) alertScreen.get().findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void anAlertWithAPipeInItsSubjectIsConfirmedWhole() throws Exception {
        Application app = loggedInWithWatch();
        server.setSetting("alert.1", "Fire | hall B");
        Intent shown = alertOnTheWatch(app, "Leave by exit 2", "", "NEVER");
        alertScreen = Robolectric.buildActivity(IncomingAlertNotificationActivity.class, shown).setup();
        Screens.settle();
        hold(alertScreen.get().findViewById(R.id.positive_circular_progress));
        Intent confirmation = awaitValue(() -> startedActivity(app, ConfirmationActivity.class));
        assertNotNull("the phone's answer makes the watch confirm it", confirmation);
        assertEquals("Fire | hall B \n" + app.getString(R.string.answer_alert_success),
                confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
    }

    @Test
    public void anAlertIsAcceptedOnTheWatchWithItsPin() throws Exception {
        Application app = loggedInWithWatch();
        Intent shown = alertOnTheWatch(app, "Fire in hall B", "4711", "POSITIVE_ONLY");
        alertScreen = Robolectric.buildActivity(IncomingAlertNotificationActivity.class, shown).setup();
        Screens.settle();
        ImageView accept = icon(alertScreen.get(), R.id.positive_circular_progress), reject = icon(alertScreen.get(), R.id.negative_circular_progress);
        assertNotEquals("accept and reject show icons told apart", centre(accept), centre(reject));
        // accepting asks for the alert's PIN first
        hold(alertScreen.get().findViewById(R.id.positive_circular_progress));
        Intent pin = awaitValue(() -> startedActivity(app, PinActivity.class));
        assertNotNull("the watch asks for the PIN", pin);
        pinScreen = Robolectric.buildActivity(PinActivity.class, pin).setup();
        for (int key : new int[] {R.id.bt4, R.id.bt7, R.id.bt1, R.id.bt1, R.id.btOk}) tap(pinScreen.get(), key);
        Intent confirmation = awaitValue(() -> startedActivity(app, ConfirmationActivity.class));
        assertNotNull("the phone's answer makes the watch confirm it", confirmation);
        String confirmed = confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE);
        assertTrue(confirmed, confirmed.contains(app.getString(R.string.answer_alert_success)));
        String answer = server.waitFor("RspAlarm", 10000);
        assertTrue(answer, answer != null && answer.contains("<AcknowledgementState>ACCEPTED</AcknowledgementState>"));
    }

    @Test
    public void anAlertNeedingNoAnswerIsNoticedByHoldingItsOk() throws Exception {
        Application app = loggedInWithWatch();
        watchListener = Robolectric.buildService(ListenerService.class).create();
        String guid = server.alertUser("alice", 1, "Drill in hall C", "", "NO_RESPONSE_REQUIRED");
        Intent shown = awaitValue(() -> startedActivity(app, IncomingAlertNotificationActivity.class));
        alertScreen = Robolectric.buildActivity(IncomingAlertNotificationActivity.class, shown).setup();
        Screens.settle();
        ImageView ok = icon(alertScreen.get(), R.id.ok_circular_progress);
        assertEquals("OK", ok.getContentDescription().toString());
        assertEquals(1, service.getPendingList().size());
        hold(alertScreen.get().findViewById(R.id.ok_circular_progress));
        // the phone takes the USER_NOTICED answer: the alert leaves its pending alerts (the server is told
        // nothing, as an alert needing no answer never is) and the watch closes
        assertNotNull("the phone takes the answer", awaitValue(() -> service.getPendingList().isEmpty() && alertScreen.get().isFinishing() ? true : null));
        assertEquals(null, server.answerOf(guid, "alice"));
    }
}
