/*
 * Keeps one Bluetooth LE alert button connected over GATT, configures it after each connection,
 * and reports its presses, battery level and connection state to an IActiveBtButtonCallback. A
 * background thread looks up the adapter and starts a repeating reconnect task; a successful
 * connect leads to service discovery, where the button is verified, its stealth mode and press
 * detection are set, and the reconnect task is cancelled. Every GATT read, write and descriptor
 * write goes through the request queue executor, never straight to the BluetoothGatt, and gattLock
 * serialises reconnect attempts, battery polls and the discovery identity check. A lost link
 * resets the executor, closes the GATT and starts reconnecting; shutdown puts the button back into
 * full stealth mode before disconnecting.
 */
package ch.welvemex.novaalert.background.ActiveBluetoothAlertButton;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.util.IAlertResultCallback;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.localisation.BtLeButton;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import static ch.welvemex.novaalert.background.ActiveBluetoothAlertButton.ValrtConstants.*;

/**
 * Besides managing the link, it serves as the IAlertResultCallback handed to the button-press
 * callback, so the receiver of a press can later call onAlertCallback to make the button stop
 * flashing.
 */
public class AlertButtonManager implements IAlertResultCallback {

    private static final Logger log = LoggerFactory.getLogger(AlertButtonManager.class);
    /**
     * Seconds between reconnect attempts; ensureReconnectTaskRunning turns it into 10 * 1000 =
     * 10000 ms.
     */
    public static final int TRY_RECONNECT_SCAN_INTERVAL = 10;
    public static final int FLASHING_TIME_MS = 5000;

    private BluetoothManager btManager;
    private BluetoothAdapter btAdapter;
    private BluetoothDevice device;
    private IActiveBtButtonCallback callback;
    private Context context;
    private Timing.Task reconnectTask;
    private Timing.Task batteryLevelTask;
    /**
     * Interval in seconds read from the configuration on the previous call to
     * ensureBatteryLevelCheckTaskRunning; it starts at 0, so the first call with a positive
     * interval always counts as a change.
     */
    private int currentBatteryCheckInterval;
    /**
     * Held by the reconnect task, the identity check in onServicesDiscovered and
     * checkBatteryLevel, so a connect attempt does not replace gatt while those steps are reading
     * it.
     */
    private final Object gattLock = new Object();
    private final BtLeButton currentButton;


    // button connection state
    private BluetoothGatt gatt;
    /**
     * Replaced with a new, started instance whenever the connection is lost, so requests for a
     * later connection are not queued on the interrupted one.
     */
    private GattRequestQueueExecutor queueExecutor = new GattRequestQueueExecutor();
    /**
     * Set only once the button's simple service has been configured, and cleared by disconnect;
     * while it is true, connect returns at once and the reconnect task does nothing.
     */
    private boolean btConnected = false;

    // indicates if a detected press should be acknowledged on the button
    private AtomicBoolean buttonActive = new AtomicBoolean(true);

