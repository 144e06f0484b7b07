/*
 * Read-only view of one beacon reading: timestamp, battery, distance, names, address and
 * staleness.
 */
package app.beacon2;

public interface BeaconInfo {
    public long getTimestamp();

    public int getBatteryLevel();

    public double getDistance();

    public String getTypeName();

    public int getReadSignalStrength();

    public String getName();

    public String getAddress();

    public boolean isStale();

}
