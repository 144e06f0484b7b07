/*
 * Stores a raw position string with its label and kind, stamped with a Timing2 time when created.
 * For strings of the form GEO:lat,lon it also holds the parsed coordinates. A map position can be
 * attached later, which clears the fresh flag. refreshTimestamp can restamp the reading at any
 * time.
 */
package connection;

import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils;
import app.diagnostics.Timing2;

public class PositionReading {
    private final String raw, label;
    private boolean fresh = true;
    private final int kind;
    private double latitude, longitude;
    private AlarmAttachmentProtocolUtils.InHouseMapPosition mapPosition;
    private long timestamp;

    /**
     * raw must not be null, because startsWith is called on it.
     */
    public PositionReading(final String raw, final String label, final int kind) {
        this.raw = raw;
        this.label = label;
        this.kind = kind;
        refreshTimestamp();
        
        //get lat,lon
        if (!raw.startsWith("GEO:"))
            return;

        try {
            // Example: "GEO:47.1,8.2" splits into "47.1" and "8.2", giving latitude 47.1 and
            // longitude 8.2.
            String[] data = raw.substring(4).split(",");
            // Any count other than two parts leaves both coordinates at 0.0.
            if (data.length != 2) {
                return;
            }
            // If the longitude fails after the latitude parsed, latitude keeps its value and
            // longitude stays 0.0.
            latitude = Double.parseDouble(data [0]);
            longitude = Double.parseDouble(data[1]);
        } catch (Exception e) {
        }
    }

    public String getLabel() {
        return label;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getRaw() {
        return raw;
    }

    public int getKind() {
        return kind;
    }

    public double getLongitude() {
        return longitude;
    }

    public AlarmAttachmentProtocolUtils.InHouseMapPosition getMapPosition() {
        return mapPosition;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFresh() {
        return fresh;
    }

    public boolean hasMapPosition() {
        return mapPosition != null;
    }

    public void setMapPosition(final AlarmAttachmentProtocolUtils.InHouseMapPosition mapPosition) {
        this.mapPosition = mapPosition;
        // fresh only goes from true to false; nothing here sets it back.
        this.fresh = false;
    }

    public void refreshTimestamp() {
        this.timestamp = Timing2.nanoTime();
    }
}
