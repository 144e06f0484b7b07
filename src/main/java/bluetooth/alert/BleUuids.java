/*
 * Collects the GATT service and characteristic UUIDs for battery, link-loss and immediate-alert
 * access. Each is written on the standard Bluetooth base UUID,
 * 0000xxxx-0000-1000-8000-00805f9b34fb, with a 16-bit value in place of xxxx.
 */
package bluetooth.alert;

import java.util.UUID;

public abstract class BleUuids {
    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public static final UUID LINK_LOSS_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");

    public static final UUID IMMEDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    public static final UUID ALERT_LEVEL_UUID = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
}
