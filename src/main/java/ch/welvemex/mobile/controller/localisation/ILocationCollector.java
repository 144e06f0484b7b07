/*
 * Defines the contract for a location source, such as GPS, Wi-Fi or BTLE, that the background
 * service can configure, scan on demand or in the background, and observe. Callers register
 * ILocationUpdatedCallback listeners to receive each new ILocation along with a
 * LocationUpdateReason, and can push a new Configuration through reloadConfig. ILocation extends
 * Persistable, so location results can be written to and read from streams, and it provides shared
 * constant instances for outcomes without a real position.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.conf.Configuration;

public interface ILocationCollector {

	public enum CollectorType {
		PASSIVE, ACTIVE, WITH_USER
	}

	public enum LocationType {
		GPS, WIFI, BTLE, NFC, QRCODE, PIN, MANUAL
	}

	public enum ScanOnAlertType {
		GPS, WIFI, BTLE, ALL, NONE;
	}

	public String getName();

	public LocationType getLocationType();

	public boolean isEnabled();

	public boolean isAvailable();

	public void beforeImmediateScan();

	public int getBackgroundScanTimeout();

	public int getBackgroundScanInterval();

	public int getImmediateScanTimeout();

	/**
	 * Returns a CollectorType rather than a boolean, so it can also report ACTIVE or WITH_USER.
	 */
	public CollectorType isPassiveCollector();

	public void setBackgroundService(IBackgroundService backgroundService);

	/**
	 * Runs one scan bounded by the given timeout and returns the ILocation it finds.
	 */
	public ILocation scanForLocation(int timeout);

	/**
	 * Asks for a GPS fix, accepting a cached one no older than maximumAgeMillis and giving up
	 * after timeoutMillis.
	 */
	public void triggerGPSScan(long maximumAgeMillis, long timeoutMillis, boolean highAccuracy);

	public void setLastScannedLocation(ILocation location);

	public void reloadConfig(Configuration config);

	public void registerForUpdates(ILocationUpdatedCallback callback);

	public void unregisterForUpdates(ILocationUpdatedCallback callback);

	public void shutdown();

	public boolean isRunningSet();

	public void setRunning(boolean b);

	interface ILocationUpdatedCallback {
		public void onNewLocation(ILocationCollector.ILocation newLocation,
				LocationUpdateReason reason);
	}

	public interface ILocation extends Persistable {

		/**
		 * Shared constant locations, each built with a fixed label, that stand for the outcome
		 * when there is no real position.
		 */
		public final ILocation NO_LOCATION = new PredefinedLocation("No Location");
		public final ILocation NOT_CONFIGURED = new PredefinedLocation("Not Configured");
		public final ILocation NOT_AVAILABLE = new PredefinedLocation("Not Available");
		public final ILocation TIMEOUT = new PredefinedLocation("Timed Out");

		public boolean isLocationValid();

		public long getTimestamp();

		public String toDebugString();
	}
}
