/*
 * Holds a scanned QR code and its type, both trimmed, with the time the object was created, and
 * stores them as timestamp, code, type.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.common.Timing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class QRCodeLocation implements ILocationCollector.ILocation {

    private String code;
    private long timestamp;
    private String type;

    /**
     * Used before unpersist; the -1 timestamp keeps the object invalid until real data is read in.
     */
    public QRCodeLocation() {
        this.code = "";
        this.type = "";
        this.timestamp = -1;
    }

    public QRCodeLocation(String code, String type) {
        this.code = code;
        this.type = type;
        // A null code or type is kept as null, which makes isLocationValid false and makes persist
        // throw, since writeUTF rejects null.
        if (code != null) {
            this.code = code.trim();
        }
        if (this.type != null) {
            this.type = this.type.trim();
        }
        // Stamped at construction, so the timestamp is when the object was made, not when any
        // later setType ran.
        this.timestamp = Timing.currentMillisSinceJanuary1970();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toDebugString() {
        return "QrCode(time=" + timestamp + ",code=" + code + ")";
    }

    @Override
    public boolean isLocationValid() {
        return code != null && type != null && timestamp > 0;
    }

    @Override
    public void persist(DataOutputStream out) throws IOException {
        out.writeLong(timestamp);
        out.writeUTF(code);
        out.writeUTF(type);
    }

    @Override
    public void unpersist(DataInputStream in) throws IOException {
        timestamp = in.readLong();
        code = in.readUTF();
        type = in.readUTF();
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
