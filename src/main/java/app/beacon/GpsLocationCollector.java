/*
 * Collects GPS fixes from the fused location provider and forwards the better ones as location
 * data with the PERIODIC_UPDATE trigger. The mode is taken from config in reset and applied in
 * onStart. Depending on it, a steady update request built from gpsInterval runs, or Timer-driven
 * high-accuracy scans run, or both do. A scan replaces the request for its duration, and its end
 * task then restores the configured request and either restarts or removes updates. The
 * periodicUpdatesActive and scanActive flags are read and written by the main-looper callback, the
 * scan timers and the config path, and they decide what each of those restarts or stops.
 */
package app.beacon;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.config.AppConfig;
import app.beacon2.AbstractLocationProvider;
import app.beacon2.UpdateMode;
import app.beacon2.LocationCollector;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;

public class GpsLocationCollector extends AbstractLocationProvider {

    private static final Logger2 logger = LoggerFactory2.getLogger(GpsLocationCollector.class);
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private boolean periodicUpdatesActive = false;
    private boolean periodicScanActive = false;
    private boolean balancedAccuracy = false;
    private boolean singleScan;
    private boolean scanActive;
    private int updateInterval;
    private int gpsInterval;
    private int scanDuration;
    private int scanInterval;
    private Timer periodicTimer;
    private UpdateMode mode = UpdateMode.PERIODIC_UPDATE;
    /**
     * Best fix seen so far, kept across scans; each new fix is compared against it, and at a
     * scan's end it is the one sent.
     */
    private Location lastLocation;

    public GpsLocationCollector(Context context) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // Runs before any config is read, so gpsInterval is still 0 and the first request asks for
        // fixes as fast as they come until reset sets a real interval.
        applySettings();

