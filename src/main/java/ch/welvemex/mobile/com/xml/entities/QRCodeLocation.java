/*
 * Holds a timestamp with a code string and a type string, and writes and reads them as Timestamp,
 * Code and Type XML values in that order. Equality and hashing cover all three fields, so two
 * instances built from the same XML compare equal.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

public class QRCodeLocation implements XMLSerializable {
    protected long timestamp;
    protected String code;
    protected String type;

    public QRCodeLocation(long timestamp, String code, String type) {
        this.timestamp = timestamp;
        this.code = code;
        this.type = type;
    }

    /**
     * Leaves timestamp at 0 and code and type null until fromXML or the setters fill them.
     */
    public QRCodeLocation() {

    }

    @Override
    public void toXML(XMLWriter w) throws XMLException {
        w.writeLong("Timestamp", timestamp);
        w.writeString("Code", code);
        w.writeString("Type", type);
    }

    /**
     * Overwrites all three fields, reading the same element names toXML writes; any read that
     * fails aborts with ParseException and leaves the fields read so far changed.
     */
    @Override
    public void fromXML(XMLReader r) throws ParseException {
        timestamp = r.readLong("Timestamp");
        code = r.readString("Code");
        type = r.readString("Type");
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    /**
     * Null-aware: a null code or type equals only another null, never an empty string.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QRCodeLocation that = (QRCodeLocation) o;

        if (timestamp != that.timestamp) return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;

    }

    /**
     * Folds the 64-bit timestamp into an int by xoring its high and low halves, then mixes in code
     * and type with factor 31. Example: timestamp 1 with null code and type gives 1, then 31*1+0 =
     * 31, then 31*31+0 = 961.
     */
    @Override
    public int hashCode() {
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
