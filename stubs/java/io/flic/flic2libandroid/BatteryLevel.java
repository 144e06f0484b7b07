// Stand-in for io.flic.flic2libandroid.BatteryLevel of the Flic 2 library, which no registry
// serves. Compile-level only, with the members the app calls.
package io.flic.flic2libandroid;

public class BatteryLevel {
    private final int estimatedPercentage;
    private final float voltage;
    private final long timestampUTCMs;

    public BatteryLevel(int estimatedPercentage, float voltage, long timestampUTCMs) {
        this.estimatedPercentage = estimatedPercentage;
        this.voltage = voltage;
        this.timestampUTCMs = timestampUTCMs;
    }

    public float getVoltage() {
        return voltage;
    }

    public int getEstimatedPercentage() {
        return estimatedPercentage;
    }

    public long getTimestampUTCMs() {
        return timestampUTCMs;
    }
}
