/*
 * Keeps a Bluetooth LE connection to a single alert button and passes its presses to a
 * DeviceController. The constructor starts a background thread that looks up the adapter, starts
 * the operation queue and schedules repeated connect attempts to the address from the Beacon.
 * gattCallback then drives the rest: a connected state starts service discovery, and discovery
 * sends an identification write, the button mode, notification enabling, connection parameters and
 * a battery read. GATT reads and writes are not sent directly; they are enqueued on
 * operationQueue, which runs them one after another. The gatt, connecting, connectTask and
 * batteryTask fields are shared between callback, timer and caller threads, and reconnectButton
 * and shutdown reset them in a fixed order.
 */
package bluetooth.alert;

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
import android.os.Build;

import app.alert.AlertApplication;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.beacon2.Beacon;
import ch.welvemex.androidbase.util.IAlertResultCallback;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public class BluetoothAlertButtonManager implements IAlertResultCallback {

    /**
     * Shared by all instances; each message carries a "BtGattService" prefix so the button's log
     * lines can be filtered together.
     */
    private final static Logger2 logger = LoggerFactory2.getLogger(BluetoothAlertButtonManager.class);

    private final Beacon addressProvider;
    /**
     * Receives press events and connect/disconnect signals; shutdown sets it to null at the end,
     * after which no other method may run.
     */
    private DeviceController controller;
    /**
     * Current GATT client. connectToDevice replaces it under lock, and the callbacks compare
     * against it to ignore events from an older connection.
     */
    private BluetoothGatt gatt;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    private BluetoothDevice device;
    /**
     * Handle of the repeating connect task; null means no attempts are scheduled, which
     * scheduleConnect relies on to avoid starting a second task.
     */
    private Timing2.TimingTaskHandle connectTask;
    private Timing2.TimingTaskHandle batteryTask;
    /**
     * Interval last applied by updateBatteryChecker, kept only to detect a settings change. It
     * starts at 0, so the first positive interval counts as a change.
     */
    private int batteryIntervalSeconds;
    /**
     * Not final because reconnectButton replaces it with a fresh queue; any code holding the old
     * reference would enqueue into an interrupted queue.
     */
    private GattOperationQueue operationQueue = new GattOperationQueue();
    /**
     * True once discovery has configured the button. While set, connectToDevice returns at once;
     * closeGatt and retryConnect clear it again.
     */
    private boolean connecting = false;
    /**
     * Serialises connect attempts from the timer, the gatt identity check in onServicesDiscovered
     * and the battery read, so a new gatt cannot be swapped in halfway through one of them.
     */
    private final Object lock = new Object();
    /**
     * Starts true, so a push sends the ack write until a caller clears it with
     * setAlertPending(false).
     */
    private AtomicBoolean alertPending = new AtomicBoolean(true);


    /**
     * Creates the manager, initializes bluetooth on a background thread and schedules the connection to the button.
     *
     * @param contextIn         The context used for bluetooth access and the state receiver
     * @param controllerIn      A reference to the DeviceController Class that receives the button events
     * @param addressProviderIn Provides the address which will be used to connect a button
     */
    public BluetoothAlertButtonManager( Context contextIn, DeviceController controllerIn, final Beacon addressProviderIn ) {
        // Fields are assigned before the thread starts because the thread reads context,
        // controller and addressProvider.
        context=contextIn;
        controller=controllerIn;
        addressProvider=addressProviderIn;

        // Bluetooth setup runs off the calling thread; the constructor returns before the adapter
        // is known, so other methods must allow a null bluetoothAdapter.
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    // initialize the bluetooth stack
                    if( !initBluetooth() ) {
                        logger.error( "BtGattService Could not start Bluetooth Service! BluetoothAlertButtonController shut down!" );
                        // The controller is told to connect on setup failure, and the early return
                        // means no connect task is ever scheduled in this case.
                        controllerIn.connect();
                        return;
                    }
                    // The guard keeps the queue thread from being started a second time if it is
                    // already running.
                    if(!operationQueue.isAlive()) {
                        operationQueue.start();
                    }

                    // schedule connect
                    scheduleConnect( addressProvider.getAddress() );
                } catch( Exception e ) {
                    logger.error( "BtGattService Could not start alert button manager!", e );
                }
            }
        } ).start();

        // The flag overload of registerReceiver is used from API 26 on; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getApplicationContext().registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            context.getApplicationContext().registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /**
     * Reacts to the adapter turning off by tearing down the current connection. Other adapter
     * states are ignored, so no action is taken when Bluetooth comes back on; the connect task
     * scheduled by reconnectButton retries every 10 seconds until a connection succeeds.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action   = intent.getAction();

            if(action == null) return;

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // EXTRA_STATE falls back to BluetoothAdapter.ERROR when missing, which matches no
                // branch.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    try {
                        // Without a gatt there is no connection to reset, so nothing happens
                        // before the first connect attempt.
                        if (gatt != null) {
                            logger.info("BtGattService - Bluetooth is turned off. Disconnecting bluetooth button");
                            reconnectButton();
                        }
                    } catch (Exception e) {
                        logger.debug("BtGattService - Unexpected exception while disconnecting bluetooth button");
                    }
                }
            }
        }
    };

    /***** BLE commands for panic button *****/
    /**
     * Send an ack alert to the button (start flashing)
     */
    private void sendAckAlert() {

        logger.debug( "BtGattService Send ack alert to button (start flashing)" );
        // Connection state is taken from BluetoothManager for the gatt's device, not from the gatt
        // object itself.
        if(!isGattConnected(gatt)){
            logger.error("BtGattService " + gatt.getDevice().getName() + " is not connected! Could not send ack alert");
            return;
        }

        // With stealth panic enabled the button gets no ack, so it gives no visible or audible
        // sign of the alert.
        if(!AlertApplication.getInstance().getAppSettings().isStealthPanic()) {
            // Writes ONE_BYTE_VALUE to characteristic FFF3 in service FFF0. sendResolveAlert
            // writes ZERO_BYTE_VALUE to the same characteristic.
            writeCharacteristicValue(gatt, findCharacteristic(gatt, GattConstants.SERVICE_FFF0_UUID, GattConstants.CHAR_FFF3_UUID),
                    GattConstants.ONE_BYTE_VALUE);
        }
    }
    /**
     * Send resolve alert to the button (stop flashing)
     * <p>
     * (This method is used by onAlertCallback())
     */
    private void sendResolveAlert() {

        logger.debug( "BtGattService Send resolve alert to button (stop flashing)" );
        if(!isGattConnected(gatt)) {
            logger.error("BtGattService " + gatt.getDevice().getName() + " is not connected! Could not send resolve alert");
            return;
        }

        // Uses the same stealth check as sendAckAlert, so in stealth mode neither write is sent.
        if(!AlertApplication.getInstance().getAppSettings().isStealthPanic()) {
            writeCharacteristicValue(gatt, findCharacteristic(gatt, GattConstants.SERVICE_FFF0_UUID, GattConstants.CHAR_FFF3_UUID),
                    GattConstants.ZERO_BYTE_VALUE);
        }
    }

    /**
     * Data callback for Bluetooth communication for the Button
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status ) {
            UUID uuid = characteristic.getUuid();
            logger.debug( "BtGattService  Read from characteristic " + uuid.toString() + " State: " + status );
            // A failed read is only logged; no retry is made, and the next battery timer tick
            // issues a new read.
            if( status != BluetoothGatt.GATT_SUCCESS ) {
                return;
            }

            if( uuid.equals( BleUuids.BATTERY_LEVEL_UUID ) ) {
                // The battery level is the first byte read as unsigned 8-bit, so 0xFF gives 255
                // and not -1.
                final int battery = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 0 );
                logger.debug( "BtGattService  Read battery level from characteristic " + battery );

                // The level is passed to the controller together with the current nanoTime, so the
                // controller receives the time of each reading.
                controller.setTimeout( battery, Timing2.nanoTime() );
            }
            else if(uuid.equals(GattConstants.CCC1_UUID)) {
                // Six bytes hold three little-endian uint16 fields: connection interval, slave
                // latency and supervision timeout.
                byte[] value = characteristic.getValue();
                // values are little endian uint16
                if(value.length!=6) {
                    return;
                }
                // The two bytes are swapped so that the hex string reads high byte first. For
                // example, value[0]=0x2C and value[1]=0x01 give "012c", which is 300 and 375.0 ms
                // at 1.25 ms per unit.
                byte[] temp_convert={value[1], value[0]};
                String status_curr_dev_conn_interval_num = bytesToHex(temp_convert);
                double connectioninterval = Integer.parseInt(status_curr_dev_conn_interval_num,16)*1.25;

                temp_convert[1] = value[2];
                temp_convert[0] = value[3];
                String sl = bytesToHex(temp_convert);
                // Slave latency is a plain count of connection events and has no unit factor.
                int slavelatency = Integer.parseInt(sl,16);

                temp_convert[1] = value[4];
                temp_convert[0] = value[5];
                String st = bytesToHex(temp_convert);
                // The timeout is counted in 10 ms units. For example, bytes 0x58,0x02 give 0x0258
                // = 600, which is 6000 ms.
                double timeout = Integer.parseInt(st,16)*10;

                logger.debug("BtGattService  Read Connection Control Service. " + Arrays.toString(value) + ", ConnectionInterval: " + connectioninterval + "ms"+ ", Slave Latency: " +slavelatency +   ", Supervision Timeout: " +timeout + "ms");
            }
        }

        @Override
        // Result of a characteristic write operation
        public void onCharacteristicWrite( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status ) {
            UUID uuid = characteristic.getUuid();
            logger.debug( "BtGattService  Wrote to characteristic " + uuid.toString() + " State: " + status );
            if( status != BluetoothGatt.GATT_SUCCESS ) {
                return;
            }

            // Only the connection-parameter write gets extra logging. The eight bytes are the
            // array built in onServicesDiscovered, decoded back in the same order so the logged
            // values can be checked against the config.
            if(uuid.equals(GattConstants.CCC2_UUID)) {
                byte[] value = characteristic.getValue();
                if(value.length!=8) {
                    return;
                }
                byte[] temp_convert={value[1], value[0]};
                String status_curr_dev_conn_interval_min = bytesToHex(temp_convert);
                // This is the reverse of the encoding in onServicesDiscovered. The default 375 ms
                // goes out as 300 units and is logged back as 375.0 ms, so any truncation from the
                // division shows up here.
                double connectioninterval_min = Integer.parseInt(status_curr_dev_conn_interval_min,16)*1.25;

                temp_convert[1] = value[2];
                temp_convert[0] = value[3];
                String status_curr_dev_conn_interval_max = bytesToHex(temp_convert);
                double connectioninterval_max = Integer.parseInt(status_curr_dev_conn_interval_max,16)*1.25;

                temp_convert[1] = value[4];
                temp_convert[0] = value[5];
                String sl = bytesToHex(temp_convert);
                int slavelatency = Integer.parseInt(sl,16);

                temp_convert[1] = value[6];
                temp_convert[0] = value[7];
                String st = bytesToHex(temp_convert);
                double timeout = Integer.parseInt(st,16)*10;

                logger.debug("BtGattService  Wrote Connection Control Service. " + Arrays.toString(value) + ", Min ConnectionInterval: " + connectioninterval_min + "ms"+ ", Max ConnectionInterval: " + connectioninterval_max + "ms"+ ", Slave Latency: " +slavelatency +   ", Supervision Timeout: " +timeout + "ms");
            }
        }

        @Override
        // Button press notifications
        public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic ) {
            UUID uuid = characteristic.getUuid();
            logger.debug( "BtGattService characteristic changed: " + uuid.toString() );

            // Only Alert Level notifications are treated as button events; any other
            // characteristic is only logged.
            if( !uuid.equals( BleUuids.ALERT_LEVEL_UUID ) ) {
                return;
            }

            // long press is only logged
            if( Arrays.equals(characteristic.getValue(), GattConstants.THREE_BYTE_VALUE)) {
                logger.info( "BtGattService LONG BLUETOOTH PRESS WAS DETECTED" );
            }

            // button released
            if( Arrays.equals(characteristic.getValue(), GattConstants.ZERO_BYTE_VALUE_ALT)) {
                logger.info( "BtGattService SHORT PRESS RELEASE WAS DETECTED" );
                // The release is reported as false and the push below as true. This manager is
                // passed as the IAlertResultCallback whose onAlertCallback sends the resolve
                // write.
                controller.sendCommand(addressProvider, false, BluetoothAlertButtonManager.this);
            }

            //button pushed
            if( Arrays.equals(characteristic.getValue(), GattConstants.ONE_BYTE_VALUE_ALT)) {
                logger.info( "BtGattService SHORT PRESS PUSH WAS DETECTED" );
                controller.sendCommand(addressProvider, true, BluetoothAlertButtonManager.this);

                // button press triggers ack
                if(alertPending.get()) {
                    sendAckAlert();
                }
            }
        }

        @Override
        // Result of a descriptor read operation
        public void onDescriptorRead( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status ) {
        }

        @Override
        // Result of a descriptor write operation
        public void onDescriptorWrite( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status ) {
        }

        @Override
        // Result of a bluetooth connection state change
        public void onConnectionStateChange( BluetoothGatt gatt, int status, int newState ) {
            // A callback whose device address differs from the current gatt's is treated as stale;
            // the controller gets connect() and the event is otherwise dropped.
            if(BluetoothAlertButtonManager.this.gatt.getDevice().getAddress().equals( gatt.getDevice().getAddress())==false){
                logger.error( "BtGattService Gatt Devices are not the same anymore!");
                controller.connect();
                return;
            }

            logger.info( "BtGattService Connection state changed from " + status + " to " + newState );
            String address = BluetoothAlertButtonManager.this.gatt.getDevice().getAddress();

            try {
                switch( newState ) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // Any disconnect, remote or local, resets the queue and gatt and schedules
                        // new connect attempts.
                        reconnectButton();
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        // Discovery result arrives in onServicesDiscovered, where the button is
                        // configured. The battery checker is started here as well, and the second
                        // call after discovery does nothing unless the interval changed.
                        BluetoothAlertButtonManager.this.gatt.discoverServices();
                        updateBatteryChecker();
                        break;
                    default:
                        logger.warn( "BtGattServiceBtButton GOT THIS UNEXPECTED STATE: " + newState );
                        break;
                }
            } catch( Exception e ) {
                logger.error( "BtGattService Unexpected exception " + e.toString() );
                reconnectButton();
                e.printStackTrace();
            }
        }

        @Override
        // Remote new RSSI received
        public void onReadRemoteRssi( BluetoothGatt gatt, int rssi, int status ) {
        }

        /**
         * Result of service discovery operation
         * @param gatt
         *            GATT client invoked {@link BluetoothGatt#discoverServices}
         * @param status
         *            {@link BluetoothGatt#GATT_SUCCESS} if the remote device has been explored
         *            successfully.
         *
         * This will be the first opportunity to interact with the button and send an FFF5 command.
         */
        @Override
        public void onServicesDiscovered( BluetoothGatt gatt, int status ) {
            logger.debug( "BtGattService new Services discovered" );

            // Reference comparison under lock: if connectToDevice has already replaced gatt, this
            // result belongs to a closed connection and must not be used for configuration.
            synchronized( lock ) {
                if( BluetoothAlertButtonManager.this.gatt != gatt ) {
                    reconnectButton();
                    logger.error( "BtGattService Gatt Services are not the same anymore!");
                    return;
                }
            }

            if( status == BluetoothGatt.GATT_SUCCESS ) {
                // send app identification
                try {
                    // The identification write is enqueued before any other setup write, so the
                    // queue sends it first.
                    enqueueWrite(BluetoothAlertButtonManager.this.gatt, findCharacteristic(BluetoothAlertButtonManager.this.gatt, GattConstants.SERVICE_FFF0_UUID, GattConstants.CHAR_FFF5_UUID),
                            GattConstants.MAGIC_BYTES);
                    logger.debug( "BtGattService Verification was sent" );
                } catch( Exception e ) {
                    logger.error( "BtGattService Unexpected exception while sending app verification! " + e.toString() );
                    reconnectButton();

                    return;
                }

                // The battery checker is started again in case the interval setting changed
                // between connection and discovery.
                updateBatteryChecker();

                String mode = AlertApplication.getInstance().getAppSettings().getPanicButtonBehavior();
                // Services are handled in the order the stack reports them, so the relative order
                // of the FFF0 setup, the connection parameters and the battery read in the queue
                // follows that order.
                for(BluetoothGattService s : BluetoothAlertButtonManager.this.gatt.getServices()) {
                    if(s==null || s.getUuid()==null) {
                        continue;
                    }

                    // start writing values (enqueued)
                    if(GattConstants.SERVICE_FFF0_UUID.equals(s.getUuid())) {
                        // The default value is kept for any mode string other than the three
                        // handled cases.
                        byte[] mode_byte_value = GattConstants.ZERO_BYTE_VALUE_ALT2;

                        switch (mode) {
                            case "NO_LED":
                                mode_byte_value = GattConstants.TWO_BYTE_VALUE;
                                break;
                            case "NO_SOUND":
                                mode_byte_value = GattConstants.ONE_BYTE_VALUE_ALT2;
                                break;
                            case "STEALTH":
                                mode_byte_value = GattConstants.THREE_BYTE_VALUE_ALT;
                                break;
                            default:
                                break;
                        }
                        logger.debug("BtGattService " + "Got panic button behavior: " + mode + ". Set stealth mode to " + mode_byte_value[0]);

                        // Order in the queue: mode to FFF1, then 0x01 to FFF2, then the
                        // notification descriptor. sendResolveAlert follows, so the button starts
                        // in the resolved state.
                        writeCharacteristicValue( BluetoothAlertButtonManager.this.gatt, s.getCharacteristic(GattConstants.SERVICE_FFF1_UUID), mode_byte_value);
                        sendCharacteristicWrite( BluetoothAlertButtonManager.this.gatt, s.getCharacteristic(GattConstants.SERVICE_FFF2_UUID), new byte[] { 0x01});
                        enableNotification( BluetoothAlertButtonManager.this.gatt, s.getCharacteristic(GattConstants.CHAR_FFF4_UUID_ALT), true );

                        sendResolveAlert();

                        // Once configured, the repeating connect task is cancelled;
                        // reconnectButton or retryConnect must schedule it again after a loss.
                        if(connectTask!=null) {
                            connectTask.cancel();
                            connectTask=null;
                        }
                        controller.disconnect();

                        // Setting connecting blocks connectToDevice from opening another
                        // connection while this one is active.
                        connecting = true;
                        logger.info( "BtGattService BluetoothAlertButton: connected and ready" );

                    }

                    if( GattConstants.CCC0_UUID.equals(s.getUuid())) {

                        // These defaults are used when the setting is missing or malformed. A
                        // parse failure part way through keeps the values already parsed plus the
                        // defaults for the rest.
                        int conn_interval_min = 375;
                        int conn_interval_max = 399;
                        int slave_latency = 4;
                        int supervTimout = 6000; //in ms
                        String config = AlertApplication.getInstance().getAppSettings().getBtActivePanicButtonConnParams();
                        try {
                            String[] config_array = config.split(";");
                            conn_interval_min = Integer.parseInt(config_array[0]);
                            conn_interval_max = Integer.parseInt(config_array[1]);
                            slave_latency = Integer.parseInt(config_array[2]);
                            supervTimout = Integer.parseInt(config_array[3]);

                        } catch(Exception e) {
                            logger.error( "BtGattService BluetoothAlertButton: Failed to parse connection params config" );
                        }
                        // Effective interval is the worst-case gap between button wake-ups. With
                        // the defaults it is (4 + 1) * 399 = 1995 ms, just within the 2000 ms
                        // limit.
                        int max_eff_interval = (slave_latency + 1) * conn_interval_max;
                        // These checks only log; the values are encoded and written even when a
                        // limit is broken.
                        if (max_eff_interval > 2000) { //in ms
                            logger.error( "BtGattService BluetoothAlertButton: Violated requirements: " + "Connection Interval Max * (Slave Latency + 1) <= 2s" );
                        }
                        if (conn_interval_min <  20) { //in ms
                            logger.error( "BtGattService BluetoothAlertButton: Violated requirements: " + "Connection Interval Min >= 20ms" );
                        }
                        if (conn_interval_min + 20 >   conn_interval_max) { //in ms
                            logger.error( "BtGattService BluetoothAlertButton: Violated requirements: " + "Connection Interval Min + 20ms <= Connection Interval Max" );
                        }
                        if (slave_latency > 4) {
                            logger.error( "BtGattService BluetoothAlertButton: Violated requirements: " + "Slave Latency <= 4" );
                        }
                        if (max_eff_interval > 16000 ) { //in ms
                            logger.error( "BtGattService BluetoothAlertButton: Violated requirements: " +"Slave Latency must not make effective connection interval > 16.0s" );
                        }
                        if (supervTimout > 6000) { //in ms
                            logger.error( "BtGattService BluetoothAlertButton: " +"Supervision Timeout <= 6s" );
                        }
                        // With the defaults, 1995 * 3 = 5985 is below 6000, so this check passes
                        // by only 15 ms.
                        if (max_eff_interval * 3 >= supervTimout) { //in ms
                            logger.error( "BtGattService BluetoothAlertButton: Violated requirements: " + "Connection Interval Max * (Slave Latency + 1) * 3 < Supervision Timeout" );
                        }

                        // Milliseconds become 1.25 ms units, with the cast dropping the fraction.
                        // For example, 375 gives 300 = "012C" = bytes 0x01,0x2C, stored swapped as
                        // 0x2C,0x01 for little-endian order.
                        int v1 = (int)(conn_interval_min/1.25);
                        String hexString = String.format("%04X", v1);
                        byte[] temp = hexToBytes(hexString);
                        byte[] conn_interval_min_hex = {temp[1], temp[0]};

                        // For example, 399 / 1.25 = 319.2, truncated to 319 = 0x013F, stored as
                        // 0x3F,0x01; the button therefore receives 398.75 ms, not 399 ms.
                        int v2 = (int)(conn_interval_max/1.25);
                        hexString = String.format("%04X", v2);
                        temp = hexToBytes(hexString);
                        byte[] conn_interval_max_hex = {temp[1], temp[0]};

                        //slave latency, no conversion
                        if (slave_latency > 0x1F3) {
                            slave_latency = 0x1F3;
                        }
                        hexString = String.format("%04X", slave_latency);
                        temp = hexToBytes(hexString);
                        byte[] slave_latency_hex = {temp[1], temp[0]};

                        // The timeout goes out in 10 ms units. For example, 6000 ms gives 600 =
                        // 0x0258, stored as 0x58,0x02.
                        int v3 = (int)(supervTimout/10.0);
                        hexString = String.format("%04X", v3);
                        temp = hexToBytes(hexString);
                        byte[] supervTimout_hex = {temp[1], temp[0]};

                        // Final layout is min interval, max interval, latency, timeout, each two
                        // bytes low byte first; onCharacteristicWrite expects exactly these eight
                        // bytes.
                        byte[] all = {conn_interval_min_hex[0], conn_interval_min_hex[1], conn_interval_max_hex[0], conn_interval_max_hex[1],  slave_latency_hex[0], slave_latency_hex[1], supervTimout_hex[0],  supervTimout_hex[1] };
                        logger.debug("BtGattService  Write params to Connection Control Service. " + Arrays.toString(all) + ", Min ConnectionInterval: " + conn_interval_min + "ms" + ", Max ConnectionInterval: " + conn_interval_max + "ms"+ ", Slave Latency: " +slave_latency +   ", Supervision Timeout: " +supervTimout + "ms");

                        writeCharacteristicValue(BluetoothAlertButtonManager.this.gatt, s.getCharacteristic( GattConstants.CCC2_UUID), all);
                    }

                    if(BleUuids.BATTERY_SERVICE_UUID.equals(s.getUuid())) {
                        // The initial battery read is enqueued behind the setup writes rather than
                        // waiting for the first timer tick.
                        requestRead(BluetoothAlertButtonManager.this.gatt, findCharacteristic(BluetoothAlertButtonManager.this.gatt, BleUuids.BATTERY_SERVICE_UUID, BleUuids.BATTERY_LEVEL_UUID));
                    }
                }
            }
            else {
                // A failed discovery is handled as a disconnect and starts the reconnect loop.
                logger.error( "BtGattService Status of gatt service discovery failed! State: " + status);
                reconnectButton();
            }
        }
    };

    /**
     * Writes the values to the characteristic
     *
     * @param gatt
     * @param characteristic
     * @param values
     */
    private void enqueueWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] values) {
        // Delegates unchanged, so it is enqueued on operationQueue like any other write and also
        // skipped when not connected.
        writeCharacteristicValue(gatt, characteristic, values);
    }

    /***** Methods for obtaining unsigned bytes from signed bytes.
     */
    private int unsignedByte( byte signed ) {
        // Masking removes sign extension. For example, the byte -1 (0xFF) becomes 255.
        return signed & 0xFF;
    }

    /**
     * 	method to convert a byte to a hex string.
     *
     * @param data the byte to convert
     * @return String the converted byte
     */
    private String byteToHex( byte data ) {
        // Always returns two lowercase hex digits, high nibble first. For example, 0x0A gives
        // "0a", with the leading zero kept.
        StringBuilder buffer = new StringBuilder();
        int valueInt = unsignedByte( data );
        buffer.append( Character.forDigit( (valueInt >> 4) & 0x0F, 16 ) );
        buffer.append( Character.forDigit( valueInt & 0x0F, 16 ) );
        return buffer.toString();
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    private void requestRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // When not connected, the read is dropped without error; the next battery tick tries
        // again.
        if(!isGattConnected(gatt)) {
            return;
        }
        // 1 = read operation
        operationQueue.enqueue(new GattOperation(1, gatt, characteristic));
    }

    private byte[] hexToBytes(String hexString) {
        // An odd length cannot form whole bytes. The only callers pass four-digit strings from
        // "%04X", giving two bytes each.
        if(hexString.length() % 2 == 1)
            throw new IllegalArgumentException( "Invalid hexadecimal String supplied." );

        byte[] bytes = new byte[ hexString.length() / 2 ];
        // Each pair of characters becomes one byte, high digit first. For example, "012C" gives
        // {0x01, 0x2C}.
        for( int i = 0; i < hexString.length(); i += 2 )
            bytes[i / 2] = hexToByte( hexString.substring( i, i + 2 ) );
        return bytes;
    }

    private byte hexToByte(String hexString) {
        int firstDigit = hexCharToInt( hexString.charAt( 0 ) );
        int secondDigit = hexCharToInt( hexString.charAt( 1 ) );
        // For example, "3F" gives 3 << 4 = 48 plus 15 = 63.
        return (byte) ((firstDigit << 4) + secondDigit);
    }

    private int hexCharToInt(char c) {
        String n = String.valueOf( c );
        // Parses the single character as a base-16 digit, accepting either case. For example, 'C'
        // or 'c' gives 12.
        int t = Integer.parseInt(n,16);
        if(t==-1)
            throw new IllegalArgumentException( "Invalid Hexadecimal Character: "+ c);
        return t;
    }

    /**
     * Enable or disable notifications on the specified characteristic.
     *
     * @param characteristic The characteristic to enable notifications on.
     * @param enabled If true, enable notification. False otherwise.
     */
    private void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {

        if(!isGattConnected(gatt)){
            return;
        }

        // Local notification routing is enabled first; the remote descriptor is written only if
        // that succeeded and the characteristic has a client config descriptor.
        if(gatt.setCharacteristicNotification( characteristic, enabled)) {
            BluetoothGattDescriptor clientConfig = characteristic
                    .getDescriptor( GattConstants.CLIENT_CONFIG_UUID );
            if( clientConfig == null )
                return;

            if( enabled ) {
                clientConfig.setValue( GattConstants.ENABLE_NOTIFY_BYTES );
            }
            else {
                clientConfig.setValue( GattConstants.DISABLE_NOTIFY_BYTES );
            }
            // 3 = descriptor write operation
            operationQueue.enqueue(new GattOperation(3, gatt, clientConfig));
        }
    }

    private void closeGatt(BluetoothGatt gattLocal) {
        try {
            if(gattLocal == null) {
                return;
            }
            // disconnect comes before close so the link is torn down before the client is
            // released.
            gattLocal.disconnect();
            gattLocal.close();
            // connecting is cleared on both paths so the next connectToDevice attempt is not
            // blocked by a failed close.
            connecting=false;
        }
        catch( Exception e ) {
            connecting=false;
            logger.error( "BtGattService - Unexpected exception while disconnecting from BluetoothGatt " + e.toString() );
        }
    }

    /**
     * Writes the value to the characteristic
     *
     * @param gatt
     * @param characteristic
     * @param value
     */
    private void sendCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Same behaviour as enqueueWrite; both only wrap writeCharacteristicValue.
        writeCharacteristicValue(gatt, characteristic, value);
    }

    /**
     * Convert a byte array to a hex string.
     *
     * @param data the byte array to convert
     * @return String the converted byte array
     */
    private String bytesToHex( byte[] data ) {
        StringBuilder buffer = new StringBuilder();
        for( int i = 0; i < data.length; i++ )
            buffer.append( byteToHex( data[i] ) );
        return buffer.toString();
    }

    /**
     * Schedules to (re-)connect to the device every 10 seconds
     *
     * @param address {String} Bluetooth address of peripheral
     */
    private void scheduleConnect(final String address) {
        // Calling this while a task exists does nothing, even with a different address; the
        // running task keeps the address it captured.
        if(connectTask == null) {
            connectTask = Timing2.runRepeatingNow( 10 * 1000, new Runnable() {
                @Override
                public void run() {
                    // Runs under lock so a connect attempt cannot replace gatt while discovery or
                    // a battery read is using it.
                    synchronized(lock)
                    {
                        try {
                            logger.info("BtGattService Trying to connect to " + address);
                            connectToDevice(address);
                        } catch (Exception e) {
                            logger.error("BtGattService" + " connecting to bluetooth button failed!", e);
                            // Any failed attempt, such as a missing adapter or address, reports to
                            // the controller while the task keeps repeating.
                            controller.connect();
                        }
                    }
                }
            }, false);
        }
    }

    /**
     * Returns the {@code BluetoothGattCharacteristic} for the given serviceUuid and {@code UUID}.
     *
     * @param serviceUuid The {@code UUID} of the service the characteristic acts on.
     * @param uuid The {@code UUID} of the characteristic.
     * @return The characteristic or null if it does not exist.
     */
    private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID uuid) {
        // Callers must make sure the service exists: getService returns null for an undiscovered
        // service, and the chained call would then throw.
        return gatt.getService( serviceUuid )
                .getCharacteristic( uuid );
    }

    private boolean initBluetooth()
    {
        // The manager is looked up only once, but the adapter is read on every call; no manager or
        // no adapter both give false.
        if(bluetoothManager == null ) {
            bluetoothManager = (BluetoothManager)context.getSystemService( Context.BLUETOOTH_SERVICE );
            if( bluetoothManager == null ) {
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    /**
     * Connect to the button
     *
     * @param address {String} Bluetooth address of peripheral
     * @throws Exception
     */
    private void connectToDevice(String address) throws Exception
    {
        if (bluetoothAdapter == null || address == null) {
            throw new Exception("BtGattService" + " Bluetooth Adapter not available!");
        }

        // An active, configured connection is left alone, so the repeating task does no work until
        // connecting is cleared.
        if (connecting) {
            return;
        }

        device = bluetoothAdapter.getRemoteDevice(address);

        // Direct Connect
        int connectionState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        // A new GATT client is opened only when the stack reports the device as disconnected. A
        // connecting or connected state leaves the existing gatt in place and only logs the state.
        if(connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            if (device == null) {
                throw new Exception("BtGattService" + " Bluetooth Button not found!");
            }
            // The previous client is closed before replacing the field, so only one client for the
            // button stays open.
            closeGatt(gatt);
            // autoConnect is false, so each call is a single direct attempt, and the 10-second
            // task repeats it.
            gatt = device.connectGatt(context, false, gattCallback);
        }
        logger.debug("BtGattService" + " Connection state of bt button: " + connectionState);
    }

    private void reconnectButton() {
        try {
            logger.info("BtGattService Starting to disconnect Button");
            controller.connect();
            // The old queue is interrupted and a new one started, so the reconnected link starts
            // with an empty queue.
            operationQueue.interrupt();
            operationQueue = new GattOperationQueue();
            operationQueue.start();
            // Closing the gatt also clears connecting, which lets the next scheduled attempt call
            // connectGatt again.
            closeGatt(gatt);
            cancelBatteryChecker();
        }
        catch( Exception e ) {
            logger.error( "BtGattService " + e.toString() );
            controller.connect();
        }

        logger.info( "BtGattService Button Disconnected - try to reconnect" );
        // The address is taken from the gatt that was just closed, so the same button is targeted
        // again.
        scheduleConnect( gatt.getDevice().getAddress() );
    }

    /**
     * Checks if a gatt has a device with state = connected
     *
     * @return {boolean} True/False
     */
    private boolean isGattConnected(BluetoothGatt gatt) {

        // Before bluetooth setup has finished, every write and read reports not connected and is
        // skipped.
        if(bluetoothAdapter == null) {
            return false;
        }

        BluetoothDevice btdevice = bluetoothAdapter.getRemoteDevice(gatt.getDevice().getAddress());
        int connectionState = bluetoothManager.getConnectionState(btdevice, BluetoothProfile.GATT);
        boolean isDeviceConnected = (connectionState == BluetoothProfile.STATE_CONNECTED);
        if (isDeviceConnected) {
            logger.info("BtGattService" + " Button Connected Check from Thread: " + Thread.currentThread().getId());
        } else {
            logger.error("BtGattService" + " Button NOT Connected! Check from Thread: " + Thread.currentThread().getId());
        }

        return isDeviceConnected;
    }

    /**
     * writes values to specific characteristic UUID
     * the write is enqueued and runs on the operation queue thread
     *
     * @param characteristic {BluetoothGattCharacteristic} characteristic from the alert button
     * @param values         {byte[]} value that will be written to the button
     */
    private void writeCharacteristicValue(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, byte[] values) {
        if(!isGattConnected(gatt)){
            return;
        }

        // The value is stored in the characteristic object before enqueueing, and the queued
        // operation carries that object to the writer thread.
        characteristic.setValue(values);
        // 2 = characteristic write operation
        operationQueue.enqueue(new GattOperation(2, gatt, characteristic));
    }

    /**
     * Updates or starts the battery level checker with current app settings
     */
    public void updateBatteryChecker() {
        // The interval is in seconds; zero or a negative value turns the checker off.
        int interval = AlertApplication.getInstance().getAppSettings().getExternalBatteryInterval();

        boolean different = interval != batteryIntervalSeconds;
        batteryIntervalSeconds = interval;

        // Example: a change from 300 to 600 cancels the old task and starts a new one at 600000
        // ms. Calling again with 600 keeps the running task.
        if( interval <= 0 ) {
            // No battery check
            cancelBatteryChecker();
            return;
        } else if( different ) {
            logger.debug("BtGattService" + " Battery levl check interval changed - restart checker");
            cancelBatteryChecker();
        }

        if( batteryTask == null ) {
            // Start battery
            logger.debug("BtGattService" + " Start battery level checker with interval : " + interval);
            final int intervalMillis = interval*1000;
            // The first check waits one full interval; the initial reading comes from the read
            // enqueued in onServicesDiscovered.
            batteryTask = Timing2.runRepeating( intervalMillis, intervalMillis,
                    new Runnable() {
                        @Override
                        public void run() {
                            checkBatteryLevel();
                        }
                    }, true);
        }
    }

    /**
     * Requests a battery level read from the button.
     */
    private void checkBatteryLevel() {
        // Runs on the timer thread; the lock keeps gatt from being replaced by a connect attempt
        // while the read is set up.
        synchronized( lock ) {
            // Before discovery the battery service is not known, so the tick is skipped and not
            // treated as an error.
            if( gatt == null || gatt.getService( BleUuids.BATTERY_SERVICE_UUID ) == null ) {
                return;
            }

            logger.debug( "BtGattService" + " Check battery level..." );
            requestRead(gatt, findCharacteristic(gatt, BleUuids.BATTERY_SERVICE_UUID, BleUuids.BATTERY_LEVEL_UUID));
        }
    }

    /**
     * Cancel battery level checker task.
     */
    public void cancelBatteryChecker() {
        // Safe to call repeatedly; the handle is cleared so updateBatteryChecker can start a new
        // task.
        if( batteryTask == null ) {
            return;
        }

        batteryTask.cancel();
        batteryTask = null;
    }

    public void retryConnect(boolean permanent) {
        // A permanent result stops reconnecting for good; otherwise connecting is cleared so the
        // next attempt can open a new connection.
        if(permanent) {
            return;
        }
        connecting=false;
        // Uses the last device from connectToDevice; if the connect task is still scheduled, this
        // only clears the flag.
        scheduleConnect(device.getAddress());
    }

    public void setAlertPending(boolean pending) {
        this.alertPending.set(pending);
    }

    /**
     * Stops the bluetooth connection to the button
     */
    public void shutdown()
    {
        logger.debug("Starting shutdown bluetooth alert button manager");

        // The receiver is removed first so an adapter-off event cannot start reconnectButton
        // during shutdown.
        context.getApplicationContext().unregisterReceiver(stateReceiver);
        controller.connect();

        // Cancel the battery check
        cancelBatteryChecker();

        // Cancelling the connect task keeps a new gatt from being opened while the old one is
        // being shut down.
        if(connectTask!=null) {
            connectTask.cancel();
            connectTask=null;
        }

        // Disable notifications and switch the button to stealth mode
        if(gatt!=null && gatt.getService(GattConstants.SERVICE_FFF0_UUID) != null) {

            BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, GattConstants.SERVICE_FFF0_UUID, GattConstants.CHAR_FFF4_UUID_ALT);
            enableNotification(gatt, characteristic, false);

            characteristic = findCharacteristic(gatt, GattConstants.SERVICE_FFF0_UUID, GattConstants.SERVICE_FFF2_UUID);
            writeCharacteristicValue( gatt, characteristic, new byte[] { 0x00 });

            characteristic = findCharacteristic(gatt, GattConstants.SERVICE_FFF0_UUID, GattConstants.SERVICE_FFF1_UUID);
            writeCharacteristicValue( gatt, characteristic, GattConstants.THREE_BYTE_VALUE_ALT);
        }

        // The Alert Level of the link-loss service is written too, so the button gets this value
        // before the link is dropped.
        if(gatt!=null && gatt.getService(BleUuids.LINK_LOSS_SERVICE_UUID)!=null)
        {
            BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, BleUuids.LINK_LOSS_SERVICE_UUID, BleUuids.ALERT_LEVEL_UUID);
            writeCharacteristicValue(gatt, characteristic, GattConstants.TWO_BYTE_VALUE_ALT);
        }

        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                // Polls every 100 ms until the queue has sent the writes above, so closeGatt does
                // not cut them off.
                while(operationQueue.size()>0) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        logger.error("BtGattService" + " Waiting for stealth mode was interrupted!");
                    }
                }
                closeGatt(gatt);
                operationQueue.interrupt();
                // References are cleared last, after the gatt is closed; callbacks arriving later
                // find gattCallback and controller gone.
                controller=null;
                context=null;
                gattCallback=null;

                logger.info("BtGattService All references to button manager were cut! Shut down successful.");
            }
        });
        t.start();

        try {
            // The caller is blocked for at most 10 seconds; if the queue has not drained by then,
            // shutdown returns and the thread finishes on its own.
            t.join(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAlertCallback() {
        // Called through the IAlertResultCallback passed to controller.sendCommand; it tells the
        // button that the alert is resolved, unless stealth panic suppresses the write.
        sendResolveAlert();
    }
}
