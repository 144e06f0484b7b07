/*
 * Records one NFC tag scan as timestamp, tag ID and tag content. It serializes them as Timestamp,
 * TagId and Location elements in that order and bases equality and hashing on all three fields.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

/**
 * Represents a unique nfc location
 */

public class NFCLocation implements XMLSerializable {
	
	/**
	 * Timestamp when the nfc tag was scanned
	 */
	protected long timestamp;
	
	/**
	 * TagID which was scanned
	 */
	protected String tagId;
	
	/**
	 * Contents of the tag
	 */
	protected String location;

	public NFCLocation(long timestamp, String tagId, String location) {
		this.timestamp = timestamp;
		this.tagId = tagId;
		this.location = location;
	}

	/**
	 * Leaves all fields at their defaults, null strings and a zero timestamp, and toXML then
	 * passes those nulls to the writer.
	 */
	public NFCLocation() {
	}
	
	public void toXML(XMLWriter writer) throws XMLException {
		writer.writeLong("Timestamp", this.timestamp);
		writer.writeString("TagId", this.tagId);
		writer.writeString("Location", this.location);
	}

	/**
	 * Each element is read without fallback, so a missing one raises ParseException after the
	 * earlier fields have already been overwritten.
	 */
	public void fromXML(XMLReader reader) throws ParseException {
		this.timestamp = reader.readLong("Timestamp");
		this.tagId = reader.readString("TagId");
		this.location = reader.readString("Location");
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public int hashCode() {
		// Mixes the same three fields that equals compares, with multiplier 31, so equal objects
		// hash alike; a change to one method needs the same change in the other.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((tagId == null) ? 0 : tagId.hashCode());
		// XOR of the upper and lower halves folds the long into an int; for timestamp 2^32+5 that
		// gives 1 XOR 5 = 4.
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NFCLocation other = (NFCLocation) obj;
		// Nulls compare equal only to nulls, so two default-constructed instances are equal.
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


}
