/*
 * Records that a tag was seen at a location at a given time. It serializes the three values as
 * Timestamp, TagId and Location elements and compares sightings by all three.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/**
 * A TagSighting refers to a sighting of a tag and contains the location
 * and the time at which this sighting took place.
 */
public class TagSighting implements XmlEntity {
    protected long timestamp;
    protected String tagId;
    protected String location;


    /**
     * Leaves tagId and location null and timestamp 0 until readFrom fills them.
     */
    @SuppressWarnings("UnusedDeclaration")
    public TagSighting() {
    }

    public TagSighting(long timestamp,  String tagId, String location) {
        this.timestamp = timestamp;
        this.tagId = tagId;
        this.location = location;
    }

    @Override
    public void writeTo(XmlWriter fieldContainer) throws MessageTooLargeException {
        fieldContainer.putLong("Timestamp", timestamp);
        fieldContainer.putString("TagId", tagId);
        fieldContainer.putString("Location", location);
    }

    @Override
    public void readFrom(XmlNavigator input) throws XmlException {

        timestamp = input.getChildLong("Timestamp");
        tagId = input.getChildText("TagId");
        location = input.getChildText("Location");

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TagSighting other = (TagSighting) obj;
        // Each string field is compared null-safely, so two sightings with null location and equal
        // other fields are equal.
        if (location == null) {
            if (other.location != null)
                return false;
        } else if (!location.equals(other.location))
            return false;
        if (tagId == null) {
            if (other.tagId != null)
                return false;
        } else if (!tagId.equals(other.tagId))
            return false;
        if (timestamp != other.timestamp)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null string adds 0, matching equals. With both strings null and timestamp 5, the
        // result is 31 * (31 * (31 * 1 + 0) + 0) + 5 = 29796.
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        result = prime * result + ((tagId == null) ? 0 : tagId.hashCode());
        result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
