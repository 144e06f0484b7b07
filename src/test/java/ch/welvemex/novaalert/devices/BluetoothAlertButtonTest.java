package ch.welvemex.novaalert.devices;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import bluetooth.alert.BleUuids;
import bluetooth.alert.GattConstants;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A registered Bluetooth alert button is connected, and its press triggers the panic alert. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothAlertButtonTest {
    private static final String BUTTON = "00:11:22:33:44:55";
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** Logs in (with these settings), has the server name alert 3 for a panic button, registers the advertising button as
     *  the user does (Settings -> Alert devices -> + -> V.ALRT, its row in the scan, Yes) and returns its GATT link. */
    private BluetoothGatt registerButton(String... settings) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        // the button advertises its name and the Immediate Alert service (16-bit UUID 0x1802)
        BluetoothDevice device = adapter.getRemoteDevice(BUTTON);
        Shadows.shadowOf(device).setName("V.ALRT");
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(new byte[] {2, 1, 6, 3, 3, 0x02, 0x18}), -50, SystemClock.elapsedRealtimeNanos()));
        app = AppSession.start("alice", "secret1", java.util.stream.Stream.concat(java.util.stream.Stream.of("PANIC_BUTTON_ALERT_CONFIG", "3"),
                java.util.stream.Stream.of(settings)).toArray(String[]::new));
        assertTrue("the client took the configuration", AppSession.await(
                () -> MobileClientApplication.getStartedInstance().getAppSettings().isPanicConfigured()));
        View add = app.open(R.id.setting_menu_unrestricted_item).requireView().findViewById(R.id.switch_list_icon_one);
        Screens.tap(add);
        assertTrue("the button kinds are offered", AppSession.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null));
        Screens.tapItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        // the scan lists the button; the user picks it and confirms its registration
        RecyclerView found = AppSession.awaitValue(() -> ShadowDialog.getLatestDialog().findViewById(R.id.deviceList));
        assertTrue("the scan lists the button", AppSession.await(() -> found.getChildCount() == 1 && found.getChildAt(0).isShown()));
        Screens.tap(found.getChildAt(0));
        app.confirmDialog();
        List<BluetoothGatt> gatts = Shadows.shadowOf(device).getBluetoothGatts();
        assertTrue("the app connects to the button", AppSession.await(() -> !gatts.isEmpty()));
        return gatts.get(0);
    }

    /** The button's link comes up and its services are found: it is set up. */
    private BluetoothGatt connect(BluetoothGatt gatt) throws Exception {
        Shadows.shadowOf(gatt).addDiscoverableService(new BluetoothGattService(GattConstants.SERVICE_FFF0_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        Shadows.shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue("the button is set up", AppSession.await(() -> app.service.getController().getRegisteredBtAlertButton().isConnected()));
        return gatt;
    }

    /** The button notifies a key event, as the radio delivers it to the app's GATT callback. */
    private static void notifyKey(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic keyPress = new BluetoothGattCharacteristic(BleUuids.ALERT_LEVEL_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        keyPress.setValue(value);
        ShadowBluetoothGatt button = Shadows.shadowOf(gatt);
        button.getGattCallback().onCharacteristicChanged(gatt, keyPress);
    }

    @Test
    public void aPressOfTheRegisteredButtonTriggersTheConfiguredAlert() throws Exception {
        notifyKey(registerButton(), GattConstants.ONE_BYTE_VALUE_ALT);
        String alarm = app.server.waitFor("ReqUserAlarm", 15000);
        assertNotNull("the press reaches the server as an alert", alarm);
        assertTrue(alarm, alarm.contains("<AlarmID>3</AlarmID>"));
    }

    /** The registered button's link comes up and it is set up while the alert-device screen shows: the
     *  button's row turns connected. */
    @Test
    public void theRowOfTheConnectedButtonShowsItConnected() throws Exception {
        BluetoothGatt gatt = registerButton();
        RecyclerView rows = app.shown().requireView().findViewById(R.id.switch_list_list);
        assertTrue("the button's row", AppSession.await(() -> rows.getChildCount() == 1));
        connect(gatt);
        assertTrue("connected", AppSession.await(() -> {
            ImageView status = rows.getChildAt(0).findViewById(R.id.statusIcon);
            return status.isShown() && Shadows.shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.ic_circle_green;
        }));
    }

    /** Dashboard -> the alert button's "Test connection", Start: the test takes the press, which raises no alert. */
    @Test
    public void aPressDuringTheConnectionTestRaisesNoAlert() throws Exception {
        BluetoothGatt gatt = connect(registerButton());
        Screens.tap(app.open(R.id.bt_reconnect_fragment).requireView().findViewById(R.id.action_panel_button));
        app.confirmDialog();
        notifyKey(gatt, GattConstants.ONE_BYTE_VALUE_ALT);
        assertNull(app.server.waitFor("ReqUserAlarm", 3000));
    }

    /** With the server's manual activation, the row's switch turned off stops the button's alerts, turned on starts them. */
    @Test
    public void theActivationSwitchStopsAndStartsTheAlerts() throws Exception {
        BluetoothGatt gatt = registerButton("EXTERNAL_ALARM_DEVICE_MANUAL_ACTIVATION", "true");
        RecyclerView rows = app.shown().requireView().findViewById(R.id.switch_list_list);
        assertTrue("the button's row", AppSession.await(() -> rows.getChildCount() == 1));
        Screens.tap(rows.getChildAt(0).findViewById(R.id.toggleSwitch));
        assertFalse(((CompoundButton) rows.getChildAt(0).findViewById(R.id.toggleSwitch)).isChecked());
        notifyKey(gatt, GattConstants.ONE_BYTE_VALUE_ALT);
        assertNull(app.server.waitFor("ReqUserAlarm", 3000));
        Screens.tap(rows.getChildAt(0).findViewById(R.id.toggleSwitch));
        notifyKey(gatt, GattConstants.ONE_BYTE_VALUE_ALT);
        assertNotNull(app.server.waitFor("ReqUserAlarm", 15000));
    }

    /** Without manual activation, the registered button's row shows it active and its redraws toast nothing (a tap's
     *  refusal: AlertDeviceConfigurationsTest). */
    @Test
    public void withoutManualActivationTheSwitchShowsOnAndRedrawsToastNothing() throws Exception {
        BluetoothGatt gatt = registerButton();
        RecyclerView rows = app.shown().requireView().findViewById(R.id.switch_list_list);
        assertTrue("the button's row", AppSession.await(() -> rows.getChildCount() == 1));
        connect(gatt);
        Screens.settle();
        CompoundButton toggle = rows.getChildAt(0).findViewById(R.id.toggleSwitch);
        assertTrue("the switch shows the active button", toggle.isChecked());
        String refusal = app.activity.getString(R.string.button_activation_not_allowed);
        assertFalse("no refusal without a tap", ShadowToast.showedToast(refusal));
    }

    @Test
    public void aReleaseOrALongPressAloneTriggersNothing() throws Exception {
        BluetoothGatt gatt = registerButton();
        notifyKey(gatt, GattConstants.ZERO_BYTE_VALUE_ALT);
        notifyKey(gatt, GattConstants.THREE_BYTE_VALUE);
        assertNull(app.server.waitFor("ReqUserAlarm", 3000));
    }
}
