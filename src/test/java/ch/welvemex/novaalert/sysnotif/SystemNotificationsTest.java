package ch.welvemex.novaalert.sysnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.alert3.AlertNotice;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.system_notification.SystemNotificationsOverviewFragment;
import com.google.android.material.navigation.NavigationView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The connection lost raises a system notice (with the local not-connected alarm the server's
 * configuration asks for; its notification posted); the settings drawer's system notifications list
 * it; resolving it moves it to the history. The expanded notification's Mute mutes a notice, its OK resolves it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificationsTest {
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    @Test(timeout = 120000)
    public void theLostConnectionIsListedAndResolvedIntoTheHistory() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The server asks for a local alarm at once when the connection is lost.
        app = AppSession.start("carol", "secret3", "NOT_CONNECTED_ACUSTIC_NOTIFICATION", "0;__ALARM__");
        // Settings drawer -> system notifications: nothing active yet.
        ((NavigationView) app.activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        Screens.settle();
        ((NavigationView) app.shown().requireView().findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.dest_system_notifications, 0);
        assertTrue(AppSession.await(() -> app.shown() instanceof SystemNotificationsOverviewFragment));
        assertTrue(app.shows(app.activity.getString(R.string.system_notification_empty_title)));
        // The first configuration's re-login was a short loss too: its notice is resolved by now.
        assertTrue(AppSession.await(() -> app.service.getActiveSystemNotifications().isEmpty()));
        int resolvedBefore = app.service.getSystemNotificationsHistory().size();

        long lost = System.currentTimeMillis();
        app.server.stop();
        assertTrue(AppSession.await(() -> !app.service.getActiveSystemNotifications().isEmpty()));
        AlertNotice notice = (AlertNotice) app.service.getActiveSystemNotifications().get(0);
        assertEquals(AlertNotice.AlertReason.CONNECTION_LOST, notice.getType());
        String summary = app.activity.getString(R.string.connection_broken);
        assertTrue("the notice is listed", app.shows(summary));
        var texts = ch.welvemex.novaalert.MobileClientApplication.getInstance().getMessages();
        assertTrue("its card tells today's time of the loss", app.shows(texts.formatClockOnly(new java.util.Date(lost)))
                || app.shows(texts.formatClockOnly(new java.util.Date())));
        String message = notice.getMessage(ch.welvemex.novaalert.MobileClientApplication.getInstance().getMessages());
        assertTrue("its message reads on the card", androidx.core.graphics.ColorUtils.calculateContrast(ch.welvemex.novaalert.testing.ComposeProbe.textColor(
                app.shown().requireView(), message), app.activity.getColor(R.color.dashboard_card_color)) >= 4.5);
        NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("its notification is posted", Shadows.shadowOf(notifications).getNotification(notice.getStatusCode()));

        // The card opens its actions: muting takes the notification down, resolving moves the notice to the history.
        app.click(summary);
        app.click(app.activity.getString(R.string.alert_action_acknowledge));
        assertTrue(AppSession.await(() -> Shadows.shadowOf(notifications).getNotification(notice.getStatusCode()) == null));
        assertTrue(notice.isAcknowledged());
        app.click(app.activity.getString(R.string.alert_resolve_title));
        assertTrue(AppSession.await(() -> app.service.getActiveSystemNotifications().isEmpty()));
        assertEquals(resolvedBefore + 1, app.service.getSystemNotificationsHistory().size());
        assertTrue(app.shows(app.activity.getString(R.string.system_notification_empty_title)));
        app.click(app.activity.getString(R.string.dashboard_history));
        assertTrue("the history lists it", app.shows(summary));

        // Raised again: the shade's expanded notification shows it with OK and Mute. Mute mutes it as the card does
        // (acknowledged, still active, the notification taken down); posted again without Mute, its OK resolves it.
        AlertNotice again = new AlertNotice(AlertNotice.AlertReason.CONNECTION_LOST, 0, notice.getDetail(), notice.getErrorCode(), notice.getColor(), System.currentTimeMillis());
        java.lang.reflect.Method raise = alarm.NovaAlertService.class.getDeclaredMethod("addSystemNotification", AlertNotice.class);
        raise.setAccessible(true);
        raise.invoke(app.service, again);
        Notification shown = Shadows.shadowOf(notifications).getNotification(again.getStatusCode());
        View expanded = expand(shown);
        assertEquals(summary, text(expanded, R.id.title));
        assertEquals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)), text(expanded, R.id.subtitle));
        assertEquals(app.activity.getString(R.string.ok), text(expanded, R.id.notification_action_button));
        assertEquals(app.activity.getString(R.string.mute), text(expanded, R.id.notification_action_mute));
        Screens.tap(expanded.findViewById(R.id.notification_action_mute));
        assertTrue(AppSession.await(() -> Shadows.shadowOf(notifications).getNotification(again.getStatusCode()) == null));
        assertTrue("muted", again.isAcknowledged() && app.service.getActiveSystemNotifications().contains(again));
        java.lang.reflect.Method post = UIBackgroundService.class.getDeclaredMethod("showSystemNotification", AlertNotice.class);
        post.setAccessible(true);
        post.invoke(app.service, again);
        expanded = expand(Shadows.shadowOf(notifications).getNotification(again.getStatusCode()));
        assertTrue("no Mute once muted", !expanded.findViewById(R.id.notification_action_mute).isShown());
        Screens.tap(expanded.findViewById(R.id.notification_action_button));
        assertTrue("resolved", AppSession.await(() -> app.service.getActiveSystemNotifications().isEmpty()));
        assertEquals(resolvedBefore + 2, app.service.getSystemNotificationsHistory().size());
    }

    /** The notification's expanded view as the shade shows it: applied in a window of its own. */
    private static View expand(Notification shown) {
        Activity shade = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(shade);
        shade.setContentView(frame);
        frame.addView(shown.bigContentView.apply(shade, frame));
        Screens.settle();
        return frame;
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        assertTrue(text.isShown());
        return text.getText().toString();
    }
}