        logger.debug("Location service initialised");

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : (List<Location>) locationResult.getLocations()) {
                    logger.info("Location changed: " + location + " of provider " + location.getProvider());

                    // Only fixes that LocationHelper ranks better than lastLocation are kept and
                    // possibly sent; weaker ones are logged and dropped.
                    if (LocationHelper.isBetterLocation(location, lastLocation)) {
                        logger.debug("New Location is better than last one");
                        lastLocation = location;
                        // While a single-shot scan runs, only fixes with an accuracy radius of 10
                        // m or less are sent at once; a coarser but better fix only updates
                        // lastLocation and is sent when the scan ends. Example: a 25 m fix is
                        // held, an 8 m fix is sent immediately.
                        if (scanActive && singleScan) {
                            if (location.getAccuracy() <= 10f) {
                                logger.debug("New Location is good enough");
                                sendLocation(location);
                            }
                        } else {
                            sendLocation(location);
                        }
                    } else {
                        logger.debug("Old Location is better than new one");
                    }
                }
            }
        };

    }

    private void applySettings() {
        logger.debug("Set GPS settings Interval: " + gpsInterval);
        // Only replaces the locationRequest field, so the new settings take effect only when
        // startUpdates is called afterwards.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(gpsInterval);
        locationRequest.setFastestInterval(gpsInterval);
        // 102: balanced power accuracy, 100: high accuracy
        locationRequest.setPriority(balancedAccuracy ? 102 : 100);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
    }

    /**
     * Starts a high-accuracy scan lasting scanDuration ms at the given request interval; an
     * interval of 0, as used by the periodic scan, asks for fixes as often as the provider
     * delivers them.
     */
    private void runGpsScan(long interval, long scanDuration, boolean singleScan) {
        this.singleScan = singleScan;
        scanActive = true;

        logger.debug("Fire gps scan Interval: " + interval + " - Duration: " + scanDuration);
        locationRequest = new LocationRequest();
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(interval);
        locationRequest.setPriority(100);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        // startUpdates sets periodicUpdatesActive to true on success, so the prior value is
        // restored here; without this the end task would keep updates running after a scan started
        // while only periodic scans were active.
        boolean updatesWereActive = periodicUpdatesActive;
        startUpdates();
        periodicUpdatesActive = updatesWereActive;

        Timer timer = new Timer();
        // After scanDuration ms the best fix of the scan is sent, the request is rebuilt from the
        // configured settings, and updates restart when periodicUpdatesActive is set, else they
        // are removed. The scan start keeps that flag as it was. scanActive is cleared last, so
        // the periodic timer never starts an overlapping scan meanwhile.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                logger.debug("End gps scan");
                if (lastLocation != null) {
                    sendLocation(lastLocation);
                }
                // go back pre defined settings
                logger.debug("Go back do predefined gps settings");
                applySettings();
                if (periodicUpdatesActive) {
                    startUpdates();
                } else {
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                }
                scanActive = false;
            }
        }, scanDuration);
    }

    private void sendLocation(Location newLocation) {
        logger.debug("Notify new location");
        // Every sent fix, including the one sent at a scan's end, carries the PERIODIC_UPDATE
        // trigger reason.
        notifyLocation(LocationHelper.toLocationData(newLocation), TriggerReason.PERIODIC_UPDATE);
    }

    private void startUpdates() {
        // callback comes from the base class; when it is set, it is told onDisconnect before each
        // new request.
        if (callback != null) {
            callback.onDisconnect();
        }

        logger.debug("Start periodic updates");
        try {
            // Results are delivered on the main looper, so onLocationResult runs on the main
            // thread whichever thread calls this, including the Timer threads.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            periodicUpdatesActive = true;
        } catch (SecurityException se) {
            logger.error("Failed to start location updates!", se);
        }
    }

    private void startPeriodicScan() {
        logger.debug("Start periodic updates");
        // The timer period covers the pause plus the scan itself, both in ms. Example:
        // scanInterval 60000 and scanDuration 20000 give a period of 80000, so 20000 ms scans
        // start at 0, 80000 and 160000.
        long timerInterval = scanInterval + scanDuration;
        if (timerInterval <= 0) {
            logger.error("Failed to start periodic scan - interval and duration must be set");
            return;
        }
        // Cancelling first lets reset call this again with new timings without leaving two timers
        // firing.
        if (periodicTimer != null) {
            periodicTimer.cancel();
        }
        periodicTimer = new Timer();
        periodicTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips a firing while an earlier scan, periodic or started by setUpdateInterval,
                // has not ended yet.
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

        // Steady updates and scans share locationCallback, so this also ends a scan's updates in
        // progress.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        periodicScanActive = false;
    }

    private void stopPeriodicUpdates() {
        logger.debug("Stop periodic updates");
        fusedLocationClient.removeLocationUpdates(locationCallback);
        periodicUpdatesActive = false;
    }

    @Override
    public int getTimeout() {
        // updateInterval is set in reset from the scan-on-alert duration, in ms.
        return updateInterval;
    }

    @Override
    public void setUpdateInterval(long msDelay, long timeOut, boolean isSingleShot) {
        // Runs an immediate scan with msDelay as the request interval and timeOut as its duration
        // in ms, and only then hands the values to the base class.
        runGpsScan(msDelay, timeOut, isSingleShot);
        super.setUpdateInterval(msDelay, timeOut, isSingleShot);
    }


    @Override
    public String getName() {
        return "Android GPS Service Location Collector";
    }

    @Override
    public void reset(AppConfig config) {
        boolean changedInterval = false;

        int customInterval = config.getScanOnAlertDuration();
        // Config is in seconds. Example: 5 gives 5000 ms, and any negative value falls back to 10
        // s, giving 10000 ms.
        this.updateInterval = (customInterval >= 0 ? customInterval : 10) * 1000;

        boolean customGpsAccuracy = config.isGpsBalancedAccuracy();
        if (customGpsAccuracy != balancedAccuracy) {
            balancedAccuracy = customGpsAccuracy;
            changedInterval = true;
        }

        // Seconds to ms. A change of interval or accuracy rebuilds the request, which is re-sent
        // at once only when updates are running; otherwise the next startUpdates uses it.
        int customGpsInterval = config.getGpsInterval() * 1000;
        if (customGpsInterval != gpsInterval) {
            gpsInterval = customGpsInterval;
            changedInterval = true;
        }
        if (changedInterval) {
            applySettings();
            if (periodicUpdatesActive) {
                startUpdates();
            }
        }
        // Cleared between blocks so each restart reacts only to its own settings.
        changedInterval = false;

        int customScanFirst = config.getGpsPeriodicFirst() * 1000;
        int customScanInterval = config.getGpsPeriodicInterval() * 1000;
        // Periodic-first seconds become the pause between scans, and periodic-interval seconds
        // become the scan length; a change restarts the timer only when periodic scans are
        // running.
        if (customScanFirst != scanInterval || customScanInterval != scanDuration) {
            scanDuration = customScanInterval;
            scanInterval = customScanFirst;
            changedInterval = true;
        }
        if (changedInterval) {
            if (periodicScanActive) {
                startPeriodicScan();
            }
        }
        changedInterval = false;

        UpdateMode customGpsMode = config.getGpsMode();
        if (customGpsMode != mode) {
            mode = customGpsMode;
            changedInterval = true;
        }
        // A mode change takes effect at once only while updates or scans are running; otherwise
        // the new mode is only stored, and onStart applies it.
        if (changedInterval && (periodicScanActive || periodicUpdatesActive)) {
            switch (customGpsMode) {
                case PERIODIC_UPDATE:
                    // stop periodic
                    if (periodicScanActive) {
                        stopPeriodicScan();
                    }
                    // start fixed updates
                    startUpdates();
                    break;
                case PERIODIC_SCAN:
                    // stop updates
                    if (periodicUpdatesActive) {
                        stopPeriodicUpdates();
                    }
                    // start periodic
                    startPeriodicScan();
                    break;
                case FUSED:
                    startUpdates();
                    startPeriodicScan();
                    break;
                default:
            }
        }

        super.reset(config);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public LocationCollector.LocationType getType() {
        return LocationCollector.LocationType.GPS;
    }

    @Override
    protected boolean accepts(AppConfig config) {
        // Accepted when GPS is enabled, or when isGpsOnlyIfNoBeacon and isConnectedFlag are both
        // true.
        return config.isGpsEnabled() || (config.isGpsOnlyIfNoBeacon() && config.isConnectedFlag());
    }

    @Override
    protected void onStart() {
        // A mode other than these three starts nothing.
        switch (mode) {
            case PERIODIC_UPDATE:
                startUpdates();
                break;
            case PERIODIC_SCAN:
                startPeriodicScan();
                break;
            case FUSED:
                startUpdates();
                startPeriodicScan();
                break;
        }
    }

    @Override
    protected void onStop() {
        // Each stop removes updates from the shared callback and clears its own flag; the periodic
        // timer is cancelled too.
        stopPeriodicUpdates();
        stopPeriodicScan();
    }

}
