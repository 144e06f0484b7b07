/*
 * Pairs a location string with a timestamp, serializes them as Location and Timestamp elements,
 * and defines equality on both fields.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.XmlNavigator;
import app.xml.XmlWriter;
import app.xml.XmlException;
import app.xml.MessageTooLargeException;

/**
 * A location with a timestamp.
 */
public class LocationFix implements XmlEntity {
    protected String location;
    protected long timestamp;


    public LocationFix() {
        // Starting with an empty string rather than null keeps writeTo from passing a null
        // location before readFrom has run.
        this.location = "";
    }

    public LocationFix(long timestamp, String location) {

        this.location = location;
        this.timestamp = timestamp;
    }


    @Override
    public void writeTo(XmlWriter fieldContainer) throws MessageTooLargeException {
        fieldContainer.putString("Location", location);
        fieldContainer.putLong("Timestamp", timestamp);
    }

    @Override
    public void readFrom(XmlNavigator input) throws XmlException {

        timestamp = input.getChildLong("Timestamp");
        location = input.getChildText("Location");

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        LocationFix that = (LocationFix) o;
        // The comparison is null-safe: two null locations count as equal, matching hashCode's use
        // of 0 for a null location.
        if (location == null) {
            if (that.location != null)
                return false;
        } else if (!location.equals(that.location))
            return false;

        return timestamp == that.timestamp;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        // Folds the long timestamp into an int by XORing its high 32 bits into its low 32 bits.
        result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
