/*
 * Provides locations the user enters by hand. updateLocation() wraps the name in a ManualLocation
 * and passes it to every registered listener through notifyLocation().
 */
package app.beacon2;

import app.config.AppConfig;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import ch.welvemex.mobile.com.xml.entities.TriggerReason;

import connection.StringResources;

/**
 * This class implements a {@link LocationCollector} which provides manually
 * entered locations.
 */
public class ManualLocationProvider extends UserAwareSensor {
	private static final Logger2 LOG = LoggerFactory2
			.getLogger(ManualLocationProvider.class);
	private StringResources locationSource;

	public ManualLocationProvider(StringResources locationSource) {
		this.locationSource = locationSource;
	}

	@Override
	protected boolean accepts(AppConfig config) {
		// Because every configuration is accepted, reset() always makes the provider available.
		// Whether it runs then depends only on the requested state set through setRunning().
		return true;
	}

	@Override
	public int getTimeout() {
		// The timeout is fixed and does not depend on the configuration.
		return 30000;
	}

	@Override
	public String getName() {
		return "Android Manual Location";
	}

	@Override
	public void reset(AppConfig config) {
		super.reset(config);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public LocationType getType() {
		return LocationType.MANUAL;
	}

	/**
	 * Notifies the registered listeners that a new location has been
	 * determined.
	 */
	public void updateLocation(String locationName, TriggerReason reason) {
		Location2 loc;

		// currentLocation is assigned here and again inside notifyLocation(), so collectLocation()
		// returns this entry from then on.
		currentLocation = loc = new ManualLocation(locationName);
		this.notifyLocation(loc, reason);
	}
}
