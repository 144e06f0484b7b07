/*
 * Records a user-entered location text with a timestamp, serializes both as Location and Timestamp
 * elements, and bases equality and hashing on exactly these two fields so instances can serve as
 * keys in hash-based sets and maps.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

/**
 * A location manually entered by the user
 */

public class ManualLocation implements XMLSerializable {

	protected String location;
	
	protected long timestamp;
	
	public ManualLocation(long timestamp, String location) {
		this.location = location;
		this.timestamp = timestamp;
	}
	
	/**
	 * Only location is set, to an empty string; timestamp keeps its default of zero.
	 */
	public ManualLocation() {
		this.location = "";
	}

	@Override
	public void toXML(XMLWriter writer) throws XMLException {
		writer.writeString("Location", this.location);
		writer.writeLong("Timestamp", this.timestamp);

	}

	@Override
	public void fromXML(XMLReader reader) throws ParseException {
		// Reads Timestamp before Location, the reverse of toXML; both are read without fallback,
		// so a missing element raises ParseException.
		this.timestamp = reader.readLong("Timestamp");
		this.location = reader.readString("Location");
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((location == null) ? 0 : location.hashCode());
		// Folds the 64-bit timestamp into 32 bits by XOR of its upper and lower halves, the same
		// mixing Long.hashCode uses.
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
		ManualLocation other = (ManualLocation) obj;
		// A null location equals only another null location, matching the zero hash used for null
		// in hashCode.
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (timestamp != other.timestamp)
			return false;
		return true;
	}
	
}
