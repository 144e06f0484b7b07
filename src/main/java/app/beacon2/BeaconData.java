/*
 * One beacon reading, filled either field by field from a stream by unpersist or through setters.
 * getDistance turns the ratio of read to reference signal strength into a distance estimate.
 * toXmlEntity packs the reading, with that estimate, into a BtleBeacon, and copy gives a clone.
 * EMPTY_CREATOR supplies blank instances for an EntityListReader.
 */
package app.beacon2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import ch.welvemex.mobile.com.xml.entities.BtleBeacon;

import connection.EntityListReader;
import connection.Unpersistable;

import app.diagnostics.StringUtils;

public class BeaconData implements Unpersistable, BeaconInfo, Cloneable {

    /**
     * Each call returns a new reading with default field values.
     */
    public static final EntityListReader.ObjectFactory EMPTY_CREATOR = new EntityListReader.ObjectFactory() {
        @Override public BeaconData create() {
            return new BeaconData();
        }
    };

    String address;
    String typeName;
    byte[] identifier;
    String proximityUUID;
    long shortId;
    int readSignalStrenght;
    /**
     * Held as a byte, so the reference strength ranges from -128 to 127; getDistance treats -1 as
     * unusable.
     */
    byte referenceSignalStrenght;
    int batteryLevel;
    String beaconName = "";
    long timestamp;
    private String averagedFromDebugInfo;
    boolean isRemap = false;

    @Override
    public double getDistance() {
        // Returns -1 when the read strength is 0 or the reference is -1. Below a ratio of 1 the
        // result is the ratio to the tenth power, unrounded; example: read -54 and reference -60
        // give ratio 0.9 and about 0.349.
        double distance = -1;
        if ((readSignalStrenght != 0) && (referenceSignalStrenght != -1)) {

            double ratio = readSignalStrenght * 1.0 / referenceSignalStrenght;
            if (ratio < 1.0) {
                distance = Math.pow(ratio, 10);
            }
            else {
                // Example: read -80 and reference -60 give ratio 1.333; then 0.89976 *
                // 1.333^7.7095 + 0.111 is about 8.38, which rounds to one decimal as 8.4.
                distance = Math.round((0.89976 * Math.pow(ratio, 7.7095) + 0.111) * 10.0) / 10.0;
            }
        }

        return distance;
    }

    /**
     * A reading with the same values, which can be changed without changing this one.
     */
    public BeaconData copy() {
        try {
            // The class implements Cloneable, so the catch only turns the checked exception into
            // an unchecked one.
            return (BeaconData) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAveraged() {
        return averagedFromDebugInfo;
    }

    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public String getName() {
        return beaconName;
    }

    public String getIdentifierString() {
        return StringUtils.bytesToString(identifier);
    }

    public String getProximityUuid() {
        return proximityUUID;
    }

    public byte getReferenceSignalStrength() {
        return referenceSignalStrenght;
    }

    public long getShortId() {
        return shortId;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRemap() {
        return isRemap;
    }

    public void setAveraged(String averaged) {
        this.averagedFromDebugInfo = averaged;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBeaconName(String name) {
        this.beaconName = name;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        return "Beacon{" +
                "address='" + address + '\'' +
                ", typeName='" + typeName + '\'' +
                ", identifier=" + Arrays.toString(identifier) +
                ", proximityUUID='" + proximityUUID + '\'' +
                ", shortId=" + shortId +
                ", readSignalStrenght=" + readSignalStrenght +
                ", referenceSignalStrenght=" + (int) referenceSignalStrenght +
                ", batteryLevel=" + batteryLevel +
                ", beaconName='" + beaconName + '\'' +
                ", timestamp=" + timestamp +
                ", averagedFromDebugInfo='" + averagedFromDebugInfo + '\'' +
                ", isRemap=" + isRemap +
                '}';
    }

    public void setRssi(int rssi) {
        this.readSignalStrenght = rssi;
    }

    @Override
    public void unpersist(DataInputStream in) throws IOException {
        // Fields are read in a fixed order that must match how the stream was written; a stream
        // that ends early fails with an IOException.
        address = in.readUTF();
        typeName = in.readUTF();
        // The identifier is stored as a string and turned back into bytes through StringUtils.
        identifier = StringUtils.stringToBytes(in.readUTF());
        readSignalStrenght = in.readInt();
        // Read as a single byte, matching the field's type.
        referenceSignalStrenght = in.readByte();
        batteryLevel = in.readInt();
        shortId = in.readLong();
        proximityUUID = in.readUTF();
        beaconName = in.readUTF();
        timestamp = in.readLong();
        averagedFromDebugInfo = in.readUTF();
        isRemap = in.readBoolean();
    }

    public void setReferenceSignalStrength(byte referenceSignalStrength) {
        this.referenceSignalStrenght = referenceSignalStrength;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean isStale() {
        // Every reading reports itself stale, whatever its timestamp.
        return true;
    }

    @Override
    public int getReadSignalStrength() {
        return readSignalStrenght;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public String describe() {
        return "Beacon(time=" + timestamp + ",id=" + getShortId() + ",rssi=" + getReadSignalStrength() + ")";
    }

    public BtleBeacon toXmlEntity() {
        // The distance is computed at conversion time, so a reading without usable signal
        // strengths is exported with -1.
        return new BtleBeacon(getAddress(),
                getTypeName(),
                getIdentifierString(),
                getShortId(),
                getReadSignalStrength(),
                getDistance(),
                getBatteryLevel()
        );
    }
}
