/*
 * Runs periodic Bluetooth LE scans as a location sensor. Each resolveLocation call starts the
 * platform scanner, sleeps for the scan window, then turns the strongest advertisement seen per
 * device address into parsed beacons. Those beacons are filtered by accepted proximity UUIDs,
 * merged with companion remap beacons and added to a bounded history, whose recent entries are
 * averaged per identifier into lastLocation, the value every caller gets back. Unparsed devices
 * with a connectable name are handed over as buttons, and registered buttons may fire an SOS
 * broadcast behind a cooldown. The raw result of each scan then drives low-battery reports,
 * beacon-visible alerts, near-beacon macros and loss detection, each deduplicated through
 * time-stamped map entries. applyConfig must run before scanning, and concurrent callers share one
 * running scan through a latch.
 */
package app.bluetooth;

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

import androidx.core.content.ContextCompat;

import app.alert.AlertApplication;

import app.beacon2.AbstractSensor;
import app.beacon2.BeaconData;
import app.beacon2.BeaconInfo;
import app.beacon2.BeaconLocation;
import app.beacon2.BeaconParsers;
import app.beacon2.BeaconType;
import app.beacon2.BeaconUtils;
import app.beacon2.LocationCollector;

import app.alert3.TriggerHandler;
import app.alert3.TriggerPhase;
import app.alert3.AlertContext;

import app.config.AppConfig;

import connection.AlarmKind;
import connection.AlertEvent;
import connection.AlertType;
import connection.Persistence;
import connection.StringResources;

import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.mobile.controller.localisation.BluetoothAlertButtonParser;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;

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
import java.util.stream.Collectors;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Timing2;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ValueLatch;
import app.diagnostics.StringUtils;

public class BtleLocationProvider extends AbstractSensor {

    /**
     * Action of the broadcast sent by triggerSosAlert; the intent is limited to this app's
     * package, so only receivers inside the app that are registered for this action get it.
     */
    public static String fireButtonAction = "ch.welvemex.novaalert.fire_bluetooth_button_alert";
    private final static Logger2 log = LoggerFactory2.getCheckedLogger(BtleLocationProvider.class);
    private final Context context;
    private final BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Averaged result returned by resolveLocation and awaitScanResult. It starts as NO_LOCATION
     * and is replaced only by an average that holds beacons, or through setLastLocation. The
     * low-battery and close-beacon reports send this value.
     */
    private LocationCollector.Location2 lastLocation = LocationCollector.Location2.NO_LOCATION;
    /**
     * Strongest reading per device address for the current scan window, mapping address to
     * DeviceRecord. The scanner callback writes it and collectScanResults reads it, both
     * synchronizing on the map itself, and resolveLocation clears it before each new scan.
     */
    private Map scanResults = new HashMap();
    /**
     * Set by startSensor when the adapter was off at start, so stopSensor disables only an adapter
     * that this provider switched on.
     */
    private boolean adapterEnabledByUs;
    private final Object scanStateLock = new Object();
    /**
     * Callers that arrive while a scan is running wait on this latch. resolveLocation resets it
     * when a scan begins and signals it in its finally block, together with the scanning flag
     * guarded by the same object.
     */
    private final ValueLatch scanLock = new ValueLatch(false);
    private boolean scanning;
    private int scanInterval;
    private int scanDuration;
    private int historySize;
    private int historyMaxAge;
    private int advancedHistorySize;
    /**
     * Recent non-empty scan results, oldest at the head. trimHistory caps it at historySize, and
     * averageHistory averages the entries within historyMaxAge. advancedHistory holds the same
     * entries, capped at advancedHistorySize, and is used only to build the compressed detail
     * string.
     */
    private Queue history = new ArrayDeque();
    private Queue advancedHistory = new ArrayDeque();
    private BeaconParsers beaconParser = new BeaconParsers("");
    private List beaconFilters;
    /**
     * Keys are action ids (alarm-...) and macro ids (macro-...); values are the Timing2.nanoTime
     * when they fired. A present key blocks refiring until removeExpiredVisibleBeacons drops it
     * after visibleBeaconTimeout, or until a failed trigger removes it. It is a concurrent map
     * because alert threads remove entries while scans read it.
     */
    private Map visibleBeacons;
    /**
     * Beacon shortId to the time its low battery was last reported. Every access synchronizes on
     * lowBatteryLock, because report threads remove entries and persist the map.
     */
    private Map lowBatteryBeacons;
    private final Object lowBatteryLock = new Object();
    private int lowBatteryThreshold;
    private int visibleBeaconTimeout;
    private String scanModeSetting;
    private int lowBatteryRepeatHours;
    private long lastScanStartTime;
    private long lastButtonPressTime;
    /**
     * Accepted proximity UUIDs, compared in lowercase; null accepts every parsed beacon.
     */
    private Set proximityUuids;
    private int buttonCooldown;
    /**
     * Keeps the adapter on while the sensor runs. When the adapter reports off, requestEnable
     * switches it back on. When it reports on, leScanner is fetched again from the adapter, so the
     * next startLeScan uses the fresh scanner.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action != null && action.equals("android.bluetooth.adapter.action.STATE_CHANGED"))
            {
                final int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", BluetoothAdapter.ERROR);

                switch (state)
                {
                    case BluetoothAdapter.STATE_OFF:
                        log.info("Bluetooth is off - Turning Bluetooth on");
                        requestEnable();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        log.info("Turning Bluetooth off..");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        log.error("Bluetooth is turned on");
                        if (bluetoothAdapter != null)
                        {
                            leScanner = bluetoothAdapter.getBluetoothLeScanner();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        log.error("Turning Bluetooth on...");
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Result of the last close-beacon sendLocation call. While it is true, resolveLocation sends
     * again only when findClosestBeacon returns a beacon; applyConfig resets it to false.
     */
    private boolean alertPending = false;

    public BtleLocationProvider(Context context, BluetoothManager btManager)
    {
        this.context = context;
        this.bluetoothManager = btManager;
        loadLowBatteryBeacons();
        visibleBeacons = new ConcurrentHashMap();
        createScanCallback();
    }

    /**
     * Used by callers that arrive while another thread's scan is running. It waits up to timeout
     * on scanLock and returns the location that scan stored in lastLocation. A timeout and an
     * interruption both yield Location2.TIMEOUT; the interrupt is only logged.
     */
    private LocationCollector.Location2 awaitScanResult(int timeout)
    {
        try
        {
            if (scanLock.awaitReady(timeout))
            {
                return lastLocation;
            }
            else
            {
                return LocationCollector.Location2.TIMEOUT;
            }

        }
        catch (InterruptedException e)
        {
            log.debug("interrupted while waiting for running process");
        }

        return LocationCollector.Location2.TIMEOUT;

    }


