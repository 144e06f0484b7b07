/*
 * Supplies locations typed in by the user rather than sensed: onManualLocationEntered wraps the
 * text in a ManualLocation and pushes it through the inherited notifyNewLocation to every
 * registered callback, and scanForLocation later returns it as the last location. The collector is
 * always enabled and available, so it listens exactly while setRunning(true) is in effect.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;

public class ManualLocationCollector extends WithUserLocationCollector {

    private static final Logger log = LoggerFactory.getLogger(ManualLocationCollector.class);
    private MessageProvider messages;

    public ManualLocationCollector(MessageProvider messages) {
        this.messages = messages;
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.MANUAL;
    }

    @Override
    public int getImmediateScanTimeout() {
        return 30000;
    }

    @Override
    public void reloadConfig(Configuration conf) {
        super.reloadConfig(conf);
    }

    @Override
    protected boolean configuredToBeEnabled(Configuration conf) {
        return true;
    }

    public void onManualLocationEntered(String location, LocationUpdateReason reason) {
        lastLocation = new ManualLocation(location);
        notifyNewLocation(lastLocation, reason);
    }

    @Override
    public String getName() {
        return "Android Manual Location";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

}
