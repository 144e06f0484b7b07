package ch.welvemex.novaalert.valvirolocation;

import static org.junit.Assert.assertTrue;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import androidx.fragment.app.Fragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.valviro.ValviRoFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import valviro.ui.PreAlertingFragment;
import valviro.ui.StandByFragment;
import valviro.ui.ValviroEndFragment;
import valviro.ui.ValviroFragment;

/**
 * Job 16: the dashboard's lone-worker tile opens the supervision in stand-by; the user starts it,
 * the self-test passes (permissions, connection, no movement: the worker keeps still), the server
 * confirms the start and the supervision is in service. As the worker does not move, the no-movement
 * pre-alert counts down; nobody cancels it, so the alert reaches the stand-in (ReqUserAlarm) and the
 * end-of-alert screen is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LoneWorkerTest extends LocationTestBase {

    /** Lone worker on; no movement alerts with alert 3 after a 3 s pre-alert; movement judged over 2 s. */
    static final Object[] CONFIG = {"LONE_WORKER_MODE", "ON", "NO_MOVEMENT_ALERT_CONFIG", "3\u00a60\u00a60:3",
            "MOVEMENT_DETECTION_CONFIG", "2;250;0.7;5.0"};

    private android.hardware.Sensor accelerometer;

    /** A device with an accelerometer and a battery: the supervision reads the battery's state (a
     *  sticky broadcast) when it starts. */
    @org.junit.Before
    public void device() {
        accelerometer = ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        Shadows.shadowOf(sensors()).addSensor(accelerometer);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING)
                        .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80)
                        .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
    }

    @Test(timeout = 180000)
    public void anUncancelledPreAlertTriggersTheAlert() throws Exception {
        app = AppSession.start("alice", "secret1", CONFIG);
        Fragment host = app.open(R.id.menu_lone_worker);
        assertTrue(String.valueOf(host), host instanceof ValviRoFragment);

        Fragment standBy = awaitScreen(host, StandByFragment.class);
        standBy.requireView().findViewById(R.id.action_button).performClick();

        awaitScreen(host, ValviroFragment.class);
        assertTrue("the stand-in confirmed the start", app.server.isLoneWorker("alice"));

        awaitScreen(host, PreAlertingFragment.class);
        assertTrue("the alert reached the stand-in", AppSession.await(() -> {
            keepStill();
            return app.server.received().contains("ReqUserAlarm");
        }));
        awaitScreen(host, ValviroEndFragment.class);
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
