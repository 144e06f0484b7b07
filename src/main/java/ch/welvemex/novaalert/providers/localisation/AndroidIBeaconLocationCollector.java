/*
 * Collects Bluetooth LE advertisements over timed scan windows, turns them into beacon locations,
 * and fires actions based on the beacons it sees. doScanForLocation drives each scan: it clears
 * currentLEDevices and starts the scanner that fits the API level, then sleeps while the callbacks
 * keep the strongest record per device address. collectLocationData then parses those records,
 * handles registered alert buttons, merges remap beacons, stores a snapshot in the history queues
 * and writes an averaged location to lastScannedLocation. The raw snapshot then drives low-battery
 * reports, visible-beacon alerts and macros, each on its own thread; triggeredActionsByBeacons and
 * lowBatteryBeaaconIds stop the same action from repeating. Callers that arrive while a scan is
 * running wait on scanDone and get that scan's result. Every configuration value comes from
 * updateIntervals, so until it runs these fields hold their Java defaults.
 */
package ch.welvemex.novaalert.providers.localisation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.AsyncInfoError;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.BackgroundTriggerSourceType;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.PersistanceManager;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.ActiveLocationCollector;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BeaconDataParser;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.BeaconTypes;
import ch.welvemex.mobile.controller.localisation.BluetoothAlertButtonParser;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.controller.localisation.IBluetoothDevice;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.mobile.domain.TriggerableAlert;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Overrides the collector hooks (initialize, deinitialize, updateIntervals, doScanForLocation) and
 * uses the inherited backgroundService and shutdown fields, which are not declared here.
 */
public class AndroidIBeaconLocationCollector extends ActiveLocationCollector {

    /**
     * True from Android 7.0 (N). When true, scan starts are spaced at least MAX_THROTTLED_INTERVAL
     * apart, and updateIntervals rejects an interval plus timeout below that value.
     */
    private static final boolean THROTTLING_NEEDED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    private static final Logger log = LoggerFactory.getPriviledgedLogger(AndroidIBeaconLocationCollector.class);

    /**
     * Storage key for the low-battery map, used for the binary format read at startup and for the
     * JSON format that persistLowBatteryBeacons writes.
     */
    private static final String LOW_BATTERY_PERSISTANCE_ID = "lowBatteryBeacons";

    /**
     * Action of the broadcast that fireBTButtonAlert sends when a press of a registered Bluetooth
     * button has to raise an alert.
     */
    public static String FIRE_BLUETOOTH_ALERT_BUTTON_INTENT = "ch.welvemex.novaalert.fire_bluetooth_button_alert";

    /**
     * 6000 ms. This is the minimum gap between scan starts when throttling, and the minimum value
     * of scanInterval + scanTimeout that updateIntervals accepts.
     */
    private static final int MAX_THROTTLED_INTERVAL = 1000 * 6;

    //Services
    private final Context context;
    /**
     * The manager supplies btAdapter in initialize. leLolipopScanner is fetched again on STATE_ON
     * and lazily in startLolipopScanner, because the platform returns a null scanner while
     * Bluetooth is off.
     */
    private final BluetoothManager btManager;
    private BluetoothAdapter btAdapter;
    private BluetoothLeScanner leLolipopScanner;

    //Callbacks
    private ScanCallback leLolipopScanCallback;
    /**
     * The constructor creates only one of the two callbacks, chosen by API level. Below API 18
     * neither exists.
     */
    private BluetoothAdapter.LeScanCallback leLegacyScanCallback;

    /**
     * The most recent averaged location. It is returned by completed scans, throttled scans and
     * waiting callers, and it is what the immediate-update and low-battery threads send.
     * collectLocationData replaces it only with a non-empty average.
     */
    private ILocationCollector.ILocation lastScannedLocation = ILocationCollector.ILocation.NO_LOCATION;

    private final Object btAdapterLock = new Object();

    /**
     * Guarded by the scanDone monitor. It tells doScanForLocation whether another caller's scan is
     * in progress.
     */
    private boolean isScanning;

    /**
     * Maps device address to the strongest record seen in the current scan window. Scan callbacks
     * fill it while the scanning thread clears and reads it, so every access synchronizes on the
     * map.
     */
    private Map<String, LEDeviceScanRecord> currentLEDevices = new HashMap<>();

    /**
     * Maps beacon short id to the time (ms since 1970) of its last low-battery report; this is
     * used to enforce the cooldown. Access synchronizes on the map itself, and the map is
     * persisted so cooldowns survive restarts.
     */
    private Map<Long, Long> lowBatteryBeaaconIds;
    /**
     * Maps keys such as "alarm-<alertId>-<shortId>" or "macro-<macroId>-<shortId>" to the time the
     * action fired. While a key is present the action is not fired again. Worker threads remove
     * keys on failure, which is why a concurrent map is used.
     */
    private Map<String, Long> triggeredActionsByBeacons;

    /**
     * Reset when a scan starts and set in its finally block, which releases callers waiting in
     * attachToScanningProgress. It is also the monitor that guards isScanning.
     */
    private final ManualResetEvent scanDone = new ManualResetEvent<>(false);

    //Config settings
    private String scanBatteryMode;
    /**
     * Both values are milliseconds after updateIntervals multiplies the configured seconds by
     * 1000.
     */
    private int scanInterval;
    private int scanTimeout;
    private int batteryLowNotifyThreshold;
    private int batteryLowNotifyCooldownInHours;
    /**
     * Milliseconds an entry stays in triggeredActionsByBeacons before the same beacon action may
     * fire again.
     */
    private int visibleBeaconTriggerTimeout;
    private int historySize;
    private int historySizeAdvanced;
    /**
     * Milliseconds; history snapshots older than this are left out of the average.
     */
    private int maxHistoryAge;
    /**
     * Proximity UUID that every parsed beacon is accepted under. An empty or null value accepts
     * all parsed beacons.
     */
    private String acceptedId;
    /**
     * Minimum time between two broadcasts from fireBTButtonAlert, in the units of
     * Timing.currentMilliseconds.
     */
    private int btButtonCooldownTime;
    /**
     * Proximity below which the closest beacon counts as strong. A value of zero or less turns
     * immediate close-beacon updates off.
     */
    private double strongThreshold;
    /**
     * Entries of the form "<ids>¦<alertConfig>", parsed by getAlertConfigForVisibleBeacon.
     */
    private List<String> visibleBeaconAlertConfigs;

    //Service related data
    private boolean btWasDisabled;

    //Parsers
    private BeaconDataParser beaconDataParser = new BeaconDataParser("");

