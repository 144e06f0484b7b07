/*
 * Base for location sensors whose enabled state comes from configuration. reset asks the subclass
 * whether it is enabled, lets it apply the config, and then starts or stops the sensor. The
 * running flag makes those start and stop calls happen only when the state actually changes.
 * collectLocation answers NOT_CONFIGURED while disabled; otherwise it caches each non-timeout
 * result, so a timeout repeats the last good location. isReady reports only what setRunning last
 * stored, whether or not the sensor has been started.
 */
package app.beacon2;

import app.config.AppConfig;
import connection.DeviceCallbacks;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public abstract class AbstractSensor implements LocationCollector {

    private static final Logger2 LOG = LoggerFactory2.getLogger(AbstractSensor.class);

    protected boolean stopped;
    protected DeviceCallbacks dataSource;
    private boolean enabled;
    private boolean running = false;
    /**
     * Starts as NO_LOCATION, so a timeout before any real result returns NO_LOCATION.
     */
    private Location2 lastResult = Location2.NO_LOCATION;

    /**
     * Written only by setRunning and read only by isReady; it is not tied to running.
     */
    private boolean updateFlag;

    /**
     * Because of the running guard, a disabling reset followed by shutdown calls stopSensor once,
     * not twice.
     */
    private void deactivate() {
        if (!running) {
            return;
        }
        stopSensor();
        running = false;
    }

    private void activate() {
        if (running) {
            return;
        }
        startSensor();
        running = true;
    }

    @Override
    public void prepare() {
        // Nothing to do here
    }

    @Override
    public CollectionMode getCollectionMode() {
        return CollectionMode.ACTIVE;
    }

    @Override
    public Location2 collectLocation(int durationMillis) {
        if (!isEnabled()) {
            LOG.info(getName() + " is not enabled...");
            return Location2.NOT_CONFIGURED;
        }

        Location2 location = resolveLocation(durationMillis);
        // Example: a result L followed by a TIMEOUT call returns L again, and a later result M
        // replaces it.
        if (!Location2.TIMEOUT.equals(location)) {
            lastResult = location;
        }
        return lastResult;
    }

    @Override
    public boolean isReady() {
        return updateFlag;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void attach(DeviceCallbacks parent) {
        this.dataSource = parent;
    }

    @Override
    public void setRunning(boolean running) {
        this.updateFlag = running;
    }

    @Override
    public void setLastLocation(Location2 location) {
        /* no-op */
    }

    @Override
    public void registerListener(LocationCollector.LocationListener listener) {
        // no-op
    }

    @Override
    public void unregisterListener(LocationCollector.LocationListener listener) {
        // no-op
    }

    @Override
    public void setUpdateInterval(long millisInterval, long positionTimeFor, boolean background) {
        // no-op
    }

    @Override
    public void reset(AppConfig config) {
        // Enabled is stored before applyConfig runs, so applyConfig can already consult isEnabled
        // for the new config.
        enabled = computeEnabled(config);

        applyConfig(config);

        if (isEnabled()) {
            activate();
        }
        else {
            deactivate();
        }
    }

    @Override
    public void shutdown() {
        // Set before deactivate so stopSensor can tell a shutdown from a disabling reset.
        this.stopped = true;
        deactivate();
    }

    /**
     * Sub class should resolve here whether or not the location collector is enabled or not.
     */
    protected abstract boolean computeEnabled(AppConfig config);

    /**
     * Resolves a location; a {@link Location2#TIMEOUT} result keeps the last location.
     *
     * @param durationMillis The timeout
     */
    protected abstract Location2 resolveLocation(int durationMillis);

    /**
     * Called when the sensor becomes enabled.
     */
    protected abstract void startSensor();

    /**
     * Called when the sensor is disabled or shut down.
     */
    protected abstract void stopSensor();

    /**
     * Apply the config.
     */
    protected abstract void applyConfig(AppConfig config);
}
