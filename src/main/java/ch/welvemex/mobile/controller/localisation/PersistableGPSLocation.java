/*
 * Makes a GPS location storable: its fields are written and read back as source name, address
 * info, accuracy, latitude, longitude, timestamp.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.LocationSource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PersistableGPSLocation extends GpsLocation implements ILocationCollector.ILocation {

    @Override
    public boolean isLocationValid() {
        // A location counts as valid only once it carries address info; coordinates alone are not
        // enough.
        return addressInfo != null;
    }

    @Override
    public void persist(DataOutputStream out) throws IOException {
        // The order must match unpersist exactly; writeUTF throws NullPointerException on a null
        // addressInfo, and source.name() throws on a null source.
        out.writeUTF(source.name());
        out.writeUTF(addressInfo);
        out.writeInt(accuracy);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeLong(timestamp);
    }

    @Override
    public void unpersist(DataInputStream in) throws IOException {
        // valueOf throws IllegalArgumentException if the stored name is no longer a
        // LocationSource constant.
        source = LocationSource.valueOf(in.readUTF());
        addressInfo = in.readUTF();
        accuracy = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        timestamp = in.readLong();
    }

    @Override
    public String toDebugString() {
        return "GPS(time=" + timestamp + ",lat=" + latitude + ",lon=" + longitude + ",acc=" + accuracy + ",source=" + source + ")";
    }

}
