package ch.welvemex.novaalert.devices;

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

/** The app started from BaseActivity and logged in to the stand-in server, as the device tests need it. */
final class AppSession {
    final AlarmServer server;
    final UIBackgroundService service;
    final BaseActivity activity;

    private AppSession(AlarmServer server, UIBackgroundService service, BaseActivity activity) {
        this.server = server;
        this.service = service;
        this.activity = activity;
    }

    /** settings: server configuration (key, value pairs) that the stand-in sends with IndConfig after log-in. */
    static AppSession start(String user, String password, String... settings) throws Exception {
        AlarmServer server = StandInServer.start();
        for (int i = 0; i < settings.length; i += 2) server.configure(settings[i], settings[i + 1]);
        UIBackgroundService service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        service.connect(StandInServer.address(server), user, password, false, false);
        AppSession session = new AppSession(server, service, activity);
        if (!await(service::isRegisteredWithServer)) throw new AssertionError("not logged in to the stand-in");
        return session;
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
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            Screens.settle();
            Thread.sleep(25);
        }
        return condition.getAsBoolean();
    }
}
