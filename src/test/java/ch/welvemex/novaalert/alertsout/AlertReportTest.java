package ch.welvemex.novaalert.alertsout;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.screens.AlertReportFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alert report: the report card asks the server for the report (ReqAlarmReport) and shows its counts. */
@RunWith(RobolectricTestRunner.class)
public class AlertReportTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 60000)
    public void showsTheCountsTheServerReports() throws Exception {
        session = AppSession.start("alice", "secret1");
        String guid = session.server.alertUser("alice", 1, "Smoke in the hall", "", "NEVER");
        assertNotNull(guid);

        // as the history detail's report card embeds it
        session.activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AlertReportFragment.newInstance(guid)).commitNow();
        Screens.settle();

        String request = session.server.waitFor("ReqAlarmReport", 15000);
        assertNotNull("the stand-in was asked for the report", request);
        assertTrue(request, request.contains(guid));
        TextView pending = session.activity.findViewById(R.id.alert_report_label_four);
        TextView accepted = session.activity.findViewById(R.id.alert_report_label_six);
        assertTrue("one recipient has not answered yet", AppSession.await(() -> "1".contentEquals(pending.getText())));
        assertEquals("0", accepted.getText().toString());
    }
}
