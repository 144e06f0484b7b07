package app.beacon;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.AppConfig;
import app.beacon2.AbstractLocationProvider;
import app.beacon2.UpdateMode;
import app.beacon2.LocationCollector;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;

/**
 * Collects GPS fixes through LocationManager, for devices without Play services. One listener
 * serves both periodic updates and timed scans; registering it again replaces its previous
 * request.
 */
public class LocationManagerGpsCollector extends AbstractLocationProvider {

    private static final Logger2 logger = LoggerFactory2.getLogger(LocationManagerGpsCollector.class);

    private volatile Location lastLocation;
    private final LocationManager locationManager;
    private final android.location.LocationListener locationListener;
    private int gpsInterval;
    /**
     * Starts true, so a first reset that changes the interval already requests updates before
     * onStart runs.
     */
    private volatile boolean periodicUpdatesActive = true;
    private volatile boolean scanActive = false;
    /**
     * Set for each scan. When true, fixes during the scan are forwarded only if accurate to 10 m
     * or better.
     */
    private volatile boolean singleScan;
    private Timer periodicTimer;
    private volatile boolean periodicScanActive = false;
    private final AtomicInteger scanCount = new AtomicInteger();
    private int scanInterval;
    private int scanDuration;
    private UpdateMode mode = UpdateMode.PERIODIC_UPDATE;
    private int updateInterval;

    public LocationManagerGpsCollector(LocationManager locationManager) {
        this.locationManager = locationManager;
        locationListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                logger.info("Location changed: " + location + " of provider " + location.getProvider());
                // Worse fixes are dropped; only a better fix replaces lastLocation.
                if (LocationHelper.isBetterLocation(location, lastLocation)) {
                    logger.debug("New Location is better than last one");
                    lastLocation = location;
                    // Inside a single scan a fix coarser than 10 m is kept but held back until the
                    // scan timer sends lastLocation.
                    if (!scanActive || !singleScan || location.getAccuracy() <= 10f) {
                        sendLocation(location);
                    }
                } else {
                    logger.debug("Old Location is better than new one");
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                logger.warn(provider + " is enabled!");
                if (callback != null) {
                    callback.onDisconnect();
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                logger.warn(provider + " is disabled!");
                if (callback != null) {
                    callback.onDisconnect();
                }
            }
        };
    }

    private void sendLocation(Location newLocation) {
        notifyLocation(LocationHelper.toLocationData(newLocation), TriggerReason.PERIODIC_UPDATE);
    }

    @Override
    public int getTimeout() {
        return updateInterval;
    }

    @Override
    public int getInterval() {
        return gpsInterval;
    }

    @Override
    public void reset(AppConfig config) {
        int customInterval = config.getScanOnAlertDuration();
        // The value is in seconds. Negative means the 10 s default.
        this.updateInterval = (customInterval >= 0 ? customInterval : 10) * 1000;

        int customGpsInterval = config.getGpsInterval() * 1000;
        // Restarting registers the listener again with the new minimum time. Nothing is requested
        // while periodic updates are stopped.
        if (customGpsInterval != gpsInterval) {
            gpsInterval = customGpsInterval;
            if (periodicUpdatesActive) {
                startUpdates();
            }
        }

        int customScanFirst = config.getGpsPeriodicFirst() * 1000;
        int customScanInterval = config.getGpsPeriodicInterval() * 1000;
        if (customScanFirst != scanInterval || customScanInterval != scanDuration) {
            scanDuration = customScanInterval;
            scanInterval = customScanFirst;
            if (periodicScanActive) {
                startPeriodicScan();
            }
        }

        UpdateMode customGpsMode = config.getGpsMode();
        if (customGpsMode != mode) {
            mode = customGpsMode;
            // A mode change takes effect only while something is running; otherwise onStart uses
            // the stored mode later.
            if (periodicScanActive || periodicUpdatesActive) {
                switch (mode) {
                    case FUSED:
                        startUpdates();
                        startPeriodicScan();
                        break;
                    case PERIODIC_UPDATE:
                        if (periodicScanActive) {
                            stopPeriodicScan();
                        }
                        startUpdates();
                        break;
                    case PERIODIC_SCAN:
                        if (periodicUpdatesActive) {
                            stopPeriodicUpdates();
                        }
                        startPeriodicScan();
                        break;
                    default:
                }
            }
        }

        super.reset(config);
    }