    /**
     * The closest beacon reported in the last immediate update. hasNewStrongLastBeacon compares
     * the new closest beacon against it.
     */
    private Beacon lastStrongBeacon;
    /**
     * Result of the last immediate send, written by the sender thread. While it is false, every
     * scan sends again even if the closest beacon has not changed.
     */
    private boolean strongLocationUpdateSent = false;
    /**
     * Time the Lollipop scanner last started without error. Zero means it never has, and then the
     * throttle check is skipped.
     */
    private long lastScanStarted;
    /**
     * Time of the last button broadcast. It starts at zero, so the first press is measured from
     * the clock's origin.
     */
    private long lastBTButtonPress;


    /**
     * FIFO of raw scan snapshots, oldest at the head, trimmed to historySize and averaged by
     * createAveragedLocation.
     */
    private Queue<BeaconLocation> beaconHistory = new ArrayDeque<>();

    /**
     * Holds the same snapshot objects, but only when historySizeAdvanced > 0. They are serialized
     * into the compressed string attached to the averaged location.
     */
    private Queue<BeaconLocation> beaconHistoryAdvanced = new ArrayDeque<>();

    /**
     * The persisted low-battery map is loaded before any scan can run. The scan callback matching
     * the API level is prepared here, while the adapter and scanner are obtained later in
     * initialize.
     */
    public AndroidIBeaconLocationCollector(Context context, BluetoothManager bluetoothManager) {
        this.context = context;
        btManager = bluetoothManager;

        unpersistLowBatteryBeacons();
        triggeredActionsByBeacons = new ConcurrentHashMap<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initializeLolipopCallback();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            initializeLegacyCallback();
        }
    }

    /**
     * The map starts empty so it stays usable when reading fails. With no binary file, the JSON
     * copy is read. Otherwise the binary layout is an int count followed by count pairs of long id
     * and long timestamp.
     */
    private void unpersistLowBatteryBeacons() {
        lowBatteryBeaaconIds = new HashMap<>();

        if (!PersistanceManager.persistanceIsSupported()) {
            return;
        }

        if (!PersistanceManager.binFileExists(LOW_BATTERY_PERSISTANCE_ID)) {
            try {
                // If the JSON read throws, the error is logged and the map stays empty.
                lowBatteryBeaaconIds = PersistanceManager.readMapFromJson(LOW_BATTERY_PERSISTANCE_ID, Long.class, Long.class);
            } catch (Exception e) {
                log.error("Persistence: Failed to read low battery beacons from JSON " + e.getMessage(), e);
            }
            return;
        }

        try (DataInputStream dis = PersistanceManager.openForRead(LOW_BATTERY_PERSISTANCE_ID)) {

            int count = dis.readInt();

            for (int i = 0; i < count; i++) {
                long beaconId = dis.readLong();
                long timestamp = dis.readLong();

                lowBatteryBeaaconIds.put(beaconId, timestamp);
            }
        } catch (Exception e) {
            // Entries read before the failure stay in the map and are written back out in the JSON
            // format.
            log.error("Unexpected exception while loading low battery beacons!", e);

            persistLowBatteryBeacons();
        }
    }

    private void persistLowBatteryBeacons() {
        if (!PersistanceManager.persistanceIsSupported()) {
            return;
        }

        // Holds the map's monitor so the write does not overlap with triggerLowBatteryAlerts
        // changing entries.
        synchronized (lowBatteryBeaaconIds) {
            try {
                PersistanceManager.writeTosJson(LOW_BATTERY_PERSISTANCE_ID, lowBatteryBeaaconIds);
            } catch (Exception e) {
                log.error("Persistence: Failed to write low battery beacons! " + e.getMessage(), e);
            }
        }
    }

    /**
     * Does nothing when the adapter is missing or already on. It is called from initialize, from
     * the state receiver on STATE_OFF, and from both scanner starts when the adapter is off.
     */
    private void enableBtAdapter() {
        if (btAdapter != null && !btAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The adapter cannot be enabled without the BLUETOOTH_CONNECT permission
                return;
            }

            btAdapter.enable();
        }
    }


    /**
     * Every result, single or batched, goes through updateScanRecordIfNewer keyed by device
     * address. Scan failures are only logged, so that window ends without new records.
     */
    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    private void initializeLolipopCallback() {
        leLolipopScanCallback = new ScanCallback() {

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                addScanResult(result);
            }

            private void addScanResult(ScanResult result) {
                BluetoothDevice device = result.getDevice();

                // The raw advertisement bytes are stored unparsed; collectLocationData parses them
                // later.
                updateScanRecordIfNewer(device, device.getAddress(), result.getRssi(), result.getScanRecord().getBytes());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult sr : results) {
                    addScanResult(sr);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                log.error("BT-LE Scan Failed: Errorcode: " + errorCode);
            }
        };
    }

    /**
     * For each address, keeps the reading with the highest RSSI in the current window. For
     * example, -80 then -65 replaces the record, and a later -70 is ignored; an equal RSSI keeps
     * the earlier record. The stored device is used later for its name.
     */
    private void updateScanRecordIfNewer(BluetoothDevice device, String address, int rssi, byte[] scanRecord) {
        synchronized (currentLEDevices) {
            log.debug("SCAN_RECORD: " + address + " " + rssi);
            if (!currentLEDevices.containsKey(address) || rssi > currentLEDevices.get(address).strenght) {
                if (currentLEDevices.containsKey(address)) {
                    log.debug("Replacing " + address + " with stronger measurement: " + rssi + " was " + currentLEDevices.get(address).strenght);
                }

                currentLEDevices.put(address, new LEDeviceScanRecord(device, rssi, scanRecord));
            }
        }
    }

    private void initializeLegacyCallback() {
        // The pre-Lollipop path feeds the same per-address map as the Lollipop callback.
        leLegacyScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                log.debug("BTLE Legacy Scan");
                updateScanRecordIfNewer(device, device.getAddress(), rssi, scanRecord);
            }
        };
    }

    /**
     * Requires API 18 (JELLY_BEAN_MR2) and the Bluetooth LE system feature; either one missing
     * returns false with a warning.
     */
    public static boolean isAvailable(PackageManager packageManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            log.warn("requires Android 4.3");
            return false;
        }

        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            log.warn("requires Bluetooth LE");
            return false;
        }

        return true;
    }

    @Override
    public boolean isAvailable() {
        return isAvailable(context.getPackageManager());
    }

    @Override
    public int getBackgroundScanInterval() {
        return scanInterval;
    }

    @Override
    public int getBackgroundScanTimeout() {
        return scanTimeout;
    }

    /**
     * Immediate scans use the same window length as background scans.
     */
    @Override
    public int getImmediateScanTimeout() {
        return scanTimeout;
    }

    @Override
    public ILocationCollector.LocationType getLocationType() {
        return ILocationCollector.LocationType.BTLE;
    }

    /**
     * Scanning counts as enabled when the configuration enables it or when the background service
     * overrides the location scan.
     */
    @Override
    protected boolean configuredToBeEnabled(Configuration conf) {
        return conf.isBTScanEnabled() || backgroundService.getOverrideBluetoothLocationScan();
    }

    /**
     * btWasDisabled records that Bluetooth was off here, so deinitialize can turn it off again.
     * The receiver is registered on the application context, and deinitialize unregisters it
     * there.
     */
    @Override
    protected void initialize() {
        btAdapter = btManager.getAdapter();
        if (!btAdapter.isEnabled()) {
            btWasDisabled = true;
            enableBtAdapter();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This can be null while the adapter is still turning on; the STATE_ON receiver and
            // startLolipopScanner fetch it again.
            leLolipopScanner = btAdapter.getBluetoothLeScanner();
        }

        context.getApplicationContext().registerReceiver(bluetoothStatusReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void deinitialize() {
        // Must pair with the registration in initialize, or Android throws for an unregistered
        // receiver.
        context.getApplicationContext().unregisterReceiver(bluetoothStatusReceiver);

        if (btWasDisabled) {
            btAdapter.disable();
        }
    }

    /**
     * Converts the configured seconds to milliseconds. Example on Android 7+: interval 2 s and
     * timeout 3 s give 2000 + 3000 = 5000 < 6000, so both are replaced with 4000 and 2000. An
     * interval of 0 becomes 1 ms. The beacon format list is split on "¦".
     */
    @Override
    protected void updateIntervals(Configuration configuration) {
        strongThreshold = configuration.getBeaconStrongThreshold();
        // Cleared so that the first scan after a configuration change sends an immediate update,
        // even if the closest beacon is unchanged.
        strongLocationUpdateSent = false;
        scanInterval = configuration.getBTScanInterval() * 1000;
        scanTimeout = configuration.getBTScanTimeout() * 1000;

        if (scanInterval == 0) {
            scanInterval = 1;
        }

        if (THROTTLING_NEEDED && (scanInterval + scanTimeout) < MAX_THROTTLED_INTERVAL) {
            log.warn("Lolipop Scanner: BT_SCAN_INTERVAL + BT_SCAN_INTERVAL must be greater than 5 seconds! Using default values.");
            scanInterval = 4 * 1000;
            scanTimeout = 2 * 1000;
        }

        scanBatteryMode = configuration.getBTScanMode();
        batteryLowNotifyThreshold = configuration.getNotifyIfBTBatteryBelow();
        batteryLowNotifyCooldownInHours = configuration.getNotifyIfBTBatteryBelowCooldown();
        visibleBeaconTriggerTimeout = configuration.getVisibleBeaconAlertTimeout() * 1000;
        historySize = configuration.getBeaconHistorySize();
        historySizeAdvanced = configuration.getBeaconHistorySizeAdvanced();
        visibleBeaconAlertConfigs = configuration.getVisibleBeaconAlertConfigs();

        // The age window spans twice the time historySize scans take. Example: (4000 + 2000) * 5 *
        // 2 = 60000 ms.
        maxHistoryAge = (scanInterval + scanTimeout) * historySize * 2;

        acceptedId = configuration.getBTBeaconAcceptedId();
        btButtonCooldownTime = configuration.getBtButtonCooldownTime();

        String formatsString = configuration.getBTBeaconFormats();

        // If construction throws, the previous parser stays in use; at first that is the parser
        // built with an empty configuration.
        try {
            beaconDataParser = new BeaconDataParser(configuration.getBTBatteryRemappingConfig(),
                    StringUtilities.isNullOrEmpty(formatsString) ? new String[0] : formatsString.split("¦"));
        } catch (Exception e) {
            log.error("Error initializing the beacon parser: " + formatsString + " is invalid: " + e.toString(), e);
        }
    }

    /**
     * Throttling example: a scan started at 10000 and a call at 14000 gives 4000 < 6000, so the
     * cached location is returned and the next scan is possible in 2000 ms. Otherwise the method
     * runs a scan window, or waits for the one already running.
     */
    @Override
    protected ILocationCollector.ILocation doScanForLocation(int timeoutmillis) {
        if (THROTTLING_NEEDED && lastScanStarted != 0) {
            long timeSinceLastScan = Timing.currentMilliseconds() - lastScanStarted;

            if (timeSinceLastScan < MAX_THROTTLED_INTERVAL) {
                log.debug("Lolipop Scanner: BTLE throttling enabled - Next scan is possible in " + (MAX_THROTTLED_INTERVAL - timeSinceLastScan) + "ms");
                return lastScannedLocation;
            }

            log.debug("Lolipop Scanner: Time since last scan: " + timeSinceLastScan + "ms");
        }

        boolean currentlyRunning;

        //The lock needs to be between these two lines:
        //if(!isScanning){ isScanning = true; etc...
        synchronized (scanDone) {
            // Checking and setting isScanning under one monitor means only the first caller starts
            // a scan; the others see true and wait.
            currentlyRunning = isScanning;
            //make sure the data contains only new beacons

            if (!currentlyRunning) {
                isScanning = true;
                scanDone.reset();
                synchronized (currentLEDevices) {
                    // Cleared before the scanner starts, so the window only holds records received
                    // during this scan.
                    currentLEDevices.clear();
                }
            }
        }

        if (currentlyRunning) {
            // The caller waits for the running scan for at most its own timeout.
            return attachToScanningProgress(timeoutmillis);
        }

        synchronized (scanDone) {
            isScanning = true;
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                startLegacyScanner();
            } else {
                startLolipopScanner();
            }

            // The sleep is the scan window, during which the callbacks fill currentLEDevices. If
            // the scanner did not start because the adapter was off, the window still passes and
            // finds nothing.
            Thread.sleep(timeoutmillis);

            // Returns the raw snapshot, or null when nothing was accepted. As a side effect it
            // updates lastScannedLocation with the averaged result, which the immediate sends
            // below use.
            BeaconLocation beacons = collectLocationData();

            // The finally block still releases waiters and stops the scanner on this path.
            if (shutdown) {
                log.debug("Ingoring location data because we are shutdown!");
                return ILocationCollector.ILocation.NO_LOCATION;
            }

            // The immediate update runs only when a strong threshold is configured. It fires for a
            // new closest beacon, or to retry when the previous send failed or has not happened
            // since the last configuration change.
            if (strongThreshold > 0) {
                Beacon closeBeacon = hasNewStrongLastBeacon();

                if (closeBeacon != null || !strongLocationUpdateSent) {

                    // When only a retry is due, closeBeacon is null, so the next scan treats its
                    // closest beacon as new again.
                    lastStrongBeacon = closeBeacon;

                    log.info("Immediately send the new last strong beacon! " + (closeBeacon != null ? closeBeacon.getIdentifier() : null));

                    // Sending on a separate thread lets the scan return without waiting. The
                    // outcome lands in strongLocationUpdateSent, which the next scan reads.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            strongLocationUpdateSent = backgroundService.sendLocationImmediatelly(lastScannedLocation, LocationUpdateReason.CLOSE_TO_IBEACON);
                        }
                    });

                    thread.start();
                }
            }

            // With no accepted beacons, no battery or near-beacon work happens, and expired action
            // entries are not pruned this round.
            if (beacons != null) {
                if (batteryLowNotifyThreshold > 0) {
                    triggerLowBatteryAlerts(beacons);
                }
                removeTimedOutNearBeaconActions();

                triggerNearBeaconActions(beacons);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();

        } finally {
            // Waiters are released here even when the scan threw or was interrupted, before the
            // scanner is stopped.
            synchronized (scanDone) {
                isScanning = false;
                scanDone.set();
            }

            // Stop failures are logged and do not replace the returned location.
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    stopLegacyScanner();
                } else {
                    stopLolipopScanner();
                }
            } catch (Exception e2) {
                log.error("Unexpected exception stopping BT Scanner", e2);
            }
        }

        // The averaged location can come from an earlier scan if this one produced no non-empty
        // average.
        return lastScannedLocation;
    }

    /**
     * Collects expired keys first and removes them afterwards. Example: an action fired at 1000000
     * with a 60000 ms timeout is removed on the first call after 1060000.
     */
    private void removeTimedOutNearBeaconActions() {

        Set<String> triggersToRemove = new HashSet<>();

        for (Map.Entry<String, Long> trigger : triggeredActionsByBeacons.entrySet()) {
            if (trigger.getValue() + visibleBeaconTriggerTimeout < Timing.currentMillisSinceJanuary1970()) {
                triggersToRemove.add(trigger.getKey());
            }
        }

        for (String ttr : triggersToRemove) {
            log.debug("removed visible beacon action due to timeout " + ttr);

            triggeredActionsByBeacons.remove(ttr);
        }
    }

    /**
     * For each beacon in the raw snapshot, fires every matching visible-beacon alert config and
     * every runnable macro that has no entry in triggeredActionsByBeacons. After the loop, the
     * loss detection is updated with the first beacon whose address matches the registered one.
     */
    private void triggerNearBeaconActions(BeaconLocation bl) {
        List<Macro> macros = backgroundService.getRunnableMacros();

        Beacon registeredLossDetection = backgroundService.getRegisteredLossDetection();
        boolean updateLossDetection = false;
        Beacon lossDetectionBeacon = null;

        for (Beacon b : bl.getVisibleBeacons()) {

            Configuration configuration = BaseMobileClientApplication.getBaseApplication().getConfiguration();
            MessageProvider messages = BaseMobileClientApplication.getBaseApplication().getMessages();

            for (String backgroundAlertConfig : visibleBeaconAlertConfigs) {

                // Returns the config part when this beacon's short id is listed, and null to skip
                // the entry otherwise.
                String theBackgroundAlertConfig = getAlertConfigForVisibleBeacon(b.getShortId(), backgroundAlertConfig);
                if (theBackgroundAlertConfig == null) continue;

                int threashold = configuration.getThresholdForBeaconAlert(theBackgroundAlertConfig);

                // A negative threshold acts as a minimum RSSI. For example, threshold -70 skips a
                // reading of -80 but lets -60 through. A threshold of zero or more never filters.
                if ((threashold < 0 && threashold > b.getReadSignalStrenght())) {
                    continue;
                }

                int alertId = configuration.getAlertIDForBackgroundAlert(theBackgroundAlertConfig);

                // The key combines alert id and short id, so an alert fires once per beacon. Two
                // configs with the same alert id fire only once for the same beacon.
                String actionId = "alarm-" + alertId + "-" + b.getShortId();

                if (triggeredActionsByBeacons.containsKey(actionId)) continue;

                triggerNearBeaconAlert(b, configuration, messages, theBackgroundAlertConfig, alertId, actionId);
            }

            //We want to generate a macro before iterating over the next beacon
            for (Macro m : macros) {
                if (!m.isTriggeredByBeacon(b)) {
                    continue;
                }

                // The "macro-" prefix keeps macro keys apart from alert keys for the same ids.
                String actionId = "macro-" + m.getId() + "-" + b.getShortId();
                if (triggeredActionsByBeacons.containsKey(actionId)) continue;

                runNearBeaconMacro(b, m, actionId);
            }

            // Only the first matching beacon is kept, and the service is called once after the
            // loop.
            if (!updateLossDetection && registeredLossDetection != null) {
                if (b.getDeviceAddress().equals(registeredLossDetection.getDeviceAddress())) {
                    updateLossDetection = true;
                    lossDetectionBeacon = b;
                }
            }
        }

        if (registeredLossDetection != null && updateLossDetection) {
            backgroundService.updateLossDetection(lossDetectionBeacon);
        }
    }

    /**
     * The key is stored before the thread starts, so the next scan does not fire it again while
     * the macro runs. The thread waits 500 ms, runs the macro with TRIGGER_SOURCE "BTLE" and
     * TRIGGER_LOCATION set to the short id, and on failure removes the key (so a later scan
     * retries) and reports an AsyncInfoError with code 620.
     */
    private void runNearBeaconMacro(final Beacon b, final Macro m, final String actionId) {
        triggeredActionsByBeacons.put(actionId, Timing.currentMillisSinceJanuary1970());

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is ignored, and the macro still runs.
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }

                Map<String, String> variables = new HashMap<>();

                variables.put("TRIGGER_SOURCE", ILocationCollector.LocationType.BTLE.name());
                variables.put("TRIGGER_LOCATION", "" + b.getShortId());

                MacroResult result = backgroundService.runMacro(m, variables);

                if (!result.wasSuccessful()) {
                    log.error("could not run beacon macro: " + result.getUserMessage());
                    triggeredActionsByBeacons.remove(actionId);

                    backgroundService.newErrorOccured(new AsyncInfoError(620, result.getUserMessage(), m));
                    backgroundService.notifyUserMacroFailed();
                    return;
                }

                backgroundService.notifyUserMacroSuccess(result.getUserMessage());

                log.debug("Successfully run near beacon macro");
            }
        });

        t.start();
    }

    /**
     * Marks the action first, then builds the alert from the config named by
     * theBackgroundAlertConfig, 500 ms later on a new thread. The continuing process id is the
     * BEACON_VISIBLE identifier plus "-" and the short id. The state callback removes the key on
     * ABORTED or ACCESS_DENIED, so a later scan can retry; any other state keeps the key until it
     * times out.
     */
    private void triggerNearBeaconAlert(final Beacon b, final Configuration config, final MessageProvider msg, final String theBackgroundAlertConfig, final int alertId, final String actionId) {
        triggeredActionsByBeacons.put(actionId, Timing.currentMillisSinceJanuary1970());

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }

                TriggerableAlert alert = new TriggerableAlert(alertId, msg.getBeaconVisibleAlertTitle(), "", true, config.getImageIDForBackgroundAlert(theBackgroundAlertConfig),
                        config.getColorForBackgroundAlert(theBackgroundAlertConfig), false, new ArrayList<>(), true, false);

                alert.setBackgroundTriggerSourceType(BackgroundTriggerSourceType.BEACON_VISIBLE);
                alert.setContinuingProcessID(BackgroundTriggerSourceType.BEACON_VISIBLE.identifier() + "-" + b.getShortId());

                String identification = config.getAlertMessageForBackgroundAlert(theBackgroundAlertConfig);
                BaseMobileClientApplication.getBaseApplication().getBackgroundService().triggerBackgroundAlert(
                        alert, BackgroundAlertType.BEACON_VISIBLE,
                        identification, Timing.currentMilliseconds(),
                        state -> {
                            if (state == TriggerState.ABORTED || state == TriggerState.ACCESS_DENIED) {
                                log.error("could not trigger beacon visible alert: " + String.valueOf(state));
                                triggeredActionsByBeacons.remove(actionId);
                            }
                        });

                log.debug("Successfully triggered near beacon alert");
            }
        });
        t.start();
    }

    /**
     * The entry format is "<ids>¦<config>", where ids is "*" or a comma list of short ids.
     * Example: "12, 34¦cfgA" gives "cfgA" for 34 and null for 56, and "*¦cfgB" gives "cfgB" for
     * every beacon. Only the first "¦" splits the entry, and an entry without one yields null.
     */
    private String getAlertConfigForVisibleBeacon(long b, String theBackgroundAlertConfig) {
        if (StringUtilities.isNullOrEmpty(theBackgroundAlertConfig)) {
            return null;
        }

        int idx = theBackgroundAlertConfig.indexOf("¦");

        if (idx < 0) return null;

        String subtoken = theBackgroundAlertConfig.substring(0, idx);

        if (subtoken.trim().equals("*")) {
            log.debug("Found beacon " + b + " in " + theBackgroundAlertConfig);
            return theBackgroundAlertConfig.substring(idx + 1);
        }

        String[] ids = StringUtilities.split(subtoken, ",");

        for (String id : ids) {
            if (id.trim().equals("" + b)) {
                log.debug("Found beacon " + b + " in " + theBackgroundAlertConfig);
                return theBackgroundAlertConfig.substring(idx + 1);
            }
        }

        return null;
    }

    /**
     * Between initialize and deinitialize, turns Bluetooth back on whenever it goes off. On
     * STATE_ON it fetches the scanner again, since the scanner may have been null while the
     * adapter was off.
     */
    private final BroadcastReceiver bluetoothStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra falls back to ERROR, which matches no case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        log.info("Bluetooth is off - Turning Bluetooth on");
                        enableBtAdapter();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        log.info("Turning Bluetooth off..");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        log.error("Bluetooth is turned on");
                        if (btAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            leLolipopScanner = btAdapter.getBluetoothLeScanner();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        log.error("Turning Bluetooth on...");
                        break;
                }
            }
        }
    };

    /**
     * Reports beacons whose battery is between 0 and the threshold (both exclusive), unless
     * reported within the cooldown. Example: with a 24 h cooldown, a beacon reported at T is
     * reported again only when now >= T + 86400000. All selected ids go out in one background
     * send; on failure they are unmarked, and the map is persisted either way.
     */
    private void triggerLowBatteryAlerts(final BeaconLocation bl) {
        final Set<Long> lowBatteryIds = new HashSet<>();

        for (Beacon b : bl.getVisibleBeacons()) {
            // A level of zero or below never counts as low.
            if (b.getBatteryLevel() > 0 && b.getBatteryLevel() < batteryLowNotifyThreshold) {
                synchronized (lowBatteryBeaaconIds) {
                    if (!lowBatteryBeaaconIds.containsKey(b.getShortId())
                            || lowBatteryBeaaconIds.get(b.getShortId()) + batteryLowNotifyCooldownInHours * 60 * 60 * 1000 <= Timing.currentMillisSinceJanuary1970()) {
                        // Marked before sending, so scans during the send do not report the same
                        // beacon twice.
                        lowBatteryBeaaconIds.put(b.getShortId(), Timing.currentMillisSinceJanuary1970());
                    } else {
                        continue;
                    }
                }

                lowBatteryIds.add(b.getShortId());
            }
        }

        if (!lowBatteryIds.isEmpty()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    log.debug("Sending low battery warnings for beacons...");
                    // The send carries the averaged lastScannedLocation, with the reason
                    // IBEACON_BATTERY_LOW.
                    if (!BaseMobileClientApplication.getBaseApplication().getBackgroundService().sendLocationImmediatelly(lastScannedLocation, LocationUpdateReason.IBEACON_BATTERY_LOW)) {
                        log.warn("Could not send beacon low battery to server, removing from list");

                        synchronized (lowBatteryBeaaconIds) {
                            for (Long i : lowBatteryIds) {
                                lowBatteryBeaaconIds.remove(i);
                            }
                        }
                    }

                    persistLowBatteryBeacons();
                }
            });

            t.start();
        }
    }

    /**
     * Holds the strongest reading of one address in a scan window: the device (for its name), the
     * RSSI and the raw advertisement bytes. The outer class reads the fields directly.
     */
    protected static class LEDeviceScanRecord {

        private BluetoothDevice device;
        private int strenght;
        private byte[] scanRecordData;

        public LEDeviceScanRecord(BluetoothDevice device, int strenght, byte[] scanRecordData) {
            this.device = device;
            this.strenght = strenght;
            this.scanRecordData = scanRecordData;
        }

        @Override
        public String toString() {
            return "addr: " + device.getAddress() + " strenght: " + strenght + " Data: " + StringUtilities.byteArrayToHexString(scanRecordData);
        }
    }

    /**
     * Works on the averaged lastScannedLocation and picks the beacon with the smallest
     * calculateProximity, keeping the first on ties. It returns null with no beacons, returns the
     * closest when there was no previous strong beacon, and null when the closest is that beacon.
     * Otherwise it returns the closest if it is strong or if the previous one is no longer
     * visible. Example: previous A still visible, B closest at 2.5 with threshold 1.0 gives null;
     * with threshold 3.0 it gives B.
     */
    private Beacon hasNewStrongLastBeacon() {
        if (!(lastScannedLocation instanceof BeaconLocation)) {
            return null;
        }

        BeaconLocation bcl = (BeaconLocation) lastScannedLocation;

        Beacon closebeacon = null;
        boolean strongbeaconIsInThisScan = false;

        for (Beacon b : bcl.getVisibleBeacons()) {

            if (closebeacon == null || b.calculateProximity() < closebeacon.calculateProximity()) {
                closebeacon = b;
            }

            if (lastStrongBeacon != null) {
                if (b.getIdentifier().equals(lastStrongBeacon.getIdentifier())) {
                    strongbeaconIsInThisScan = true;
                }
            }
        }

        if (closebeacon == null) {
            return null;
        }

        if (lastStrongBeacon == null) {
            return closebeacon;
        }

        if (closebeacon.getIdentifier().equals(lastStrongBeacon.getIdentifier())) {
            return null;
        }

        if (isStrongBeacon(closebeacon)) {
            return closebeacon;
        }

        if (strongbeaconIsInThisScan) {
            return null;
        }

        return closebeacon;
    }

    /**
     * A proximity of -1 is never strong, and the comparison is strict. Example with threshold 1.5:
     * 1.2 is strong and 1.5 is not.
     */
    private boolean isStrongBeacon(Beacon csb) {
        double prox = csb.calculateProximity();

        if (prox == -1) {
            return false;
        }

        if (prox < strongThreshold) {
            return true;
        }

        return false;
    }

    private void stopLolipopScanner() {
        log.debug("Stopping Lolipop Scanner");
        if (btAdapter == null) {
            log.error("Can not stop scanner - Bluetooth adapter is not available");
            return;
        }

        // A null scanner means nothing was started through it, so there is nothing to stop.
        if (leLolipopScanner != null) {
            try {
                leLolipopScanner.stopScan(leLolipopScanCallback);
            } catch (IllegalStateException e) {
                log.error("Illegal State: Bt is not turned on!", e);
            } catch (Exception e) {
                log.error("Unexpected exception while stopping bt scanner!", e);
            }
        }
    }

    private void stopLegacyScanner() {
        log.debug("Stopping Legacy Scanner");
        if (btAdapter == null) {
            log.error("Can not stop scanner - Bluetooth adapter is not available");
            return;
        }

        try {
            btAdapter.stopLeScan(leLegacyScanCallback);
        } catch (Exception e) {
            log.error("Unexpected exception while stopping bt scanner!", e);
        }
    }

    /**
     * If the adapter is off, the method asks to enable it and returns without scanning, so that
     * window collects nothing. lastScanStarted changes only after startScan returns normally, so
     * throttling counts from scans that actually started.
     */
    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    private void startLolipopScanner() {
        log.debug("Starting Lolipop Scanner");

        if (btAdapter == null) {
            log.error("Can not start scanner - Bluetooth adapter is not available");
            return;
        }

        if (!btAdapter.isEnabled()) {
            log.warn("Bt adapter was not enabled - enable bt adapter!");
            enableBtAdapter();
            return;
        }

        if (leLolipopScanner == null) {
            leLolipopScanner = btAdapter.getBluetoothLeScanner();
        }

        if (leLolipopScanner != null) {
            try {
                List<ScanFilter> filters = new ArrayList<>();
                filters.add(new ScanFilter.Builder().setManufacturerData(76, new byte[]{0x00}, new byte[]{0x00}).build());
                filters.add(new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000fe6a-0000-1000-8000-00805f9b34fb"), new byte[]{}).build());
                filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB"), new ParcelUuid(UUID.fromString("00000000-0000-1111-1111-111111111111"))).build());

                // Filters are passed only from Android 8.0 (O). Earlier versions scan without
                // filters, and the parser drops records it cannot read.
                leLolipopScanner.startScan(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? null : filters, getScanParameters(), leLolipopScanCallback);

                lastScanStarted = Timing.currentMilliseconds();
            } catch (IllegalStateException e) {
                log.error("Illegal State: Bt is not turned on!", e);
            } catch (Exception e) {
                log.error("Unexpected exception while starting bt scanner!", e);
            }
        }
    }

    private void startLegacyScanner() {
        log.debug("Starting Legacy Scanner");

        if (btAdapter == null) {
            log.error("Can not start scanner - Bluetooth adapter is not available");
            return;
        }

        if (!btAdapter.isEnabled()) {
            log.warn("Bt adapter was not enabled - enable bt adapter!");
            enableBtAdapter();
            return;
        }

        try {
            btAdapter.startLeScan(leLegacyScanCallback);
        } catch (IllegalStateException e) {
            log.error("Illegal State: Bt is not turned on!", e);
        } catch (Exception e) {
            log.error("Unexpected exception while starting bt scanner!", e);
        }
    }

    /**
     * "BEST_BATTERY" maps to low power and "BEST_QUALITY" to low latency; any other value,
     * including null, gives balanced. From Android 6.0 (M) every match is reported, with
     * aggressive matching.
     */
    private ScanSettings getScanParameters() {
        ScanSettings.Builder builder = new ScanSettings.Builder();

        if ("BEST_BATTERY".equals(scanBatteryMode)) {
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        } else if ("BEST_QUALITY".equals(scanBatteryMode)) {
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        } else {
            builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }

        return builder.build();
    }

    /**
     * Holds the record map's lock for the whole pass, so callbacks arriving meanwhile wait. Each
     * record is checked in order: unparseable (maybe an alert button), accepted id, registered
     * button types, known beacon types, remap, or dropped. If nothing is accepted it returns null
     * and leaves history and lastScannedLocation unchanged.
     */
    private BeaconLocation collectLocationData() {
        List<Beacon> beacons = new ArrayList<>();
        List<BtLeButton> buttons = new ArrayList<>();

        synchronized (currentLEDevices) {
            // One timestamp is shared by every beacon, button and the snapshot built in this pass.
            long currentTime = Timing.currentMillisSinceJanuary1970();
            for (Map.Entry<String, LEDeviceScanRecord> lr : currentLEDevices.entrySet()) {
                log.debug("BT Le Device: " + lr.getKey() + " record: " + lr.getValue());

                Beacon b = beaconDataParser.parseBeaconData(lr.getKey(), lr.getValue().strenght, lr.getValue().scanRecordData, currentTime);

                if (b == null) {
                    log.debug("Beacon with address " + lr.getKey() + " has sent unknown scanRecord: " +
                            StringUtilities.byteArrayToHexString(lr.getValue().scanRecordData));

                    // An unparseable record counts as a button only if its device name identifies
                    // a connectable alert button.
                    if (BluetoothAlertButtonParser.isConnectableBluetoothAlertButton(
                        lr.getValue().device.getName())) {
                        buttons.add(BluetoothAlertButtonParser.parseBeacon(lr.getKey(), lr.getValue().strenght, lr.getValue().scanRecordData, currentTime));

                        log.debug("Saw active Bluetooth button and parsed it successfully!" + lr.getKey());
                    }
                    continue;
                }

                log.debug("got beacon of type " + b.getBeaconType() + " with id " +
                        b.getIdentifier() + " shortId " + b.getShortId() + " address " + b.getDeviceAddress() + " and signalStrength " +
                        b.getReadSignalStrenght() + " and referenceSignalStrength " + (int) b.getReferenceSignalStrenght() + " which means it is " + b.calculateProximity() +
                        "m away..." + "Battery: " + b.getBatteryLevel() + "%");

                List<Beacon> registeredButtonBeacons = backgroundService.getRegisteredButtons();

                // An empty acceptedId accepts every parsed beacon here, so the button handling
                // below is skipped for all of them.
                if (StringUtilities.isNullOrEmpty(acceptedId) || acceptedId.equals(b.getProximityUUID())) {
                    beacons.add(b);
                } else if (registeredButtonBeacons != null && (BeaconTypes.curatechButton.getProximityUUID().equals(b.getProximityUUID()) || BeaconTypes.locatorButton.getProximityUUID().equals(b.getProximityUUID()))) {

                    for (IBluetoothDevice iBluetoothDevice : registeredButtonBeacons) {
                        if (!iBluetoothDevice.isBeacon()) {
                            continue;
                        }

                        final Beacon btButton = (Beacon) iBluetoothDevice;

                        // Matches by address and updates the registered button object with this
                        // reading's time and battery level.
                        if (btButton.getDeviceAddress().equals(b.getDeviceAddress())) {
                            btButton.setTimestamp(currentTime);
                            btButton.setBatteryLevel(b.getBatteryLevel());

                            log.debug("SOSBtButton: Registered bluetooth button pressed. Type: " + btButton.getBeaconType() + " Address: " + btButton.getDeviceAddress());
                            // Maps address to the test start time. Example: start at 100000 and a
                            // press at 110000 gives 10000 <= 15000, a test press reported
                            // asynchronously; a press at 120000 gives 20000 and fires the alert.
                            if (backgroundService.getProgressingButtons().containsKey(b.getDeviceAddress())) {
                                //check for test active in last 15 seconds
                                long startTrigger = backgroundService.getProgressingButtons().get(b.getDeviceAddress());

                                if ((Timing.currentMillisSinceJanuary1970() - startTrigger) <= 15000) {
                                    // button is in test mode
                                    Threading.executeAsync("", new Runnable() {
                                        @Override
                                        public void run() {
                                            log.debug("SOSBtButton: Registered bluetooth button is in test mode");
                                            backgroundService.registeredButtonPressedInTestMode(btButton, false);
                                        }
                                    });
                                } else {
                                    // button is in test mode but time is elapsed
                                    log.debug("SOSBtButton: Registered bluetooth button is in test mode but time is elapsed - fire button alert");
                                    fireBTButtonAlert();
                                }

                            } else {
                                log.debug("SOSBtButton: Fire button alert");
                                fireBTButtonAlert();
                            }
                        }
                    }
                    // The button beacon joins the location whether or not a registered device
                    // matched it.
                    beacons.add(b);
                } else if (BeaconTypes.curatechBeacon.getProximityUUID().equals(b.getProximityUUID())
                        || BeaconTypes.locator.getProximityUUID().equals(b.getProximityUUID())) {
                    beacons.add(b);

                } else if (b.isRemap()) {
                    log.debug("Adding remap beacon for shortId " + b.getShortId());
                    beacons.add(b);
                } else {
                    log.debug("Ignoring beacon because the proximity UUID wrong. expected " + acceptedId + " but got " + b.getProximityUUID() + " has " + b.getBeaconType());
                }
            }

            beacons = mergeRemapBeacons(beacons);

            int buttonCount = buttons.size();

            if (buttonCount > 0) {
                log.debug("Found " + buttonCount + " active bluetooth button/s");
            }
            // Set after every scan, so an empty list replaces the previously visible buttons.
            backgroundService.setLastVisibleButtons(buttons);

            if (beacons.isEmpty()) {
                log.debug("ignoring empty scan");
                return null;
            }

            BeaconLocation snapshot = new BeaconLocation(currentTime, beacons, "");

            // The same snapshot object goes into both queues.
            beaconHistory.add(snapshot);

            if (historySizeAdvanced > 0) {
                beaconHistoryAdvanced.add(snapshot);
            }

            trimBeaconHistory();

            BeaconLocation scl = createAveragedLocation(currentTime);

            // A new average with no beacons keeps the previous location in place.
            if (!scl.getVisibleBeacons().isEmpty() || lastScannedLocation == null) {
                lastScannedLocation = scl;
            }

            // The triggers run on this raw snapshot, not on the average.
            return snapshot;
        }
    }

    private void fireBTButtonAlert() {
        // Cooldown example: cooldown 3000, last press at 50000, now 51000 gives 1000, which is not
        // greater than 3000, so the press is suppressed and the log shows 2000 ms remaining.
        long elapsedTimeSinceBTButtonPress = Timing.currentMilliseconds() - lastBTButtonPress;
        //Protect against multiple triggers from single button press
        if (elapsedTimeSinceBTButtonPress > btButtonCooldownTime) {
            context.sendBroadcast(new Intent(FIRE_BLUETOOTH_ALERT_BUTTON_INTENT));
            lastBTButtonPress = Timing.currentMilliseconds();
        } else {
            log.debug("SOSBtButton: BT Button cooldown! Button can be triggered again in " + (btButtonCooldownTime - elapsedTimeSinceBTButtonPress) + " ms");
        }
    }

    /**
     * Entfernt Remap-Beacons aus der Liste und sucht fuer jeden ein Beacon mit der gleichen Short Id
     * (oder dem Geraetenamen "welvemex-" + Short Id).
     * Falls gefunden, werden Batterielevel und RSSI uebernommen falls diese nicht vorhanden sind,
     * der Name immer und der Typ falls es kein novaLOCATOR ist.
     */
    private List<Beacon> mergeRemapBeacons(List<Beacon> beacons) {
        // The loop walks the original list while removing from the copy. Remap beacons leave the
        // result even when no partner is found.
        List<Beacon> copy = new ArrayList<>(beacons);

        for (Beacon b : beacons) {
            if (!b.isRemap()) {
                continue;
            }

            copy.remove(b);

            Beacon other = null;

            for (Beacon sb : copy) {
                // Only the first match is used. Example: a remap beacon named "welvemex-42"
                // matches the beacon with short id 42 even if its own short id differs.
                if ((sb.getShortId() == b.getShortId() || b.getDeviceName().equals("welvemex-" + sb.getShortId()))) {
                    other = sb;
                    break;
                }
            }

            if (other == null) {
                continue;
            }

            if (other.getBatteryLevel() == -1) {
                log.debug("Remapping battery of " + other.getShortId() + " to " + b.getBatteryLevel());
                other.setBatteryLevel(b.getBatteryLevel());
            }

            // A reference strength of 0 or -1 counts as missing.
            if (other.getReferenceSignalStrenght() == 0 || other.getReferenceSignalStrenght() == -1) {
                log.debug("Remapping RSSI of " + other.getShortId() + " to " + (int) b.getReferenceSignalStrenght());
                other.setReferenceSignalStrenght(b.getReferenceSignalStrenght());
            }

            log.debug("Remapping DeviceName of " + other.getShortId() + " to " + b.getDeviceName());
            other.setBeaconName(b.getDeviceName());

            if (!other.getBeaconType().startsWith("novaLOCATOR")) {
                log.debug("Remapping Type of " + other.getShortId() + " to " + b.getBeaconType());
                other.setBeaconType(b.getBeaconType());
            }
        }

        return copy;
    }

    /**
     * Averages each beacon over the history snapshots that are no older than maxHistoryAge,
     * grouped by identifier. The RSSI mean uses int division, which truncates toward zero: -70,
     * -75 and -80 give -75, and -71, -72 give -71. A copy of the first sample receives the
     * averaged values and is returned, so the stored samples keep their readings.
     */
    private BeaconLocation createAveragedLocation(long ts) {
        Map<String, Deque<Beacon>> beaconsById = new HashMap<>();

        for (BeaconLocation bl : beaconHistory) {
            // Example: max age 60000 and ts 200000. A snapshot at 130000 gives 190000 < 200000, so
            // it is skipped; one at 150000 is used.
            if (bl.getTimestamp() + maxHistoryAge < ts) {
                log.debug("LOL Ignoring beacon Location with age " + (ts - bl.getTimestamp()) + "ms.(max age: " + maxHistoryAge + "ms)" +
                        scanTimeout + " " + scanInterval);
                continue;
            }

            for (Beacon b : bl.getVisibleBeacons()) {
                // Samples are grouped by full identifier, so readings from several snapshots
                // combine into one averaged beacon.
                String beaconId = b.getIdentifier();

                if (!beaconsById.containsKey(beaconId)) {
                    beaconsById.put(beaconId, new ArrayDeque<Beacon>());
                }

                Deque<Beacon> beacons = beaconsById.get(beaconId);

                beacons.add(b);
            }
        }

        List<Beacon> averagedBeacons = new ArrayList<>();

        for (Deque<Beacon> beacons : beaconsById.values()) {
            int samples = beacons.size();

            int sum;

            Beacon first = beacons.remove().copy();
            sum = first.getReadSignalStrenght();

            String debugInfo = first.getTimestamp() + ":" + first.getReadSignalStrenght();

            // The result is typed "welvemex" if any sample is.
            boolean isWelveMex = "welvemex".equals(first.getBeaconType());
            // The last positive battery level wins, otherwise -1. Example: samples 80, -1, 75 give
            // 75.
            int battery = first.getBatteryLevel() > 0 ? first.getBatteryLevel() : -1;

            while (!beacons.isEmpty()) {
                Beacon next = beacons.remove();

                sum += next.getReadSignalStrenght();

                debugInfo += "," + next.getTimestamp() + ":" + next.getReadSignalStrenght();

                if ("welvemex".equals(next.getBeaconType())) {
                    isWelveMex = true;
                }

                if (next.getBatteryLevel() > 0) {
                    battery = next.getBatteryLevel();
                }
            }

            first.setReadSignalStrenght(sum / samples);
            first.setBatteryLevel(battery);

            if (isWelveMex) {
                first.setBeaconType("welvemex");
            }

            // Format "<avg>=<ts>:<rssi>,<ts>:<rssi>..." for debugging how the average was formed.
            first.setAveragedFromDebugInfo(first.getReadSignalStrenght() + "=" + debugInfo);

            averagedBeacons.add(first);
        }

        // Oldest snapshot first. Each is written as "<age>:" followed by "shortId,rssi,tx" entries
        // joined with ";", and snapshots are joined with "|". Example:
        // "4000:42,-72,-59.0|0:42,-70,-59.0".
        StringBuilder advancedHistory = new StringBuilder();

        if (!beaconHistoryAdvanced.isEmpty() && historySizeAdvanced > 0) {
            Iterator<BeaconLocation> it = beaconHistoryAdvanced.iterator();

            while (it.hasNext()) {
                BeaconLocation bl = it.next();

                advancedHistory.append(ts - bl.getTimestamp()).append(":"); //Signal age

                Iterator<Beacon> beaconIt = bl.getVisibleBeacons().iterator();

                while (beaconIt.hasNext()) {
                    Beacon b = beaconIt.next();

                    advancedHistory.append(b.getShortId()).append(",").append(b.getReadSignalStrenght()).append(",").append(b.getReferenceSignalStrenght()); //min id, signalstrenght, tx

                    if (beaconIt.hasNext()) {
                        advancedHistory.append(";");
                    }
                }

                if (it.hasNext()) {
                    advancedHistory.append("|");
                }
            }
        }

        if (historySizeAdvanced > 0) {
            try {
                String advancedHistoryS = advancedHistory.toString();

                // An empty history stays empty; otherwise the string is replaced by its compressed
                // form. If compression throws, the history string becomes empty.
                advancedHistoryS = StringUtilities.isNullOrEmpty(advancedHistoryS) ? "" : StringUtilities.compress(advancedHistoryS);
                advancedHistory = new StringBuilder(advancedHistoryS);
            } catch (IOException e) {
                log.error("Failed to compress bt advanced history size! " + e.getMessage(), e);
                e.printStackTrace();
                advancedHistory.setLength(0);
            }
        }

        return new BeaconLocation(ts, averagedBeacons, advancedHistory.toString());
    }

    /**
     * Drops the oldest snapshots until both queues fit. With historySize 0 the snapshot just added
     * is removed again, the average has no beacons, and lastScannedLocation keeps its earlier
     * value.
     */
    private void trimBeaconHistory() {
        while (beaconHistory.size() > historySize) {
            beaconHistory.remove();
        }

        while (beaconHistoryAdvanced.size() > historySizeAdvanced) {
            beaconHistoryAdvanced.remove();
        }
    }

    /**
     * Returns the location once the running scan sets scanDone within the timeout. A timeout or an
     * interrupt returns TIMEOUT instead.
     */
    private ILocationCollector.ILocation attachToScanningProgress(int timeout) {
        try {
            if (scanDone.waitOne(timeout)) {
                return lastScannedLocation;
            }
        } catch (InterruptedException e) {
            log.warn("interrupted while waiting for running process");
        }

        return ILocationCollector.ILocation.TIMEOUT;
    }

    /**
     * Replaces the cached location that throttled scans and waiting callers return.
     */
    @Override
    public void setLastScannedLocation(ILocationCollector.ILocation lastScannedLocation) {
        this.lastScannedLocation = lastScannedLocation;
    }

    @Override
    public String getName() {
        return "Android iBeacon Location Collector";
    }
}
