package ch.welvemex.novaalert.routesmacros;

import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;
import app.route.CheckpointTimeElapsedFragment;
import app.route.NextCheckpointFragment;
import app.route.RouteFinishedFragment;
import app.route2.ReadyState;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.route.RouteFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The route screen: the stand-in's routes, start one, reach its checkpoints, the route finished; a missed checkpoint stopped or continued. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    private androidx.fragment.app.Fragment detail() {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.content_detail) != null
                ? app.activity.getSupportFragmentManager().findFragmentById(R.id.content_detail)
                : app.shown().getParentFragmentManager().findFragmentById(R.id.content_detail);
    }

    /** Waits for the next-checkpoint screen of this checkpoint and confirms it (button, then the question's OK). */
    private void reach(String checkpoint) throws InterruptedException {
        assertTrue(checkpoint, AppSession.await(() -> detail() instanceof NextCheckpointFragment && detail().getView() != null
                && ((TextView) detail().getView().findViewById(R.id.route_next_checkpoint_title_text)).getText().toString().endsWith(checkpoint)));
        Screens.tap(detail().getView().findViewById(R.id.route_next_checkpoint_button));
        Screens.tapInDialog(app.activity.getString(R.string.oktxt));
        assertNotNull(app.server.waitFor("IndRouteCheckpointReached", 10000));
    }

    @Test
    public void startsARouteAndReachesItsCheckpoints() throws Exception {
        app = AppSession.start("carol", "secret3");
        String tile = app.activity.getString(R.string.dashboard_routes), active = app.activity.getString(R.string.dashboard_routes_active);
        // The dashboard's route tile opens the route screen.
        assertTrue(app.shows(tile));
        assertTrue("an unselected tile's title reads on its card", androidx.core.graphics.ColorUtils.calculateContrast(ComposeProbe.textColor(
                app.activity.getWindow().getDecorView(), tile), app.activity.getColor(R.color.dashboard_card_color)) >= 4.5);
        assertTrue(app.click(tile));
        assertTrue(AppSession.await(() -> app.shown() instanceof RouteFragment));
        assertTrue(app.awaitText("Evening round"));
        ComposeProbe.tap(app.activity.getWindow().getDecorView(), "Evening round");
        Screens.tapInDialog(app.activity.getString(R.string.START));
        String start = app.server.waitFor("ReqRouteAction", 10000);
        assertTrue(start, start != null && start.contains("<Action>START</Action>") && start.contains("<RouteID>1</RouteID>"));
        // While the route runs the tile says so, and leads back to it.
        assertTrue(AppSession.await(() -> detail() instanceof NextCheckpointFragment));
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(app.shows(active) && app.click(active));

        reach("Main entrance");
        reach("Warehouse");
        reach("Car park");
        // After the last checkpoint the stand-in ends the route; the user confirms the end.
        assertTrue(AppSession.await(() -> detail() instanceof RouteFinishedFragment && detail().getView() != null));
        TextView name = detail().getView().findViewById(R.id.title_text_04b3);
        assertEquals("Evening round", name.getText().toString());
        assertTrue("the route's name lies in the window", name.getGlobalVisibleRect(new android.graphics.Rect()));
        Button ok = detail().getView().findViewById(R.id.bt_ok_button);
        assertEquals(app.activity.getString(R.string.ok), ok.getText().toString());
        Screens.tap(ok);
        assertTrue(AppSession.await(() -> app.service.getRouteState() instanceof ReadyState));
        assertTrue("the routes are offered again", app.awaitText("Evening round"));
        // The route ended: the tile is no longer marked.
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(app.shows(tile));
        app.relayout();
        assertTrue(app.texts().contains(tile) && !app.texts().contains(active));
    }

    /** Starts the Quick round: no time to reach its checkpoint, so the missed-checkpoint screen offers resume and stop. */
    private void missQuickRound() throws Exception {
        app = AppSession.start("carol", "secret3");
        app.activity.openFragment(R.id.menu_route, null);
        assertTrue(app.awaitText("Quick round"));
        ComposeProbe.tap(app.activity.getWindow().getDecorView(), "Quick round");
        Screens.tapInDialog(app.activity.getString(R.string.START));
        assertNotNull(app.server.waitFor("ReqRouteAction", 10000));
        assertTrue(AppSession.await(() -> detail() instanceof CheckpointTimeElapsedFragment));
        assertTrue(app.awaitText(app.activity.getString(R.string.continue_route)));
    }

    @Test
    public void aMissedCheckpointOffersToStopTheRoute() throws Exception {
        missQuickRound();
        ComposeProbe.tap(app.activity.getWindow().getDecorView(), app.activity.getString(R.string.stop_route));
        Screens.tapInDialog(app.activity.getString(R.string.stop_route));
        String stop = app.server.waitFor("ReqRouteAction", 10000);
        assertTrue(stop, stop != null && stop.contains("<Action>STOP</Action>") && stop.contains("<RouteID>4</RouteID>"));
        assertTrue(AppSession.await(() -> app.service.getRouteState() instanceof ReadyState));
        assertTrue("the routes are offered again", app.awaitText("Quick round"));
    }

    @Test
    public void aMissedCheckpointIsContinued() throws Exception {
        missQuickRound();
        ComposeProbe.tap(app.activity.getWindow().getDecorView(), app.activity.getString(R.string.continue_route));
        Screens.tapInDialog(app.activity.getString(R.string.continue_route));
        String resume = app.server.waitFor("ReqRouteAction", 10000);
        assertTrue(resume, resume != null && resume.contains("<Action>RESUME</Action>") && resume.contains("<RouteID>4</RouteID>"));
        // The stand-in sends the checkpoint again with its new time to reach (15 minutes), counted down on screen.
        assertTrue(AppSession.await(() -> detail() instanceof NextCheckpointFragment));
        assertTrue(app.shows("Time to next checkpoint: 0 Days 0 Hours 14 Minutes"));
        reach("Stairs");
        assertTrue(AppSession.await(() -> detail() instanceof RouteFinishedFragment && detail().getView() != null));
    }
}
