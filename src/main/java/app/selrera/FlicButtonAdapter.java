/*
 * Exposes a Flic button through the beacon interface. Address and battery data are read live from
 * the wrapped button, and fixed values stand in for the signal, distance and staleness data the
 * button does not supply.
 */
package app.selrera;

import app.beacon2.BeaconInfo;

import io.flic.flic2libandroid.BatteryLevel;
import io.flic.flic2libandroid.Flic2Button;

public class FlicButtonAdapter implements BeaconInfo {
    private Flic2Button button;

    public FlicButtonAdapter(Flic2Button button) {
        this.button = button;
    }

    @Override public String getAddress() { return button.getBdAddr(); }
    /**
     * The name is also the Bluetooth address, so name and address are always equal.
     */
    @Override public String getName() { return button.getBdAddr(); }
    @Override public String getTypeName() { return "Flic"; }
    @Override public int getBatteryLevel() { 
        BatteryLevel state = button.getLastKnownBatteryLevel();
        // -1 means no battery reading has arrived yet.
        return state == null ? -1 : state.getEstimatedPercentage(); 
    }
    @Override public int getReadSignalStrength() { return 0; }
    @Override public double getDistance() { return 0.0; }
    @Override public long getTimestamp() { 
        BatteryLevel state = button.getLastKnownBatteryLevel();
        // This is the time of the last battery reading, or 0 when there has been none.
        return state == null ? 0L : state.getTimestampUTCMs(); 
    }
    @Override public boolean isStale() { return false; }
    
    public Flic2Button getButton() { return button; }
}
