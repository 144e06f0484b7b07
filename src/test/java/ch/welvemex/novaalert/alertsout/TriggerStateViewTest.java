package ch.welvemex.novaalert.alertsout;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertTrue;

import app.alert.trigger.TriggerStateView;
import app.alert3.TriggerPhase;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trigger progress: the trigger state view names each phase an alert goes through. */
@RunWith(RobolectricTestRunner.class)
public class TriggerStateViewTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 60000)
    public void namesEachPhase() throws Exception {
        session = AppSession.start("alice", "secret1");
        // as the lone-worker end screen embeds it
        TriggerStateView view = TriggerStateView.newInstance(false, false);
        session.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, view).commitNow();
        Screens.settle();

        view.postState(TriggerPhase.TRIGGERING);
        assertTrue(session.shows(session.activity.getString(R.string.triggering_alert)));
        view.postState(TriggerPhase.TRIGGERED);
        assertTrue(session.shows(session.activity.getString(R.string.alert_successfully_triggered)));
        view.postState(TriggerPhase.ACCESS_DENIED);
        assertTrue("a refused alert shows why", session.shows(session.activity.getString(R.string.alert_not_triggered)
                + " - " + session.activity.getString(R.string.access_denied)));
    }
}
