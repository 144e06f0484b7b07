/*
 * Combines a timestamp, a location string and a description, serialized as Timestamp, Location and
 * Description elements, with equality over all three.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.Objects;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/**
 * A location with a timestamp and a description.
 */
public class TimedLocation implements XmlEntity {

    public TimedLocation(long timestamp, String location, String description) {
        this.timestamp = timestamp;
        this.location = location;
        this.description = description;
    }

    /**
     * Leaves both strings null and the timestamp 0 until readFrom fills them.
     */
    public TimedLocation() {
    }

    private long timestamp;
    private String location;
    private String description;

    @Override
    public void writeTo(XmlWriter fieldContainer) throws MessageTooLargeException {
        fieldContainer.putLong("Timestamp", timestamp);
        fieldContainer.putString("Location", location);
        fieldContainer.putString("Description", description);
    }

    @Override
    public void readFrom(XmlNavigator input) throws XmlException {

        timestamp = input.getChildLong("Timestamp");
        location = input.getChildText("Location");
        description = input.getChildText("Description");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimedLocation that = (TimedLocation) o;

        // Objects.equals treats two null strings as equal, so instances built by the no-argument
        // constructor equal each other.
        return timestamp == that.timestamp && Objects.equals(location, that.location) && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, with the timestamp boxed to Long. The
        // different field order from equals does not affect consistency.
        return Objects.hash(location, timestamp, description);
    }
}
