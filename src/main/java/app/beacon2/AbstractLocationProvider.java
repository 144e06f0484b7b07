package app.beacon2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.config.AppConfig;

import ch.welvemex.mobile.com.xml.entities.TriggerReason;

import connection.DeviceCallbacks;

/**
 * This abstract base class provides several default implementations of methods
 * defined in the {@link LocationCollector} interface.
 * <p/>
 * It defines an abstract method <code>accepts(AppConfig config)</code>. Through
 * this method, subclasses can determine whether this collector may be used with
 * the given configuration.
 * <p/>
 * At any time, a location provider is either in the requested or unrequested
 * state. Unrequested location providers do not run. If a location
 * provider enters the requested state, it is either started, or it will run as
 * soon as <code>accepts(AppConfig config)</code> returns true.
 * <p/>
 * Entering the unrequested state will cause the abstract provider to call
 * {@link #onStop()}.
 */
public abstract class AbstractLocationProvider implements LocationCollector {
	protected List listeners = new ArrayList();
	protected boolean available;
	protected Location2 currentLocation;
	protected boolean requested;
	protected boolean started;
	protected DeviceCallbacks callback;

	/**
	 * If the state indicates that the offspring should run, they are started,
	 * else they are stopped.
	 */
	private void updateState() {
		if (shouldRun())
			start();
		else
			stop();
	}

	/**
	 * Logic for starting any offspring
	 */
	private void start() {
		// Makes start idempotent: onStart runs once for each change from stopped to started.
		if (started)
			return;
		else {
			onStart();
			// Set only after onStart returns, so if onStart throws the provider stays stopped and
			// a later update tries again.
			started = true;
		}
	}

	protected abstract void onStop();

	protected abstract void onStart();

	private void stop() {
		if (!started)
			return;
		else {
			onStop();
			// Cleared only after onStop returns, so if onStop throws the provider still counts as
			// started.
			started = false;
		}
	}

	/**
	 * The offspring should run only, if this location provider has been
	 * requested and if this location provider is accepted by the application.
	 */
	private boolean shouldRun() {
		// Both available (set by reset) and requested (set by setRunning) must hold; neither one
		// alone starts the provider.
		if (!available)
			return false;
		else
			return requested;
	}

	@Override
	public int getInterval() {
		return 0;
	}

	/**
	 * Never waits: the timeout is ignored, and NO_LOCATION is returned until a location has been
	 * notified.
	 */
	@Override
	public Location2 collectLocation(int timeout) {
		if (currentLocation == null)
			return Location2.NO_LOCATION;
		else
			return currentLocation;
	}

	@Override
	public int getScanDuration() {
		return 0;
	}

	/**
	 * Registers this call back for the listener.
	 */
	@Override
	public void registerListener(LocationListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void setUpdateInterval(long luis, long los, boolean restart) {
		;
	}

	@Override
	public void prepare() {
		;
	}

	@Override
	public CollectionMode getCollectionMode() {
		return CollectionMode.PASSIVE;
	}

	@Override
	public boolean isReady() {
		// Reflects only the requested state, not whether the configuration was accepted.
		return requested;
	}

	/**
	 * A location provider is enabled if it accepts the current configuration.
	 */
	@Override
	public boolean isEnabled() {
		return available;
	}

	/**
	 * Allows for callbacks to the device.
	 */
	@Override
	public void attach(DeviceCallbacks callback) {
		this.callback = callback;
	}

	/**
	 * Sets the requested state of this collector and starts or stops it
	 * accordingly.
	 */
	@Override
	public void setRunning(boolean running) {
		this.requested = running;
		updateState();
	}

	/**
	 * UNregisters this call back from the listener
	 */
	@Override
	public void unregisterListener(LocationListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void setLastLocation(Location2 l) {
		// Do not store this type of location
	}

	protected abstract boolean accepts(AppConfig config);

	/**
	 * Determines whether this provider accepts the given configuration.
	 */
	@Override
	public void reset(AppConfig config) {
		// Re-checks the configuration and applies the result at once, so a new config can start or
		// stop the provider.
		this.available = accepts(config);
		updateState();
	}

	/**
	 * Stops any offspring.
	 */
	@Override
	public void shutdown() {
		// Leaves requested set, so a later reset or setRunning can start the provider again.
		stop();
	}

	protected void notifyLocation(Location2 loc, TriggerReason reason) {
		// Stored first so listeners that call collectLocation see the new location. Listeners are
		// called in registration order on the caller's thread.
		this.currentLocation = loc;
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			LocationListener listener = (LocationListener) it.next();
			listener.onLocation(loc, reason);
		}
	}
}
