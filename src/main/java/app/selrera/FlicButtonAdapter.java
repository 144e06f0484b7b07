package app.selrera;

import app.beacon2.BeaconInfo;

import r7.b_2;
import r7.c_2;

/**
 * Presents a Flic button through the BeaconInfo interface, filling in fixed values where none
 * apply.
 */
public class FlicButtonAdapter implements BeaconInfo {
    private c_2 button;

    public FlicButtonAdapter(c_2 button) {
        this.button = button;
    }

    @Override public String getAddress() { return button.f(); }
    /**
     * Name and address come from the same call, so they are always equal.
     */
    @Override public String getName() { return button.f(); }
    @Override public String getTypeName() { return "Flic"; }
    @Override public int getBatteryLevel() { 
        b_2 state = button.i();
        // -1 stands for an unknown level when no state is available yet.
        return state == null ? -1 : state.b(); 
    }
    /**
     * Signal strength and distance are fixed at zero, and the button never reports stale.
     */
    @Override public int getReadSignalStrength() { return 0; }
    @Override public double getDistance() { return 0.0; }
    @Override public long getTimestamp() { 
        b_2 state = button.i();
        // 0 is returned when no state is available.
        return state == null ? 0L : state.c(); 
    }
    @Override public boolean isStale() { return false; }
    
    public c_2 getButton() { return button; }
}
