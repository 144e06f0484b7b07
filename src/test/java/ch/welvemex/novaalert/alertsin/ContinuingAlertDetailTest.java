package ch.welvemex.novaalert.alertsin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.alertsout.ComposeInput;
import ch.welvemex.novaalert.ui.continuingalert.ContinuingAlertDetailFragment;
import ch.welvemex.novaalert.ui.continuingalert.ContinuingAlertsFragment;
import ch.welvemex.novaalert.ui.triggerablealert.TriggerableAlertsDetailFragment;
import com.ncorti.slidetoact.SlideToActView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * A continuing alert from the server is listed; its details offer the follow-up action,
 * which opens the trigger screen and goes to the server with the alert's process id.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuingAlertDetailTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 120000)
    public void theFollowUpActionIsTriggeredWithTheProcessId() throws Exception {
        // The alert lists blink an unanswered alert (an endless animation): frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        session = AppSession.start("alice", "secret1");
        assertNotNull(session.server.continuingAlert("alice", "proc-17", 1, "Fire in hall B", 2, "Fire brigade on site"));
        View root = session.activity.getWindow().getDecorView();
        assertTrue(AppSession.await(() -> !session.service.getContinuingAlerts().isEmpty()));
        assertTrue(session.open(R.id.menu_fast_alarm) instanceof ContinuingAlertsFragment);
        assertTrue("the list shows the continuing alert", session.shows("Fire in hall B"));

        assertTrue(ComposeInput.clickAround(root, "Fire in hall B"));
        assertTrue("the item opens its details", AppSession.await(() -> session.shown() instanceof ContinuingAlertDetailFragment));
        assertTrue("the details offer the follow-up action", session.shows("Fire brigade on site"));
        boolean[] tapped = new boolean[1];
        assertTrue(AppSession.await(() -> tapped[0] || (tapped[0] = ResponseButtons.tapDescribed(root, "Fire brigade on site"))));

        assertTrue("the action opens the trigger screen",
                AppSession.await(() -> session.shown() instanceof TriggerableAlertsDetailFragment));
        SlideToActView slider = session.activity.findViewById(R.id.trigger_slide_to_act);
        assertTrue(AppSession.await(slider::isShown));
        Screens.slide(slider);
        String request = session.server.waitFor("ReqUserAlarm", 15000);
        assertNotNull("the stand-in got the follow-up", request);
        assertTrue(request, request.contains("proc-17"));
        assertTrue(request, request.contains("UPDATE"));
    }

    /** The list cleared by its menu, the undo still offered: an alert the server sends then is listed alone. */
    @Test(timeout = 120000)
    public void clearedAlertsStayOffTheListWhenAnotherArrives() throws Exception {
        ShadowChoreographer.setPaused(true);
        session = AppSession.start("alice", "secret1");
        assertNotNull(session.server.continuingAlert("alice", "proc-17", 1, "Fire in hall B", 2, "Fire brigade on site"));
        assertTrue(AppSession.await(() -> !session.service.getContinuingAlerts().isEmpty()));
        assertTrue(session.open(R.id.menu_fast_alarm) instanceof ContinuingAlertsFragment);
        assertTrue(session.shows("Fire in hall B"));
        MenuItem[] clear = new MenuItem[1];
        assertTrue("the clear entry is offered", AppSession.await(() -> {
            session.activity.invalidateOptionsMenu();
            Menu menu = Shadows.shadowOf(session.activity).getOptionsMenu();
            for (int i = 0; menu != null && i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isEnabled() && item.getTitle().toString().equals(session.activity.getString(R.string.delet_continuing_alerts))) clear[0] = item;
            }
            return clear[0] != null;
        }));
        Shadows.shadowOf(session.activity).getOptionsMenu().performIdentifierAction(clear[0].getItemId(), 0);
        Screens.tapInDialog(session.activity.getString(R.string.confirm));
        assertTrue("the list is cleared", AppSession.await(() -> !session.listed("Fire in hall B")));

        assertNotNull(session.server.continuingAlert("alice", "proc-18", 1, "Gas leak in lab C", 2, "Fire brigade on site"));
        assertTrue(session.shows("Gas leak in lab C"));
        assertFalse("the cleared alert stays off the list", session.listed("Fire in hall B"));
    }
}
