package ch.welvemex.novaalert.routesmacros;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import alarm.NovaAlertService;
import app.alert3.AlertItem;
import app.alert3.AlertResult;
import app.route.RouteControlNotifier;
import app.route2.CheckpointState;
import app.route2.ReadyState;
import app.route2.StoppedState;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The route service under the route screens: the stand-in's routes, a route run checkpoint by
 * checkpoint (the calls RouteController makes), the route notification, and a route the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteEngineTest {
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    private AlertItem route(String name) throws InterruptedException {
        assertTrue(AppSession.await(() -> app.service.getRouteState() instanceof ReadyState
                && !((ReadyState) app.service.getRouteState()).getRoutes().isEmpty()));
        for (AlertItem item : (List<AlertItem>) ((ReadyState) app.service.getRouteState()).getRoutes()) {
            if (item.getDescription().equals(name)) return item;
        }
        throw new AssertionError(name + " not offered");
    }

    private Notification routeNotification() {
        NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(nm).getNotification(RouteControlNotifier.NOTIFICATION_ID);
    }

    private CheckpointState awaitCheckpoint(String name) throws InterruptedException {
        assertTrue(name, AppSession.await(() -> app.service.getRouteState() instanceof CheckpointState
                && ((CheckpointState) app.service.getRouteState()).getCheckpointName().equals(name)));
        return (CheckpointState) app.service.getRouteState();
    }

    @Test
    public void runsARouteCheckpointByCheckpoint() throws Exception {
        app = AppSession.start("carol", "secret3");
        AlertItem round = route("Night round");
        assertTrue(app.service.startRoute(round).isSuccess());
        String start = app.server.waitFor("ReqRouteAction", 10000);
        assertTrue(start, start.contains("<Action>START</Action>") && start.contains("<RouteID>2</RouteID>"));

        CheckpointState gate = awaitCheckpoint("Gate");
        // The ongoing route notification names the checkpoint.
        assertTrue(AppSession.await(() -> routeNotification() != null));
        assertEquals(NovaAlertService.ROUTE_CHANNEL, routeNotification().getChannelId());
        assertEquals("Gate", routeNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        assertTrue(app.service.confirmRouteCheckpoint(gate.getRoute(), gate.getCheckpoint(), true).isSuccess());
        assertNotNull(app.server.waitFor("IndRouteCheckpointReached", 10000));
        CheckpointState roof = awaitCheckpoint("Roof");

        // After the last checkpoint the stand-in ends the route; the user confirms the end.
        assertTrue(app.service.confirmRouteCheckpoint(roof.getRoute(), roof.getCheckpoint(), true).isSuccess());
        assertTrue(AppSession.await(() -> app.service.getRouteState() instanceof StoppedState));
        assertNotNull("the app answered the server's stop", app.server.waitFor("RspRouteAction", 10000));
        app.service.confirmRouteFinished();
        assertTrue(AppSession.await(() -> app.service.getRouteState() instanceof ReadyState));
        assertTrue("the notification is gone", AppSession.await(() -> routeNotification() == null));
    }

    @Test
    public void aRouteTheServerRefusesIsNotStarted() throws Exception {
        app = AppSession.start("carol", "secret3");
        AlertResult result = app.service.startRoute(route("Closed round"));
        assertFalse(result.isSuccess());
        assertEquals("Route 3 has no checkpoints", result.getMessage());
        assertTrue(AppSession.await(() -> app.service.getRouteState() instanceof ReadyState));
    }
}
