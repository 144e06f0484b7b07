package ch.welvemex.novaalert.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import app.alert.AlertApplication;
import app.diagnostics.ThreadTimingProvider;
import app.diagnostics.Timing2;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.settings.ProcessExitGuard;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.SplashScreen;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import stubs.alarmserver.AlarmServer;

/**
 * A configured app starts on boot and logs in when the user asked for it, and not otherwise;
 * it is launched again after an update of its package; after a crash it stops and has itself
 * restarted. The device shutting down stops the app (ShutdownReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private AppSession session;
    private AlarmServer server;

    @After
    public void stop() {
        if (session != null) session.stop(); else ServiceHost.stopApplication();
        if (server != null) server.stop();
    }

    private static boolean boot(boolean startOnStartup) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("START_ON_STARTUP", startOnStartup).commit();
        ServiceHost.createBackgroundService(app);
        new BootCompletedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return MobileClientApplication.isAppAlive();
    }

    @Test(timeout = 120000)
    public void startsOnBootWhenRequested() throws Exception {
        server = AppSession.firstSession("alice", "secret1");
        assertTrue(boot(true));
        assertTrue("the stand-in saw alice log in again", AppSession.await(() -> server.loggedInUsers().contains("alice")));
    }

    @Test
    public void staysStoppedOnBootWhenNotRequested() {
        assertFalse(boot(false));
    }

    @Test
    public void theDestroyedServiceStopsItsNotificationRefresh() {
        boolean[] refreshCancelled = new boolean[1];
        ThreadTimingProvider timing = new ThreadTimingProvider() {
            @Override
            public Timing2.TimingTaskHandle createTask(boolean repeating, int initialDelay, int interval, Runnable runnable, boolean longTask) {
                Timing2.TimingTaskHandle task = super.createTask(repeating, initialDelay, interval, runnable, longTask);
                if (!repeating || interval != 30000) return task;
                return new Timing2.TimingTaskHandle() {
                    public void cancel() { refreshCancelled[0] = true; task.cancel(); }
                    public int getStatus() { return task.getStatus(); }
                };
            }
        };
        Timing2.setProvider(timing);
        ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        ServiceHost.stopApplicationAndService();
        timing.stop2();
        assertTrue("the 30 s status notification refresh ends with the service", refreshCancelled[0]);
    }

    @Test
    public void isLaunchedAgainAfterAnUpdateUnlessRunning() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent launch = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

        assertTrue(boot(true));
        Shadows.shadowOf(app).clearNextStartedActivities();
        new AppUpdateBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull("a running app is left alone", Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void isLaunchedAgainAfterAnUpdateSixMinutesAfterItsLastUse() {
        Application app = RuntimeEnvironment.getApplication();
        // the app was last in use six minutes before the update, within the five minutes and the two of grace
        AlertApplication.getInstance().getAppSettings().setLastAppActivity(Timing2.currentTimeMillis() - 6 * 60 * 1000);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent launch = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), launch == null ? null : launch.getComponent().getClassName());
    }

    @Test(timeout = 120000)
    public void aCrashStopsTheAppAndSchedulesItsRestart() throws Exception {
        ProcessExitGuard.install();
        session = AppSession.start("alice", "secret1");
        Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); }, "crashing");
        crashing.start();
        crashing.join(30000);
        assertFalse(MobileClientApplication.isAppAlive());
        assertTrue("the stand-in saw the log-out", AppSession.await(() -> !session.server.loggedInUsers().contains("alice")));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        Intent restart = alarms.getScheduledAlarms().stream()
                .map(a -> Shadows.shadowOf(a.operation).getSavedIntent())
                .filter(i -> i.hasExtra(AppCrashHandler.EXTRA_APP_CRASHED)).findFirst().orElseThrow();
        assertEquals(BaseActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("boom", restart.getStringExtra(AppCrashHandler.EXTRA_APP_CRASHED));
    }

    @Test(timeout = 120000)
    public void theDeviceShuttingDownStopsTheApp() throws Exception {
        ProcessExitGuard.install();
        session = AppSession.start("alice", "secret1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        assertTrue(AppSession.await(() -> !MobileClientApplication.isAppAlive()));
        assertTrue("the stand-in saw the log-out", AppSession.await(() -> !session.server.loggedInUsers().contains("alice")));
    }
}
