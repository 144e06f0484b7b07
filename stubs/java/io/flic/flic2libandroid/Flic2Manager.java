// Stand-in for io.flic.flic2libandroid.Flic2Manager of the Flic 2 library, which no registry
// serves, with the members the app calls. The library's own radio protocol (pairing and
// encrypted button events) is not reproduced: the stand-in talks to the buttons through the
// Android Bluetooth LE API (on this host Robolectric's Bluetooth shadows stand in for the
// radio). A scan takes the first device the LE scanner reports, connects to it over GATT and,
// once connected, hands it out as a newly paired button; the paired buttons are kept for the
// life of the process. Button events arrive as GATT notifications (see Flic2Button).
package io.flic.flic2libandroid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class Flic2Manager {
    private static Flic2Manager instance;

    private final Context context;
    private final Handler handler;
    private final List<Flic2Button> buttons = new ArrayList<>();
    private LoggerInterface logger;
    private Flic2ScanCallback scanCallback;
    private ScanCallback leScanCallback;

    private Flic2Manager(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public static synchronized Flic2Manager initAndGetInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new Flic2Manager(context, handler);
        }
        return instance;
    }

    public static synchronized Flic2Manager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Flic2Manager is not initialized");
        }
        return instance;
    }

    public void setLogger(LoggerInterface logger) {
        this.logger = logger;
    }

    /** The buttons paired so far. */
    public List<Flic2Button> getButtons() {
        synchronized (buttons) {
            return new ArrayList<>(buttons);
        }
    }

    /**
     * Scans for a new button. The callback is called on the manager's handler: onDiscovered with
     * the address of the device found, onConnected once the GATT link is up, then onComplete with
     * the paired button; without Bluetooth, onComplete reports that no new button was found.
     */
    public void startScan(final Flic2ScanCallback callback) {
        stopScan();
        this.scanCallback = callback;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        final BluetoothLeScanner scanner = (adapter == null || !adapter.isEnabled()) ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            log(null, "startScan", "Bluetooth is off");
            complete(callback, Flic2ScanCallback.RESULT_FAILED_NO_NEW_BUTTONS_FOUND, null);
            return;
        }
        leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                if (leScanCallback != this) {
                    return;
                }
                scanner.stopScan(this);
                leScanCallback = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pair(callback, result);
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                log(null, "startScan", "scan failed: " + errorCode);
                complete(callback, Flic2ScanCallback.RESULT_FAILED_NO_NEW_BUTTONS_FOUND, null);
            }
        };
        log(null, "startScan", "scanning");
        scanner.startScan(leScanCallback);
    }

    private void pair(final Flic2ScanCallback callback, ScanResult result) {
        if (scanCallback != callback) {
            return;
        }
        String bdAddr = result.getDevice().getAddress();
        log(bdAddr, "startScan", "discovered");
        for (Flic2Button known : getButtons()) {
            if (known.getBdAddr().equals(bdAddr)) {
                callback.onDiscoveredAlreadyPairedButton(known);
                complete(callback, Flic2ScanCallback.RESULT_FAILED_NO_NEW_BUTTONS_FOUND, null);
                return;
            }
        }
        callback.onDiscovered(bdAddr);
        final Flic2Button button = new Flic2Button(result.getDevice(), context, handler);
        button.connect(new Runnable() {
            @Override
            public void run() {
                if (scanCallback != callback) {
                    button.disconnect();
                    return;
                }
                callback.onConnected();
                synchronized (buttons) {
                    buttons.add(button);
                }
                complete(callback, Flic2ScanCallback.RESULT_SUCCESS, button);
            }
        });
    }

    private void complete(final Flic2ScanCallback callback, final int result, final Flic2Button button) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanCallback == callback) {
                    scanCallback = null;
                    callback.onComplete(result, 0, button);
                }
            }
        });
    }

    public void stopScan() {
        scanCallback = null;
        if (leScanCallback != null) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
            if (adapter != null && adapter.getBluetoothLeScanner() != null) {
                adapter.getBluetoothLeScanner().stopScan(leScanCallback);
            }
            leScanCallback = null;
        }
    }

    /** Forgets a paired button: it is disconnected and counts as unpaired from now on. */
    public void forgetButton(Flic2Button button) {
        synchronized (buttons) {
            buttons.remove(button);
        }
        button.unpair();
    }

    private void log(String bdAddr, String action, String text) {
        if (logger != null) {
            logger.log(bdAddr, action, text);
        }
    }
}
