/*
 * Collects locations through the Google Play services fused provider and passes the better ones to
 * the PassiveLocationCollector base. One LocationCallback and a single current LocationRequest
 * serve both steady periodic updates and timed high-accuracy scans. A scan swaps in its own
 * request, and a Timer task later rebuilds the periodic one with createLocationRequest and either
 * re-requests it or removes the callback. The configured GpsMode selects updates, a repeating scan
 * Timer, or both (FUSED), and reloadConfig restarts whatever is running when its settings change.
 */
package ch.welvemex.androidbase.providers.loalisation;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.GpsMode;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.PassiveLocationCollector;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import java.util.Timer;
import java.util.TimerTask;

public class AndroidGPSLocationServiceCollector extends PassiveLocationCollector {
	private static final Logger log = LoggerFactory.getLogger(AndroidGPSLocationServiceCollector.class);
	private FusedLocationProviderClient mFusedLocationClient;
	/**
	 * The current request. A scan replaces it, and createLocationRequest rebuilds it afterwards.
	 */
	private LocationRequest mLocationRequest;
	private int updateInterval;
	private Location lastMeasuredLocation;
	private boolean periodicUpdateRunning = false;
	private boolean inScanningMode;
	private boolean onlyLastLoc;
	private Timer periodicScan;
	private boolean periodicScanRunning = false;
	private int scanInterval;
	private int scanDuration;
	/**
	 * Chooses balanced-power over high-accuracy priority for periodic requests. Scans always use
	 * high accuracy.
	 */
	private boolean isGPSScanBalancedPower = false;
	private LocationCallback mLocationCallback;
	private GpsMode mode = GpsMode.PERIODIC_UPDATE;
	private int immediateScanTimeout;

