package ch.welvemex.novaalert.alertsout;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.triggerablealert.TriggerableAlertsDetailFragment;
import ch.welvemex.novaalert.ui.triggerablealert.TriggerableAlertsFragment;
import com.ncorti.slidetoact.SlideToActView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Trigger an alert: the dashboard's command center shows the alerts the server offers; one
 * opens the trigger screen, a typed message goes with it, and sliding to act sends ReqUserAlarm.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerScreenTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 90000)
    public void aTypedMessageIsTriggeredBySlidingToAct() throws Exception {
        session = AppSession.start("alice", "secret1");
        assertTrue(session.open(R.id.menu_command_center) instanceof TriggerableAlertsFragment);
        View root = session.activity.getWindow().getDecorView();
        assertTrue("the grid shows the alerts the server offers", session.shows("Fire alarm"));

        ComposeProbe.tap(root, "Fire alarm");
        assertTrue("the tile opens the trigger screen",
                AppSession.await(() -> session.shown() instanceof TriggerableAlertsDetailFragment));
        SlideToActView slider = session.activity.findViewById(R.id.trigger_slide_to_act);
        assertTrue("the trigger screen offers slide to act", AppSession.await(slider::isShown));
        assertEquals(session.activity.getString(R.string.trigger_alert), slider.getText().toString());
        assertTrue("the message field takes the text", AppSession.await(() -> {
            session.relayout();
            return ComposeInput.type(root, "Smoke in the kitchen");
        }));
        Screens.settle();

        Screens.slide(slider);
        String request = session.server.waitFor("ReqUserAlarm", 15000);
        assertNotNull("the stand-in got the alert", request);
        assertTrue(request, request.contains("<AlarmID>1</AlarmID>"));
        assertTrue(request, request.contains("Smoke in the kitchen"));
    }

    @Test(timeout = 90000)
    public void aDirectAlertCallsItsNumberWhenConfirmed() throws Exception {
        session = AppSession.start("alice", "secret1", "DIRECT_ALERTS", "0441234567;Call the guard");
        // The user allowed phone calls when the app asked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(session.open(R.id.menu_command_center) instanceof TriggerableAlertsFragment);
        assertTrue("the grid shows the direct alert", session.shows("Call the guard"));

        ComposeProbe.tap(session.activity.getWindow().getDecorView(), "Call the guard");
        Screens.tapInDialog(session.activity.getString(R.string.Label_yes));
        Screens.settle();
        Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("yes calls the direct alert's number", call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0441234567", call.getDataString());
    }
}
