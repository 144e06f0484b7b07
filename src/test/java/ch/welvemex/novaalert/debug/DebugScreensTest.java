package ch.welvemex.novaalert.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.movement2.MovementDetectionService;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.debug_connection.DebugConnectionFragment;
import ch.welvemex.novaalert.ui.debug_location.DebugLocationFragment;
import ch.welvemex.novaalert.ui.debug_sensor_profil.DebugSensorProfilFragment;
import ch.welvemex.novaalert.ui.g_sensor_calibrator.GSensorCalibratorFragment;
import ch.welvemex.novaalert.ui.localization.LocalizationFragment;
import ch.welvemex.novaalert.ui.setting.SettingFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.navigation.NavigationView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The debug screens of the settings drawer show the live data they are about. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
        // the movement detection is a process-wide singleton bound to the sensor provider of its app start
        MovementDetectionService.reset();
    }

    /** Opens the settings from the activity's drawer and picks the entry, as the user does. */
    private Fragment openFromSettings(int entry) {
        NavigationView drawer = app.activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        Screens.settle();
        NavigationView entries = app.shown().requireView().findViewById(R.id.navigation_view);
        entries.getMenu().performIdentifierAction(entry, 0);
        Screens.settle();
        return app.shown();
    }

    private TextView text(int id) {
        return app.activity.findViewById(id);
    }

    @Test(timeout = 120000)
    public void theConnectionScreenShowsTheStandInsAddressAndTheConnectionEvents() throws Exception {
        app = AppSession.start("alice", "secret1", "CONNECTION_DEBUG_ENABLED", "true");
        assertTrue(openFromSettings(R.id.dest_debug_connection) instanceof DebugConnectionFragment);
        // the connection is cut and made again while the screen shows: its events arrive live
        app.service.reconnect(DisconnectReason.MANUAL_RECONNECT);
        String address = "127.0.0.1:" + app.server.port();
        // the connection details page: the address connected to and the event
        assertTrue(AppSession.await(() -> text(R.id.summary_values_value_six) != null
                && text(R.id.summary_values_value_six).getText().toString().contains(address)
                && ("RECONNECT".contentEquals(text(R.id.summary_values_value_seven).getText())
                        || "HEARTBEAT".contentEquals(text(R.id.summary_values_value_seven).getText()))));
        // the chart above the pages draws the connection events' points
        LineChart chart = app.activity.findViewById(R.id.chart_tabs_line_chart);
        assertTrue("the chart holds the events' points", AppSession.await(() -> chart.getData().getEntryCount() > 0));
        // below the chart: a tab opens its page; the seek switch shows the seek bar, which picks a point of the chart
        com.google.android.material.tabs.TabLayout tabs = app.activity.findViewById(R.id.chart_tabs_tab_layout);
        Screens.tap(tabs.getTabAt(1).view);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) app.activity.findViewById(R.id.chart_tabs_view_pager)).getCurrentItem());
        android.widget.SeekBar seek = app.activity.findViewById(R.id.chart_tabs_seek_bar);
        Screens.tap(app.activity.findViewById(R.id.chart_tabs_second_switch));
        assertTrue("the seek bar shows", AppSession.await(() -> seek.getAlpha() == 1f && seek.getProgress() == seek.getMax()));
        Screens.tap(seek);
        assertEquals(seek.getMax() / 2f, seek.getProgress(), seek.getMax() / 10f);
    }


    @Test(timeout = 120000)
    public void theLocationScreenShowsTheGpsPosition() throws Exception {
        LocationManager locationManager = AppSession.gpsReceiver();
        app = AppSession.start("bob", "secret2", "GPS_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS");
        assertTrue(openFromSettings(R.id.dest_debug_location) instanceof DebugLocationFragment);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.3769);
        fix.setLongitude(8.5417);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // the receiver reports fixes now and then, as a GPS receiver does; the screen refreshes each second
        assertTrue(AppSession.await(() -> {
            Shadows.shadowOf(locationManager).simulateLocation(fix);
            return text(R.id.label_six).getText().toString().startsWith("47.3769 / 8.5417");
        }));
        assertTrue(text(R.id.label_three).getText().toString().equals("Accuracy: 5m"));
        // the bar under it shows the accuracy's colour: green for GPS within 10 m
        android.view.View bar = app.activity.findViewById(R.id.divider);
        assertTrue("the bar is drawn on the screen", bar.getGlobalVisibleRect(new android.graphics.Rect()) && bar.getHeight() > 0);
        android.graphics.drawable.LayerDrawable layers = (android.graphics.drawable.LayerDrawable) bar.getBackground();
        assertEquals(android.graphics.Color.GREEN, ((android.graphics.drawable.GradientDrawable) layers.findDrawableByLayerId(R.id.divider_horizontal)).getColor().getDefaultColor());
        // the upload sends the locations, the map shows the last one, a scan of 2 s counts down on its
        // button, and the debug button opens the localisation screen
        Button upload = app.activity.findViewById(R.id.save_button);
        assertEquals(app.activity.getString(R.string.error_report_upload), upload.getText().toString());
        Screens.tap(upload);
        assertEquals("Locations successfully send.", ShadowToast.getTextOfLatestToast());
        assertEquals(app.activity.getString(R.string.map), ((Button) app.activity.findViewById(R.id.cancel_button)).getText().toString());
        Button scan = app.activity.findViewById(R.id.reset_button);
        assertEquals(app.activity.getString(R.string.START), scan.getText().toString());
        ((TextView) app.activity.findViewById(R.id.input_field)).setText("2");
        Screens.tap(scan);
        assertTrue(scan.getText().toString().startsWith("Scanning: "));
        assertTrue(AppSession.await(() -> "Start scan".contentEquals(scan.getText())));
        // the switch pauses the refresh: the times wait for fresh results
        Screens.tap(app.activity.findViewById(R.id.notification_switch));
        assertTrue(text(R.id.label_seven).getText().toString().endsWith(app.activity.getString(R.string.scan_waiting)));
        ImageButton debug = app.activity.findViewById(R.id.help_button);
        assertTrue(debug.getDrawable() != null);
        Screens.tap(debug);
        assertTrue(AppSession.await(() -> app.shown() instanceof LocalizationFragment));
        // Back: the location screen comes again, its pause switch restored on while it has no controller yet
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        Screens.settle();
        assertTrue(AppSession.await(() -> app.shown() instanceof DebugLocationFragment));
    }

    /** The device's accelerometer (Robolectric's sensor manager) reports the phone held still at x, y, z. */
    private static void accelerometer(float x, float y, float z) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {x, y, z})
                .setTimestamp(System.nanoTime()).build();
        Shadows.shadowOf(sensors).sendSensorEventToListeners(event);
    }

    @Test(timeout = 120000)
    public void theSensorProfileShowsTheTiltOfThePhone() throws Exception {
        accelerometer(0, 0, 0);
        app = AppSession.start("alice", "secret1");
        assertTrue(openFromSettings(R.id.dest_debug_sensor_profil) instanceof DebugSensorProfilFragment);
        // held upright: gravity along y, a tilt of -90 degrees once the window holds only such samples
        assertTrue(AppSession.await(() -> {
            accelerometer(0, 9.81f, 0);
            return "-90\u00b0".contentEquals(text(R.id.value_four).getText());
        }));
        // each profile's button asks for its sensor first
        ch.welvemex.novaalert.ui.util.ActionButton movement = app.activity.findViewById(R.id.primary_action_button);
        ch.welvemex.novaalert.ui.util.ActionButton tilt = app.activity.findViewById(R.id.secondary_action_button);
        assertEquals(app.activity.getString(R.string.no_movement_alert), ((TextView) movement.findViewById(R.id.labelView)).getText().toString());
        assertEquals(app.activity.getString(R.string.man_down_alert), ((TextView) tilt.findViewById(R.id.labelView)).getText().toString());
        Screens.tap(movement.findViewById(R.id.clickTarget));
        assertTrue(app.awaitText(app.activity.getString(R.string.movement_sensor_id_title)));
    }

    /** A stored profile without a sensor id: the dialog offers 5, and its OK goes on to the range. */
    @Test(timeout = 120000)
    public void theOfferedSensorIdIsTakenWhenTheProfileHasNone() throws Exception {
        accelerometer(0, 0, 0);
        app = AppSession.start("alice", "secret1");
        MobileClientApplication.getInstance().getAppSettings().setMovementConfig(";250;0.7;5.0");
        assertTrue(openFromSettings(R.id.dest_debug_sensor_profil) instanceof DebugSensorProfilFragment);
        ch.welvemex.novaalert.ui.util.ActionButton movement = app.activity.findViewById(R.id.primary_action_button);
        Screens.tap(movement.findViewById(R.id.clickTarget));
        assertTrue(app.awaitText(app.activity.getString(R.string.movement_sensor_id_title)));
        assertTrue(app.texts().contains("5"));
        Screens.tapInDialog(app.activity.getString(R.string.oktxt));
        assertTrue(app.awaitText(app.activity.getString(R.string.sensor_range_title)));
    }

    @Test(timeout = 120000)
    public void theCalibratorSamplesEachPositionOfThePhone() throws Exception {
        accelerometer(0, 0, 0);
        app = AppSession.start("alice", "secret1");
        assertTrue(openFromSettings(R.id.dest_g_sensor_calibrator) instanceof GSensorCalibratorFragment);
        assertTrue(AppSession.await(() -> "Hold the phone up".contentEquals(text(R.id.action_item_title_text).getText())));
        // each position held is sampled after three seconds, then the next one is asked for
        assertTrue(AppSession.await(() -> {
            accelerometer(0, 9.81f, 0);
            return "Hold the phone horizontal".contentEquals(text(R.id.action_item_title_text).getText());
        }));
        assertTrue(AppSession.await(() -> {
            accelerometer(0, 0, 9.81f);
            return "Hold the phone vertical".contentEquals(text(R.id.action_item_title_text).getText());
        }));
        // a sensor whose x axis points the other way: the calibration turns it round
        assertTrue(AppSession.await(() -> {
            accelerometer(-9.81f, 0, 0);
            return "Calibrating, hold the phone still".contentEquals(text(R.id.action_item_title_text).getText());
        }));
        assertEquals(-1f, MobileClientApplication.getInstance().getAppSettings().getAccelerometerMatrix()[0], 0.01f);
        // then the screen closes back to the settings
        assertTrue(AppSession.await(() -> app.shown() instanceof SettingFragment));
    }

    /** The phone held the same way at each step: the samples can't be turned into a calibration, and the
     *  screen's Ok leads back to the settings. */
    @Test(timeout = 120000)
    public void aFailedCalibrationLeavesByItsOkButton() throws Exception {
        accelerometer(0, 0, 0);
        app = AppSession.start("alice", "secret1");
        assertTrue(openFromSettings(R.id.dest_g_sensor_calibrator) instanceof GSensorCalibratorFragment);
        assertTrue(AppSession.await(() -> {
            accelerometer(0, 9.81f, 0);
            return "Calibration failed".contentEquals(text(R.id.action_item_title_text).getText());
        }));
        Button ok = app.activity.findViewById(R.id.bt_ok_button);
        assertEquals(app.activity.getString(R.string.ok), ok.getText().toString());
        Screens.tap(ok);
        assertTrue(AppSession.await(() -> app.shown() instanceof SettingFragment));
    }

    @Test(timeout = 120000)
    public void theCalibratorIsRefusedWhileTheLoneWorkerSupervisionRuns() throws Exception {
        app = AppSession.start("alice", "secret1");
        // the state the running lone worker supervision keeps (it holds the acceleration sensor)
        MobileClientApplication.getInstance().getAppSettings().setValviRoActive(true);
        openFromSettings(R.id.dest_g_sensor_calibrator);
        assertTrue(AppSession.await(() -> "Calibration is not available while the lone worker supervision runs".equals(ShadowToast.getTextOfLatestToast())
                && app.shown() instanceof SettingFragment));
    }
}
