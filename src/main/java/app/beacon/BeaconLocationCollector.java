/*
 * Advertises a Bluetooth LE beacon that carries the configured tag id, then asks the application's
 * alert service for a location derived from it. collectLocation starts advertising in the
 * configured broadcast mode. It then runs provideLocation on a background thread and waits on a
 * ValueLatch for at most the timeout. In on-demand mode a repeating task raises the transmit power
 * step by step from minPower toward maxPower. In periodic mode a background loop alternates
 * broadcast windows and pauses for as long as periodicActive stays set. accepts must run first,
 * because it loads the tag id, the config and the advertising settings that the broadcast and
 * location methods read.
 */
package app.beacon;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.nio.ByteBuffer;
import java.util.UUID;

import app.alert.AlertApplication;
import app.beacon2.AbstractLocationProvider;
import app.beacon2.LocationCollector.Location2;
import app.beacon2.LocationCollector.LocationType;
import app.config.AppConfig;
import connection.DeviceCallbacks;
import connection.LocalinoConfig;
import app.diagnostics.AsyncRunner;
import app.diagnostics.ByteUtils;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.ValueLatch;

public class BeaconLocationCollector extends AbstractLocationProvider {

    private static final Logger2 LOG = LoggerFactory2.getCheckedLogger(BeaconLocationCollector.class);

    @Nullable
    private final BluetoothManager bluetoothManager;

    @Nullable
    private final Context context;

    /**
     * Read from AppConfig in accepts; a negative value makes startBroadcast refuse to advertise.
     */
    private int tagId;
    /**
     * Transmit-power levels are passed to AdvertiseSettings.setTxPowerLevel and to powerForLevel,
     * so 0 to 3 is the meaningful range.
     */
    private int minPower;
    private int maxPower;
    /**
     * AdvertiseSettings advertise-mode constant; it defaults to ADVERTISE_MODE_BALANCED unless the
     * advertise config overrides it.
     */
    private int advertisingMode;
    /**
     * Period in milliseconds handed to the repeating power-ramp task.
     */
    private int interval;
    /**
     * Current power level; the ramp advances it, and a fixed broadcast pins it to maxPower.
     */
    private int txPower = 0;

    /**
     * Null until accepts runs; null or non-advertising makes collectLocation return
     * NOT_CONFIGURED.
     */
    private LocalinoConfig config;

    private boolean enableRequested;

    /**
     * Volatile because the broadcast loop thread polls it while other threads clear it to end that
     * loop.
     */
    private volatile boolean periodicActive;

    @Nullable
    private BluetoothLeAdvertiser advertiser;

    @Nullable
    private BluetoothAdapter adapter;

    /**
     * The same callback instance must be passed to both startAdvertising and stopAdvertising,
     * because the platform identifies the advertisement by it.
     */
    @Nullable
    private AdvertiseCallback advertiseCallback;

    /**
     * Handle of the power-ramp task; it is cleared once the ramp reaches maxPower or advertising
     * stops.
     */
    @Nullable
    private Timing2.TimingTaskHandle scheduledTask;

    static Logger2 getLog() {
        return LOG;
    }

    /**
     * Packs the UUID big-endian into 16 bytes: first the most significant 64 bits, then the least
     * significant 64 bits.
     */
    public static byte[] uuidToBytes( final java.util.UUID uuid ) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    /**
     * Constructor.
     *
     * @param context the context (eg. an Activity or Service).
     * @param bluetoothManager the bluetooth manager to use.
     */
    public BeaconLocationCollector( @Nullable final Context context, @Nullable final BluetoothManager bluetoothManager ) {
        this.context = context;
        this.bluetoothManager = bluetoothManager;
    }

    /**
     * On Android 12 (S) and later, the adapter is only enabled when both BLUETOOTH_CONNECT and
     * BLUETOOTH_ADVERTISE are granted; on earlier versions it is enabled directly.
     */
    private void enableAdapter() {
        if ( this.adapter != null && !this.adapter.isEnabled() ) {
            if ( ( Build.VERSION.SDK_INT < Build.VERSION_CODES.S ) ||
                            ( ( ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED ) &&
                                            ( ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED ) ) ) {
                this.adapter.enable();
            }
        }
    }

