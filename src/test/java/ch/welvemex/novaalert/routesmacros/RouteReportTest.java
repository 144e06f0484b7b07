package ch.welvemex.novaalert.routesmacros;

import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import alert.ui.FullScreenDialogFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.route.RouteFragment;
import ch.welvemex.novaalert.ui.route.RouteReportFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A report sent from a running route (next checkpoint, add remark, the report screen). */
@RunWith(RobolectricTestRunner.class)
public class RouteReportTest {
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    @Test
    public void sendsAReportWhileTheRouteRuns() throws Exception {
        app = AppSession.start("carol", "secret3");
        app.activity.openFragment(R.id.menu_route, null);
        assertTrue(AppSession.await(() -> app.shown() instanceof RouteFragment));
        assertTrue(app.click("Night round"));
        app.confirmDialog();
        // The next checkpoint offers to add a remark, which opens the route reports.
        assertTrue(app.click(app.activity.getString(R.string.routes_add_remark)));
        assertTrue(AppSession.await(() -> app.shown() instanceof RouteReportFragment));
        // No report yet: the empty screen's button opens a new report.
        assertTrue(app.click(app.activity.getString(R.string.change_favourite_route_button_text)));
        FullScreenDialogFragment dialog = (FullScreenDialogFragment) app.shown().getChildFragmentManager().findFragmentByTag("fullscreen_dialog");
        assertTrue(AppSession.await(() -> dialog.getView() != null));
        ((EditText) dialog.getView().findViewById(R.id.route_report_enter_message)).setText("Fence damaged");
        View send = dialog.getView().findViewById(R.id.full_screen_dialog_action_button);
        assertTrue("send is enabled with a text", send.isEnabled());
        Screens.tap(send);
        assertTrue("the stand-in got the report", AppSession.await(() -> app.server.routeReports().contains("Fence damaged")));
        assertTrue("the report is listed", app.awaitText("Fence damaged"));
        // the sender's clean-up runs once the report is out
        Thread.sleep(1000);
        Screens.settle();
        assertFalse("the sent report leaves no progress", app.activity.findViewById(R.id.base_progressbar).isShown());
    }
}
