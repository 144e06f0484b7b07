// Stand-in for io.flic.flic2libandroid.Flic2Button of the Flic 2 library, which no registry
// serves, with the members the app calls. A button is the Bluetooth device a scan of the
// stand-in Flic2Manager paired, reached over GATT through the Android Bluetooth API (on this host
// Robolectric's Bluetooth shadows stand in for the radio). The library's encrypted protocol is not
// reproduced: a button event is a notification of the button's characteristic whose first byte
// tells the kind (0 single click, 1 double click, 2 hold). The listeners are called on the
// manager's handler, as the library calls them.
package io.flic.flic2libandroid;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Flic2Button {
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED_STARTING = 2;
    public static final int CONNECTION_STATE_CONNECTED_READY = 3;

    private static final int EVENT_SINGLE_CLICK = 0;
    private static final int EVENT_DOUBLE_CLICK = 1;
    private static final int EVENT_HOLD = 2;

    private final BluetoothDevice device;
    private final Context context;
    private final Handler handler;
    private final List<Flic2ButtonListener> listeners = new CopyOnWriteArrayList<>();
    private BluetoothGatt gatt;
    private volatile int connectionState = CONNECTION_STATE_DISCONNECTED;
    private volatile long readyTimestamp;
    private volatile boolean unpaired;
    private Runnable onFirstReady;

    Flic2Button(BluetoothDevice device, Context context, Handler handler) {
        this.device = device;
        this.context = context;
        this.handler = handler;
    }

    public String getBdAddr() {
        return device.getAddress();
    }

    /** The serial number is read in the library's pairing protocol, which the stand-in lacks. */
    public String getSerialNumber() {
        return null;
    }

    /** Likewise unknown here. */
    public int getFirmwareVersion() {
        return 0;
    }

    public long getReadyTimestamp() {
        return readyTimestamp;
    }

    public boolean isUnpaired() {
        return unpaired;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /** No battery report has come in. */
    public BatteryLevel getLastKnownBatteryLevel() {
        return null;
    }

    public void addListener(Flic2ButtonListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Flic2ButtonListener listener) {
        listeners.remove(listener);
    }

    /** Connects (and keeps reconnecting) to the button unless it is connected or connecting. */
    public void connect() {
        connect(null);
    }

    /** As connect(); onReady then runs once when the button is ready (the scan's pairing step). */
    synchronized void connect(Runnable onReady) {
        if (onReady != null) {
            onFirstReady = onReady;
        }
        if (unpaired || connectionState != CONNECTION_STATE_DISCONNECTED) {
            return;
        }
        connectionState = CONNECTION_STATE_CONNECTING;
        if (gatt == null) {
            gatt = device.connectGatt(context, true, gattCallback);
        } else {
            gatt.connect();
        }
    }

    synchronized void disconnect() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connectionState = CONNECTION_STATE_DISCONNECTED;
    }

    void unpair() {
        unpaired = true;
        disconnect();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnected();
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDisconnected();
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            if (value == null || value.length == 0) {
                return;
            }
            final long timestamp = System.currentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onButtonEvent(value[0], timestamp);
                }
            });
        }
    };

    private void onConnected() {
        if (unpaired || connectionState == CONNECTION_STATE_CONNECTED_READY) {
            return;
        }
        connectionState = CONNECTION_STATE_CONNECTED_READY;
        readyTimestamp = System.currentTimeMillis();
        Runnable ready = onFirstReady;
        onFirstReady = null;
        if (ready != null) {
            ready.run();
        }
        // Posted after the scan's completion (which the pairing step posts), so the listener the app
        // attaches to the newly paired button hears the states too.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Flic2ButtonListener listener : listeners) {
                    listener.onConnect(Flic2Button.this);
                }
                for (Flic2ButtonListener listener : listeners) {
                    listener.onReady(Flic2Button.this, readyTimestamp);
                }
            }
        });
    }

    private void onDisconnected() {
        if (connectionState == CONNECTION_STATE_DISCONNECTED) {
            return;
        }
        connectionState = unpaired ? CONNECTION_STATE_DISCONNECTED : CONNECTION_STATE_CONNECTING;
        for (Flic2ButtonListener listener : listeners) {
            listener.onDisconnect(this);
        }
    }

    private void onButtonEvent(int kind, long timestamp) {
        if (connectionState != CONNECTION_STATE_CONNECTED_READY) {
            return;
        }
        for (Flic2ButtonListener listener : listeners) {
            listener.onButtonSingleOrDoubleClickOrHold(this, false, false, timestamp,
                    kind == EVENT_SINGLE_CLICK, kind == EVENT_DOUBLE_CLICK, kind == EVENT_HOLD);
        }
    }
}