    /**
     * Maps power levels 0, 1, 2 and 3 to -85, -75, -66 and -56. Any other level yields -66. The
     * result is written as the signed last byte of the beacon payload, so -66 becomes 0xBE.
     */
    private int powerForLevel( final int aPower ) {
        int power = -66;
        switch ( aPower ) {
            case 0:
                power = -85;
                break;
            case 1:
                power = -75;
                break;
            case 2:
                power = -66;
                break;
            case 3:
                power = -56;
                break;
        }
        return power;
    }

    /**
     * Runs only until an advertiser is obtained. If getBluetoothLeAdvertiser throws or returns
     * null, advertiser stays null, and the next startBroadcast call tries again.
     */
    private void initAdvertiser() {
        if ( this.advertiser != null ) {
            return;
        }

        this.adapter = this.bluetoothManager.getAdapter();
        if ( !this.adapter.isEnabled() ) {
            this.enableRequested = true;
            enableAdapter();
        }
        try {
            this.advertiser = this.adapter.getBluetoothLeAdvertiser();
        }
        catch ( Exception e ) {
            LOG.error( "Localino: Failed to get beacon advertiser! " + e.getMessage(), e );
        }

        // A fresh callback is built on each attempt; it only logs the start result.
        this.advertiseCallback = new AdvertiseCallback() {

            @Override
            public void onStartFailure( final int errorCode ) {
                LOG.error( "Localino: BLE_ADV onStartFailure(" + errorCode + ")" );
            };

            @Override
            public void onStartSuccess( final AdvertiseSettings settingsInEffect ) {
                LOG.debug( "Localino: BLE_ADV onStartSuccess(" + settingsInEffect.toString() + ")" );
            };
        };
    }

