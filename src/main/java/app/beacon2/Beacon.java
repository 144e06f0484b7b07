/*
 * Holds one beacon reading and exposes it through BeaconInfo. A reading is built either by the
 * scan constructor, from an address, a read signal strength, raw identifier bytes and a scan time,
 * or blank and then filled by unpersist, which reads the fields in a fixed order from a
 * DataInputStream. getDistance derives a distance from the ratio of read to reference signal
 * strength, and readings from the scan constructor carry reference -1, so they report -1.0.
 * isActivated and isConnected change only through their setters and are not read by unpersist.
 */
package app.beacon2;

import java.io.DataInputStream;
import java.io.IOException;

import connection.EntityListReader;
import connection.Persistence;
import connection.Unpersistable;
import app.diagnostics.StringUtils;

public class Beacon implements Unpersistable, BeaconInfo {

    /**
     * Each call yields a new Beacon holding only field defaults, such as battery -100, read
     * strength 0 and activated true.
     */
    public static final EntityListReader.ObjectFactory EMPTY_CREATOR = new EntityListReader.ObjectFactory() {
        @Override
        public Beacon create() {
            return new Beacon();
        }
    };
    private long shortId;
    private byte[] identifier;
    private String proximityUUID;
    private int readSignalStrenght = 0;
    private int batteryLevel = -100;
    private byte referenceSignalStrenght;
    private String buttonName = "";
    private String typeName;
    @Persistence.Persisted
    private boolean isActivated = true;
    @Persistence.Persisted
    private boolean isConnected;
    private long scanTime;
    public Beacon() {
        this.isRemap = false;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    @Override
    public double getDistance() {
        // Returns -1.0 when no strength was read (0) or the reference is -1. Example: read -50
        // over reference -59 gives ratio 0.847, which is below 1, so 0.847^10 ≈ 0.19 is returned
        // unrounded. Read -70 gives ratio 1.186, so 0.89976 × 1.186^7.7095 + 0.111 ≈ 3.47, which
        // rounds to one decimal as 3.5.
        if (this.readSignalStrenght != 0 && this.referenceSignalStrenght != -1) {
            double f_signal_strength = (double) this.readSignalStrenght * 1.0 / (double) this.referenceSignalStrenght;
            if (f_signal_strength < 1.0) {
                return Math.pow(f_signal_strength, 10.0);
            }
            double f_accuracy = 0.89976 * Math.pow(f_signal_strength, 7.7095) + 0.111;
            return Math.round(f_accuracy * 10.0) / 10.0;
        } else {
            return -1.0;
        }
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getReadSignalStrength() {
        return this.readSignalStrenght;
    }

    @Override
    public String getName() {
        return this.buttonName;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public boolean isStale() {
        return false;
    }

    private long timestamp;
    private String address;
    private boolean isRemap = false;
    private String averagedFromDebugInfo;

    public String getButtonName() {
        return buttonName;
    }

    public long getScanTime() {
        return scanTime;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void unpersist(DataInputStream s) throws IOException {
        this.address = s.readUTF();
        this.typeName = s.readUTF();
        this.identifier = StringUtils.decodeBytes(s.readUTF());
        this.readSignalStrenght = s.readInt();
        this.referenceSignalStrenght = s.readByte();
        this.batteryLevel = s.readInt();
        this.shortId = s.readLong();
        this.proximityUUID = s.readUTF();
        this.buttonName = s.readUTF();
        this.timestamp = s.readLong();
        this.averagedFromDebugInfo = s.readUTF();
        this.isRemap = s.readBoolean();
        try {
            scanTime = s.readLong();
        } catch (Exception e) {
            // the stream may end before the scan time
            System.out.println("Failed to unpersist scan time ");
        }
    }

    /**
     * proximityUUID is the text encoding of the raw data, and reference -1 makes getDistance
     * return -1.0. Battery starts at -1, unlike the -100 of a blank Beacon.
     */
    public Beacon(String address, int readSignalStrenght, byte[] data, long scanTime) {
        this.typeName = "vsnmobil";
        this.buttonName = AlertButtonType.valrtButton.getName();
        this.address = address;
        this.readSignalStrenght = readSignalStrenght;
        this.identifier = data;
        this.proximityUUID = StringUtils.encodeBytes(identifier);
        this.referenceSignalStrenght = -1;
        this.batteryLevel = -1;
        this.averagedFromDebugInfo = "";
        this.scanTime = scanTime;
    }
}