    /**
     * Turns the readings stored during the scan window into beacons under the scanResults lock, so
     * callbacks that arrive late wait until the snapshot is processed. All readings share one
     * timestamp taken at the start. It returns the raw, remapped result of this scan, or null when
     * no beacon survived; the averaged result goes to lastLocation instead.
     */
    private BeaconLocation collectScanResults()
    {
        // iterate different devices

        final List beacons = new ArrayList();
        final List sosButtons = new ArrayList();
        synchronized (scanResults)
        {
            final long timestamp = Timing2.nanoTime();
            for (Iterator it = scanResults.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry entry = (Map.Entry) it.next();

                log.debug("BT Le Device: " + entry.getKey() + " record: " + entry.getValue());
                // A null result means no configured parser recognised the record. Such devices are
                // checked as buttons and never enter the beacon list.
                final BeaconData beacon = beaconParser.parse(
                        (String) entry.getKey(),
                        DeviceRecord.getRssi((DeviceRecord) entry.getValue()),
                        DeviceRecord.getScanRecord((DeviceRecord) entry.getValue()),
                        timestamp);
                if (beacon == null)
                {
                    log.debug("Beacon with address " + entry.getKey() + " has sent unknown scanRecord: " + StringUtils.toHexString(DeviceRecord.getScanRecord((DeviceRecord) entry.getValue())));

                    //Catch unknown beacons here, e.g. bluetooth buttons
                    if (BeaconUtils.isConnectableName(DeviceRecord.getDevice((DeviceRecord) entry.getValue()).getName()))
                    {
                        // the controller keeps the buttons seen as its own BtLeButtons (NovaAlertService.setLastVisibleButtons)
                        sosButtons.add(
                            BluetoothAlertButtonParser.parseBeacon(
                                (String) entry.getKey(),
                                DeviceRecord.getRssi((DeviceRecord) entry.getValue()),
                                DeviceRecord.getScanRecord((DeviceRecord) entry.getValue()),
                                timestamp));
                        log.debug("Saw active Bluetooth button and parsed it successfully!" + entry.getKey());
                    }
                    continue;
                }
                else
                {
                    log.debug("got beacon of type " + beacon.getTypeName()  + " with id " + beacon.getIdentifierString() + " shortId " + beacon.getShortId() + " address "  + beacon.getAddress()+  " and signalStrength " + beacon.getReadSignalStrength() + " and referenceSignalStrength " + (int) beacon.getReferenceSignalStrength() + " which means it is " + beacon.getDistance() + "m away...Battery: " + beacon.getBatteryLevel() + "%");
                }

                // Fetched for each beacon, but only read in the branch for the two button UUIDs.
                final List registeredBeacons = dataSource.getRegisteredButtons();

                // Accepted UUIDs, or no UUID list at all, go straight into the list. The two
                // button UUIDs are matched against registered buttons by address and then kept.
                // The two beacon UUIDs are kept regardless of the list. Anything else is kept only
                // if it is a remap beacon, so remapBeacons can copy its data onto a partner.
                if (proximityUuids == null || proximityUuids.contains(beacon.getProximityUuid().toLowerCase()))
                {
                    beacons.add(beacon);
                }
                else
                {
                    if (registeredBeacons != null && (BeaconType.curatechButton.getUuid().equals(beacon.getProximityUuid()) || BeaconType.locatorButton.getUuid().equals(beacon.getProximityUuid())))
                    {
                        for (final BeaconInfo b : (List<BeaconInfo>) registeredBeacons)
                        {
                            if (b instanceof BeaconData)
                            {
                                final BeaconData beaconData = (BeaconData) b;
                                if (beaconData.getAddress().equals(beacon.getAddress()))
                                {
                                    // Refreshes the registered entry in place, so its timestamp
                                    // and battery follow the latest sighting of the same address.
                                    beaconData.setTimestamp(timestamp);
                                    beaconData.setBatteryLevel(beacon.getBatteryLevel());

                                    log.debug("SOSBtButton: Registered bluetooth button pressed. Type: " + beaconData.getTypeName() + " Address: " + beaconData.getAddress());
                                    // A button listed under getProgressingButtons is being tested.
                                    // A press within the window since its recorded time is
                                    // reported as a test press on a background thread and raises
                                    // no alert. An expired window or an unlisted button calls
                                    // triggerSosAlert, which still applies the cooldown.
                                    if (dataSource.getProgressingButtons().containsKey(beacon.getAddress()))
                                    {
                                        final long lastPressTime = (Long) dataSource.getProgressingButtons().get(beacon.getAddress());
                                        if (Timing2.nanoTime() - lastPressTime <= 15000)
                                        {
                                            AsyncRunner.runAsync("", new Runnable() {
                                                public void run()
                                                {
                                                    log.debug("SOSBtButton: Registered bluetooth button is in test mode");
                                                    dataSource.registeredButtonPressedInTestMode(beaconData, false);
                                                }
                                            });
                                        }
                                        else
                                        {
                                            log.debug("SOSBtButton: Registered bluetooth button is in test mode but time is elapsed - fire button alert");
                                            triggerSosAlert();
                                        }
                                    }
                                    else
                                    {
                                        log.debug("SOSBtButton: Fire button alert");
                                        triggerSosAlert();
                                    }
                                }
                            }
                        }

                        //Create beacon location for registered SOS buttons for collector purposes.
                        beacons.add(beacon);
                    }
                    else if (BeaconType.curatechBeacon.getUuid().equals(beacon.getProximityUuid()) || BeaconType.locator.getUuid().equals(beacon.getProximityUuid()))
                    {
                        beacons.add(beacon);
                    }
                    else
                    {
                        if (beacon.isRemap())
                        {
                            log.debug("Adding remap beacon for shortId " + beacon.getShortId());
                            beacons.add(beacon);
                        }
                        else
                        {
                            log.debug("Ignoring beacon because the proximity UUID wrong. expected any of [" + proximityUuids.stream().collect(Collectors.joining(", ")) + "] but got " + beacon.getProximityUuid() + " has " + beacon.getTypeName());
                        }
                    }
                }
            }

            // Remapping runs after all readings are parsed, so a remap beacon finds its partner
            // whatever the map's iteration order. The button list is handed over on every scan,
            // even when it is empty.
            List noDevices = remapBeacons(beacons);
            int buttons = sosButtons.size();
            if (buttons > 0)
            {
                log.debug("Found " + buttons + " active bluetooth button/s");
            }
            dataSource.setLastVisibleButtons(sosButtons);

            // Empty scans leave the history and lastLocation untouched, so a short gap keeps the
            // previous location.
            if (!noDevices.isEmpty())
            {
                // create beacon location from current list
                BeaconLocation res = new BeaconLocation(timestamp, noDevices, "");
                history.add(res);
                if (advancedHistorySize > 0)
                {
                    advancedHistory.add(res);
                }

                // Trimming before averaging keeps at most historySize entries in play; with
                // historySize 0 the history is emptied and the average holds no beacons.
                trimHistory();

                BeaconLocation ret = averageHistory(timestamp);
                // An average with no beacons, for example when every entry is older than
                // historyMaxAge, does not overwrite the previous location.
                if (!ret.getVisibleBeacons().isEmpty() || lastLocation == null)
                {
                    lastLocation = ret;
                }
                return res;
            }
            else
            {
                // ignore this empty scan
                log.debug("ignoring empty scan");
                return null;
            }
        }
    }