    /**
     * One step of the on-demand ramp. It restarts advertising at the current power level and then
     * raises that level, so with minPower 0 and maxPower 3 it sends at levels 0, 1, 2 and 3. On
     * the step sent at level 3 it cancels its own task, and advertising continues at that level
     * because the timeout is 0. If txPower starts above maxPower, neither branch matches and the
     * task keeps repeating at the same level.
     */
    private void broadcastBeacon(
                    final int beaconId,
                    final UUID beaconUUID,
                    final int tick,
                    final int lower,
                    final int tagId ) {
        if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) &&
                        ( ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED ) ) {
            return;
        }

        final int xPower = this.powerForLevel( this.txPower );

        // A 21-byte payload: a 2-byte id, the 16-byte UUID, the high and low 16 bits of the tag
        // id, and the power byte.
        final byte[] beaconData = ByteUtils.concat( new byte[][] {
                { (byte) ( ( beaconId >>> 8 ) & 0xFF ), (byte) ( beaconId & 0xFF ) },
                uuidToBytes(beaconUUID),
                { (byte) ( ( tick >>> 8 ) & 0xFF ), (byte) ( tick & 0xFF ),
                        (byte) ( ( lower >>> 8 ) & 0xFF ), (byte) ( lower & 0xFF ), (byte) xPower } } );

        final String msg = StringUtils.toHex( beaconData );

        // Stops the previous step's advertisement before starting one with the new power level.
        this.advertiser.stopAdvertising( this.advertiseCallback );

        LOG.debug( "Localino: Broadcasting BTLE iBeacon Data: " + msg + ", LocalionTagId: " + tagId + ", Power: " + this.txPower     );

        final AdvertiseSettings settings = new AdvertiseSettings.Builder().setAdvertiseMode( this.advertisingMode ) //
                        .setConnectable( false ) //
                        .setTxPowerLevel( this.txPower ) //
                        .setTimeout( 0 ) // no time limit
                        .build();

        final AdvertiseData advData = new AdvertiseData.Builder() //
                        .setIncludeDeviceName( false ) //
                        .setIncludeTxPowerLevel( false ) //
                        .addManufacturerData( 0x000004c, beaconData )
                        .build();

        this.advertiser.startAdvertising( settings, advData, this.advertiseCallback );

        if ( this.txPower < this.maxPower  ) {
            this.txPower++;
        } else if ( this.txPower == this.maxPower ) {
            if ( this.scheduledTask != null ) {
                this.scheduledTask.cancel();
                this.scheduledTask = null;
            }
        }
    }

    /**
     * Runs on its own thread until periodicActive is cleared. Each pass broadcasts at maxPower for
     * getBroadCastTime seconds, stops, and then pauses for getBroadCastTimeout seconds. An
     * interrupt is only logged, and the loop goes on.
     */
    private void broadcastLoop() {
        while ( this.periodicActive ) {
            startBroadcast(false);
            try {
                LOG.debug( "Localino: SleepTime=" + (this.config.getBroadCastTime() * 1000) );
                Thread.sleep( this.config.getBroadCastTime() * 1000 );
            }
            catch ( InterruptedException e ) {
                LOG.error( "Localino: Broadcast time interrupted", e );
            }

            stopAdvertising();

            // Skips the pause when the flag was cleared during the broadcast window, so the loop
            // ends sooner.
            if ( this.periodicActive ) {
                try {
                    LOG.debug( "Localino: SleepTimeout=" + (this.config.getBroadCastTimeout() * 1000) );
                    Thread.sleep( this.config.getBroadCastTimeout() * 1000 );
                }
                catch ( InterruptedException e ) {
                    LOG.error( "Localino: Timeout interrupted", e );
                }
            }
        }
        LOG.debug( "Localino: Stop BTLE periodically broadcast" );
    }

    /**
     * Always sets a value on sink. That value is NOT_CONFIGURED, NO_LOCATION or the service's
     * result, so the waiting fetchLocation gets an answer on every path.
     */
    private void provideLocation( @NonNull ValueLatch sink, final int timeout ) {
        if ( this.config == null || !this.config.isAdvertising() ) {
            LOG.error( "Localino: Not configured - abort location request" );
            sink.setValue( Location2.NOT_CONFIGURED );
            return;
        }


        DeviceCallbacks deviceCallbacks = AlertApplication.getInstance().getAlertService();
        if ( deviceCallbacks == null ) {
            LOG.error( "Localino: Failed to get service - abort location request" );
            sink.setValue( Location2.NO_LOCATION );
            return;
        }

        // The scan window is derived in seconds from the timeout in milliseconds. Example: timeout
        // 20000 gives scanLimit 18, and a configured time of 20 is then cut to 15. Example:
        // timeout 4000 gives scanLimit 2, which is raised to 3; a configured 5 becomes 0, so it
        // falls back to 3.
        int maxScanTime = this.config.getMinScanTime();
        int scanLimit = (timeout / 1000) - 2;
        scanLimit = Math.max( scanLimit, 3 );
        if ( maxScanTime > scanLimit ) {
            maxScanTime = scanLimit - 3;
            maxScanTime = ( maxScanTime > 0 ) ? maxScanTime : scanLimit;
        }

        Location2 loc = deviceCallbacks.getMessageAt( maxScanTime, scanLimit );
        sink.setValue( loc );
    }

    /**
     * Returns false for Uwb and for unsupported modes, so collectLocation then returns
     * NOT_AVAILABLE.
     */
    private boolean startAdvertisingMode() {
        boolean started = false;
        switch ( this.config.getAdvertisingMode() ) {
            case Bluetooth:
                switch ( this.config.getBroadcastMode() ) {
                    case OnDemand:
                        // Clearing the flag makes a running periodic loop exit after its current
                        // sleep.
                        if ( this.periodicActive ) {
                            this.periodicActive = false;
                        }
                        started = startBroadcast(true);
                        break;
                    case Periodically:
                        // Reports success even when the loop is already running, because
                        // startPeriodicBroadcast returns early in that case.
                        this.startPeriodicBroadcast();
                        started = true;
                        break;
                }
                break;

            case Uwb:
                break;

            default:
                LOG.error( "Localino: Advertising mode not supported!" );
                break;
        }

        return started;
    }

    /**
     * With withFrequency false it advertises once at maxPower. Otherwise it starts the power ramp
     * at minPower. Each failed precondition logs and returns false before any advertising starts.
     */
    private boolean startBroadcast(final boolean withFrequency) {
        this.initAdvertiser();

        if ( this.advertiser == null ) {
            LOG.error( "Localino: BTLE advertiser not available" );
            return false;
        }
        if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S  ) &&
                        ( ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED ) ) {
            LOG.error( "Localino: BLUETOOTH_ADVERTISE-Permission denied!" );
            return false;
        }
        int tagId = this.tagId;
        if ( tagId < 0 ) {
            LOG.error( "Localino: Localion TagId is not available" );
            return false;
        }

        this.enableAdapter();

        // Ends any earlier advertisement and ramp task first, so only one broadcast runs at a
        // time.
        this.stopAdvertising();

        // The tag id is split into two 16-bit halves. Example: 0x00012345 gives tick 0x0001 and
        // lower 0x2345, which are sent as bytes 00 01 23 45.
        int tick = ( tagId >>> 16 );
        int lower = tagId & 0xFFFF;
        final int tagBeaconId = 0x0215;

        final UUID beaconUUID = UUID.fromString( "1147e0ae-e905-4709-87f7-2d03f074b668" );
        if ( !withFrequency ) {
            this.txPower = this.maxPower;
            int xPower = this.powerForLevel( this.txPower );
            // Same layout as in broadcastBeacon; the two bytes built from tagId >>> 24 and tick
            // carry the tag id's high 16 bits.
            byte[] beaconData = ByteUtils.concat( new byte[][] {
                    { 0x02, 0x15 }, uuidToBytes( beaconUUID ),
                    { (byte) ( tagId >>> 24 ), (byte) tick,
                            (byte) ( ( lower >>> 8 ) & 0xFF ), (byte) ( lower & 0xFF ), (byte) xPower } } );


            String msg = StringUtils.toHex( beaconData );
            LOG.debug( "Localino: Broadcasting BTLE iBeacon Data= " + msg + ", LocalionTagId= " + tagId  +
                            " AdvertisingMode=" + this.advertisingMode + ", MinPower=" + this.minPower + ", MaxPower=" + this.maxPower + ", interval=" + this.interval + ", Power=" + this.txPower  );

            AdvertiseSettings settings = new AdvertiseSettings.Builder().setAdvertiseMode( this.advertisingMode )
                            .setConnectable( false )
                            .setTxPowerLevel( this.txPower )
                            .setTimeout( 0 ) // no time limit
                            .build();

            AdvertiseData advData = new AdvertiseData.Builder().setIncludeDeviceName( false )
                            .setIncludeTxPowerLevel( false ) //
                            .addManufacturerData( 0x000004c, beaconData ).build();

            this.advertiser.startAdvertising( settings, advData, this.advertiseCallback );
        }
        else {
            // The ramp's first step sends at minPower; broadcastBeacon raises the level on each
            // following run.
            this.txPower = this.minPower;
            this.scheduledTask = Timing2.runRepeatingNow( this.interval,
                            () -> this.broadcastBeacon( tagBeaconId, beaconUUID, tick, lower, tagId ), true );
        }

        return true;
    }

    /**
     * Cancels the ramp task before stopping, so that task cannot restart advertising afterwards.
     * Exceptions from a switched-off adapter are only logged.
     */
    private void stopAdvertising() {
        if ( this.advertiser == null ) {
            return;
        }
        LOG.debug( "Localino: Stop BTLE advertiser" );

        if ( this.scheduledTask != null ) {
            this.scheduledTask.cancel();
            this.scheduledTask = null;
        }

        try {
            if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) &&
                            ( ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED ) ) {
                LOG.error( "Localino: BLUETOOTH_ADVERTISE-Permission denied!" );
            } else {
                this.advertiser.stopAdvertising( this.advertiseCallback );
            }
        }
        catch ( IllegalStateException e ) {
            LOG.error( "Localino: Illegal State: BTLE is not turned on while stopping bt advertiser!", e );
        }
        catch ( Exception e ) {
            LOG.error( "Localino: Unexpected exception while stopping BTLE advertiser!", e );
        }
    }

    /**
     * Returns NO_LOCATION when the alert service is missing or the result is null, and TIMEOUT
     * when waiting is interrupted.
     */
    private Location2 fetchLocation( int timeout ) {
        if ( AlertApplication.getInstance().getAlertService() != null ) {
            LOG.debug( "Localino: Try to get LCL location within " + (timeout) + "ms" );

            ValueLatch  sink = new ValueLatch( false );

            // provideLocation runs off the calling thread, so the wait below can be bounded by
            // timeout.
            AsyncRunner.runAsync( "Localino", () -> provideLocation(sink, timeout) );

            try {
                long maxWaitTime = timeout;
                sink.awaitReady( maxWaitTime );
                Location2 value = (Location2) sink.getValue();
                if ( value != null ) {
                    LOG.debug( "Localino: Got location " + value.describe() );
                }
                else {
                    LOG.error( "Localino: Failed to get location" );
                    value = Location2.NO_LOCATION;
                }
                return value;
            }
            catch ( InterruptedException e ) {
                LOG.error( "Localino: Timeout while waiting" );
                return Location2.TIMEOUT;
            }
        }
        else {
            LOG.error( "Localino: Failed to get bg service!" );
        }

        return Location2.NO_LOCATION;
    }

    /**
     * Idempotent while the loop runs. Setting the flag before the loop starts makes a second call
     * return early.
     */
    public void startPeriodicBroadcast() {
        if ( this.periodicActive ) {
            return;
        }
        this.periodicActive = true;
        LOG.debug( "Localino: Start periodically BTLE broadcast" );
        AsyncRunner.runAsync( "BeaconAdvertiser", this::broadcastLoop );
    }

    @Override
    public int getTimeout() {
        if ( this.config != null ) {
            // The configured maximum scan time is in seconds; the result is 0 when nothing is
            // configured.
            return this.config.getMaxScanTime() * 1000;
        }
        return 0;
    }

    @Override
    public Location2 collectLocation( final int timeout ) {
        LOG.debug( "Localino: Scan for location " + timeout );

        if ( this.config == null || !this.config.isAdvertising() ) {
            return Location2.NOT_CONFIGURED;
        }

        Location2 loc = Location2.NOT_AVAILABLE;

        if ( this.startAdvertisingMode() ) {
            LOG.debug( "Loclino: Advertiser started - wait for location..." );
            loc = this.fetchLocation(timeout);
        }
        else {
            LOG.error( "Localino: Failed to start advertiser!" );
        }

        // Runs unless the periodic loop is active, also after a failure, so an on-demand
        // broadcast does not outlive the request; the loop stops its own advertisement.
        if ( !this.periodicActive ) {
            this.stopAdvertising();
        }

        return loc;
    }

    @Override
    public String getName() {
        return "LocalinoLocationCollector";
    }

    @Override
    public boolean isAvailable() {
        return this.bluetoothManager != null;
    }

    @Override
    public LocationType getType() {
        return LocationType.LCL;
    }

    /**
     * Also starts or stops the periodic loop to match the new broadcast mode.
     */
    @Override
    protected boolean accepts( final AppConfig config ) {
        this.tagId = config.getLocalinoTagId();
        this.config = config.getLocalinoLocalization();

        final String advConfig = config.getLcAdvertiseConfig();

        this.minPower = 0;
        this.maxPower = 3;
        this.advertisingMode = AdvertiseSettings.ADVERTISE_MODE_BALANCED;
        this.interval = 2000;

        // Format is "mode;minPower;maxPower;interval", and missing trailing fields keep their
        // defaults. Example: "2;1;3" sets mode 2, minPower 1 and maxPower 3, and leaves interval
        // at 2000. A parse error keeps the fields that were set before it.
        if ( !StringUtils.isEmpty( advConfig ) ) {
            try {
                final String[] advCfg = advConfig.split( ";" );
                if ( advCfg.length >= 1 ) {
                    this.advertisingMode = Integer.parseInt( advCfg[0] );
                }
                if ( advCfg.length >= 2 ) {
                    this.minPower = Integer.parseInt( advCfg[1] );
                }
                if ( advCfg.length >= 3 ) {
                    this.maxPower = Integer.parseInt( advCfg[2] );
                }
                if ( advCfg.length >= 4 ) {
                    this.interval = Integer.parseInt( advCfg[3] );
                }
            }
            catch ( Exception e ) {
                LOG.error( "Localino: Failed to parse advertising config: " + advConfig + " - " + e.getMessage(), e );
            }
        }

        boolean accepts = this.config != null && this.config.isAdvertising();
        if ( accepts ) {
            switch ( this.config.getBroadcastMode() ) {
                case OnDemand:
                    if ( this.periodicActive ) {
                        this.periodicActive = false;
                    }
                    break;
                case Periodically:
                    if ( !this.periodicActive ) {
                        this.startPeriodicBroadcast();
                    }
                    break;
            }
        } else {
            if ( this.periodicActive) {
                this.periodicActive = false;
            }
        }

        return accepts;
    }

    @Override
    public void shutdown() {
        super.shutdown();
        // The loop notices the cleared flag only after its current sleep.
        this.periodicActive = false;
    }

    @Override
    protected void onStart() {
        LOG.debug( "Localino: Start listening..." );
        final DeviceCallbacks service = AlertApplication.getInstance().getAlertService();
        if ( service == null ) {
            return;
        }
        service.startListening();
    }

    @Override
    protected void onStop() {
        LOG.debug( "Localino: Stop listening..." );
    }
}