    @Override
    public LocationCollector.LocationType getType() {
        return LocationCollector.LocationType.GPS;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected boolean accepts(AppConfig config) {
        return config.isGpsEnabled() || (config.isGpsOnlyIfNoBeacon() && config.isConnectedFlag());
    }

    private void startUpdates() {
        periodicUpdatesActive = true;
        requestUpdates(gpsInterval);
    }

    @Override
    protected void onStart() {
        // Only asks the host to enable GPS; listening goes ahead either way, and requestUpdates
        // skips registration while the provider is off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (callback != null) {
                callback.onDisconnect();
            }
        }
        switch (mode) {
            case FUSED:
                startUpdates();
                startPeriodicScan();
                break;
            case PERIODIC_UPDATE:
                startUpdates();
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
        logger.debug("Start periodic scan");
        // One cycle is a scan plus the pause after it, the first scan at once.
        long timerInterval = scanInterval + scanDuration;
        // Timer.schedule rejects a period of zero or less.
        if (timerInterval <= 0) {
            logger.error("Failed to start periodic scan - interval and duration must be set");
            return;
        }
        if (periodicTimer != null) {
            periodicTimer.cancel();
        }
        periodicTimer = new Timer();
        periodicTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips this tick while another scan is still active.
                if (!scanActive) {
                    runGpsScan(0, scanDuration, true);
                }
            }
        }, 0, timerInterval);
        periodicScanActive = true;
    }

    private void stopPeriodicScan() {
        logger.debug("Stop periodic scans");
        if (periodicTimer != null) {
            periodicTimer.cancel();
        }
        // Removing the shared listener also ends any periodic-update request on it.
        locationManager.removeUpdates(locationListener);
        periodicScanActive = false;
    }

    private void stopPeriodicUpdates() {
        logger.debug("Stop periodic updates");
        locationManager.removeUpdates(locationListener);
        periodicUpdatesActive = false;
    }

    private void requestUpdates(long interval) {
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Minimum distance 1 m, callbacks on the main looper. An interval of 0 asks for
                // fixes as often as they come.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 1, locationListener, Looper.getMainLooper());
            } else {
                logger.info("Not starting gps location provider because it is not enabled");
            }
        } catch (SecurityException e) {
            // Without location permission the collector delivers nothing instead of failing.
            logger.error("Failed to start GPS Scan!", e);
        }
    }

    /**
     * Switches to a scan at interval for duration ms, then restores the periodic request or
     * removes the listener.
     */
    private void runGpsScan(long interval, long duration, boolean singleScan) {
        this.singleScan = singleScan;
        scanActive = true;
        final int scanId = scanCount.incrementAndGet();
        logger.debug("Fire gps scan Interval: " + interval + " - Duration: " + duration);
        requestUpdates(interval);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                logger.debug("End gps scan");
                // Sends the best fix known at scan end, including one held back for accuracy.
                if (lastLocation != null) {
                    sendLocation(lastLocation);
                }
                if (scanId != scanCount.get()) {
                    return;
                }
                logger.debug("Go back do predefined gps settings");
                scanActive = false;
                if (periodicUpdatesActive) {
                    startUpdates();
                } else {
                    locationManager.removeUpdates(locationListener);
                }
            }
        }, duration);
    }

    @Override
    protected void onStop() {
        stopPeriodicUpdates();
        stopPeriodicScan();
    }

    @Override
    public void setUpdateInterval(long msDelay, long timeOut, boolean isSingleShot) {
        runGpsScan(msDelay, timeOut, isSingleShot);
        super.setUpdateInterval(msDelay, timeOut, isSingleShot);
    }
}
