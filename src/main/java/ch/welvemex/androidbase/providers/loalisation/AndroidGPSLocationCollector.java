/*
 * Collects GPS fixes through the platform LocationManager and passes the better ones to the
 * PassiveLocationCollector base through notifyNewLocation. One shared LocationListener serves both
 * steady periodic updates and timed high-rate scans. A scan re-requests updates from that same
 * listener, and a Timer task later either restores the periodic request or removes updates. The
 * configured GpsMode chooses periodic updates, a repeating scan Timer, or both (FUSED), and
 * reloadConfig restarts whichever part is running when its settings change. The state flags are
 * volatile because Timer threads and the main-looper listener both read and write them.
 */
package ch.welvemex.androidbase.providers.loalisation;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.GpsMode;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.PassiveLocationCollector;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidGPSLocationCollector extends PassiveLocationCollector {

    private static final Logger log = LoggerFactory.getLogger(AndroidGPSLocationCollector.class);

    /**
     * Best fix so far. The listener writes it on the main looper, and Timer threads read it when a
     * scan ends.
     */
    protected volatile Location lastMeasuredLocation;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private int updateInterval;
    /**
     * This starts true, so a changed GPS interval in reloadConfig requests updates even before
     * startListening has run.
     */
    private volatile boolean periodicUpdateRunning = true;
    private volatile boolean inScanningMode = false;
    /**
     * While set during a scan, a fix is reported at once only if its accuracy is 10 m or better.
     */
    volatile boolean onlyLastLoc;
    private Timer periodicScan;
    private volatile boolean periodicScanRunning = false;
    /**
     * Numbers each scan so that only the end timer of the most recent scan restores the periodic
     * settings.
     */
    private final AtomicInteger scanCount = new AtomicInteger();
    private int scanInterval;
    private int scanDuration;
    private GpsMode mode = GpsMode.PERIODIC_UPDATE;
    private IBackgroundService backgroundService;
    private int immediateScanTimeout;

    public AndroidGPSLocationCollector(LocationManager locationManager) {

        this.locationManager = locationManager;
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                log.info("Location changed: " + location + " of provider " + location.getProvider());
                // isBetterLocation compares the new fix against the previous best one. A worse fix
                // is dropped without changing any state.
                if (LocationHelper.isBetterLocation(location, lastMeasuredLocation)) {
                    log.debug("New Location is better than last one; Lat=" + location.getLatitude() + " Lon=" + location.getLongitude() + " Time=" + location.getTime() + " CurrentTime=" + Timing.currentMillisSinceJanuary1970() + " Age=" + (Timing.currentMillisSinceJanuary1970() - location.getTime()));

                    lastMeasuredLocation = location;
                    // The fix is always stored. In a scan started with onlyLastLoc it is reported
                    // only at 10 m accuracy or better: a 25 m fix waits for the scan end to report
                    // it, while an 8 m fix goes out now.
                    if (!inScanningMode || !onlyLastLoc || location.getAccuracy() <= 10) {
                        notifyNewLocation(LocationHelper.convertLastMeasuredLocationToLocation(lastMeasuredLocation), LocationUpdateReason.PERIODIC_UPDATE);
                    }
                } else {
                    log.debug("Old Location is better than new one");
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            // Both the enable and the disable callback hand over to the background service's
            // ensureGPSEnabled.
            public void onProviderEnabled(String provider) {
                log.warn(provider + " is enabled!");
                BaseMobileClientApplication.getBaseApplication().getBackgroundService().ensureGPSEnabled();
            }

            public void onProviderDisabled(String provider) {
                log.warn(provider + " is disabled!");
                BaseMobileClientApplication.getBaseApplication().getBackgroundService().ensureGPSEnabled();
            }
        };
    }

    @Override
    public int getImmediateScanTimeout() {
        return immediateScanTimeout;
    }

    @Override
    public void reloadConfig(Configuration config) {
        // The config gives seconds, and this becomes milliseconds. A negative value falls back to
        // 10 s, so -1 gives 10000 and 30 gives 30000.
        int timeout = config.getScanOnAlertDuration();
        immediateScanTimeout = ((timeout < 0 ? 10 : timeout) * 1000);

        int newUpdateInterval = config.getGPSInterval() * 1000;
        // Requesting again with the same listener replaces the earlier request, so only an update
        // stream that is already running is restarted.
        if (newUpdateInterval != updateInterval) {
            this.updateInterval = newUpdateInterval;
            if (periodicUpdateRunning) {
                startLocationUpdates();
            }
        }

        int newScanPeriod = config.getGPSPeriodicScanInterval() * 1000;
        int newScanDuration = config.getGPSPeriodicScanDuration() * 1000;
        // startPeriodicScan cancels the old Timer first, so a changed period or duration replaces
        // the running schedule.
        if (newScanPeriod != scanInterval || newScanDuration != scanDuration) {
            this.scanDuration = newScanDuration;
            this.scanInterval = newScanPeriod;
            if (periodicScanRunning) {
                startPeriodicScan();
            }
        }

        GpsMode newMode = config.getGPSMode();
        if (newMode != mode) {
            mode = newMode;
            // A mode change only rewires collection that is already running. When collection is
            // stopped, startListening picks up the new mode later.
            if (periodicScanRunning || periodicUpdateRunning) {
                switch (mode) {
                    case FUSED:
                        startLocationUpdates();
                        startPeriodicScan();
                        break;
                    case PERIODIC_UPDATE:
                        if (periodicScanRunning) {
                            stopPeriodicScan();
                        }
                        startLocationUpdates();
                        break;
                    case PERIODIC_SCAN:
                        if (periodicUpdateRunning) {
                            stopPeriodicUpdates();
                        }
                        startPeriodicScan();
                        break;
                }
            }
        }

        // The base class handling runs last, after the local requests and timers have been set.
        super.reloadConfig(config);
    }

    @Override
    public int getBackgroundScanInterval() {
        return updateInterval;
    }

    @Override
    public ILocationCollector.LocationType getLocationType() {
        return ILocationCollector.LocationType.GPS;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected boolean configuredToBeEnabled(Configuration conf) {
        // && binds tighter than ||. GPS is enabled when it is switched on, or when
        // GPS-only-if-no-beacon is set and the beacon fix is too old.
        return conf.isGPSEnabled() || conf.isGPSOnlyIfNoBeacon() && conf.isBeaconLocationTooOld();
    }

    private void startLocationUpdates() {
        periodicUpdateRunning = true;
        startGPSScan(updateInterval);
    }

    @Override
    protected void startListening() {
        // A disabled provider only prompts the background service here. startGPSScan still checks
        // the provider and skips the request if it is off.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            if(backgroundService != null) {
                backgroundService.ensureGPSEnabled();
            }
        }
        switch (mode) {
            case FUSED:
                startLocationUpdates();
                startPeriodicScan();
                break;
            case PERIODIC_UPDATE:
                startLocationUpdates();
                break;
            case PERIODIC_SCAN:
                startPeriodicScan();
                break;
        }
    }

    @Override
    public String getName() {
        return "Android GPS Location Collector";
    }

    private void startPeriodicScan() {
        log.debug("Start periodic scan");
        // Each cycle is one scan plus an idle gap. With scanInterval 60000 and scanDuration 20000
        // the task fires every 80000 ms, the first time at once. Timer rejects a period of zero or
        // less, so the sum must be positive.
        long interval = scanInterval + scanDuration;
        if (periodicScan != null) {
            periodicScan.cancel();
        }
        periodicScan = new Timer();
        periodicScan.schedule(new TimerTask() {
            @Override
            public void run() {
                // A tick that lands in a running scan, including a triggered one, is skipped
                // rather than stacked.
                if (!inScanningMode) {
                    fireGPSSCan(0, scanDuration, true);
                }
            }
        }, 0, interval);
        periodicScanRunning = true;
    }

    private void stopPeriodicScan() {
        log.debug("Stop periodic scans");
        if (periodicScan != null) {
            periodicScan.cancel();
        }
        // Removing the shared listener also ends any periodic-update request, since both use this
        // listener.
        locationManager.removeUpdates(locationListener);
        periodicScanRunning = false;
    }

    private void stopPeriodicUpdates() {
        log.debug("Stop periodic updates");
        locationManager.removeUpdates(locationListener);
        periodicUpdateRunning = false;
    }

    /**
     * scanInterval is the minimum time between fixes in ms. The 1 m minimum distance and the
     * main-looper delivery apply to every request.
     */
    private void startGPSScan(long scanInterval) {
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, scanInterval, 1, locationListener, Looper.getMainLooper());
            } else {
                log.info("Not staring gps location provider because it is not enabled");
            }

        } catch (SecurityException e) {
            // Thrown when location permission is missing. The collector stays registered but
            // receives no updates.
            log.error("Failed to start GPS Scan!", e);
        }
    }

    private void fireGPSSCan(long scanInterval, long scanDuration, boolean onlyIfRunningOutOfRegion) {
        // The listener and the periodic tick read these flags until the end timer clears
        // inScanningMode.
        onlyLastLoc = onlyIfRunningOutOfRegion;
        inScanningMode = true;
        final int scanId = scanCount.incrementAndGet();
        log.debug("Fire gps scan Interval: " + scanInterval + " - Duration: " + scanDuration);
        // Replaces the listener's current request with the scan rate. An interval of 0 asks for
        // fixes as often as they are available.
        startGPSScan(scanInterval);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                log.debug("End gps scan");
                // Each scan end reports the best fix, even when a newer scan has since started.
                if (lastMeasuredLocation != null) {
                    notifyNewLocation(LocationHelper.convertLastMeasuredLocationToLocation(lastMeasuredLocation), LocationUpdateReason.PERIODIC_UPDATE);
                }
                // Example: scan 1 starts at 0 s for 20 s, and scan 2 starts at 5 s. At 20 s timer
                // 1 sees id 1 against count 2 and returns, so scan 2 stays active until 25 s.
                if (scanId != scanCount.get()) {
                    return;
                }
                log.debug("Go back do predefined gps settings");
                inScanningMode = false;
                // Falls back to the normal update rate, or drops GPS entirely when only periodic
                // scans are in use.
                if (periodicUpdateRunning) {
                    startLocationUpdates();
                } else {
                    locationManager.removeUpdates(locationListener);
                }
            }
        }, scanDuration);
    }

    @Override
    protected void stopListening() {
        stopPeriodicUpdates();
        stopPeriodicScan();
    }

    @Override
    public void setBackgroundService(IBackgroundService backgroundService) {
        this.backgroundService = backgroundService;
    }

    @Override
    public void triggerGPSScan(long interval, long duration,boolean onlyIfRunningOutOfRegion) {
        // The local scan starts first, then the base class handles the trigger.
        fireGPSSCan(interval,duration,onlyIfRunningOutOfRegion);
        super.triggerGPSScan(interval,duration,onlyIfRunningOutOfRegion);
    }

}
