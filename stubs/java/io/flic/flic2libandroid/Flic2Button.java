// Stand-in for io.flic.flic2libandroid.Flic2Button of the Flic 2 library, which no registry
// serves. Compile-level only, with the members the app calls. The stand-in manager never hands
// out a button, so these are not reached at run time.
package io.flic.flic2libandroid;

public abstract class Flic2Button {
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED_STARTING = 2;
    public static final int CONNECTION_STATE_CONNECTED_READY = 3;

    public abstract String getBdAddr();

    public abstract String getSerialNumber();

    public abstract int getFirmwareVersion();

    public abstract long getReadyTimestamp();

    public abstract boolean isUnpaired();

    public abstract int getConnectionState();

    public abstract BatteryLevel getLastKnownBatteryLevel();

    public abstract void addListener(Flic2ButtonListener listener);

    public abstract void connect();
}
