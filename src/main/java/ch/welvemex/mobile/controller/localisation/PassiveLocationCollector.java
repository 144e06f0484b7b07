/*
 * Base for collectors that do not scan on request but wait for subclasses to push locations into
 * notifyNewLocation, which records the last one and hands it to each registered callback;
 * scanForLocation only returns that stored value. Whether the collector listens depends on two
 * flags: enabled, recomputed from configuration in reloadConfig, and shouldBeRunning, set by
 * setRunning. Each change re-runs checkRunningState, which calls startListening or stopListening
 * only when the isListening state actually has to flip.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.conf.Configuration;

import java.util.ArrayList;
import java.util.List;

public abstract class PassiveLocationCollector implements ILocationCollector {

    protected IBackgroundService backgroundService;
    protected List<ILocationUpdatedCallback> callbacks = new ArrayList<ILocationUpdatedCallback>();
    protected boolean enabled;
    protected boolean shouldBeRunning;
    protected boolean isListening;
    /**
     * Null until the first notifyNewLocation; until then scanForLocation answers NO_LOCATION.
     */
    protected ILocation lastLocation;

    @Override
    public void setBackgroundService(IBackgroundService backgroundService) {
        this.backgroundService = backgroundService;
    }

    protected boolean isListening() {
        return isListening;
    }

    protected void notifyNewLocation(ILocation loc, LocationUpdateReason reason) {
        lastLocation = loc;
        // Callbacks run synchronously on the caller's thread, in registration order; a callback
        // registered twice is told twice.
        for (ILocationUpdatedCallback cb : callbacks) {
            cb.onNewLocation(loc, reason);
        }
    }

    @Override
    public CollectorType isPassiveCollector() {
        return CollectorType.PASSIVE;
    }

    @Override
    public void setRunning(boolean running) {
        shouldBeRunning = running;
        checkRunningState();
    }

    @Override
    public boolean isRunningSet() {
        return shouldBeRunning;
    }

    @Override
    public void setLastScannedLocation(ILocation location) {
    }

    @Override
    public void beforeImmediateScan() {
    }

    @Override
    public void registerForUpdates(ILocationUpdatedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void unregisterForUpdates(ILocationUpdatedCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public ILocation scanForLocation(int timeoutInMillis) {

        if (lastLocation == null) {
            return ILocation.NO_LOCATION;
        } else {
            return lastLocation;
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getBackgroundScanInterval() {
        return 0;
    }

    @Override
    public int getBackgroundScanTimeout() {
        return 0;
    }

    @Override
    public void reloadConfig(Configuration conf) {
        enabled = configuredToBeEnabled(conf);
        checkRunningState();
    }

    /**
     * Example: with enabled true, setRunning(false) leads to ensureNotListening; a later
     * setRunning(true) starts listening once, and repeating it changes nothing because isListening
     * is already true.
     */
    private void checkRunningState() {
        if (shouldBeRunning()) {
            ensureListening();
        } else {
            ensureNotListening();
        }
    }

    private void ensureListening() {
        if (isListening) {
            return;
        }
        startListening();
        isListening = true;
    }

    private void ensureNotListening() {
        if (!isListening) {
            return;
        }
        stopListening();
        isListening = false;
    }

    protected abstract void startListening();

    protected abstract void stopListening();

    /**
     * Configuration wins over the request: a disabled collector stays stopped even after
     * setRunning(true).
     */
    private boolean shouldBeRunning() {
        if (!enabled) {
            return false;
        }
        return shouldBeRunning;
    }

    protected abstract boolean configuredToBeEnabled(Configuration conf);

    @Override
    public void shutdown() {
        // Stops listening but leaves shouldBeRunning and the callbacks as they were.
        ensureNotListening();
    }

    @Override
    public void triggerGPSScan(long maximumAccuracy, long customScanTimeout, boolean waitUntilSuccessOrTimeout) {
    }

}
