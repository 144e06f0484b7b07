package ch.welvemex.novaalert.devices;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import app.beacon2.Beacon;
import bluetooth.alert.BleUuids;
import bluetooth.alert.GattConstants;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.novaalert.MobileClientApplication;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** Job 20: a registered Bluetooth alert button is connected, and its press triggers the panic alert. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothAlertButtonTest {
    private static final String BUTTON = "00:11:22:33:44:55";
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** Logs in, has the server name alert 3 for a panic button, registers the button and returns its GATT link. */
    private BluetoothGatt registerButton() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        app = AppSession.start("alice", "secret1", "PANIC_BUTTON_ALERT_CONFIG", "3");
        assertTrue("the client took the configuration", AppSession.await(
                () -> MobileClientApplication.getStartedInstance().getAppSettings().isPanicConfigured()));
        // the scanner sees the button, then the alert-device screen registers it
        app.service.setBeacons(new java.util.ArrayList<>(java.util.List.of(
                new BtLeButton(BUTTON, -50, new byte[] {1, 2, 3}, System.currentTimeMillis()))));
        app.service.handleProtocolEvent(new Beacon(BUTTON, -50, new byte[] {1, 2, 3}, System.currentTimeMillis()));
        List<BluetoothGatt> gatts = Shadows.shadowOf(adapter.getRemoteDevice(BUTTON)).getBluetoothGatts();
        assertTrue("the app connects to the button", AppSession.await(() -> !gatts.isEmpty()));
        return gatts.get(0);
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

    @Test
    public void aReleaseOrALongPressAloneTriggersNothing() throws Exception {
        BluetoothGatt gatt = registerButton();
        notifyKey(gatt, GattConstants.ZERO_BYTE_VALUE_ALT);
        notifyKey(gatt, GattConstants.THREE_BYTE_VALUE);
        assertNull(app.server.waitFor("ReqUserAlarm", 3000));
    }
}
