/*
 * Extends the shared GPS entity so that it serves as a Location2. describe() and isValid() read
 * its inherited fields, and unpersist() restores them from a stream.
 */
package app.beacon2;

import java.io.DataInputStream;
import java.io.IOException;

import ch.welvemex.mobile.com.xml.entities.LocationSource;

public class GpsLocation extends ch.welvemex.mobile.com.xml.entities.GpsLocation implements LocationCollector.Location2 {
	@Override
	public String describe() {
		return "GPS(time=" + timestamp + ",lat=" + latitude + ",lon="
				+ longitude + ",acc=" + accuracy + ",source=" + source + ")";
	}

	@Override
	public boolean isValid() {
		// Validity depends only on addressInfo being present, not on the coordinates.
		return addressInfo != null;
	}

	@Override
	public void unpersist(DataInputStream in) throws IOException {
		// The read order must match the order the data was written in: source name, addressInfo,
		// accuracy, latitude, longitude, timestamp.
		source = LocationSource.valueOf(in.readUTF());
		addressInfo = in.readUTF();
		accuracy = in.readInt();
		latitude = in.readDouble();
		longitude = in.readDouble();
		timestamp = in.readLong();
	}
}
