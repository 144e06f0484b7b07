package ch.welvemex.novaalert.settings;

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
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.alarmserver.AlarmServer;

/** Starts the app with the stand-in server beside it; the settings tests act on its screens. */
abstract class SettingsTestBase {
    AlarmServer server;
    UIBackgroundService service;
    BaseActivity activity;

    @After
    public void stop() {
        ServiceHost.stopApplication();
        if (server != null) server.stop();
    }

    /** The app started from the dashboard, not yet told where the server is. */
    void startApp() throws Exception {
        server = StandInServer.start();
        service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        Screens.settle();
    }

    /** The app started and logged in to the stand-in as the user. */
    void startLoggedIn(String user, String password) throws Exception {
        startApp();
        service.connect(StandInServer.address(server), user, password, false, false);
        if (!await(() -> service.isRegisteredWithServer())) throw new AssertionError("not logged in");
    }

    Fragment currentFragment() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Screens.settle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
