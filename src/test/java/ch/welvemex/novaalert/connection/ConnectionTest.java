package ch.welvemex.novaalert.connection;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import ch.welvemex.novaalert.background.UIBackgroundService;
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
import stubs.alarmserver.AlarmServer;

/** When the server goes away the app shows the connection lost and logs in again once it is back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private AlarmServer server;

    @After
    public void stop() {
        ServiceHost.stopApplication();
        if (server != null) server.stop();
    }

    private UIBackgroundService startApp(String user, String password) throws Exception {
        server = StandInServer.start();
        UIBackgroundService service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(BaseActivity.class, new Intent()).setup();
        // As the connection settings do when the user confirms server, user and password.
        service.connect(StandInServer.address(server), user, password, false, false);
        return service;
    }

    private static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Screens.settle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }


    @Test
    public void reconnectsWhenTheServerIsBack() throws Exception {
        UIBackgroundService service = startApp("bob", "secret2");
        assertTrue(await(() -> service.isRegisteredWithServer()));
        int port = server.port();
        server.stop();
        assertTrue("the app shows the connection lost", await(() -> !service.isRegisteredWithServer()));
        server = AlarmServer.start(port, java.nio.file.Paths.get("stubs/server/alarm-server.properties"));
        assertTrue("the app logs in again", await(() -> service.isRegisteredWithServer()));
        assertTrue(server.loggedInUsers().contains("bob"));
    }

}
