/*
 * Holds a location name the user entered and the Timing2 time when it was created. The no-argument
 * constructor and EMPTY_CREATOR give an empty instance that unpersist() then fills.
 */
package app.beacon2;

import java.io.DataInputStream;
import java.io.IOException;

import app.diagnostics.Timing2;

import connection.EntityListReader;
import connection.Unpersistable;

/**
 * Represents a Location, which has been entered manually
 */
public class ManualLocation implements LocationCollector.Location2, Unpersistable {
	/**
	 * This factory hands EntityListReader blank instances to unpersist into.
	 */
	public static final EntityListReader.ObjectFactory EMPTY_CREATOR = new EntityListReader.ObjectFactory() {
		@Override
		public ManualLocation create() {
			return new ManualLocation();
		}
	};
	private String location;
	private long timestamp;

	public ManualLocation() {

	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public ManualLocation(String name) {
		this.location = name;
		// The timestamp comes from Timing2.nanoTime(), not from wall-clock time.
		this.timestamp = Timing2.nanoTime();
	}

	public String getLocation() {
		return location;
	}

	@Override
	public String describe() {
		return "Manual(time=" + timestamp + ",location=" + location + ")";
	}

	@Override
	public boolean isValid() {
		// An empty instance stays invalid until a location is set or read.
		return location != null;
	}

	@Override
	public void unpersist(DataInputStream in) throws IOException {
		// The stream holds the timestamp first and then the name.
		timestamp = in.readLong();
		location = in.readUTF();
	}

}
