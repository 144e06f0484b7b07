/*
 * Holds one Bluetooth LE beacon sighting and maps it to and from XML child elements. writeTo emits
 * the five required values, then proximity and battery level only when they are positive. readFrom
 * reads the same required values and sets either optional one to -1 when it cannot be read, so a
 * missing optional value stays absent on the next write.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class BtleBeacon implements XmlEntity {

    private long shortId;
    private String address;
    private String identification;
    private String beaconType;
    private double proximity;
    private double batteryLevel;
    private int strength;

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putString("Address", address);
        output.putString("BeaconType", beaconType);
        output.putString("Identification", identification);
        output.putLong("ShortId", shortId);
        output.putInt("Strength", strength);
        // Zero and negative values, including the -1 that readFrom sets, are left out of the
        // output.
        if (proximity > 0) {
            output.putDouble("Proximity", proximity);
        }
        if (batteryLevel > 0) {
            output.putDouble("BatteryLevel", batteryLevel);
        }
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        address = input.getChildText("Address");
        beaconType = input.getChildText("BeaconType");
        identification = input.getChildText("Identification");
        // Required values have no fallback, so a read failure propagates with earlier fields
        // already set and later ones untouched.
        shortId = input.getChildLong("ShortId");
        strength = input.getChildInt("Strength");
        try {
            proximity = input.getChildDouble("Proximity");
        } catch (final XmlException e) {
            proximity = -1;
        }
        try {
            batteryLevel = input.getChildDouble("BatteryLevel");
        } catch (final XmlException e) {
            batteryLevel = -1;
        }
    }

    public BtleBeacon() {
    }

    /**
     * The parameter order differs from the field order: strength comes before proximity and
     * batteryLevel.
     */
    public BtleBeacon(final String address, final String beaconType, final String identification, final long shortId,
            final int strength, final double proximity, final double batteryLevel) {
        this.shortId = shortId;
        this.address = address;
        this.beaconType = beaconType;
        this.identification = identification;
        this.proximity = proximity;
        this.batteryLevel = batteryLevel;
        this.strength = strength;
    }

    public double getBatteryLevel() {
        return batteryLevel;
    }

    public double getProximity() {
        return proximity;
    }

    public long getShortId() {
        return shortId;
    }

    public int getStrength() {
        return strength;
    }
}
