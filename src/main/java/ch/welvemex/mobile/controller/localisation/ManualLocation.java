/*
 * A location entered by the user: a text label plus its creation time in ms, stored in binary as
 * the long timestamp followed by the UTF label, and valid whenever the label is not null.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ManualLocation implements ILocationCollector.ILocation, Persistable {

    /**
     * Supplies blank instances for persistence code that then fills them through unpersist.
     */
    public static final PersistanceUtilities.EmptyPersistableCreator<ManualLocation> EMPTY_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<ManualLocation>() {
        @Override
        public ManualLocation createEmptyPersistable() {
            return new ManualLocation();
        }
    };

    private String location;
    private long timestamp;

    public ManualLocation() {
        //for unpersisting
    }

    public ManualLocation(String location) {
        this.location = location;
        // The time is taken at construction, not when the location is stored or sent.
        this.timestamp = Timing.currentMillisSinceJanuary1970();
    }

    @Override
    public void persist(DataOutputStream dos) throws IOException {
        dos.writeLong(this.timestamp);
        // writeUTF throws a NullPointerException for a null label.
        dos.writeUTF(this.location);
    }

    public String getLocation() {
        return location;
    }

    @Override
    public void unpersist(DataInputStream dis) throws IOException {
        // Reads in the same order persist writes: timestamp, then label.
        this.timestamp = dis.readLong();
        this.location = dis.readUTF();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toDebugString() {
        return "Manual(time=" + timestamp + ",location=" + location + ")";
    }

    @Override
    public boolean isLocationValid() {
        boolean isValid = true;
        if (location == null){
            isValid = false;
        }
        return isValid;
    }
}