    /**
     * Samples are grouped by identifier string across the history entries not older than
     * historyMaxAge. A copy of the first sample of each group is the output object, so the stored
     * samples keep their readings. Its RSSI becomes the integer mean, e.g. -70, -74, -79 gives
     * -223 / 3 = -74, since Java division truncates toward zero.
     */
    private BeaconLocation averageHistory(long time)
    {
        Map localHistory = new HashMap();
        for (Iterator lit = history.iterator(); lit.hasNext(); )
        {
            BeaconLocation loc = (BeaconLocation) lit.next();
            // An entry is skipped when its timestamp plus historyMaxAge is before time. With
            // historyMaxAge 60000, an entry stamped 70000 earlier is ignored and one stamped 50000
            // earlier is used.
            if (loc.getTimestamp() + ((long) historyMaxAge) < time)
            {
                log.debug("LOL Ignoring beacon Location with age " + (time - loc.getTimestamp()) + "ms.(max age: " + historyMaxAge + "ms)" + (scanDuration) + " " + (scanInterval));
                continue;
            }

            List beacons = loc.getVisibleBeacons();
            for (Iterator bit = beacons.iterator(); bit.hasNext(); )
            {
                BeaconData data = (BeaconData) bit.next();
                String uuid = data.getIdentifierString();
                if (!localHistory.containsKey(uuid))
                {
                    localHistory.put(uuid, new ArrayDeque());
                }

                ((Deque) localHistory.get(uuid)).add(data);
            }
        }

        List avg = new ArrayList();
        for (Iterator lhit = localHistory.values().iterator(); lhit.hasNext(); )
        {
            int beaconCount = 0;
            boolean isCircle = false;
            BeaconData beacon = null;
            int avgRssi = 0;
            String detailedHistory = "";
            int pBatLevel = -1;
            Deque data = (Deque) lhit.next();
            beaconCount = data.size();
            // Each deque holds at least one sample, because a key is created only when a sample is
            // added, so remove() and the division below never see an empty group.
            beacon = ((BeaconData) data.remove()).copy();
            if (beacon.getBatteryLevel() > 0)
            {
                pBatLevel = beacon.getBatteryLevel();
            }
            avgRssi = beacon.getReadSignalStrength();
            // detailedHistory lists timestamp:rssi for each sample in history order, and
            // setAveraged prefixes the mean, giving for example -74=t1:-70,t2:-74,t3:-79.
            detailedHistory = beacon.getTimestamp() + ":" + beacon.getReadSignalStrength();
            for (; !data.isEmpty(); )
            {
                BeaconData nextData = (BeaconData) data.remove();
                avgRssi += nextData.getReadSignalStrength();
                detailedHistory += "," + nextData.getTimestamp() + ":" + nextData.getReadSignalStrength();
                // If any later sample is typed "welvemex", the averaged beacon is typed "welvemex"
                // too.
                if ("welvemex".equals(nextData.getTypeName()))
                {
                    isCircle = true;
                }
                // The battery level comes from the last positive value among all samples;
                // otherwise -1 is set.
                if (nextData.getBatteryLevel() > 0)
                {
                    pBatLevel = nextData.getBatteryLevel();
                }
            }

            beacon.setRssi(avgRssi / beaconCount);
            beacon.setBatteryLevel(pBatLevel);
            if (isCircle)
            {
                beacon.setTypeName("welvemex");
            }
            beacon.setAveraged(beacon.getReadSignalStrength() + "=" + detailedHistory);
            avg.add(beacon);
        }



        // For each advanced entry, the detail string holds its age relative to time, then
        // shortId,rssi,referenceRssi per beacon separated by ';'. Entries are separated by '|',
        // e.g. 0:305,-70,-59;306,-81,-59|5000:305,-72,-59.
        StringBuilder fullHistory = new StringBuilder();
        if (!advancedHistory.isEmpty() && advancedHistorySize > 0)
        {
            for (Iterator lit = advancedHistory.iterator(); lit.hasNext(); )
            {
                BeaconLocation loc = (BeaconLocation) lit.next();
                fullHistory.append(time - loc.getTimestamp());
                fullHistory.append(":");
                List fullBeacons = loc.getVisibleBeacons();
                for (Iterator bit = fullBeacons.iterator(); bit.hasNext(); )
                {
                    BeaconData beacon = (BeaconData) bit.next();
                    fullHistory.append(beacon.getShortId());
                    fullHistory.append(",");
                    fullHistory.append(beacon.getReadSignalStrength());
                    fullHistory.append(",");
                    fullHistory.append(beacon.getReferenceSignalStrength());
                    if (bit.hasNext())
                    {
                        fullHistory.append(";");
                    }
                }

                if (lit.hasNext())
                {
                    fullHistory.append("|");
                }
            }
        }

        String history = "";

        // A compression failure is logged and leaves the detail empty, so averaging still returns
        // a location.
        if (advancedHistorySize > 0)
        {
            try
            {
                String t = fullHistory.toString();
                if (!StringUtils.isEmpty(t))
                {
                    history = StringUtils.compress(t);
                }
            }
            catch (IOException e)
            {
                log.error("Failed to compress bt advanced history size! " + e.getMessage(), e);
                e.printStackTrace();

            }
        }

        // The result carries the averaged copies and the compressed detail; the stored history
        // entries keep their own readings.
        BeaconLocation ret = new BeaconLocation(time,
                avg,
                history);
        return ret;
    }

