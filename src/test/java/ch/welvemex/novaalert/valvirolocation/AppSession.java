package ch.welvemex.novaalert.valvirolocation;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.alarmserver.AlarmServer;

/** The app started from BaseActivity and logged in to the stand-in server, as the location and lone-worker tests need it. */
final class AppSession {
    final AlarmServer server;
    final UIBackgroundService service;
    final BaseActivity activity;

    private AppSession(AlarmServer server, UIBackgroundService service, BaseActivity activity) {
        this.server = server;
        this.service = service;
        this.activity = activity;
    }

    static AppSession start(String user, String password, Object... settings) throws Exception {
        AlarmServer server = StandInServer.start();
        // Server configuration for this test (key, value pairs), pushed with IndConfig after log-in.
        for (int i = 0; i < settings.length; i += 2) server.configure((String) settings[i], String.valueOf(settings[i + 1]));
        UIBackgroundService service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        service.connect(StandInServer.address(server), user, password, false, false);
        AppSession session = new AppSession(server, service, activity);
        if (!await(service::isRegisteredWithServer)) throw new AssertionError("not logged in to the stand-in");
        if (settings.length > 0) {
            // A configuration that differs from the app's own makes the app log in again; wait for that.
            if (!await(() -> java.util.Collections.frequency(server.received(), "ReqAuthentification") >= 2
                    && service.isRegisteredWithServer())) throw new AssertionError("not logged in again with the server's configuration");
        }
        return session;
    }

    /** Pushes server configuration (IndConfig) to the logged-in user, as the server does after log-in. */
    void pushConfig(String user, String... keyValues) throws InterruptedException {
        StringBuilder xml = new StringBuilder("<IndConfig><ConfigProperties>");
        for (int i = 0; i < keyValues.length; i += 2) {
            xml.append("<Config key=\"").append(keyValues[i]).append("\">").append(keyValues[i + 1]).append("</Config>");
        }
        server.send(user, xml.append("</ConfigProperties></IndConfig>").toString());
    }

    /** Opens a navigation-graph destination the way the app's menus do, and returns the fragment shown. */
    Fragment open(int destinationId) {
        BaseActivity.navigateTo(activity, destinationId);
        Screens.settle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Screens.settle();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    void stop() {
        ServiceHost.stopApplication();
        server.stop();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Screens.settle();
            Thread.sleep(25);
        }
        return condition.getAsBoolean();
    }
}