	public AndroidGPSLocationServiceCollector(Context context) {

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
		createLocationRequest();
		log.debug("Location service initialised");

		mLocationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				// One result may batch several fixes. Each is compared in order against the best
				// so far, which the loop updates.
				for (Location location : locationResult.getLocations()) {
					log.info("Location changed: " + location + " of provider " + location.getProvider());
					if (LocationHelper.isBetterLocation(location, lastMeasuredLocation)) {
						log.debug("New Location is better than last one");
						lastMeasuredLocation = location;
						// During a scan with onlyLastLoc set, a fix worse than 10 m accuracy is
						// stored but not reported. The scan end timer reports the stored best.
						if (inScanningMode && onlyLastLoc) {
							if (location.getAccuracy() <= 10) {
								log.debug("New Location is good enough");
								notifyNewLocation(location);
							}
						} else {
							notifyNewLocation(location);
						}
					} else {
						log.debug("Old Location is better than new one");
					}
				}
			}
		};
	}

	@Override
	public int getImmediateScanTimeout() {
		return immediateScanTimeout;
	}

	@Override
	public void reloadConfig(Configuration config) {
		int timeout = config.getScanOnAlertDuration();
		// A negative timeout falls back to 10 s. For example, 15 becomes 15000 ms.
		immediateScanTimeout = ((timeout < 0 ? 10 : timeout) * 1000);

		// A change of priority or interval rebuilds the request, and an update stream that is
		// already running is requested again with it.
		boolean recreateLocationRequest = false;
		boolean newGPSScanPower = config.isGPSPriorityBalanced();
		if (newGPSScanPower != isGPSScanBalancedPower) {
			isGPSScanBalancedPower = newGPSScanPower;
			recreateLocationRequest = true;
		}
		int newUpdateInterval = config.getGPSInterval() * 1000;
		if (newUpdateInterval != updateInterval) {
			this.updateInterval = newUpdateInterval;
			recreateLocationRequest = true;
		}
		if (recreateLocationRequest) {
			createLocationRequest();
			if (periodicUpdateRunning) {
				startLocationUpdates();
			}
		}

		int newScanPeriod = config.getGPSPeriodicScanInterval() * 1000;
		int newScanDuration = config.getGPSPeriodicScanDuration() * 1000;
		// The config gives seconds, converted here to ms. A running scan timer is rescheduled with
		// the new values.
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
			// Only collection that is already running is rewired. Otherwise startListening applies
			// the mode later.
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

		super.reloadConfig(config);
	}

	private void startLocationUpdates() {
		// backgroundService comes from the base class and is asked to keep GPS on before each
		// request.
		if (backgroundService != null) {
			backgroundService.ensureGPSEnabled();
		}
		log.debug("Start periodic updates");
		try {
			// Requesting again with the same callback replaces its earlier request, so this call
			// also switches between scan and periodic settings.
			mFusedLocationClient.requestLocationUpdates(mLocationRequest,
					mLocationCallback,
					Looper.getMainLooper());
			// Set only when the request is accepted. A SecurityException from missing permission
			// leaves the flag as it was.
			periodicUpdateRunning = true;
		} catch (SecurityException e) {
			log.error("Failed to start location updates!", e);
		}
	}

	private void startPeriodicScan() {
		log.debug("Start periodic updates");
		// One cycle is the scan duration plus the idle gap. With 60000 + 20000 ms a scan runs
		// every 80000 ms, the first one immediately.
		long interval = scanInterval + scanDuration;
		if (interval > 0) {
			// A running scan timer is cancelled first, so a new config does not leave two running.
			if (periodicScan != null) {
				periodicScan.cancel();
			}
			periodicScan = new Timer();
			periodicScan.schedule(new TimerTask() {
				@Override
				public void run() {
					// Ticks that land inside a running scan are skipped.
					if (!inScanningMode) {
						fireGPSSCan(0, scanDuration, true);
					}
				}
			}, 0, interval);
		} else {
			// Timer needs a positive period. On this path periodicScanRunning is left unchanged.
			log.error("Failed to start periodic scan - interval and duration must be set");
			return;
		}
		periodicScanRunning = true;
	}

	private void stopPeriodicUpdates() {
		log.debug("Stop periodic updates");
		mFusedLocationClient.removeLocationUpdates(mLocationCallback);
		periodicUpdateRunning = false;
	}

	private void stopPeriodicScan() {
		log.debug("Stop periodic scans");
		if (periodicScan != null) {
			periodicScan.cancel();
		}
		// Removing the callback also stops any periodic updates, since both use this callback.
		mFusedLocationClient.removeLocationUpdates(mLocationCallback);
		periodicScanRunning = false;
	}

	private void createLocationRequest() {
		log.debug("Set GPS settings Interval: " + updateInterval);
		mLocationRequest = new LocationRequest();
		// The fastest interval equals the interval, so fixes arrive no faster than every
		// updateInterval ms.
		mLocationRequest.setInterval(updateInterval);
		mLocationRequest.setFastestInterval(updateInterval);
		mLocationRequest.setPriority(isGPSScanBalancedPower ? LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY : LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(mLocationRequest);
	}

	private void notifyNewLocation(Location l) {
		log.debug("Notify new location");
		// Converts the platform Location and reports it as a periodic update.
		notifyNewLocation(LocationHelper.convertLastMeasuredLocationToLocation(l), LocationUpdateReason.PERIODIC_UPDATE);
	}

	private void fireGPSSCan(long scanInterval, long scanDuration, boolean onlyIfRunningOutOfRegion) {

		// The callback and the periodic tick read these flags until the end timer clears
		// inScanningMode.
		onlyLastLoc = onlyIfRunningOutOfRegion;
		inScanningMode = true;
		log.debug("Fire gps scan Interval: " + scanInterval + " - Duration: " + scanDuration);

		// Overwrites the shared request with the scan rate at high accuracy. An interval of 0 asks
		// for fixes as fast as they are available.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(scanInterval);
		mLocationRequest.setFastestInterval(scanInterval);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(mLocationRequest);

		// This also sets periodicUpdateRunning once the request is accepted, so the flag is put
		// back as it was and the scan-end check below reads the state from before the scan.
		boolean updatesWereRunning = periodicUpdateRunning;
		startLocationUpdates();
		periodicUpdateRunning = updatesWereRunning;

		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				log.debug("End gps scan");

				// The best fix so far is reported once at each scan end, whether or not it passed
				// the accuracy filter.
				if (lastMeasuredLocation != null) {
					notifyNewLocation(lastMeasuredLocation);
				}
				log.debug("Go back do predefined gps settings");
				// Restores the periodic request before deciding whether to request it again or
				// stop the callback.
				createLocationRequest();
				if (periodicUpdateRunning) {
					startLocationUpdates();
				} else {
					mFusedLocationClient.removeLocationUpdates(mLocationCallback);
				}
				// Cleared only after the request is restored, so until then a periodic tick still
				// sees the scan as running.
				inScanningMode = false;
			}
		}, scanDuration);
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

	@Override
	protected void startListening() {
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
	protected void stopListening() {
		stopPeriodicUpdates();
		stopPeriodicScan();
	}

	@Override
	public void triggerGPSScan(long interval, long duration, boolean onlyIfRunningOutOfRegion) {
		fireGPSSCan(interval, duration, onlyIfRunningOutOfRegion);
		// The local scan starts first, then the base class handles the trigger.
		super.triggerGPSScan(interval, duration, onlyIfRunningOutOfRegion);
	}

	@Override
	public String getName() {
		return "Android GPS Service Location Collector";
	}

}
