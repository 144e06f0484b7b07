/*
 * Carries one queued GATT request: a numeric type, the connection to issue it on, and a payload
 * whose class GattOperationQueue chooses from the type.
 */
package bluetooth.alert;

import android.bluetooth.BluetoothGatt;

public class GattOperation {

    private int type;
    private BluetoothGatt gatt;
    private Object value;

    public GattOperation(final int type, final BluetoothGatt gatt, final Object value) {
        this.type = type;
        this.gatt = gatt;
        this.value = value;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public Object getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