    /**
     * Does nothing without an adapter or when the adapter is already on. From Android 12 (API 31)
     * the enable call needs the BLUETOOTH_CONNECT runtime permission; without it the request is
     * skipped without logging.
     */
    private void requestEnable()
    {

        if (bluetoothAdapter != null)
        {
            if (!bluetoothAdapter.isEnabled())
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                bluetoothAdapter.enable();
            }

        }
    }

    /**
     * Limits SOS broadcasts by wall-clock time. With buttonCooldown 5000 and a last press 3000 ms
     * ago, the call is only logged; at 6000 ms it broadcasts and restarts the cooldown.
     * lastButtonPressTime starts at 0, so the first press passes.
     */
    private void triggerSosAlert()
    {
        final long cooldown = Timing2.currentTimeMillis() - lastButtonPressTime;
        if (cooldown > buttonCooldown)
        {
            final Intent i = new Intent(fireButtonAction);
            i.setPackage(context.getPackageName());
            context.sendBroadcast(i);
            lastButtonPressTime = Timing2.currentTimeMillis();
        }
        else
        {
            log.debug("SOSBtButton: BT Button cooldown! Button can be triggered again in " + (5000 - cooldown) + " ms");
        }
    }

    // Returns the part after the id list if the filter applies to the given beacon, otherwise null
    private String parseFilter(long shortId, String beaconFilter)
    {
        if (StringUtils.isEmpty(beaconFilter))
        {
            return null;
        }

        // A filter has the form ids¦rest; without the delimiter it never applies. For shortId 7,
        // "3, 7¦rest" and "*¦rest" both yield "rest", while "3,8¦rest" yields null. Ids are
        // compared as trimmed decimal strings.
        int delim = beaconFilter.indexOf("\u00a6");

        if (delim < 0)
        {
            return null;
        }

        String beaconIds = beaconFilter.substring(0, delim);
        if (beaconIds.trim().equals("*"))
        {
            log.debug("Found beacon " + shortId + " in " + beaconFilter);
            return beaconFilter.substring(delim + 1);
        }
        else
        {
            String parts[] = StringUtils.split(beaconIds, ",");
            for (int i = 0; i < parts.length; i++)
            {
                if (parts[i].trim().equals(shortId + ""))
                {
                    log.debug("Found beacon " + shortId + " in " + beaconFilter);
                    return beaconFilter.substring(delim + 1);
                }
            }
        }
        return null;
    }

    private ScanSettings buildScanSettings()
    {
        ScanSettings.Builder setBuilder = new ScanSettings.Builder();

        /*
        Best battery -> low power
        best quality -> low latency
        default =  balanced
        */
        if ("BEST_BATTERY".equals(scanModeSetting))
        {
            setBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        }
        else
        {
            if ("BEST_QUALITY".equals(scanModeSetting))
            {
                setBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            }
            else
            {
                // Any other setting, null included, gives balanced mode.
                setBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
            }
        }

        //Report every advertisement that matches the filters
        setBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);

        //MATCH_MODE_AGGRESSIVE = Match is found regardless of signal strength and sighting frequency
        setBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);

        return setBuilder.build();
    }

    /**
     * Find the beacon with the lowest distance for the iBeacon alert
     */
    private BeaconData findClosestBeacon()
    {
        // lastLocation is read once, so a concurrent replacement cannot mix two locations; only an
        // averaged BeaconLocation qualifies.
        LocationCollector.Location2 location = lastLocation;

        if (!(location instanceof BeaconLocation))
        {
            return null;
        }

        List beacons = ((BeaconLocation) location).getVisibleBeacons();

        boolean strongBeaconVisible = false;
        BeaconData strongestBeacon = null;
        for (Iterator it = beacons.iterator(); it.hasNext(); )
        {
            BeaconData beacon = (BeaconData) it.next();
            // On equal distances the beacon that comes first in list order is kept.
            if (strongestBeacon == null || beacon.getDistance() < strongestBeacon.getDistance())
            {
                strongestBeacon = beacon;
            }
            if (lastStrongBeacon != null && beacon.getIdentifierString().equals(lastStrongBeacon.getIdentifierString()))
            {
                strongBeaconVisible = true;
            }
        }

        //No beacon visible at all. Not possible for iBeacon then. Return
        if (strongestBeacon == null)
        {
            return null;
        }

        //No strong beacon before. The first one can be used for iBeaconAlert
        if (lastStrongBeacon == null)
        {
            return strongestBeacon;
        }

        // Say the last strong beacon is A. If A is still closest, the result is null. If B is
        // closest and within maxBeaconDistance, B is returned. If B is farther and A is no longer
        // seen, B is returned. If B is farther and A is still seen, the result is null.
        if (strongestBeacon.getIdentifierString().equals(lastStrongBeacon.getIdentifierString()))
        {
            //There is no new beacon. Therefore return.
            return null;
        }

        //if the new strongest beacon is close enough, send it
        if (isCloseEnough(strongestBeacon))
        {
            return strongestBeacon;
        }

        //Otherwise dont send it when the old strong beacon is still visible
        if (strongBeaconVisible)
        {
            return null;
        }

        return strongestBeacon;
    }

    // Device scan callback.
    private ScanCallback scanCallback;
    private BluetoothLeScanner leScanner;

    /**
     * Built once in the constructor, so startLeScan and stopLeScan pass the same callback
     * instance; the platform scanner uses it to identify the scan to stop. Every result, single or
     * batched, goes through storeScanResult.
     */
    private void createScanCallback()
    {
        scanCallback = new ScanCallback()
        {

            private void handleResult(ScanResult result)
            {
                // The device address is the key, so readings from one device within a window are
                // merged by storeScanResult.
                storeScanResult(
                        result.getDevice(),
                        result.getDevice().getAddress(),
                        result.getRssi(),
                        result.getScanRecord().getBytes());
            }

            /**
             * Callback when a BLE advertisement has been found.
             *
             * @param callbackType Determines how the callbacks are reported to the application.
             * @param result       A Bluetooth LE scan result.
             */
            @Override
            public void onScanResult(int callbackType, ScanResult result)
            {
                handleResult(result);
            }

            //This callback will be invoked when a scan result is batched on Bluetooth LE scan.
            //We receive a list of results that we can iterate over
            @Override
            public void onBatchScanResults(List results)
            {
                for (Iterator it = results.iterator(); it.hasNext(); )
                {
                    handleResult((ScanResult) it.next());
                }
            }

            // Errors occurred during advertisement scan.
            @Override
            public void onScanFailed(int errorCode)
            {
                log.error("BT-LE Scan Failed: Errorcode: " + errorCode);
            }
        };
    }

    /**
     * Static, so it can be checked without an instance; a missing feature is logged as a warning.
     */
    public static boolean hasBluetoothLe(PackageManager pm)
    {
        if (!pm.hasSystemFeature("android.hardware.bluetooth_le"))
        {
            log.warn("requires Bluetooth LE");
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Checks if specific beacon is near enough to trigger mac/alert
     *
     * @param beacon
     * @return
     */
    private boolean isCloseEnough(BeaconData beacon)
    {
        // A distance of -1 is treated as unknown and never counts as close. The bound is strict:
        // with maxBeaconDistance 1.5, a beacon at 1.5 is not close enough.
        return (beacon.getDistance() != -1) && (beacon.getDistance() < maxBeaconDistance);
    }

    /**
     * This works on a copy, so remap beacons can be removed while the original list is iterated. A
     * remap beacon is dropped whether or not it finds a partner. Only the first beacon with the
     * same shortId, or named "welvemex-<shortId>", receives its data.
     */
    private List remapBeacons(List visiblebeacons)
    {

        List remapped = new ArrayList(visiblebeacons);

        for (Iterator it = visiblebeacons.iterator(); it.hasNext(); )
        {
            BeaconData beacon = (BeaconData) it.next();

            if (beacon.isRemap())
            {
                remapped.remove(beacon);
                BeaconData toRemap = null;
                for (Iterator it2 = remapped.iterator(); it2.hasNext(); )
                {
                    BeaconData inner = (BeaconData) it2.next();
                    // A partner matches on equal shortId, or when the remap beacon's name is the
                    // fixed prefix followed by the partner's shortId; the first match in list
                    // order is used.
                    if (inner.getShortId() == beacon.getShortId() ||
                            beacon.getName().equals("welvemex-" + inner.getShortId()))
                    {
                        toRemap = inner;
                        break;
                    }
                }

                if (toRemap != null)
                {
                    // Battery -1 and reference RSSI 0 or -1 count as missing, so only missing
                    // values are filled. The name is always copied, and the type too, unless the
                    // partner's type name starts with the prefix checked below.
                    if (toRemap.getBatteryLevel() == -1)
                    {
                        log.debug("Remapping battery of " + toRemap.getShortId() + " to " + beacon.getBatteryLevel());
                        toRemap.setBatteryLevel(beacon.getBatteryLevel());
                    }
                    if (toRemap.getReferenceSignalStrength() == 0 || toRemap.getReferenceSignalStrength() == -1)
                    {
                        log.debug("Remapping RSSI of " + toRemap.getShortId() + " to " + (int) beacon.getReferenceSignalStrength());
                        toRemap.setReferenceSignalStrength(beacon.getReferenceSignalStrength());
                    }
                    log.debug("Remapping DeviceName of " + toRemap.getShortId() + " to " + beacon.getName());
                    toRemap.setBeaconName(beacon.getName());
                    if (!toRemap.getTypeName().startsWith("novaLOCATOR"))
                    {
                        log.debug("Remapping Type of " + toRemap.getShortId() + " to " + beacon.getTypeName());
                        toRemap.setTypeName(beacon.getTypeName());
                    }
                }
            }
        }

        return remapped;
    }

    /**
     * Skipped when no persistence provider is set. The write runs under lowBatteryLock so the map
     * cannot change mid-write, and write errors are only logged.
     */
    private void saveLowBatteryBeacons()
    {
        if (!Persistence.isProviderSet())
        {
            return;
        }
        synchronized (lowBatteryLock)
        {
            try
            {
                Persistence.write("lowBatteryBeacons", lowBatteryBeacons);
            }
            catch (Exception e)
            {
                log.error("Persistence: Failed to write low battery beacons! " + e.getMessage(), e);
            }
        }
    }

    /**
     * Expired keys are collected first and removed afterwards. An entry expires when its trigger
     * time plus visibleBeaconTimeout is before now: triggered at 1000 with timeout 500, it goes
     * once now passes 1500. Removal lets the next scan fire that action again.
     */
    private void removeExpiredVisibleBeacons()
    {

        Set remove = new HashSet();
        for (Iterator it = visibleBeacons.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) it.next();
            if ((Long) entry.getValue() + (long) visibleBeaconTimeout < Timing2.nanoTime())
            {
                remove.add((String) entry.getKey());
            }
        }

        for (Iterator it = remove.iterator(); it.hasNext(); )
        {
            String uuid = (String) it.next();
            log.debug("removed visible beacon action due to timeout " + uuid);
            visibleBeacons.remove(uuid);
        }
    }

    /**
     * The macro id is recorded before the thread starts, so a scan within visibleBeaconTimeout
     * does not start the macro twice. The thread waits 500 ms, then runs the macro with the
     * trigger source and the beacon's shortId as parameters. On a refused result it removes the id
     * so a later scan can retry, sets event 620 with the refusal text and clears alerts.
     */
    private void runNearBeaconMacro(BeaconData beacon, TriggerHandler source, String macroId)
    {
        visibleBeacons.put(macroId, Timing2.nanoTime());

        new Thread(new Runnable() {
            public void run()
            {
                try
                {
                    Thread.sleep(500L);
                }
                catch (Exception e)
                {

                }
                Map params = new HashMap();
                params.put("TRIGGER_SOURCE", LocationCollector.LocationType.BTLE.name());
                params.put("TRIGGER_LOCATION", beacon.getShortId() + "");
                AlertContext res = dataSource.runMacro(source, params);
                if (res.isConfirmed())
                {
                    dataSource.onMessage(res.getText());
                    log.debug("Successfully run near beacon macro");
                }
                else
                {
                    log.error("could not run beacon macro: " + res.getText());
                    visibleBeacons.remove(macroId);
                    dataSource.setSecurityConfig(new AlertEvent(620, res.getText(), source));
                    dataSource.onAlertsCleared();
                }
            }
        }).start();
    }

    /**
     * Needs an enabled adapter. When the adapter is off, an enable request is made and this scan
     * is skipped, leaving lastScanStartTime unchanged. lastScanStartTime is set only after
     * startScan returns, and start failures are logged rather than thrown, so resolveLocation
     * still sleeps and then collects no readings.
     */
    private void startLeScan()
    {
        log.debug("Starting Lolipop Scanner");
        if (bluetoothAdapter == null)
        {
            log.error("Can not start scanner - Bluetooth adapter is not available");
            return;
        }

        if (!bluetoothAdapter.isEnabled())
        {
            log.warn("Bt adapter was not enabled - enable bt adapter!");
            requestEnable();
            return;
        }

        if (leScanner == null)
        {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        if(leScanner != null) {

            try
            {
            /*
            The filters are logical OR'ed - if at least one filter matches, the packet can be seen by an app.*/
                List filters = new ArrayList();

                //Manufacturer data of company id 0x4C
                ScanFilter filter =  new ScanFilter.Builder()
                        .setManufacturerData(0x4C, new byte[] { 0 }, new byte[] { 0 })
                        .build();
                filters.add(filter);

                //Service data for the 0xFE6A service
                ScanFilter filter2 = new ScanFilter.Builder()
                        .setServiceData(ParcelUuid.fromString("0000fe6a-0000-1000-8000-00805f9b34fb"),new byte[0])
                        .build();
                filters.add(filter2);

                //Service uuid with a mask that ignores the 16 bit part
                ParcelUuid filterUUID = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");
                ParcelUuid filterMask = new ParcelUuid(UUID.fromString("00000000-0000-1111-1111-111111111111"));

                ScanFilter filter3 = new ScanFilter.Builder()
                        .setServiceUuid(filterUUID, filterMask)
                        .build();
                filters.add(filter3);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {
                    filters = null;
                }

                // null filters: scan is performed without filter below Android 8.0
                leScanner.startScan(filters, buildScanSettings(), scanCallback);
                lastScanStartTime = Timing2.currentTimeMillis();
            }
            catch (IllegalStateException e)
            {
                log.error("Illegal State: Bt is not turned on!", e);
            }
            catch (Exception e)
            {
                log.error("Unexpected exception while starting bt scanner!", e);
            }
        }
    }

    /**
     * Stops the scan tied to scanCallback. Errors are only logged, because this runs from
     * resolveLocation's finally block.
     */
    private void stopLeScan()
    {

        log.debug("Stopping Lolipop Scanner");

        if (bluetoothAdapter == null)
        {
            log.error("Can not stop scanner - Bluetooth adapter is not available");
            return;
        }

        if (leScanner != null)
        {
            try
            {
                //Stop the BLE scan
                leScanner.stopScan(scanCallback);
            }
            catch (IllegalStateException e)
            {
                log.error("Illegal State: Bt is not turned on!", e);
            }
            catch (Exception e)
            {
                log.error("Unexpected exception while stopping bt scanner!", e);
            }
        }
    }

    /**
     * Only levels from 1 to lowBatteryThreshold - 1 count; 0 or -1 means no reading. A beacon is
     * reported when it was never reported, or when its last report time plus lowBatteryRepeatHours
     * * 60 * 60 * 1000 is not after now; 2 hours adds 7,200,000.
     */
    private void reportLowBattery(BeaconLocation beaconLocation)
    {

        // This local list hides the visibleBeacons field of the same name; it holds the beacons of
        // this scan.
        final List visibleBeacons = beaconLocation.getVisibleBeacons();
        final Set lowBatteries = new HashSet();
        for (Iterator it = visibleBeacons.iterator(); it.hasNext(); )
        {
            BeaconData beacon = (BeaconData) it.next();
            if (beacon.getBatteryLevel() > 0 && beacon.getBatteryLevel() < lowBatteryThreshold)
            {
                synchronized (lowBatteryLock)
                {
                    if (!lowBatteryBeacons.containsKey(beacon.getShortId()) ||
                            ((Long) lowBatteryBeacons.get(beacon.getShortId())).longValue() + ((long) lowBatteryRepeatHours * 60 * 60 * 1000) <= Timing2.nanoTime())
                    {
                        lowBatteryBeacons.put(beacon.getShortId(), Timing2.nanoTime());
                    }
                    else
                    {
                        continue;
                    }
                }
                lowBatteries.add(beacon.getShortId());

            }

        }

        // report about the new low battery beacons, and remove them again in case of failure.
        if (!lowBatteries.isEmpty())
        {
            // The report sends lastLocation, the averaged location, rather than the scan passed
            // in. On failure the shortIds marked in this call are removed so the next scan tries
            // again, and the map is saved either way.
            new Thread(new Runnable() {

                public void run()
                {
                    log.debug("Sending low battery warnings for beacons...");
                    if (!AlertApplication.getInstance().getAlertService().sendLocation(lastLocation, TriggerReason.IBEACON_BATTERY_LOW))
                    {
                        log.warn("Could not send beacon low battery to server, removing from list");
                        synchronized (lowBatteryLock)
                        {
                            Iterator it = lowBatteries.iterator();
                            while (it.hasNext())
                            {
                                Long beacon = (Long) it.next();
                                lowBatteryBeacons.remove(beacon);
                            }
                        }

                    }
                    saveLowBatteryBeacons();
                }
            }).start();
        }
    }

    /**
     * For each beacon of the raw scan, it fires every matching beacon-visible filter and every
     * matching macro, each at most once until its visibleBeacons entry expires or a failed trigger
     * removes it. Action ids combine alert id and shortId, so alert 12 and shortId 305 give
     * "alarm-12-305", and one beacon can fire several alerts. The first beacon whose address
     * equals the registered loss-detection beacon is then passed to updateLossDetection.
     */
    private void triggerBeaconActions(BeaconLocation location)
    {
        List beacons = location.getVisibleBeacons();
        List macros = dataSource.getRunnableMacros();

        BeaconData strongBeacon = dataSource.getRegisteredLossDetection();
        boolean alertFirst = false;
        BeaconData scannedStrongBeacon = null;

        for (Iterator it = beacons.iterator(); it.hasNext(); )
        {
            BeaconData beacon = (BeaconData) it.next();
            AppConfig config = AlertApplication.getInstance().getAppConfig();
            StringResources messages = AlertApplication.getInstance().getStringResources();
            final Iterator filterIt = beaconFilters.iterator();
            while (filterIt.hasNext())
            {
                String rawFilter = (String) filterIt.next();
                final String beaconFilter = parseFilter(beacon.getShortId(), rawFilter);
                if (beaconFilter != null)
                {
                    // A negative value acts as a signal threshold: with -75, a beacon read at -80
                    // is skipped and one at -70 goes ahead; zero or positive values never skip.
                    int timeout = config.parseTimeoutField(beaconFilter);
                    if (timeout < 0 && timeout > beacon.getReadSignalStrength())
                    {
                        continue;
                    }
                    int beaconAlert = config.parseAlertId(beaconFilter);
                    String actionId = "alarm-" + beaconAlert + "-" + beacon.getShortId();
                    if (!visibleBeacons.containsKey(actionId))
                    {
                        triggerVisibleAlert(beacon, config, messages, beaconFilter, beaconAlert, actionId);
                    }
                }
            }

            //run near beacon macro
            Iterator macroIt = macros.iterator();
            while (macroIt.hasNext())
            {
                final TriggerHandler handler = (TriggerHandler) macroIt.next();
                if (handler.matchesBeacon(beacon))
                {
                    String macroId = "macro-" + handler.getSourceName() + "-" + beacon.getShortId();
                    if (!visibleBeacons.containsKey(macroId))
                    {
                        runNearBeaconMacro(beacon, handler, macroId);
                    }
                }
            }

            //Determine only ONE scanned beacon that is also the strongest beacon from the averaging at the moment
            if (!alertFirst && strongBeacon != null && beacon.getAddress().equals(strongBeacon.getAddress()))
            {
                alertFirst = true;
                scannedStrongBeacon = beacon;
            }
        }

        //Set continuing process data for strongest and scanned beacon
        if (strongBeacon != null && alertFirst)
        {
            //Serialize for continuing process
            dataSource.updateLossDetection(scannedStrongBeacon);
        }
    }

    /**
     * actionId is marked before the thread starts, so overlapping scans do not fire the same alert
     * twice. After 500 ms the alert is built from the filter text and started with the
     * beacon-visible type. The callback removes the mark when the trigger phase is aborted or
     * access denied, so a later scan can retry. The continuing process id joins the kind code with
     * the shortId.
     */
    private void triggerVisibleAlert(final BeaconData beacon, AppConfig config, StringResources messages, String beaconFilter, int beaconAlert, String actionId)
    {
        visibleBeacons.put(actionId, Timing2.nanoTime());

        new Thread(new Runnable() {

            private void onTriggerPhase(final String actionId, TriggerPhase triggerPhase)
            {
                if (triggerPhase == TriggerPhase.ABORTED || triggerPhase == TriggerPhase.ACCESS_DENIED)
                {
                    log.error("could not trigger beacon visible alert: " + triggerPhase);
                    visibleBeacons.remove(actionId);
                }
            }

            public void run()
            {
                try
                {
                    Thread.sleep(500L);
                }
                catch (Exception e)
                {

                }
                TriggerableAlert alert = new TriggerableAlert(beaconAlert,
                        messages.getBeaconVisibleAlertName(),
                        "",
                        true,
                        config.getAlertFieldFour(beaconFilter),
                        config.getFieldFive(beaconFilter),
                        false,
                        new ArrayList(),
                        true,
                        false);

                alert.setBackgroundTriggerSourceType(AlarmKind.BEACON_VISIBLE);
                alert.setContinuingProcessID(AlarmKind.BEACON_VISIBLE.getCode() + "-" + beacon.getShortId());

                AlertApplication.getInstance().getAlertService().startAlert(alert,
                        AlertType.BEACON_VISIBLE,
                        config.getSecondField(beaconFilter),
                        Timing2.currentTimeMillis(),
                        triggerPhase -> onTriggerPhase(actionId, triggerPhase));
                log.debug("Successfully triggered near beacon alert");
            }
        }).start();
    }

    /**
     * Removes from the head, oldest first, until each queue fits its limit; a limit of 0 or less
     * empties the queue.
     */
    private void trimHistory()
    {
        while (history.size() > historySize)
        {
            history.remove();
        }

        while (advancedHistory.size() > advancedHistorySize)
        {
            advancedHistory.remove();
        }
    }

    /**
     * Runs from the constructor and sets a fresh map before any read. When exists reports false
     * for the key, the map is read with readMap, and a null result becomes an empty map. Otherwise
     * the key is read as a stream holding an int count, followed by that many pairs of long
     * shortId and long timestamp. If the stream fails, the entries read so far are kept and
     * written back.
     */
    private void loadLowBatteryBeacons()
    {
        lowBatteryBeacons = new HashMap();
        if (!Persistence.isProviderSet())
        {
            return;
        }
        if (!Persistence.exists("lowBatteryBeacons"))
        {
            try
            {
                lowBatteryBeacons = Persistence.readMap("lowBatteryBeacons");
                if (lowBatteryBeacons == null)
                {
                    lowBatteryBeacons = new HashMap();
                }
            }
            catch (Exception e)
            {
                log.error("Persistence: Failed to read low battery beacons from JSON " + e.getMessage(), e);
            }
        }
        else
        {
            try (DataInputStream stream = Persistence.openStream("lowBatteryBeacons"))
            {
                final int count = stream.readInt();
                for (int i = 0; i < count; i++)
                {
                    final long shortId = stream.readLong();
                    final long timestamp = stream.readLong();
                    lowBatteryBeacons.put(shortId, timestamp);
                }
            }
            catch (Exception e)
            {
                log.error("Unexpected exception while loading low battery beacons!", e);
                saveLowBatteryBeacons();
            }
        }
    }

    /**
     * Keeps only the strongest reading per address in the current window. A first reading is
     * stored, and a later one replaces it only with a higher RSSI: -80 then -72 keeps -72, and -72
     * then -80 also keeps -72. The whole record, scan data included, comes from the kept reading.
     */
    private void storeScanResult(BluetoothDevice device, String deviceAddress, int rssi, byte[] scanRecord)
    {
        synchronized (scanResults)
        {
            log.debug("SCAN_RECORD: " + deviceAddress + " " + rssi);
            if (!scanResults.containsKey(deviceAddress))
            {
                scanResults.put(deviceAddress, new DeviceRecord(device, rssi, scanRecord));
            }
            else if (rssi > DeviceRecord.getRssi((DeviceRecord) scanResults.get(deviceAddress)))
            {
                log.debug("Replacing " + deviceAddress + " with stronger measurement: " + rssi + " was " + DeviceRecord.getRssi((DeviceRecord) scanResults.get(deviceAddress)));
                scanResults.put(deviceAddress, new DeviceRecord(device, rssi, scanRecord));
            }
        }
    }


    /**
     * Enables the 6000 ms minimum gap between scan starts in resolveLocation and the interval
     * check in applyConfig.
     */
    private static final boolean throttlingEnabled = true;
    /**
     * Close-beacon reporting runs only when this is above 0, and a beacon is close only below this
     * distance.
     */
    private double maxBeaconDistance;
    /**
     * The beacon last sent as the closest; findClosestBeacon compares against it so that only
     * changes are reported.
     */
    private BeaconData lastStrongBeacon;

    /**
     * Milliseconds, as set by applyConfig.
     */
    @Override
    public int getInterval()
    {
        return scanInterval;
    }

    @Override
    public int getTimeout()
    {
        return scanDuration;
    }

    @Override
    public String getName()
    {
        return "Android iBeacon Location Collector";
    }

    @Override
    public int getScanDuration()
    {
        return scanDuration;
    }

    /**
     * Replaces the cached location; the next average that holds beacons replaces it again.
     */
    @Override
    public void setLastLocation(LocationCollector.Location2 location)
    {
        lastLocation = location;
    }

    @Override
    public boolean isAvailable()
    {
        return hasBluetoothLe(context.getPackageManager());
    }

    @Override
    public LocationCollector.LocationType getType()
    {
        return LocationCollector.LocationType.BTLE;
    }

    /**
     * The sensor runs when the configuration enables scanning or when the data source needs beacon
     * scans.
     */
    @Override
    protected boolean computeEnabled(AppConfig config)
    {
        return config.isBtScanEnabled() || dataSource.isBeaconScanRequired();
    }

    /**
     * Disables the adapter only if startSensor switched it on. The flag is cleared first, so a
     * repeated stop does not disable again. The unregistration expects the registration made in
     * startSensor.
     */
    @Override
    protected void stopSensor()
    {
        if (adapterEnabledByUs)
        {
            adapterEnabledByUs = false;
            if (bluetoothAdapter != null)
            {
                try
                {
                    bluetoothAdapter.disable();
                }
                catch (SecurityException e)
                {
                    log.error("Could not disable Bluetooth adapter", e);
                }
            }
        }
        context.getApplicationContext().unregisterReceiver(stateReceiver);
    }

    /**
     * Returns the location for one scan cycle: throttle, join or start a scan, sleep for timeout,
     * collect, then report. A caller arriving less than 6000 ms after the last scan start gets
     * lastLocation at once; 4000 ms after, the log shows 2000 ms to wait.
     */
    @Override
    protected LocationCollector.Location2 resolveLocation(int timeout)
    {
        // Reject the scan if it was triggered too quickly after the last scan.
        if (throttlingEnabled)
        {
            if (lastScanStartTime != 0)
            {
                long timeSinceLastScan = Timing2.currentTimeMillis() - lastScanStartTime;
                if (timeSinceLastScan < 6000)
                {
                    log.debug("Lolipop Scanner: BTLE throttling enabled - Next scan is possible in " + (6000 - timeSinceLastScan) + "ms");
                    return lastLocation;
                }
                else
                {
                    log.debug("Lolipop Scanner: Time since last scan: " + timeSinceLastScan + "ms");
                }
            }
        }

        boolean wasScanning = false;

        /*  *** Required to account for multiple threads requesting update by different handlers  *** */
        synchronized (scanLock)
        {
            // The check and set of scanning happen under scanLock, so only one caller starts the
            // scan and the others wait in awaitScanResult. The latch is reset and old readings are
            // cleared before the flag is set.
            wasScanning = scanning;
            if (!wasScanning)
            {
                scanLock.reset();
                synchronized (scanResults)
                {
                    scanResults.clear();
                }
                scanning = true;
            }
        }
        // A scan is currently running: Await the Scan result
        if (wasScanning)
        {
            return awaitScanResult(timeout);
        }

        synchronized (scanLock)
        {
            scanning = true;
        }
        try
        {
            startLeScan();

            // Readings arrive through the callback during this sleep; timeout is the caller's scan
            // window.
            Thread.sleep(timeout);
            BeaconLocation res = collectScanResults();

            // A stop during the sleep discards the collected data.
            if (stopped)
            {
                log.debug("Ingoring location data because we are shutdown!");
                return LocationCollector.Location2.NO_LOCATION;
            }

            // The close-beacon report sends lastLocation, the averaged location, on its own
            // thread. Its sendLocation result is stored in alertPending for later scans.
            if (maxBeaconDistance > 0)
            {
                BeaconData beacon = findClosestBeacon();
                if (!alertPending || beacon != null)
                {

                    lastStrongBeacon = beacon;
                    log.info("Immediately send the new last strong beacon! " + (beacon != null ? beacon.getIdentifierString() : null));

                    // iBeacon Alert
                    new Thread(new Runnable() {
                        public void run()
                        {
                            alertPending = dataSource.sendLocation(lastLocation, TriggerReason.CLOSE_TO_IBEACON);
                        }
                    }).start();
                }
            }

            // Battery reports, expiry and beacon actions run only when this scan produced beacons.
            if (res != null)
            {
                // report about found beacons with low battery. This does not depend on the logging or
                // history but we can re-use the already calculated beacon location
                if (lowBatteryThreshold > 0)
                {
                    reportLowBattery(res);
                }
                // delete expired beacon actions so they can be triggered again
                removeExpiredVisibleBeacons();
                // macros and alert stuff triggered by beacon proximity
                triggerBeaconActions(res);
            }

            return lastLocation;
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return lastLocation;
        }
        finally
        {
            // Always clears scanning and releases waiters, even on interruption or other
            // exceptions, and then stops the scanner.
            synchronized (scanLock)
            {
                scanning = false;
                scanLock.signal();
            }
            try
            {
                stopLeScan();
            }
            catch (Exception e)
            {
                log.error("Unexpected exception stopping BT Scanner", e);
            }
        }
    }

    /**
     * The adapter must be assigned before requestEnable, which does nothing without one.
     * Registration on the application context pairs with the unregistration in stopSensor.
     */
    @Override
    protected void startSensor()
    {
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled())
        {
            adapterEnabledByUs = true;
            requestEnable();
        }

        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        context.getApplicationContext().registerReceiver(stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
    }

    /**
     * Converts seconds from the configuration to milliseconds, and an interval of 0 becomes 1 ms.
     * When interval plus duration is under 6000, both fall back to 4000 and 2000: 3 s and 2 s give
     * 5000, so the defaults apply. historyMaxAge is twice the time of historySize cycles: (4000 +
     * 2000) * 5 * 2 = 60000.
     */
    @Override
    protected void applyConfig(AppConfig btConfig)
    {

        maxBeaconDistance = btConfig.getBtImmediateDistance();
        // Reset so that a new configuration allows a fresh close-beacon report.
        alertPending = false;

        //Set the parameters for BT SCAN - all is given in seconds; we use milliseconds
        scanInterval = btConfig.getBtScanInterval() * 1000;
        scanDuration = btConfig.getBtScanTimeout() * 1000;

        if (scanInterval == 0)
        {
            scanInterval = 1;
        }

        //Fall back to default values if scans would be started too quickly
        if (throttlingEnabled && (scanInterval + scanDuration < 6000))
        {
            log.warn("Lolipop Scanner: BT_SCAN_INTERVAL + BT_SCAN_INTERVAL must be greater than 5 seconds! Using default values.");
            scanInterval = 4000;
            scanDuration = 2000;
        }

        //String that defines the scan mode of the scanner
        scanModeSetting = btConfig.getBtScanMode();

        //Remaining BT Low battery configs
        lowBatteryThreshold = btConfig.getBtLowBatteryNotifyLevel();
        lowBatteryRepeatHours = btConfig.getBtLowBatteryNotifyCooldown();
        visibleBeaconTimeout = btConfig.getBtVisibleTimeout() * 1000;

        //Set our parameters to calculate "average location" -> done via ArrayDeque
        historySize = btConfig.getBtScanHistorySize();
        advancedHistorySize = btConfig.getBtScanHistorySizeAdvanced();
        beaconFilters = btConfig.getBeaconVisibleConfigs();

        //Average history based on history max age.. Dont calculate location with a too old beacon record
        historyMaxAge = (scanInterval + scanDuration) * historySize * 2;

        proximityUuids = btConfig.getAcceptedBeaconIds();

        buttonCooldown = btConfig.getBtButtonCooldown();

        final String beaconFormat = btConfig.getBeaconFormat();
        try
        {
            // Beacon formats are split on the ¦ delimiter, and an empty format gives no entries.
            // If construction throws, the previous parser stays in use.
            beaconParser = new BeaconParsers(btConfig.getBeaconBatteryRemapping(), StringUtils.isEmpty(beaconFormat) ? new String[0] : beaconFormat.split("\u00a6"));
        }
        catch (Exception e)
        {
            log.error("Error initializing the beacon parser: " + beaconFormat + " is invalid: " + e.toString(), e);
        }
    }

    /**
     * One reading as stored in scanResults: device, RSSI and raw scan record. The static accessors
     * read these fields for collectScanResults and storeScanResult.
     */
    protected static class DeviceRecord
    {

        private BluetoothDevice device;
        private int rssi;
        private byte[] scanRecord;

        public DeviceRecord(BluetoothDevice newDevice, int newRssi, byte[] newScanRecord)
        {
            device = newDevice;
            rssi = newRssi;
            scanRecord = newScanRecord;
        }

        static BluetoothDevice getDevice(DeviceRecord record)
        {
            return record.device;
        }

        static byte[] getScanRecord(DeviceRecord record)
        {
            return record.scanRecord;
        }

        static int getRssi(DeviceRecord record)
        {
            return record.rssi;
        }

        @Override
        public String toString()
        {
            return "addr: " + device.getAddress() + " strenght: " + rssi + " Data: " + StringUtils.toHexString(scanRecord);
        }
    }

}