    /**
     * Listens for the system adapter state; only the transition to STATE_OFF is handled, other
     * states and actions are ignored.
     */
    private final BroadcastReceiver bluetoothStatusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // watch for bluetooth state changes
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                // turn off detected
                if (state == BluetoothAdapter.STATE_OFF) {
                    try {
                        // handle disconnect only when necessary
                        if (gatt != null) {
                            log.info("BtGattService - Bluetooth is turned off. Disconnecting bluetooth button");
                            onButtonConnectionLost();
                        }
                    } catch (Exception e) {
                        log.debug("BtGattService - Unexpected exception while disconnecting bluetooth button");
                    }
                }
            }
        }
    };


    /**
     * Bluetooth lookup and the first connect run on a separate thread, so the constructor returns
     * before the adapter is known; the state receiver is registered synchronously at the end.
     */
    public AlertButtonManager(Context context, IActiveBtButtonCallback callback, BtLeButton button) {
        this.context = context;
        this.callback = callback;
        this.currentButton = button;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If there is no BluetoothManager or adapter, the callback is told the button
                    // is disconnected and no reconnect task is ever created.
                    if (!initialize()) {
                        log.error("BtGattService Could not start Bluetooth Service! BluetoothAlertButtonController shut down!");
                        callback.onButtonDisconnected();
                        return;
                    }

                    // Guards against starting the same executor thread twice, which would throw.
                    if (!queueExecutor.isAlive()) {
                        queueExecutor.start();
                    }
                    // The first connect happens from this repeating task rather than directly; it
                    // keeps running until service discovery finds the simple service.
                    ensureReconnectTaskRunning(currentButton.getDeviceAddress());

                } catch (Exception e) {
                    log.error("BtGattService Could not start alert button manager!", e);
                }
            }
        }).start();
        // Registered on the application context so that shutdown can unregister it there even when
        // the given context is shorter lived.
        this.context.getApplicationContext().registerReceiver(bluetoothStatusReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }


    /**
     * Shared handler for a lost link, called from the adapter receiver, from GATT callbacks and on
     * errors. It reports the disconnect, swaps in a fresh queue executor, closes the GATT, stops
     * battery polling and then schedules reconnects to the same address. The reconnect step runs
     * after the try block, so it is reached even when one of the earlier steps threw.
     */
    private void onButtonConnectionLost() {
        try {
            log.info("BtGattService Starting to disconnect Button");
            callback.onButtonDisconnected();
            // Interrupting and replacing the executor comes before disconnect, so the new executor
            // is in place for any requests issued once the button is reached again.
            queueExecutor.interrupt();
            queueExecutor = new GattRequestQueueExecutor();
            queueExecutor.start();
            disconnect(gatt);
            stopBatteryCheckInterval();
        } catch (Exception e) {
            log.error("BtGattService " + e.toString());
            callback.onButtonDisconnected();
        }
        log.info("BtGattService Button Disconnected - try to reconnect");
        // Creates nothing if a reconnect task already exists, so repeated losses do not stack
        // reconnect timers.
        ensureReconnectTaskRunning(gatt.getDevice().getAddress());
    }

    /**
     * Stops all timers, queues the writes that put the button back into a quiet state, then
     * disconnects on a helper thread once the queue has drained. The caller blocks for at most 10
     * seconds; after that, shutdown returns even if the helper thread is still waiting.
     */
    public void shutdown() {
        log.debug("Starting shutdown bluetooth alert button manager");
        // the receiver was registered on the application context
        context.getApplicationContext().unregisterReceiver(bluetoothStatusReceiver);
        callback.onButtonDisconnected();
        stopBatteryCheckInterval();
        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }

        // These writes only go through while the button is still connected, since
        // writeCharacteristic and setCharacteristicNotification return early otherwise; the order
        // is notifications off, detection config 0x00, then full stealth mode.
        if(gatt != null && gatt.getService(SERVICE_VSN_SIMPLE_SERVICE) != null) {
            // disable alert
            setCharacteristicNotification(gatt,
                    getGattChar(gatt, SERVICE_VSN_SIMPLE_SERVICE, CHAR_DETECTION_NOTIFY), false);

            // reset all notifications
            writeCharacteristic(gatt,
                    getGattChar(gatt, SERVICE_VSN_SIMPLE_SERVICE, CHAR_DETECTION_CONFIG),
                    new byte[]{(byte) 0x00});

            // reset to full stealth mode
            writeCharacteristic(gatt,
                    getGattChar(gatt, SERVICE_VSN_SIMPLE_SERVICE, STEALT_MODE), STEALTH_MODE_FULL);
        }

        // Checked separately because a button may not expose the link loss service; getGattChar
        // would throw if the service were missing.
        if(gatt != null && gatt.getService(GattSpecificationsConstants.LINK_LOSS_SERVICE) != null) {
            // disable immediate alert
            writeCharacteristic(gatt,
                    getGattChar(gatt, GattSpecificationsConstants.LINK_LOSS_SERVICE, ALERT_LEVEL),
                    ALERT_LEVEL_NO_ALERT);
        }

        // disconnect gatt in separate thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // wait for active queue
                while(queueExecutor.getSize() > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        log.error("BtGattService Waiting for stealth mode was interrupted!");
                    }
                }
                // and disconnect
                disconnect(gatt);
                queueExecutor.interrupt();

                // cut all references
                callback = null;
                context = null;
                gattCallbacks = null;

                log.info("BtGattService All references to button manager were cut! Shut down successful.");
            }
        });
        t.start();

        // wait at most 10s for the disconnect
        try {
            // join with a timeout of 10000 ms, so a stuck queue cannot block the caller forever.
            t.join(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the button a press was received; ACK_DETECT with RECEIVED_ACK starts the flashing that
     * sendResolveAlert later stops with CANCEL_ACK.
     */
    private void sendAckAlert() {

        Logger log = AlertButtonManager.log;
        log.debug("BtGattService Send ack alert to button (start flashing)");

        if (!checkConnectionState(gatt)) {
            log.error("BtGattService " + gatt.getDevice().getName() + " is not connected! Could not send ack alert");
            return;
        }

        // With stealth behaviour configured the button must give no visible feedback, so no
        // acknowledgement is written at all.
        if(BaseMobileClientApplication.getBaseApplication().getConfiguration().isPanicButtonStealthBehaviorSet()) {
            return;
        }

        writeCharacteristic(gatt,
                getGattChar(gatt, SERVICE_VSN_SIMPLE_SERVICE, ACK_DETECT), RECEIVED_ACK);
    }

    private void sendResolveAlert() {

        Logger log = AlertButtonManager.log;
        log.debug("BtGattService Send resolve alert to button (stop flashing)");

        if (!checkConnectionState(gatt)) {
            log.error("BtGattService " + gatt.getDevice().getName() + " is not connected! Could not send resolve alert");
            return;
        }
        if(BaseMobileClientApplication.getBaseApplication().getConfiguration().isPanicButtonStealthBehaviorSet()) {
            return;
        }

        writeCharacteristic(gatt,
                getGattChar(gatt, SERVICE_VSN_SIMPLE_SERVICE, ACK_DETECT), CANCEL_ACK);
    }

    /**
     * Looks the manager up only once and re-reads the adapter on each call; returns false when
     * either is missing, which ends the start-up thread.
     */
    private boolean initialize() {
        if (btManager == null) {
            btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager == null) {
                return false;
            }
        }

        btAdapter = btManager.getAdapter();
        return btAdapter != null;
    }

    // Read from Gatt (request type 1 = read)
    private void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (!checkConnectionState(gatt)) return;

        // Only queued here; the executor performs the read later and the result arrives in
        // onCharacteristicRead.
        queueExecutor.addProcess(new ReadWriteCharacteristic(1,
                gatt, characteristic));

    }

    // Write to Gatt (request type 2 = write)
    private void writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if(!checkConnectionState(gatt)) return;

        // The value is stored on the shared characteristic object before queuing, because the
        // queued write sends whatever value the characteristic holds when the executor runs it.
        characteristic.setValue(value);
        queueExecutor.addProcess(new ReadWriteCharacteristic(2,
                gatt, characteristic));
    }

    // Set gatt to listen on characteristic changes (request type 3 = descriptor write)
    private void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (!checkConnectionState(gatt)) return;

        // Registers for local notification delivery first; if that fails, the descriptor is not
        // written either.
        if (!gatt.setCharacteristicNotification(characteristic, enabled)) return;

        // Writing the client characteristic configuration descriptor is what makes the remote
        // button actually send notifications; characteristics without it get only the local
        // registration.
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig == null) return;

        if (enabled) {
            clientConfig.setValue(ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(DISABLE_NOTIFICATION_VALUE);
        }

        queueExecutor.addProcess(new ReadWriteCharacteristic(3,
                gatt, clientConfig));
    }

    // Connect to bluetooth device
    private void connect(String address) throws Exception {
        // Runs inside the reconnect task, where this exception is logged and turned into
        // onButtonDisconnected; the task keeps repeating.
        if (btAdapter == null || address == null) {
            throw new Exception("BtGattService Bluetooth Adapter not available!");
        }

        // Once the button is configured, later ticks of the reconnect task are no-ops until the
        // flag is cleared.
        if (btConnected) return;

        device = btAdapter.getRemoteDevice(address);

        // A connectGatt call is made only when the GATT profile reports the device as
        // disconnected; while a connection is being established or is already up, the tick just
        // logs the state.
        int connectionState = btManager.getConnectionState(device, BluetoothGatt.GATT);

        if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            if (device == null) {
                throw new Exception("BtGattService Bluetooth Button not found!");
            }
            // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
            gatt = device.connectGatt(context, false, gattCallbacks);
        }

        log.debug("BtGattService Connection state of bt button: " + connectionState);
    }

    // Disconnect and close connection to bluetooth gatt
    private void disconnect(BluetoothGatt gatt) {

        // Closing after disconnecting releases the GATT client; this gatt object cannot be reused
        // afterwards, so connect creates a new one.
        if (gatt == null) return;

        try {
            gatt.disconnect();
            gatt.close();

            btConnected = false;

        } catch (Exception e) {
            btConnected = false;
            log.error("BtGattService - Unexpected exception while disconnecting from BluetoothGatt " + e.toString());
        }
    }

    // Callbacks from Bluetooth gatt server
    private BluetoothGattCallback gattCallbacks = new BluetoothGattCallback() {
        // Ignores the event and reports a disconnect when the callback's device address differs
        // from the stored gatt's device. On connect it starts service discovery, whose result
        // arrives in onServicesDiscovered, and starts battery polling; a disconnect goes through
        // onButtonConnectionLost.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Compares addresses rather than objects, so an event from a previous GATT for the
            // same button still passes this check.
            if (!AlertButtonManager.this.gatt.getDevice().getAddress().equals(gatt.getDevice().getAddress())) {
                log.error("BtGattService Gatt Devices are not the same anymore!");
                callback.onButtonDisconnected();
                return;
            }

            log.info("BtGattService Connection state changed from " + status + " to " + newState);

            String deviceAddress = AlertButtonManager.this.gatt.getDevice().getAddress();

            try {

                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:

                        AlertButtonManager.this.gatt.discoverServices();
                        ensureBatteryLevelCheckTaskRunning();
                        break;

                    case BluetoothProfile.STATE_DISCONNECTED:
                        onButtonConnectionLost();
                        break;

                    default:
                        log.warn("BtGattServiceBtButton GOT THIS UNEXPECTED STATE: " + newState);
                }

            } catch (Exception e) {
                log.error("BtGattService Unexpected exception " + e.toString());
                onButtonConnectionLost();
                e.printStackTrace();
            }
        }

        // Verifies that the event belongs to the current gatt, sends the app verification value,
        // and configures each known service. All writes and reads here are queued and run in the
        // order issued, so verification goes out before stealth mode, detection and notification
        // setup.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int state) {
            log.debug("BtGattService new Services discovered");

            // Compares object identity under gattLock, so a reconnect that has just replaced gatt
            // makes results from the older connection be treated as a lost link.
            synchronized (gattLock) {
                if (AlertButtonManager.this.gatt != gatt) {
                    onButtonConnectionLost();
                    log.error("BtGattService Gatt Services are not the same anymore!");
                    return;
                }
            }


            if (state == BluetoothGatt.GATT_SUCCESS) {

                // Do device verification
                try {

                    // If the simple service is missing, getGattChar throws and the catch below
                    // treats the button as lost before anything else is configured.
                    appVerification(AlertButtonManager.this.gatt,
                            getGattChar(AlertButtonManager.this.gatt, SERVICE_VSN_SIMPLE_SERVICE, CHAR_APP_VERIFICATION),
                            NEW_APP_VERIFICATION_VALUE);

                    log.debug("BtGattService Verification was sent");
                } catch (Exception e) {
                    log.error("BtGattService Unexpected exception while sending app verification! " + e.toString());
                    onButtonConnectionLost();
                    return;
                }

                ensureBatteryLevelCheckTaskRunning();

                // Enable long press etc. detection
                String stealthMode = BaseMobileClientApplication.getBaseApplication().getConfiguration().getPanicButtonBehavior();

                // Services are matched by UUID; a device can match several branches in one pass,
                // each with its own independent writes.
                for (BluetoothGattService service : AlertButtonManager.this.gatt.getServices()) {
                    if(service != null && service.getUuid() != null) {
                        if (SERVICE_VSN_SIMPLE_SERVICE.equals(service.getUuid())) {

                            // Configuration values other than the three handled cases, including
                            // NORMAL, fall back to STEALTH_MODE_NORMAL.
                            byte[] vsnStealthMode = STEALTH_MODE_NORMAL;
                            switch (stealthMode) {
                                case "NO_SOUND":
                                    vsnStealthMode = STEALTH_MODE_NO_SOUND;
                                    break;
                                case "STEALTH":
                                    vsnStealthMode = STEALTH_MODE_FULL;
                                    break;
                                case "NO_LED":
                                    vsnStealthMode = STEALTH_MODE_NO_LED;
                                    break;
                            }

                            log.debug("BtGattService Got panic button behavior: "+stealthMode + ". Set stealth mode to "+vsnStealthMode[0]);
                            writeCharacteristic(AlertButtonManager.this.gatt,
                                    service.getCharacteristic(STEALT_MODE), vsnStealthMode);

                            // Detection config 0x01 turns press detection on; shutdown writes 0x00
                            // to the same characteristic to turn it off.
                            enableForDetect(AlertButtonManager.this.gatt,
                                    service.getCharacteristic(CHAR_DETECTION_CONFIG),
                                    new byte[]{0x01});

                            setCharacteristicNotification(AlertButtonManager.this.gatt,
                                    service.getCharacteristic(CHAR_DETECTION_NOTIFY),
                                    true);

                            // Stops any flashing left over from an earlier connection, unless
                            // stealth behaviour is configured.
                            sendResolveAlert();

                            if (reconnectTask != null) {
                                reconnectTask.cancel();
                                reconnectTask = null;
                            }

                            // Marked connected only after the configuration writes are queued, so
                            // connect stops retrying from this point on.
                            callback.onButtonConnected();
                            btConnected = true;

                            log.info("BtGattService BluetoothAlertButton: connected and ready");
                        }

                        // Builds the 8-byte connection parameter block: min interval, max
                        // interval, slave latency and supervision timeout, each as a little-endian
                        // 16-bit value.
                        if(CONNECTION_CONTROL_SERVICE.equals(service.getUuid())){
                            // Write config for connection control service: set connection params
                            // Connection Interval Min:		2 octets
                            // Connection Interval Max:		2 octets
                            // Slave Latency:   			2 octets
                            // Supervision Timeout: 		2 octets
                            byte[] params = new byte[8];

                            // Defaults in milliseconds: min 375, max 375 + 24 = 399, latency 4,
                            // supervision 375 * 16 = 6000.
                            int defaultMin = 375; // 25 * 15;
                            int defaultMax = defaultMin + 24;
                            int defaultLatency = 4;
                            int defaultSupervision = defaultMin * 16;
                            int minInterval = defaultMin;
                            int maxInterval = defaultMax;
                            int latencyLevel = defaultLatency;
                            int supervisionTimeout;

                            String buttonConnectionParams = BaseMobileClientApplication.getBaseApplication().getConfiguration().getBtButtonConnectionParams();
                            // Config format is "min;max;latency;timeout", e.g. "30;50;4;4000".
                            // Values parse in order, so a failure part-way keeps those already
                            // parsed and the defaults for the rest; supervision gets its default
                            // only in the catch.
                            try {
                                String[] values = buttonConnectionParams.split(";");

                                minInterval = Integer.parseInt(values[0]);
                                maxInterval = Integer.parseInt(values[1]);

                                latencyLevel = Integer.parseInt(values[2]);
                                supervisionTimeout = Integer.parseInt(values[3]);

                            } catch (Exception e){
                                log.error("BtGattService BluetoothAlertButton: Failed to parse connection params config");
                                supervisionTimeout = defaultSupervision;

                            }

                            // check requirement
                            // Connection Interval Max * (Slave Latency + 1) <= 2s
                            int timeBetweenToMessages = (latencyLevel+1) * maxInterval;
                            // The checks below only log; out-of-range values are still written.
                            // With the defaults, (4 + 1) * 399 = 1995 ms stays within 2000 ms and
                            // 3 * 1995 = 5985 is below 6000.
                            if(timeBetweenToMessages > 2000) {
                                log.error("BtGattService BluetoothAlertButton: Violated requirements: Connection Interval Max * (Slave Latency + 1) <= 2s");
                            }
                            // Connection Interval Min >= 20ms
                            if(minInterval < 20){
                                log.error("BtGattService BluetoothAlertButton: Violated requirements: Connection Interval Min >= 20ms");
                            }
                            // Connection Interval Min + 20ms <= Connection Interval Max
                            if(minInterval + 20 > maxInterval){
                                log.error("BtGattService BluetoothAlertButton: Violated requirements: Connection Interval Min + 20ms <= Connection Interval Max");
                            }
                            // Slave Latency <= 4000
                            if(latencyLevel > 4000){
                                log.error("BtGattService BluetoothAlertButton: Violated requirements: Slave Latency <= 4");
                            }
                            // Connection Interval Max * (Slave Latency + 1) <= 16s
                            if(timeBetweenToMessages > 16000){
                                log.error("BtGattService BluetoothAlertButton: Violated requirements: Slave Latency must not make effective connection interval > 16.0s");
                            }
                            // Supervision Timeout <= 6s
                            if(supervisionTimeout > 6000){
                                log.error("BtGattService BluetoothAlertButton: Supervision Timeout <= 6s");
                            }
                            // Connection Interval Max * (Slave Latency + 1) * 3 < Supervision Timeout
                            if(3 * timeBetweenToMessages >= supervisionTimeout){
                                log.error("BtGattService BluetoothAlertButton: Connection Interval Max * (Slave Latency + 1) * 3 < Supervision Timeout");
                            }

                            // Intervals go in 1.25 ms units: 375 / 1.25 = 300 = "012C", so
                            // params[0] = 0x2C and params[1] = 0x01. A value over 0xFFFF yields a
                            // longer hex string, and an odd length makes decodeHexString throw.
                            byte[] bms = decodeHexString(String.format("%04X", (int) (minInterval / 1.25)));
                            params[0] = bms[1]; // LSB Hex
                            params[1] = bms[0]; // MSB Hex

                            byte[] bmm = decodeHexString(String.format("%04X", (int) (maxInterval / 1.25)));
                            params[2] = bmm[1]; // LSB Hex
                            params[3] = bmm[0]; // MSB Hex

                            // max value = 0x01F3
                            if(latencyLevel > 499) {
                                // Caps latency at 499 = 0x01F3 for the written bytes, after the
                                // checks above have used the uncapped value.
                                latencyLevel = 499;
                            }
                            byte[] bss = decodeHexString(String.format("%04X", latencyLevel));
                            params[4] = bss[1]; // LSB Hex
                            params[5] = bss[0]; // MSB Hex

                            // Timeout goes in 10 ms units: 6000 / 10 = 600 = 0x0258, so params[6]
                            // = 0x58 and params[7] = 0x02.
                            byte[] bsm = decodeHexString(String.format("%04X", (int) (supervisionTimeout / 10.0)));
                            params[6] = bsm[1]; // LSB Hex
                            params[7] = bsm[0]; // MSB Hex

                            log.debug("BtGattService "+" Write params to Connection Control Service. "+Arrays.toString(params) + ", Min ConnectionInterval: "+ minInterval+"ms, Max ConnectionInterval: "+ maxInterval +"ms, Slave Latency: "+latencyLevel+", Supervision Timeout: "+supervisionTimeout+"ms");
                            // The written bytes are decoded again and logged in
                            // onCharacteristicWrite once the write succeeds.
                            writeCharacteristic(AlertButtonManager.this.gatt,
                                    service.getCharacteristic(CONNECTION_CONTROL_WRITE), params);
                        }

                        // Reads the battery level once right after discovery; afterwards the
                        // polling task repeats the read.
                        if (GattSpecificationsConstants.BATTERY_SERVICE_UUID.equals(service.getUuid())) {
                            readCharacteristic(AlertButtonManager.this.gatt,
                                    getGattChar(AlertButtonManager.this.gatt, GattSpecificationsConstants.BATTERY_SERVICE_UUID, GattSpecificationsConstants.BATTERY_LEVEL_UUID));
                        }
                    }
                }
            } else {
                log.error("BtGattService Status of gatt service discovery failed! State: " + state);
                onButtonConnectionLost();
            }
        }

        // Handles queued read results; failed reads are dropped silently. Battery level is the
        // first byte as an unsigned value, stamped with the current time.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int state) {
            UUID characterUUID = characteristic.getUuid();
            log.debug("BtGattService  Read from characteristic " + characterUUID.toString() + " State: " + state);

            if(state != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            if(GattSpecificationsConstants.BATTERY_LEVEL_UUID.equals(characterUUID)) {
                int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                log.debug("BtGattService  Read battery level from characteristic " + batteryLevel);
                callback.onBatteryLevelUpdate(batteryLevel, Timing.currentMillisSinceJanuary1970());
            } else if(CONNECTION_CONTROL_READ.equals(characterUUID)) {
                byte[] actualParams = characteristic.getValue();
                // Expects 6 bytes: interval, latency and timeout, each little-endian. For [0x2C,
                // 0x01, 0x04, 0x00, 0x58, 0x02]: 0x012C = 300 * 1.25 = 375 ms, latency 4, 0x0258 =
                // 600 * 10 = 6000 ms.
                if(actualParams.length != 6) return;

                byte[] conInt = new byte[2];
                conInt[0] = actualParams[1];
                conInt[1] = actualParams[0];
                double connectionInterval = Integer.parseInt(encodeHexString(conInt), 16) * 1.25;
                byte[] slaveLat = {actualParams[3], actualParams[2]};
                int slaveLatency = Integer.parseInt(encodeHexString(slaveLat), 16);
                byte[] timeout = {actualParams[5], actualParams[4]};
                double supervision = Integer.parseInt(encodeHexString(timeout), 16) * 10;

                log.debug("BtGattService  Read Connection Control Service. "+Arrays.toString(actualParams) + ", ConnectionInterval: "+ connectionInterval +"ms, Slave Latency: "+ slaveLatency + ", Supervision Timeout: "+supervision +"ms");
            }
        }

        // Only the connection control write is inspected, and only for logging.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int state) {
            UUID characterUUID = characteristic.getUuid();
            log.debug("BtGattService  Wrote to characteristic " + characterUUID.toString() + " State: " + state);
            if(state != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            if(CONNECTION_CONTROL_WRITE.equals(characterUUID)) {
                byte[] actualParams = characteristic.getValue();
                // Same layout as built in onServicesDiscovered, so decoding swaps each byte pair
                // back: [0x2C, 0x01] becomes "012C".
                if(actualParams.length != 8) return;

                byte[] conIntMin = new byte[2];
                conIntMin[1] = actualParams[0];
                conIntMin[0] = actualParams[1];
                double minConnectionInterval = Integer.parseInt(encodeHexString(conIntMin), 16) * 1.25;
                byte[] conIntMax = {actualParams[3], actualParams[2]};
                double maxConnectionInterval = Integer.parseInt(encodeHexString(conIntMax), 16) * 1.25;
                byte[] slaveLat = {actualParams[5], actualParams[4]};
                int slaveLatency = Integer.parseInt(encodeHexString(slaveLat), 16);
                byte[] timeout = {actualParams[7], actualParams[6]};
                double supervision = Integer.parseInt(encodeHexString(timeout), 16) * 10;

                log.debug("BtGattService  Wrote Connection Control Service. "+Arrays.toString(actualParams) + ", Min ConnectionInterval: "+ minConnectionInterval +"ms, Max ConnectionInterval: "+ maxConnectionInterval +"ms, Slave Latency: "+ slaveLatency + ", Supervision Timeout: "+supervision +"ms");
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int state) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int state) {
        }


        // Receives the key press notifications enabled in onServicesDiscovered; the notified value
        // selects the event, and one value could match more than one check.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID characterUUID = characteristic.getUuid();

            log.debug("BtGattService characteristic changed: " + characterUUID.toString());

            if (characterUUID.equals(ValrtConstants.CHAR_KEY_PRESS)) {
                if (Arrays.equals(characteristic.getValue(), ValrtConstants.BUTTON_LONGPRESS_EVENT)) {
                    // Long press detected
                    log.info("BtGattService LONG BLUETOOTH PRESS WAS DETECTED");
                }
                // A release reports pressed = false to the callback but sends no acknowledgement.
                if (Arrays.equals(characteristic.getValue(), ValrtConstants.SHORT_RELEASE_NOTIF)) {
                    // Short press release detected
                    log.info("BtGattService SHORT PRESS RELEASE WAS DETECTED");
                    callback.onButtonPressed(currentButton, false, AlertButtonManager.this);
                }
                // A push reports pressed = true and passes this manager, so the receiver can later
                // call onAlertCallback to end the flashing.
                if (Arrays.equals(characteristic.getValue(), ValrtConstants.SHORT_PRESS_NOTIF)) {
                    // Short press detected
                    log.info("BtGattService SHORT PRESS PUSH WAS DETECTED");
                    callback.onButtonPressed(currentButton, true, AlertButtonManager.this);

                    // blink alert light
                    if (buttonActive.get()) {
                        // Only while buttonActive is true; otherwise the press is still reported
                        // but the button gets no acknowledgement.
                        sendAckAlert();
                    }
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }
    };

    /**
     * Asks the system BluetoothManager for the GATT profile state of the device behind gatt,
     * rather than trusting btConnected; every queued read and write is gated by it.
     */
    private boolean checkConnectionState(BluetoothGatt gatt) {
        if (btAdapter == null) {
            return false;
        }

        BluetoothDevice device = btAdapter.getRemoteDevice(gatt.getDevice().getAddress());

        if (btManager.getConnectionState(device, BluetoothGatt.GATT) == BluetoothProfile.STATE_CONNECTED) {
            log.info("BtGattService Button Connected Check from Thread: " + Thread.currentThread().getId());
            return true;
        }

        log.error("BtGattService Button NOT Connected! Check from Thread: " + Thread.currentThread().getId());
        return false;
    }


    /**
     * Creates the task only when none exists; it runs every 10000 ms and calls connect under
     * gattLock. Any exception goes to onButtonDisconnected and the next tick tries again.
     */
    private void ensureReconnectTaskRunning(final String deviceAddress) {
        if (reconnectTask == null) {
            reconnectTask = Timing.createRepetitiveTask(TRY_RECONNECT_SCAN_INTERVAL * 1000, new Runnable() {
                @Override
                public void run() {
                    synchronized (gattLock) {
                        try {
                            log.info("BtGattService Trying to connect to " + deviceAddress);
                            connect(deviceAddress);
                        } catch (Exception e) {
                            log.error("BtGattService connecting to bluetooth button failed!", e);
                            callback.onButtonDisconnected();
                        }
                    }
                }
            }, false);


        }
    }

    public void stopBatteryCheckInterval() {
        if(batteryLevelTask == null) {
            return;
        }
        batteryLevelTask.cancel();
        batteryLevelTask = null;
    }


    /**
     * Reads the interval in seconds from the configuration on every call. Zero or less stops
     * polling; a changed value restarts it. Example: last 0, config 60, so the old task is stopped
     * and a new one runs every 60000 ms; a repeat call with 60 keeps the running task.
     */
    public void ensureBatteryLevelCheckTaskRunning() {
        int checkInterval = BaseMobileClientApplication.getBaseApplication().getConfiguration().getExternalAlarmDeviceBatteryCheckInterval();

        // Stored before the zero check, so turning polling off and back on to the same value is
        // still seen as a change.
        boolean c = checkInterval != currentBatteryCheckInterval;
        currentBatteryCheckInterval = checkInterval;

        if(checkInterval <= 0) {
            stopBatteryCheckInterval();
            return;
        }

        if(c) {
            log.debug("BtGattService Battery levl check interval changed - restart checker");
            stopBatteryCheckInterval();
        }

        if(batteryLevelTask == null) {
            log.debug("BtGattService Start battery level checker with interval : "+checkInterval);

            int intervalMs = checkInterval * 1000;
            // The same value is passed as both delay and period, so the first poll happens one
            // interval after start rather than at once.
            batteryLevelTask = Timing.createRepetitiveTask(intervalMs, intervalMs, new Runnable() {
                @Override
                public void run() {
                    checkBatteryLevel();
                }
            }, true);
        }
    }

    /**
     * Skips silently when not connected or when the device has no battery service; the result
     * arrives in onCharacteristicRead.
     */
    private void checkBatteryLevel() {
        synchronized (gattLock) {
            if (gatt == null || gatt.getService(GattSpecificationsConstants.BATTERY_SERVICE_UUID) == null) {
                return;
            }

            log.debug("BtGattService Check battery level...");
            readCharacteristic(gatt, getGattChar(gatt, GattSpecificationsConstants.BATTERY_SERVICE_UUID, GattSpecificationsConstants.BATTERY_LEVEL_UUID));
        }
    }

    private void appVerification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] bytes) {
        writeCharacteristic(gatt, characteristic, bytes);
    }

    private void enableForDetect(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] bytes) {
        writeCharacteristic(gatt, characteristic, bytes);
    }

    /**
     * getService returns null for a service the device lacks, and then this throws
     * NullPointerException; callers either check the service first or catch the exception.
     */
    private BluetoothGattCharacteristic getGattChar(BluetoothGatt gatt, UUID service, UUID characteristic) {
        return gatt.getService(service).getCharacteristic(characteristic);
    }

    private List<BluetoothGattCharacteristic> getGattCharList(BluetoothGatt gatt, UUID service) {
        return gatt.getService(service).getCharacteristics();
    }

    /**
     * Called by whoever handled a button press once the alert is dealt with; it stops the flashing
     * started by sendAckAlert.
     */
    @Override
    public void onAlertCallback() {
        sendResolveAlert();
    }

    /**
     * Atomic because it is set from outside and read on the Bluetooth callback thread.
     */
    public void setButtonActive(boolean active) {
        buttonActive.set(active);
    }

    /**
     * When the adapter goes inactive, clearing btConnected re-enables connect, and reconnects
     * target the last device that connect looked up.
     */
    public void setBluetoothAdapterState(boolean active) {
        if (!active) {
            btConnected = false;
            ensureReconnectTaskRunning(device.getAddress());
        }
    }

    /**
     * Turns pairs of hex digits into bytes, most significant first: "012C" gives [0x01, 0x2C].
     */
    private byte[] decodeHexString(String hex) {
        if (hex.length() % 2 == 1) {
            throw new IllegalArgumentException("Invalid hexadecimal String supplied.");
        }

        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = hexToByte(hex.substring(i, i + 2));
        }

        return bytes;
    }

    /**
     * Combines the high and low digits: "2C" gives (2 << 4) + 12 = 44.
     */
    private byte hexToByte(String hexString) {
        int firstDigit = toDigit(hexString.charAt(0));
        int secondDigit = toDigit(hexString.charAt(1));
        return (byte) ((firstDigit << 4) + secondDigit);
    }

    /**
     * Parses a single hex digit with radix 16, so 'C' and 'c' both give 12; a character that is
     * not a hex digit makes parseInt throw NumberFormatException.
     */
    private int toDigit(char hexChar) {
        int digit = Integer.parseInt(String.valueOf(hexChar), 16);
        if (digit == -1) {
            throw new IllegalArgumentException("Invalid Hexadecimal Character: " + hexChar);
        }
        return digit;
    }

    /**
     * Produces two lowercase hex digits from the unsigned value: (byte) 0xF0 is -16 signed, 240
     * unsigned, giving "f0".
     */
    private String byteToHex(byte num) {
        int unsigned = unsignedToBytes(num);
        char[] hexDigits = new char[2];
        hexDigits[0] = Character.forDigit((unsigned >> 4) & 0xF, 16);
        hexDigits[1] = Character.forDigit(unsigned & 0xF, 16);
        return new String(hexDigits);
    }

    /**
     * Concatenates two hex digits per byte in array order, so callers reverse little-endian pairs
     * first to get the big-endian string that parseInt(…, 16) reads.
     */
    private String encodeHexString(byte[] byteArray) {
        StringBuilder hexStringBuffer = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            hexStringBuffer.append(byteToHex(byteArray[i]));
        }
        return hexStringBuffer.toString();
    }

    /**
     * Masking with 0xFF maps -128..-1 to 128..255 and leaves 0..127 unchanged.
     */
    private int unsignedToBytes(byte b) {
        return b & 0xFF;
    }
}
