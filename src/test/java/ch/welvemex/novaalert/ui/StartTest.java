package ch.welvemex.novaalert.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import app.alarm.LinksView;
import ch.welvemex.androidbase.controller.DebugConnectionController;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.ui.debug_connection.DebugConnectionFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import stubs.alarmserver.AlarmServer;

/**
 * The launcher opens BaseActivity, which starts the application and shows the dashboard; a
 * configured app's next start logs in with what its first session stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AlarmServer server;

    @After
    public void stopApplication() {
        ServiceHost.stopApplication();
        if (server != null) server.stop();
    }

    /** The launcher's start: the splash screen, then the main activity it opens. */
    private static ActivityController<BaseActivity> launch() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash screen opens the main activity", next);
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<BaseActivity> main = Robolectric.buildActivity(BaseActivity.class, next).setup();
        Screens.settle();
        return main;
    }

    @Test
    public void launcherReachesTheDashboard() {
        ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        BaseActivity main = launch().get();
        assertTrue("the application is started", MobileClientApplication.isAppAlive());
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue("the dashboard is the first screen", shown instanceof DashboardFragment);
        assertTrue("its tiles are drawn", Screens.visibleTexts(main).contains(main.getString(R.string.dashboard_new_alerts)));
    }

    @Test(timeout = 120000)
    public void aSecondStartLogsInWithWhatTheFirstStored() throws Exception {
        server = AppSession.firstSession("alice", "secret1");
        UIBackgroundService service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        launch();
        assertTrue("the stand-in saw alice log in again", AppSession.await(() -> service.isRegisteredWithServer()
                && server.loggedInUsers().contains("alice")));
    }

    /** A controller thread that asks the screen a question while the screen closes still gets its answer. */
    @Test(timeout = 120000)
    public void aControllerAskingTheScreenAsItClosesIsAnswered() throws Exception {
        ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        ActivityController<BaseActivity> main = launch();
        DebugConnectionController controller = (DebugConnectionController) main.get().createController(
                DebugConnectionController.class, LinksView.class, new DebugConnectionFragment());
        Thread events = new Thread(() -> controller.onConnectivity(null));
        events.start();
        while (events.getState() != Thread.State.WAITING) Thread.sleep(10);
        main.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        events.join(10000);
        assertFalse("the controller thread still waits for the closed screen", events.isAlive());
    }
}
