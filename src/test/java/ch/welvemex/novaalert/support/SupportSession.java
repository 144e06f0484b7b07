package ch.welvemex.novaalert.support;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import com.google.android.material.navigation.NavigationView;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.alarmserver.AlarmServer;

/** The app started from BaseActivity and logged in to the stand-in server, as the support tests need it. */
final class SupportSession {
    final AlarmServer server;
    final UIBackgroundService service;
    final BaseActivity activity;

    private SupportSession(AlarmServer server, UIBackgroundService service, BaseActivity activity) {
        this.server = server;
        this.service = service;
        this.activity = activity;
    }

    /** settings: server configuration (key, value pairs), sent with IndConfig after log-in. */
    static SupportSession start(String user, String password, String... settings) throws Exception {
        AlarmServer server = StandInServer.start();
        for (int i = 0; i < settings.length; i += 2) server.configure(settings[i], settings[i + 1]);
        UIBackgroundService service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        service.connect(StandInServer.address(server), user, password, false, false);
        SupportSession session = new SupportSession(server, service, activity);
        // The server's first configuration makes the app log in again.
        if (server.waitFor("ReqAuthentification", 10000) == null || server.waitFor("ReqAuthentification", 10000) == null
                || !await(service::isRegisteredWithServer)) {
            throw new AssertionError("not logged in to the stand-in");
        }
        return session;
    }

    /** Opens an entry of the settings drawer, as the user does (drawer -> settings -> entry). */
    Fragment openSetting(int entry) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        Screens.settle();
        NavigationView entries = current().requireView().findViewById(R.id.navigation_view);
        entries.getMenu().performIdentifierAction(entry, 0);
        Screens.settle();
        return current();
    }

    Fragment current() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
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
