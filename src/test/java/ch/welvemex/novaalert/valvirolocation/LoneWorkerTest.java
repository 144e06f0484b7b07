package ch.welvemex.novaalert.valvirolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.content.DialogInterface;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.localisation_tone.LocalisationToneFragment;
import ch.welvemex.novaalert.ui.valviro.ValviRoFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import valviro.ui.PreAlertingFragment;
import valviro.ui.StandByFragment;
import valviro.ui.ValviroEndFragment;
import valviro.ui.ValviroFragment;

/**
 * The dashboard's lone-worker tile opens the supervision in stand-by; the user starts it,
 * the self-test passes (permissions, connection, no movement: the worker keeps still), the server
 * confirms the start and the supervision is in service. As the worker does not move, the no-movement
 * pre-alert counts down; nobody cancels it, so the alert reaches the stand-in (ReqUserAlarm) and the
 * end-of-alert screen is shown. The localisation tone screen mutes the tone that then sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class LoneWorkerTest extends LocationTestBase {

    /** Lone worker on; no movement alerts with alert 3 after a 3 s pre-alert; movement judged over 2 s. */
    static final String[] CONFIG = {"LONE_WORKER_MODE", "ON", "NO_MOVEMENT_ALERT_CONFIG", "3\u00a60\u00a60:3",
            "MOVEMENT_DETECTION_CONFIG", "2;250;0.7;5.0"};

    private android.hardware.Sensor accelerometer;

    /** A device with an accelerometer (the battery comes with ServiceHost). */
    @org.junit.Before
    public void device() {
        accelerometer = ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        Shadows.shadowOf(sensors()).addSensor(accelerometer);
    }

    /** Robolectric does not destroy the service when the app stops, where a device ends the process:
     *  the supervision and its localisation tone are stopped here, before the next test's app starts. */
    @org.junit.After
    public void stopSupervision() throws Exception {
        if (app == null) return;
        valviro.ValviRoStateMachine supervision = supervision();
        java.lang.reflect.Field tone = alarm.AudioManagement.class.getDeclaredField("localizationThread");
        tone.setAccessible(true);
        Thread playing = (Thread) tone.get(supervision.getNotifier());
        supervision.stopAndWait();
        supervision.getNotifier().stopLocalizationTone();
        if (playing != null) playing.join(10000);
    }

    @Test(timeout = 180000)
    public void anUncancelledPreAlertTriggersTheAlert() throws Exception {
        app = AppSession.start("alice", "secret1", CONFIG);
        Fragment host = app.open(R.id.menu_lone_worker);
        assertTrue(String.valueOf(host), host instanceof ValviRoFragment);

        Fragment standBy = awaitScreen(host, StandByFragment.class);
        android.widget.Button start = standBy.requireView().findViewById(R.id.action_button);
        assertEquals(app.activity.getString(R.string.START), start.getText().toString());
        Screens.tap(start);

        awaitScreen(host, ValviroFragment.class);
        assertTrue("the stand-in confirmed the start", app.server.isLoneWorker("alice"));

        awaitScreen(host, PreAlertingFragment.class);
        // The pre-alert's emergency button asks to confirm the emergency; declined, the pre-alert runs on.
        ComposeProbe.tap(current(host).requireView(), app.activity.getString(R.string.emergency_button));
        assertTrue("the emergency is to be confirmed", AppSession.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && app.texts().contains(app.activity.getString(R.string.panic_question))));
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(AppSession.await(() -> app.activity.getString(R.string.panic_aborted).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue("the alert reached the stand-in", AppSession.await(() -> {
            keepStill();
            return app.server.received().contains("ReqUserAlarm");
        }));
        android.widget.Button end = awaitScreen(host, ValviroEndFragment.class).requireView().findViewById(R.id.end_button);
        assertTrue(end.isShown() && app.activity.getString(R.string.alarm_stop).contentEquals(end.getText()));

        // After the alert the localisation tone sounds; its screen (brought up as the screen does
        // it itself) mutes it.
        valviro.ValviRoNotifier notifier = supervision().getNotifier();
        assertTrue("the localisation tone sounds", AppSession.await(notifier::isLocalizationPlaying));
        android.os.Bundle tone = new android.os.Bundle();
        tone.putLong("ch.welvemex.localisation-tone-timestamp", System.currentTimeMillis());
        tone.putLong("ch.welvemex.trigger-timestamp", 0L);
        BaseActivity.navigateTo(app.activity, R.id.action_localisation_tone, tone);
        assertTrue("the localisation tone screen", AppSession.await(() -> shown() instanceof LocalisationToneFragment));
        View mute = shown().requireView().findViewById(R.id.mute_button);
        assertTrue("mute is available", AppSession.await(mute::isEnabled));
        Screens.tap(mute);
        assertTrue("the tone is muted", AppSession.await(() -> !notifier.isLocalizationPlaying()));
    }

    /** With no tone duration configured, the localisation tone screen closes at once and stays closed. */
    @Test(timeout = 60000)
    public void withoutAToneDurationTheToneScreenClosesForGood() throws Exception {
        app = AppSession.start("alice", "secret1", "LOCALISATION_TONE", "-1\u00a60\u00a6");
        NavHostFragment nav = (NavHostFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        int[] opened = {0};
        nav.getChildFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(androidx.fragment.app.FragmentManager fm, Fragment f, android.os.Bundle state) {
                if (f instanceof LocalisationToneFragment) opened[0]++;
            }
        }, false);
        android.os.Bundle tone = new android.os.Bundle();
        tone.putLong("ch.welvemex.localisation-tone-timestamp", System.currentTimeMillis());
        tone.putLong("ch.welvemex.trigger-timestamp", 0L);
        BaseActivity.navigateTo(app.activity, R.id.action_localisation_tone, tone);
        assertTrue("the tone screen was opened", AppSession.await(() -> opened[0] > 0));
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(50)) Screens.settle();
        assertFalse("the tone screen is closed", shown() instanceof LocalisationToneFragment);
        assertEquals("the tone screen is not brought back", 1, opened[0]);
    }

    /** The pre-alert's emergency button, confirmed, raises the panic alert (PANIC_BUTTON_ALERT_CONFIG) at once. */
    @Test(timeout = 180000)
    public void aConfirmedEmergencyRaisesThePanicAlert() throws Exception {
        app = AppSession.start("alice", "secret1", configWith("PANIC_BUTTON_ALERT_CONFIG", "4"));
        Fragment host = app.open(R.id.menu_lone_worker);
        Screens.tap(awaitScreen(host, StandByFragment.class).requireView().findViewById(R.id.action_button));
        awaitScreen(host, PreAlertingFragment.class);
        ComposeProbe.tap(current(host).requireView(), app.activity.getString(R.string.emergency_button));
        assertTrue(AppSession.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppSession.await(() -> app.server.received().contains("ReqUserAlarm")));
        String request = app.server.waitFor("ReqUserAlarm", 1000);
        assertTrue(request, request != null && request.contains("<AlarmID>4</AlarmID>"));
    }

    /** The user stops the supervision from the in-service screen (confirmed): the server is told, the
     *  supervision is in stand-by again. The dashboard's tile marks the supervision in service, not a
     *  pending alert. */
    @Test(timeout = 180000)
    public void theUserStopsTheSupervision() throws Exception {
        app = AppSession.start("carol", "secret3", "LONE_WORKER_MODE", "ON");
        String tile = app.activity.getString(R.string.dashboard_lone_worker), active = app.activity.getString(R.string.dashboard_lone_worker_active);
        // An alert pending, not started: the tile is plain when the dashboard is shown again.
        String guid = app.server.alertUser("carol", 1, "Fire in hall B", "", "NEVER");
        assertTrue("an alert is pending", AppSession.await(app.service::hasActiveAlert));
        assertTrue(app.shows(tile) && app.click(tile));
        awaitScreen(openedLoneWorker(), StandByFragment.class);
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        assertTileReads(tile, active);
        // No alert pending, in service: the tile is active.
        app.server.abortAlert(guid, "bob");
        assertTrue("no alert is pending", AppSession.await(() -> !app.service.hasActiveAlert()));
        assertTrue(app.shows(tile) && app.click(tile));
        Fragment host = openedLoneWorker();
        Screens.tap(awaitScreen(host, StandByFragment.class).requireView().findViewById(R.id.action_button));
        awaitScreen(host, ValviroFragment.class);
        assertTrue(app.server.isLoneWorker("carol"));
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        assertTileReads(active, tile);
        // An alert pending again; stopped, the tile is plain.
        app.server.alertUser("carol", 1, "Fire in hall C", "", "NEVER");
        assertTrue("an alert is pending", AppSession.await(app.service::hasActiveAlert));
        assertTrue(app.shows(active) && app.click(active));
        host = openedLoneWorker();
        Fragment inService = awaitScreen(host, ValviroFragment.class);

        android.widget.Button stop = inService.requireView().findViewById(R.id.action_button_00f1);
        assertEquals(app.activity.getString(R.string.lone_worker_stop_supervision), stop.getText().toString());
        Screens.tap(stop);
        assertTrue("the stop is to be confirmed", AppSession.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        awaitScreen(host, StandByFragment.class);
        assertFalse("the server was told", app.server.isLoneWorker("carol"));
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        assertTileReads(tile, active);
    }

    /** The lone-worker screen the dashboard's tile opened. */
    private Fragment openedLoneWorker() throws InterruptedException {
        assertTrue(AppSession.await(() -> app.shown() instanceof ValviRoFragment));
        return app.shown();
    }

    /** The dashboard is shown, its lone-worker tile reads this and not the other form. */
    private void assertTileReads(String shown, String notShown) throws InterruptedException {
        assertTrue(shown + ", not " + notShown, AppSession.await(() -> {
            app.relayout();
            return app.texts().contains(shown) && !app.texts().contains(notShown);
        }));
    }

    /** Entered (the stand-in confirms the area), the unsupervised area is left only when the question is
     *  answered: its buttons say leave (Exit) and stay (Cancel). */
    @Test(timeout = 180000)
    public void leavingTheUnsupervisedAreaIsAsked() throws Exception {
        app = AppSession.start(server -> server.setSetting("macro.__ENTER_UNSUPERVISED_AREA__", "Unsupervised"),
                "carol", "secret3", "LONE_WORKER_MODE", "ON", "UNSUPERVISED_TIME", "300");
        Fragment host = app.open(R.id.menu_lone_worker);
        Screens.tap(awaitScreen(host, StandByFragment.class).requireView().findViewById(R.id.action_button));
        View inService = awaitScreen(host, ValviroFragment.class).requireView();
        ComposeProbe.tap(inService, app.activity.getString(R.string.lone_worker_enter_unsupervised_area));
        String leave = app.activity.getString(R.string.lone_worker_exit_unsupervised_area);
        assertTrue("in the area", AppSession.await(() -> ComposeProbe.texts(inService).contains(leave)));
        ComposeProbe.tap(inService, leave);
        assertTrue(AppSession.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.EXIT), question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.activity.getString(R.string.CANCEL), question.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Screens.tap(question.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(question.isShowing());
    }

    /** With a suspension time, the in-service screen suspends the supervision: its title reads the
     *  suspension until the user ends it. */
    @Test(timeout = 180000)
    public void theUserSuspendsTheSupervision() throws Exception {
        app = AppSession.start("carol", "secret3", "LONE_WORKER_MODE", "ON", "MONITORING_SUSPENSION_TIME", "300");
        Fragment host = app.open(R.id.menu_lone_worker);
        Screens.tap(awaitScreen(host, StandByFragment.class).requireView().findViewById(R.id.action_button));
        ComposeProbe.tap(awaitScreen(host, ValviroFragment.class).requireView(),
                app.activity.getString(R.string.biometric_auth_title_lone_worker_suspension));
        String suspended = "+ " + app.activity.getString(R.string.alert_suspension_active);
        assertTrue("the title reads the suspension", AppSession.await(() -> title(host).endsWith(suspended)));
        ComposeProbe.tap(current(host).requireView(), app.activity.getString(R.string.biometric_auth_title_lone_worker_suspension_stop));
        String active = "+ " + app.activity.getString(R.string.alert_active);
        assertTrue("the title reads the supervision active", AppSession.await(() -> title(host).endsWith(active)));
    }

    /** The title of the in-service screen the lone-worker screen shows ("" while none is shown). */
    private static String title(Fragment host) {
        View view = current(host) instanceof ValviroFragment ? current(host).getView() : null;
        return view == null ? "" : ((android.widget.TextView) view.findViewById(R.id.title_view_04b2)).getText().toString();
    }

    /** With no supervision time (the self-test only at the start: timeout 0), the in-service screen reads
     *  the supervision active, not locked out. */
    @Test(timeout = 180000)
    public void aSupervisionWithoutTimeLimitIsNotLockedOut() throws Exception {
        app = AppSession.start("carol", "secret3", "LONE_WORKER_MODE", "ON",
                "VALVIRO_SELF_CHECK_MODE", "IF_NOT_DONE_RECENTLY", "VALVIRO_SELF_CHECK_TIMEOUT", "0");
        Fragment host = app.open(R.id.menu_lone_worker);
        Screens.tap(awaitScreen(host, StandByFragment.class).requireView().findViewById(R.id.action_button));
        android.widget.TextView title = awaitScreen(host, ValviroFragment.class).requireView().findViewById(R.id.title_view_04b2);
        String active = "+ " + app.activity.getString(R.string.alert_active);
        boolean readsActive = AppSession.await(() -> title.getText().toString().contains(active));
        assertTrue(title.getText().toString(), readsActive);
    }

    /** The server holds the worker's lone-worker state and sends it with the configuration: set in
     *  service there, the supervision goes in service without the user's start; set out of duty, it
     *  is in stand-by again. */
    @Test(timeout = 180000)
    public void theServerPutsTheSupervisionInServiceAndOutOfDuty() throws Exception {
        app = AppSession.start("carol", "secret3", "LONE_WORKER_MODE", "ON");
        Fragment host = app.open(R.id.menu_lone_worker);
        awaitScreen(host, StandByFragment.class);
        assertTrue(app.server.setLoneWorkerState("carol", "IN_SERVICE"));
        awaitScreen(host, ValviroFragment.class);
        assertTrue(app.server.setLoneWorkerState("carol", "OUT_OFF_DUTY"));
        awaitScreen(host, StandByFragment.class);
    }

    /** Repeating the self-test from the in-service screen (below its no-movement chart; confirmed) stops the
     *  supervision at the server and starts it again: it is in service again. Movement is judged over 5 s. */
    @Test(timeout = 180000)
    public void theSelfTestIsRepeatedFromTheInServiceScreen() throws Exception {
        app = AppSession.start("carol", "secret3", "LONE_WORKER_MODE", "ON", "NO_MOVEMENT_ALERT_CONFIG", "3\u00a60\u00a60:3",
                "MOVEMENT_DETECTION_CONFIG", "5;250;0.7;5.0");
        Fragment host = app.open(R.id.menu_lone_worker);
        Screens.tap(awaitScreen(host, StandByFragment.class).requireView().findViewById(R.id.action_button));
        Fragment inService = awaitScreen(host, ValviroFragment.class);
        assertTrue("the chart shows", inService.requireView().findViewById(R.id.chart_view).isShown());
        String started = app.server.waitFor("ReqRunMacro", 10000);
        assertTrue(started, started != null && started.contains("__START_LONE_WORKER__"));

        ComposeProbe.tap(inService.requireView(), app.activity.getString(R.string.repeat_self_test));
        assertTrue("the restart is to be confirmed", AppSession.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && app.texts().contains(app.activity.getString(R.string.restart_confirmation))));
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // (the main looper runs meanwhile: the stop goes out from it)
        assertTrue(AppSession.await(() -> app.server.received().stream().filter("ReqRunMacro"::equals).count() == 2));
        String stop = app.server.waitFor("ReqRunMacro", 1000);
        assertTrue(stop, stop != null && stop.contains("__STOP_LONE_WORKER__"));
        // the self-test passes again (the worker keeps still) and the supervision is started again
        assertTrue(AppSession.await(() -> {
            keepStill();
            return app.server.received().stream().filter("ReqRunMacro"::equals).count() == 3;
        }));
        String start = app.server.waitFor("ReqRunMacro", 1000);
        assertTrue(start, start != null && start.contains("__START_LONE_WORKER__"));
        awaitScreen(host, ValviroFragment.class);
        assertTrue(app.server.isLoneWorker("carol"));
    }

    /** After the alert, the supervision is reset behind the PIN: a wrong one is refused, the right
     *  one (confirmed) resets it at the server and puts it in service again. */
    @Test(timeout = 180000)
    public void anAlertIsResetBehindThePin() throws Exception {
        app = AppSession.start("alice", "secret1", configWith("LONE_WORKER_ALERT_PIN", "2468", "CAN_USER_RESET_ALARM", "true"));
        Fragment host = app.open(R.id.menu_lone_worker);
        Screens.tap(awaitScreen(host, StandByFragment.class).requireView().findViewById(R.id.action_button));
        Fragment end = awaitScreen(host, ValviroEndFragment.class);
        app.server.waitFor("ReqRunMacro", 1000); // the start

        answerPin(end, "0000");
        assertTrue("a wrong PIN resets nothing", current(host) == end);
        answerPin(end, "2468");
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        awaitScreen(host, ValviroFragment.class);
        String reset = app.server.waitFor("ReqRunMacro", 10000);
        assertTrue(reset, reset != null && reset.contains("__RESET_LONE_WORKER__"));
    }

    /** CONFIG with more keys and values. */
    private static String[] configWith(String... keyValues) {
        String[] config = java.util.Arrays.copyOf(CONFIG, CONFIG.length + keyValues.length);
        System.arraycopy(keyValues, 0, config, CONFIG.length, keyValues.length);
        return config;
    }

    private static void answerPin(Fragment end, String pin) {
        Screens.tap(end.requireView().findViewById(R.id.reset_button));
        Screens.settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the PIN is asked", dialog != null && dialog.isShowing());
        editText(dialog.getWindow().getDecorView()).setText(pin);
        Screens.tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        Screens.settle();
    }

    private static android.widget.EditText editText(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText found = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** On a locked phone a no-movement pre-alert that only the user may cancel is shown over the lock
     *  screen (PreAlertActivity), which closes when the alert goes out. */
    @Test(timeout = 180000)
    public void aLockedPhoneShowsThePreAlertOverTheLockScreen() throws Exception {
        app = AppSession.start("alice", "secret1", configWith("NO_MOVEMENT_PRE_ALERT_CANCELLATION", "MANUAL;"));
        Fragment host = app.open(R.id.menu_lone_worker);
        Screens.tap(awaitScreen(host, StandByFragment.class).requireView().findViewById(R.id.action_button));
        awaitScreen(host, ValviroFragment.class);
        Shadows.shadowOf((android.app.KeyguardManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);

        android.content.Intent[] shown = new android.content.Intent[1];
        assertTrue("the pre-alert over the lock screen", AppSession.await(() -> {
            keepStill();
            android.content.Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("PreAlertActivity")) shown[0] = next;
            return shown[0] != null;
        }));
        android.app.Activity lockScreen = org.robolectric.Robolectric.buildActivity(
                ch.welvemex.novaalert.ui.valviro.PreAlertActivity.class, shown[0]).setup().get();
        View screen = lockScreen.getWindow().getDecorView();
        String countdown = ComposeProbe.texts(screen).stream().filter(t -> t.matches("\\d+:\\d\\d")).findFirst().get();
        assertTrue("the countdown reads", androidx.core.graphics.ColorUtils.calculateContrast(
                ComposeProbe.textColor(screen, countdown), lockScreen.getColor(R.color.colorPrimary)) >= 4.5);
        assertTrue("the alert went out and the pre-alert screen closed", AppSession.await(() -> {
            keepStill();
            return app.server.received().contains("ReqUserAlarm") && lockScreen.isFinishing();
        }));
    }

    /** The supervision the service runs. */
    private valviro.ValviRoStateMachine supervision() throws Exception {
        java.lang.reflect.Field f = alarm.NovaAlertService.class.getDeclaredField("valviRoStateMachine");
        f.setAccessible(true);
        return (valviro.ValviRoStateMachine) f.get(app.service);
    }

    private Fragment shown() {
        NavHostFragment nav = (NavHostFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return nav.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * The rule the alert rests on: a pre-alert the user cancels triggers nothing. Movement is judged
     * over 5 s here, so the next no-movement pre-alert comes after the cancelled one's 3 s would have
     * run out: by then no alert has reached the stand-in.
     */
    @Test(timeout = 180000)
    public void aCancelledPreAlertTriggersNothing() throws Exception {
        app = AppSession.start("bob", "secret2", "LONE_WORKER_MODE", "ON", "NO_MOVEMENT_ALERT_CONFIG", "3\u00a60\u00a60:3",
                "MOVEMENT_DETECTION_CONFIG", "5;250;0.7;5.0");
        Fragment host = app.open(R.id.menu_lone_worker);
        Screens.tap(awaitScreen(host, StandByFragment.class).requireView().findViewById(R.id.action_button));

        Fragment preAlert = awaitScreen(host, PreAlertingFragment.class);
        Screens.tap(preAlert.requireView().findViewById(R.id.action_button_00d7));
        awaitScreen(host, ValviroFragment.class);

        Fragment next = awaitScreen(host, PreAlertingFragment.class);
        assertTrue("a new pre-alert", next != preAlert);
        assertFalse("the cancelled pre-alert sent no alert", app.server.received().contains("ReqUserAlarm"));
    }

    /** Waits until the lone-worker screen shows a screen of this type, and returns it. Meanwhile the
     *  worker keeps still: the accelerometer reports gravity alone, as a phone lying still does. */
    Fragment awaitScreen(Fragment host, Class<? extends Fragment> type) throws InterruptedException {
        assertTrue("the lone-worker screen shows " + type.getSimpleName() + ", not " + current(host),
                AppSession.await(() -> {
                    keepStill();
                    return type.isInstance(current(host)) && current(host).getView() != null;
                }));
        Screens.settle();
        return current(host);
    }

    private void keepStill() {
        SensorEvent still = SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.81f, 0f})
                .setTimestamp(System.nanoTime()).build();
        Shadows.shadowOf(sensors()).sendSensorEventToListeners(still);
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
    }

    static Fragment current(Fragment host) {
        return host.getParentFragmentManager().findFragmentByTag("CURRENT");
    }
}
