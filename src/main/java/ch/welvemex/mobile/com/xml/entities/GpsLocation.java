/*
 * Stores one position reading (coordinates, accuracy, timestamp, source, provider and an address
 * text) and converts it to and from XML elements. writeTo emits all seven values, while readFrom
 * restores six of them and leaves provider as it was. equals and hashCode compare the same six
 * fields and leave provider out, so two readings from different providers can be equal and hash
 * alike.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/**
 * A GPSLocation represents a longitude + latitude forming a point on earth. It also has an accuracy, a timestamp and the source of
 * the position.
 */
public class GpsLocation implements XmlEntity {
    protected double longitude;
    protected double latitude;
    protected int accuracy;
    protected long timestamp;
    protected LocationSource source;
    protected String provider;
    /**
     * Only this field has an initializer; the no-argument constructor leaves provider and source
     * null.
     */
    protected String addressInfo = "";

    @SuppressWarnings("UnusedDeclaration")
    public GpsLocation() {
    }

    public GpsLocation(double longitude, double latitude, int accuracy, long timestamp,
                    LocationSource source) {

        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.source = source;
        // Both strings are set to empty so writeTo never passes them as null for an instance built
        // here.
        this.addressInfo = "";
        this.provider = "";
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void writeTo(XmlWriter fieldContainer) throws MessageTooLargeException {
        fieldContainer.putDouble("Longitude", longitude);
        fieldContainer.putDouble("Latitude", latitude);
        fieldContainer.putInt("Accuracy", accuracy);

        fieldContainer.putLong("Timestamp", timestamp);


        // Source is stored by enum constant name, so source must be non-null here. readFrom maps
        // the name back with valueOf, which throws IllegalArgumentException for any name that is
        // not a LocationSource constant.
        fieldContainer.putString("Source", source.name());
        fieldContainer.putString("AddressInfo", addressInfo);
        fieldContainer.putString("Provider", provider);
    }

    @Override
    public void readFrom(XmlNavigator input) throws XmlException {
        longitude = input.getChildDouble("Longitude");
        latitude = input.getChildDouble("Latitude");
        accuracy = input.getChildInt("Accuracy");
        timestamp = input.getChildLong("Timestamp");
        source = LocationSource.valueOf(input.getChildText("Source"));

        // AddressInfo is optional on input: any exception while reading it leaves the address
        // empty rather than aborting the read, unlike the five fields above.
        try {
            addressInfo = input.getChildText("AddressInfo");
        } catch (Exception ex) {
            addressInfo = "";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GpsLocation other = (GpsLocation) obj;
        if (accuracy != other.accuracy)
            return false;
        if (addressInfo == null) {
            if (other.addressInfo != null)
                return false;
        } else if (!addressInfo.equals(other.addressInfo))
            return false;
        // Comparing bit patterns rather than using == makes NaN equal to NaN and 0.0 differ from
        // -0.0, which keeps equals consistent with hashCode.
        if (Double.doubleToLongBits(latitude) != Double
                .doubleToLongBits(other.latitude))
            return false;
        if (Double.doubleToLongBits(longitude) != Double
                .doubleToLongBits(other.longitude))
            return false;
        if (source == null) {
            if (other.source != null)
                return false;
        } else if (!source.equals(other.source))
            return false;
        if (timestamp != other.timestamp)
            return false;
        return true;
    }

    public int getAccuracy() {
        return accuracy;
    }

    @SuppressWarnings("UnusedDeclaration")
    public double getLatitude() {
        return latitude;
    }

    @SuppressWarnings("UnusedDeclaration")
    public double getLongitude() {
        return longitude;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + accuracy;
        result = prime * result
                + ((addressInfo == null) ? 0 : addressInfo.hashCode());
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Folds the 64-bit pattern to an int by XORing its high half into its low half, the same
        // rule Double.hashCode uses.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        // The timestamp gets the same fold. For timestamp 4294967297 (2^32 + 1), shifting gives 1,
        // and 1 XOR (2^32 + 1) is 2^32, whose low 32 bits are 0.
        result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getProvider() {
        return provider;
    }

    public LocationSource getSource() {
        return source;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setProvider(String provider) {
        this.provider = provider;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setSource(LocationSource source) {
        this.source = source;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Unlike equals, this text includes provider.
        return "GPSLocation{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", accuracy=" + accuracy +
                ", timestamp=" + timestamp +
                ", source=" + source +
                ", provider =" + provider +
                ", addressInfo='" + addressInfo + '\'' +
                '}';
    }
}
