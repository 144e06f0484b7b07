package ch.welvemex.novaalert.alertsout;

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

/** The app started from BaseActivity and logged in to the stand-in server, as the alert-out tests need it. */
public final class AlertsSession {
    public final AlarmServer server;
    public final UIBackgroundService service;
    public final BaseActivity activity;

    private AlertsSession(AlarmServer server, UIBackgroundService service, BaseActivity activity) {
        this.server = server;
        this.service = service;
        this.activity = activity;
    }

    /** config: key, value, ... that the server pushes at the log-in (IndConfig). */
    public static AlertsSession start(String user, String password, String... config) throws Exception {
        return start(server -> { }, user, password, config);
    }

    /** As start, with the stand-in set up further (offered alerts) before the log-in. */
    public static AlertsSession start(java.util.function.Consumer<AlarmServer> setup, String user, String password, String... config) throws Exception {
        AlarmServer server = StandInServer.start();
        setup.accept(server);
        for (int i = 0; i < config.length; i += 2) server.configure(config[i], config[i + 1]);
        // A configured server takes the app out of its demo mode (which keeps no server status history).
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("DEMO_MODE_ACTIVE", false).commit();
        UIBackgroundService service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        service.connect(StandInServer.address(server), user, password, false, false);
        AlertsSession session = new AlertsSession(server, service, activity);
        if (!await(service::isRegisteredWithServer)) throw new AssertionError("not logged in to the stand-in");
        // The configuration the server pushes after the log-in makes the app log in once more.
        server.waitFor("ReqAuthentification", 5000);
        if (server.waitFor("ReqAuthentification", 5000) != null) Thread.sleep(300);
        if (!await(service::isRegisteredWithServer)) throw new AssertionError("not logged in again after the configuration");
        return session;
    }

    /** Opens a navigation-graph destination the way the app's screens do, and returns the fragment shown. */
    public Fragment open(int destinationId) {
        BaseActivity.navigateTo(activity, destinationId);
        Screens.settle();
        return shown();
    }

    public Fragment shown() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Screens.settle();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public boolean shows(String text) throws InterruptedException {
        return await(() -> {
            relayout();
            return Screens.visibleTexts(activity).stream().anyMatch(t -> t.contains(text));
        });
    }

    /**
     * Lays the window out again: Compose measures content set after the first layout when it
     * draws, and nothing draws here.
     */
    public void relayout() {
        for (Object root : ch.welvemex.novaalert.testing.ComposeProbe.roots(activity.getWindow().getDecorView())) {
            ((android.view.View) root).requestLayout();
        }
        Screens.settle();
    }

    public void stop() {
        ServiceHost.stopApplication();
        server.stop();
    }

    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Screens.settle();
            Thread.sleep(25);
        }
        return condition.getAsBoolean();
    }
}
