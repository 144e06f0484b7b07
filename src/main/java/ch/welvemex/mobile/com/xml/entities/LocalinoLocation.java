/*
 * Value object for a location reading made of a timestamp, a location text and a description. It
 * writes itself to XML and reads itself back under the elements Timestamp, Location and
 * Description, and compares by value, so two readings with equal fields are interchangeable in
 * sets and maps.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

import java.util.Objects;

public class LocalinoLocation implements XMLSerializable {

	private long timestamp;
	private String location;
	private String description;

	/**
	 * Leaves the fields at 0, null and null until fromXML or the setter-less constructor below
	 * fills them.
	 */
	public LocalinoLocation() {
	}

	public LocalinoLocation(long timestamp, String location, String description) {
		this.timestamp = timestamp;
		this.location = location;
		this.description = description;
	}

	@Override
	public void toXML(XMLWriter writer) throws XMLException {
		writer.writeLong("Timestamp", timestamp);
		writer.writeString("Location", location);
		writer.writeString("Description", description);
	}

	@Override
	public void fromXML(XMLReader reader) throws ParseException {
		// The element names must match those written in toXML for a round trip to restore an equal
		// object.
		timestamp = reader.readLong("Timestamp");
		location = reader.readString("Location");
		description = reader.readString("Description");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		LocalinoLocation locationObj = (LocalinoLocation) o;
		// All three fields take part; Objects.equals lets location or description be null on
		// either side.
		return timestamp == locationObj.timestamp &&
				Objects.equals(location, locationObj.location) &&
				Objects.equals(description, locationObj.description);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal objects always hash equally. The argument
		// order does not affect that consistency.
		return Objects.hash(location, timestamp, description);
	}
}
