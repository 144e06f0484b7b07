/*
 * Holds the tag id and location name read from an NFC tag, together with a caller-supplied
 * timestamp. unpersist() fills the same three fields from a stream.
 */
package app.beacon2;

import java.io.DataInputStream;
import java.io.IOException;

import connection.Unpersistable;

/**
 * Represents a location read from an NFC tag.
 */
public class NfcLocation implements LocationCollector.Location2, Unpersistable {
	private long timestamp;
	private String location;
	private String tagId;

	public NfcLocation(long timestamp, String tagId, String location) {
		this.timestamp = timestamp;
		this.location = location;
		this.tagId = tagId;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public String getLocation() {
		return location;
	}

	public String getTagId() {
		return tagId;
	}

	/**
	 * Generates a String describing this NFC location.
	 */
	@Override
	public String describe() {
		return "Nfc(time=" + timestamp + ",tagId=" + tagId + ",location="
				+ location + ")";
	}

	@Override
	public boolean isValid() {
		// All three fields must be set, and the timestamp must be positive. A timestamp of 0 makes
		// the location invalid.
		return tagId != null && location != null && timestamp > 0;
	}

	@Override
	public void unpersist(DataInputStream in) throws IOException {
		// The stream order is timestamp, tagId, then location, which matches the constructor's
		// parameter order.
		timestamp = in.readLong();
		tagId = in.readUTF();
		location = in.readUTF();
	}
}
