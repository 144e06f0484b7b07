/*
 * Holds one NFC tag reading (a tag id, its location text and a timestamp) and writes it to, or
 * reads it from, a data stream in the order timestamp, tag id, location.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.controller.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NfcLocation implements ILocationCollector.ILocation, Persistable {

    private long timestamp;

    private String location;

    private String tagId;

    public NfcLocation() {
        // -1 marks an unset reading; isLocationValid stays false until a positive timestamp is
        // given or read back.
        timestamp = -1;
    }

    public NfcLocation(long timestamp, String tagId, String location) {
        this.timestamp = timestamp;
        this.location = location;
        this.tagId = tagId;
    }

    @Override
    public void persist(DataOutputStream out) throws IOException {
        out.writeLong(timestamp);
        // Nulls are replaced in the object itself, not just in the output, because writeUTF throws
        // on null; after a persist both strings are non-null, so validity then rests on the
        // timestamp alone.
        if (tagId == null) {
            tagId = "";
        }
        if (location == null) {
            location = "";
        }
        out.writeUTF(tagId);
        out.writeUTF(location);
    }

    @Override
    public void unpersist(DataInputStream in) throws IOException {
        timestamp = in.readLong();
        tagId = in.readUTF();
        location = in.readUTF();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toDebugString() {
        return "Nfc(time=" + timestamp + ",tagId=" + tagId + ",location=" + location + ")";
    }

    @Override
    public boolean isLocationValid() {
        return tagId != null && location != null && timestamp > 0;
    }

    public String getTagId() {
        return tagId;
    }

    public String getLocation() {
        return location;
    }

}
