/*
 * Wraps Wi-Fi scanning as a sensor. resolveLocation starts a scan and waits up to the given
 * timeout for the system's scan-results broadcast, which the receiver turns into a WifiScanResult.
 * startSensor registers that receiver and stopSensor removes it, so fresh results arrive only
 * between those calls. On Android 9 and later, scans closer than 30 s apart are skipped and the
 * cached results are returned instead. applyConfig sets the values reported by getInterval and
 * getScanDuration.
 */
package app.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

import app.beacon2.AbstractSensor;
import app.beacon2.LocationCollector;
import app.beacon2.WifiScanResult;
import app.config.AppConfig;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.ValueLatch;

public class WifiLocationCollector extends AbstractSensor {

    private static final Logger2 logger = LoggerFactory2.getLogger(WifiLocationCollector.class);
    private final static int WIFI_SCAN_MIN_TIME_MILLIS = 30 * 1000; // 30 Sekunden
    private final static boolean IS_WIFI_THROTTLING_REQUIRED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * Wall-clock ms of the last accepted startScan; it starts at 0, so the first call is never
     * throttled.
     */
    private long lastScanTime;

    private final WifiManager wifiManager;
    /**
     * Signalled by onScanResults and cleared before and after each wait in resolveLocation.
     */
    private ValueLatch scanThrottle = new ValueLatch(false);
    private WifiScanResult latestResult;
    private BroadcastReceiver scanReceiver;
    private Context context;
    private int minInterval;
    private int scanInterval;

    public WifiLocationCollector(Context context, WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        this.context = context;

        this.scanReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context c, Intent intent) {
                onScanResults(wifiManager.getScanResults(), wifiManager.getConnectionInfo());
            }
        };

    }

    private WifiScanResult buildScanResult(List<ScanResult> result, WifiInfo info) {
        WifiScanResult wifiScan = new WifiScanResult();
        wifiScan.setTimestamp(Timing2.nanoTime());

        // A null WifiInfo gives an empty BSSID, and a null BSSID is skipped by the check below, so
        // no entry is marked as connected in either case.
        final String connectedAPBSSID = info != null ? info.getBSSID() : "";
        for (ScanResult wifi : result) {
            if (connectedAPBSSID != null && connectedAPBSSID.equals(wifi.BSSID)) {
                wifiScan.setConnectedAccessPoint(toScanEntry(wifi));
            }
            // The connected access point is also added to the visible list, each time as a
            // separate entry object.
            wifiScan.addVisibleAccessPoint(toScanEntry(wifi));
        }

        return wifiScan;
    }

    private WifiScanResult.WifiAccessPoint toScanEntry(ScanResult wifi) {
        final int freq = wifi.frequency;
        final int width = wifi.channelWidth;
        final int cf1 = wifi.centerFreq0;
        final int cf2 = wifi.centerFreq1;
        return new WifiScanResult.WifiAccessPoint(wifi.BSSID, wifi.SSID, wifi.level, freq, width, cf1, cf2);
    }


    protected void onScanResults(List<ScanResult> result, WifiInfo info) {
        // Any results broadcast, including one from a scan started elsewhere, replaces
        // latestResult and releases a waiting resolveLocation.
        latestResult = buildScanResult(result, info);
        scanThrottle.signal();
    }

    @Override
    public int getInterval() {
        return scanInterval;
    }

    @Override
    public int getTimeout() {
        return 15000; // Default: 15 Sekunden
    }

    @Override
    public int getScanDuration() {
        return minInterval;
    }

    @Override
    public String getName() {
        return "Android Wifi Location Collector";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public LocationCollector.LocationType getType() {
        return LocationCollector.LocationType.WIFI;
    }

    @Override
    protected boolean computeEnabled(AppConfig config) {
        return config.isWifiScanEnabled();
    }

    @Override
    protected void stopSensor() {
        try {
            context.unregisterReceiver(scanReceiver);
        } catch (IllegalArgumentException e) {
            logger.info("Error while unregistering BroadcastReceiver: ", e);
        }
    }

    @Override
    protected LocationCollector.Location2 resolveLocation(int timeout) {
        logger.debug("WifiLocationCollector: Scan for location...");
        // With both Wi-Fi and scan-always mode off, no scan can run.
        if (!wifiManager.isWifiEnabled() && !wifiManager.isScanAlwaysAvailable()) {
            logger.warn("WifiLocationCollector: Neither 'WiFi' nor 'Wifi-Scan always' are enabled!");
            return LocationCollector.Location2.NOT_AVAILABLE;
        }
        scanThrottle.reset();

        if (IS_WIFI_THROTTLING_REQUIRED) {
            // Only a warning: the configured interval is kept, and the 30 s check below still
            // decides.
            if (scanInterval <= WIFI_SCAN_MIN_TIME_MILLIS) {
                logger.warn(
                        "WifiLocationCollector: Wifi throttling needed! - Interval must be at least " + WIFI_SCAN_MIN_TIME_MILLIS + "ms. Current Interval is set to " + scanInterval + "ms");
            }
            final long currentTime = Timing2.currentTimeMillis();
            final long lastNaptime = currentTime - lastScanTime;
            // Example: a last scan at 100000 ms and a current time of 112000 ms give 12000 ms,
            // under 30000, so the cached results are returned and the next scan is possible in
            // 18000 ms.
            if (lastNaptime < WIFI_SCAN_MIN_TIME_MILLIS) {
                logger.debug("WifiLocationCollector: Wifi throttling enabled - Next scan is possible in " + (WIFI_SCAN_MIN_TIME_MILLIS - lastNaptime) + "ms");
                return buildScanResult(wifiManager.getScanResults(), wifiManager.getConnectionInfo());
            }
        }
        boolean work = wifiManager.startScan();
        // A refused scan also falls back to cached results, and lastScanTime is left unchanged, so
        // the next call tries again.
        if (!work) {
            logger.warn("WifiLocationCollector: Unable to start wifi scan - using location");
            return buildScanResult(wifiManager.getScanResults(), wifiManager.getConnectionInfo());
        }
        lastScanTime = Timing2.currentTimeMillis();

        try {
            if (scanThrottle.awaitReady(timeout)) {
                LocationCollector.Location2 result = latestResult != null ? latestResult : LocationCollector.Location2.NOT_AVAILABLE;
                logger.debug("WifiLocationCollector: New wifi location: " + (latestResult != null ? latestResult.getTimestamp() : -1L));
                // Cleared after use so a later call does not return this result again.
                latestResult = null;
                return result;
            } else {
                return LocationCollector.Location2.TIMEOUT;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and reports a timeout.
            Thread.currentThread().interrupt();
            return LocationCollector.Location2.TIMEOUT;
        } finally {
            scanThrottle.reset();
        }

    }

    @Override
    protected void startSensor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is registered as not exported, so broadcasts from
            // other apps cannot reach it.
            context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(scanReceiver, new IntentFilter(
                    WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        if (!wifiManager.isWifiEnabled()) {
            // A failure to turn Wi-Fi on is only logged; resolveLocation can still scan when
            // scan-always mode is on.
            if (wifiManager.setWifiEnabled(true)) {
                logger.info("Successfully enabled Wifi.");
            } else {
                logger.warn("Could not enable Wifi!");
            }
        }
    }

    @Override
    protected void applyConfig(AppConfig config) {
        this.scanInterval = config.getWifiScanInterval() * 1000;
        // Config is in seconds. Example: 60 gives scanInterval 60000 and minInterval 55000, while
        // 10 gives 10000 and a minInterval raised to the 20000 floor.
        this.minInterval = Math.max(20000, scanInterval - 5000);
    }

}
