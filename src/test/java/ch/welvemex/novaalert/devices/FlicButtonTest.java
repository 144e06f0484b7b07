package ch.welvemex.novaalert.devices;

import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.selrera.FlicButtonManager;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import java.util.ArrayList;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A Flic button paired on the alert-device screen; its press triggers the configured alert. */
@RunWith(RobolectricTestRunner.class)
public class FlicButtonTest {
    private static final String BUTTON = "80:E4:DA:70:00:01";
    private static final byte SINGLE_CLICK = 0, HOLD = 2;
    private AppSession app;

    @After
    public void stop() {
        // the library's paired buttons live as long as the process: forget the button as the screen's removal does
        if (FlicButtonManager.getInstance().isPaired()) {
            FlicButtonManager.getInstance().unregisterButton(FlicButtonManager.getInstance().getButtonAdapter().getButton());
        }
        if (app != null) app.stop();
    }

    /** Turns Bluetooth and the location the scan needs on; returns the adapter. */
    private static BluetoothAdapter bluetoothOn() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return adapter;
    }

    /** Logs in with these settings, pairs the advertising button through the screen's Flic scan and returns its GATT link. */
    private BluetoothGatt pairButton(String... settings) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = bluetoothOn();
        BluetoothDevice device = adapter.getRemoteDevice(BUTTON);
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
        View screen = startFlicScan(settings);
        assertTrue("the scan connects to the button", AppSession.await(() -> !Shadows.shadowOf(device).getBluetoothGatts().isEmpty()));
        Shadows.shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue("the button is paired and ready", AppSession.await(() -> FlicButtonManager.getInstance().isReady()));
        // the scan dialog says so; closed, it leaves the screen, which lists the button as ready
        AlertDialog scan = (AlertDialog) ShadowDialog.getLatestDialog();
        String ready = context.getString(R.string.flic_status_ready_title);
        assertTrue(AppSession.await(() -> ready.contentEquals(((TextView) scan.findViewById(R.id.textView_status)).getText())));
        Screens.tap(scan.getButton(DialogInterface.BUTTON_POSITIVE));
        RecyclerView rows = screen.findViewById(R.id.switch_list_list);
        assertTrue("the screen lists the button", AppSession.await(() -> rows.getChildCount() == 1 && rows.getChildAt(0).isShown()));
        ImageView status = rows.getChildAt(0).findViewById(R.id.statusIcon);
        assertEquals("ready", R.drawable.ic_circle_green, Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());
        return Shadows.shadowOf(device).getBluetoothGatts().get(0);
    }

    /** Logs in with these settings, registers a new button on the alert-device screen and picks the Flic, which starts the scan; returns the screen. */
    private View startFlicScan(String... settings) throws Exception {
        app = AppSession.start("alice", "secret1", settings);
        assertTrue("the client took the configuration", AppSession.await(
                () -> MobileClientApplication.getStartedInstance().getAppSettings().isPanicConfigured()));
        View screen = app.open(R.id.setting_menu_unrestricted_item).requireView();
        Screens.tap(screen.findViewById(R.id.switch_list_icon_one));
        assertTrue("the button kinds are offered", AppSession.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null));
        Screens.tapItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
        return screen;
    }

    /** The button notifies an event, as the radio delivers it to the library's GATT callback. */
    private static void press(BluetoothGatt gatt, byte kind) {
        BluetoothGattCharacteristic event = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        event.setValue(new byte[] {kind});
        Shadows.shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, event);
        Screens.settle();
    }

    @Test(timeout = 120000)
    public void aClickOfThePairedButtonTriggersTheConfiguredAlert() throws Exception {
        press(pairButton("PANIC_BUTTON_ALERT_CONFIG", "3"), SINGLE_CLICK);
        String alarm = app.server.waitFor("ReqUserAlarm", 15000);
        assertNotNull("the click reaches the server as an alert", alarm);
        assertTrue(alarm, alarm.contains("<AlarmID>3</AlarmID>"));
    }

    /** The paired, enabled button's row shows its activation switch on. */
    @Test(timeout = 120000)
    public void thePairedButtonsSwitchShowsOn() throws Exception {
        pairButton("PANIC_BUTTON_ALERT_CONFIG", "3");
        RecyclerView rows = app.shown().requireView().findViewById(R.id.switch_list_list);
        assertTrue("the switch shows the enabled button", ((CompoundButton) rows.getChildAt(0).findViewById(R.id.toggleSwitch)).isChecked());
    }

    /** With the server's manual activation, the row's switch turned off stops the clicks' alerts, turned on starts them. */
    @Test(timeout = 120000)
    public void theActivationSwitchStopsAndStartsTheAlerts() throws Exception {
        BluetoothGatt gatt = pairButton("PANIC_BUTTON_ALERT_CONFIG", "3", "EXTERNAL_ALARM_DEVICE_MANUAL_ACTIVATION", "true");
        RecyclerView rows = app.shown().requireView().findViewById(R.id.switch_list_list);
        Screens.tap(rows.getChildAt(0).findViewById(R.id.toggleSwitch));
        assertFalse(((CompoundButton) rows.getChildAt(0).findViewById(R.id.toggleSwitch)).isChecked());
        press(gatt, SINGLE_CLICK);
        assertNull(app.server.waitFor("ReqUserAlarm", 3000));
        Screens.tap(rows.getChildAt(0).findViewById(R.id.toggleSwitch));
        press(gatt, SINGLE_CLICK);
        assertNotNull(app.server.waitFor("ReqUserAlarm", 15000));
    }

    /** The row opened, its Deregister confirmed: the row goes from the open screen. */
    @Test(timeout = 120000)
    public void aDeregisteredButtonLeavesTheList() throws Exception {
        pairButton("PANIC_BUTTON_ALERT_CONFIG", "3");
        RecyclerView rows = app.shown().requireView().findViewById(R.id.switch_list_list);
        Screens.tap(rows.getChildAt(0));
        TextView deregister = rows.getChildAt(0).findViewById(R.id.deleteButton);
        assertEquals(app.activity.getString(R.string.deregister), deregister.getText().toString());
        Screens.tap(deregister);
        app.confirmDialog();
        assertTrue("the row is gone", AppSession.await(() -> rows.getChildCount() == 0));
    }

    @Test(timeout = 120000)
    public void inHoldModeOnlyAHoldTriggersTheAlert() throws Exception {
        BluetoothGatt gatt = pairButton("PANIC_BUTTON_ALERT_CONFIG", "3", "FLIC_TRIGGER_MODE", "Hold");
        press(gatt, SINGLE_CLICK);
        assertNull(app.server.waitFor("ReqUserAlarm", 3000));
        press(gatt, HOLD);
        assertNotNull(app.server.waitFor("ReqUserAlarm", 15000));
    }

    /** The scan dialog closed while it searches: a button that comes into range afterwards is not connected. */
    @Test(timeout = 120000)
    public void aClosedScanConnectsNoButtonFoundLater() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        startFlicScan("PANIC_BUTTON_ALERT_CONFIG", "3");
        String searching = app.activity.getString(R.string.flic_status_searching_title);
        assertTrue("the scan dialog searches", AppSession.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView_status) != null
                && searching.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_status)).getText())));
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // the button comes into range: the radio reports it to the scans still running
        BluetoothDevice device = adapter.getRemoteDevice(BUTTON);
        ScanResult found = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback scan : new ArrayList<>(Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found);
        }
        Screens.settle();
        assertTrue("no connection to the button", Shadows.shadowOf(device).getBluetoothGatts().isEmpty());
        assertFalse("no button paired", FlicButtonManager.getInstance().isPaired());
    }
}
