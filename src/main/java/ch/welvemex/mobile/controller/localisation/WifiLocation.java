/*
 * Represents one Wi-Fi scan: the access points seen, the one connected to if any, and the scan
 * time. It serialises itself in a fixed order (the timestamp, then a presence flag and the
 * connected point, then a presence flag and the list via PersistanceUtilities), and unpersist must
 * read the same order. The nested VisibleAccessPoint stores per-access-point data, supplies fresh
 * instances to unpersist through EMPTY_CREATOR, and converts to the WifiAccessPoint entity.
 * Equality and hashing compare the connected point, the timestamp and the ordered list.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.com.xml.entities.WifiAccessPoint;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WifiLocation implements ILocationCollector.ILocation, Persistable {

    /**
     * Starts as an empty list; unpersist may replace it with a new one, and isLocationValid tests
     * it for null.
     */
    protected List<VisibleAccessPoint> visibleAccessPoints;
    /**
     * Null when no connection is known; persist then writes only a false flag.
     */
    protected VisibleAccessPoint connectedAccessPoint;
    protected long timestamp;

    public WifiLocation() {
        visibleAccessPoints = new ArrayList<WifiLocation.VisibleAccessPoint>();
    }

    /**
     * Returns a copy, so callers can change the returned list without altering this location;
     * addVisibleAccessPoint is the way to add to it.
     */
    public List<VisibleAccessPoint> getVisibleAccessPoints() {
        return new ArrayList<WifiLocation.VisibleAccessPoint>(visibleAccessPoints);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toDebugString() {
        // Joins the entries with commas and drops the trailing one, so two points give
        // AP(...),AP(...) and an empty list gives aps=[].
        String apStrings = "";
        if (visibleAccessPoints != null) {
            for (VisibleAccessPoint ap : visibleAccessPoints) {
                apStrings += ap.toDebugString() + ",";
            }
            if (apStrings.endsWith(",")) {
                apStrings = apStrings.substring(0, apStrings.length() - 1);
            }
        }
        return "Wifi(time=" + timestamp + ",aps=[" + apStrings + "])";
    }

    @Override
    public boolean isLocationValid() {
        // A location with an empty list still counts as valid; only a null list fails.
        return visibleAccessPoints != null;
    }

    public VisibleAccessPoint getConnectedAccessPoint() {
        return connectedAccessPoint;
    }

    public void setConnectedAccessPoint(VisibleAccessPoint connectedAccessPoint) {
        this.connectedAccessPoint = connectedAccessPoint;
    }

    public void addVisibleAccessPoint(VisibleAccessPoint visibleAccessPoint) {
        visibleAccessPoints.add(visibleAccessPoint);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes the same three fields that equals compares, so equal objects get equal hashes.
        result = prime * result + ((connectedAccessPoint == null) ? 0 : connectedAccessPoint.hashCode());
        // Folds the 64-bit timestamp into an int by XOR of its upper and lower 32 bits.
        result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
        // List.hashCode depends on element order, so the same points in another order usually hash
        // differently.
        result = prime * result + ((visibleAccessPoints == null) ? 0 : visibleAccessPoints.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison: a subclass instance never equals a plain WifiLocation.
        if (getClass() != obj.getClass()) {
            return false;
        }
        WifiLocation other = (WifiLocation) obj;
        if (connectedAccessPoint == null) {
            if (other.connectedAccessPoint != null) {
                return false;
            }
        } else if (!connectedAccessPoint.equals(other.connectedAccessPoint)) {
            return false;
        }
        if (timestamp != other.timestamp) {
            return false;
        }
        // Lists are equal only when they hold equal access points in the same order.
        if (visibleAccessPoints == null) {
            if (other.visibleAccessPoints != null) {
                return false;
            }
        } else if (!visibleAccessPoints.equals(other.visibleAccessPoints)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Unlike toDebugString, this uses each point's full toString, separates entries with a
        // comma and a space, and leaves out the connected point; an empty list prints
        // visibleAccessPoints=[].
        String visibleAccessPointsString = "[";
        if (visibleAccessPoints != null) {
            for (int i = 0; i < visibleAccessPoints.size(); i++) {
                visibleAccessPointsString += visibleAccessPoints.get(i).toString();
                if (i < visibleAccessPoints.size() - 1) {
                    visibleAccessPointsString += ", ";
                }
            }
        }
        visibleAccessPointsString += "]";
        return "WifiScanResult [visibleAccessPoints=" + visibleAccessPointsString + ", timestamp=" + timestamp + "]";
    }

    @Override
    public void persist(DataOutputStream out) throws IOException {
        out.writeLong(timestamp);
        // The flag tells unpersist whether a connected point follows, since nothing else in the
        // stream marks its absence.
        out.writeBoolean(connectedAccessPoint != null);
        if (connectedAccessPoint != null) {
            connectedAccessPoint.persist(out);
        }
        out.writeBoolean(visibleAccessPoints != null);
        if (visibleAccessPoints != null) {
            PersistanceUtilities.persistList(out, visibleAccessPoints);
        }
    }

    @Override
    public void unpersist(DataInputStream in) throws IOException {
        // When a flag reads false, the field keeps its current value rather than being reset, so a
        // freshly constructed object ends with a null connected point or an empty list.
        timestamp = in.readLong();
        if (in.readBoolean()) {
            // A fresh empty instance from EMPTY_CREATOR is filled by its own unpersist.
            connectedAccessPoint = VisibleAccessPoint.EMPTY_CREATOR.createEmptyPersistable();
            connectedAccessPoint.unpersist(in);
        }
        if (in.readBoolean()) {
            visibleAccessPoints = PersistanceUtilities.unpersistList(in, VisibleAccessPoint.EMPTY_CREATOR);
        }
    }

    /**
     * One access point from a scan; level, frequency and the channel fields are stored as given,
     * without conversion.
     */
    public static class VisibleAccessPoint implements Persistable {

        /**
         * These three channel fields are persisted but take no part in equals, hashCode or
         * toString.
         */
        private int centerFreq0;
        private int centerFreq1;
        private int channelWidth;

        protected String ssid;
        protected String bssid;
        protected int level;
        protected int frequency;

        /**
         * Takes bssid before ssid, the reverse of the persisted order.
         */
        public VisibleAccessPoint(String bssid, String ssid, int level, int frequency, int channelWidth, int centerFreq0, int centerFreq1) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.level = level;
            this.frequency = frequency;
            this.channelWidth = channelWidth;
            this.centerFreq0 = centerFreq0;
            this.centerFreq1 = centerFreq1;
        }

        /**
         * Empty strings instead of null so that the writeUTF calls in persist succeed; numbers
         * default to zero.
         */
        public VisibleAccessPoint() {
            this.ssid = "";
            this.bssid = "";
        }

        public void setSSID(String ssid) {
            this.ssid = ssid;
        }

        public void setBSSID(String bssid) {
            this.bssid = bssid;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public String getSsid() {
            return ssid;
        }

        public String getBssid() {
            return bssid;
        }

        public int getLevel() {
            return level;
        }

        public int getFrequency() {
            return frequency;
        }

        public int getCenterFreq1() {
            return centerFreq1;
        }

        public int getCenterFreq0() {
            return centerFreq0;
        }

        public int getChannelWidth() {
            return channelWidth;
        }

        @Override
        public String toString() {
            return "VisibleAccessPoint [ssid=" + ssid + ", bssid=" + bssid + ", level=" + level + ", frequency=" + frequency + "]";
        }

        /**
         * Two points differing only in channel width or center frequencies hash and compare as
         * equal.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((bssid == null) ? 0 : bssid.hashCode());
            result = prime * result + frequency;
            result = prime * result + level;
            result = prime * result + ((ssid == null) ? 0 : ssid.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            VisibleAccessPoint other = (VisibleAccessPoint) obj;
            if (bssid == null) {
                if (other.bssid != null) {
                    return false;
                }
            } else if (!bssid.equals(other.bssid)) {
                return false;
            }
            if (frequency != other.frequency) {
                return false;
            }
            if (level != other.level) {
                return false;
            }
            if (ssid == null) {
                if (other.ssid != null) {
                    return false;
                }
            } else if (!ssid.equals(other.ssid)) {
                return false;
            }
            return true;
        }

        /**
         * Passed to PersistanceUtilities.unpersistList and used directly in WifiLocation.unpersist
         * to obtain blank instances to fill from a stream.
         */
        public final static PersistanceUtilities.EmptyPersistableCreator<VisibleAccessPoint> EMPTY_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<WifiLocation.VisibleAccessPoint>() {

            @Override
            public VisibleAccessPoint createEmptyPersistable() {
                return new VisibleAccessPoint();
            }
        };

        @Override
        public void persist(DataOutputStream out) throws IOException {
            // Order is ssid, bssid, level, frequency, centerFreq0, centerFreq1, channelWidth;
            // unpersist reads the same order, and a null ssid or bssid makes writeUTF throw.
            out.writeUTF(ssid);
            out.writeUTF(bssid);
            out.writeInt(level);
            out.writeInt(frequency);
            out.writeInt(centerFreq0);
            out.writeInt(centerFreq1);
            out.writeInt(channelWidth);
        }

        @Override
        public void unpersist(DataInputStream in) throws IOException {
            ssid = in.readUTF();
            bssid = in.readUTF();
            level = in.readInt();
            frequency = in.readInt();
            centerFreq0 = in.readInt();
            centerFreq1 = in.readInt();
            channelWidth = in.readInt();
        }

        public String toDebugString() {
            // Labels level as rssi in the debug output.
            return "AP(ssid=" + ssid + ",bssid=" + bssid + ",rssi=" + level + ")";
        }

        public WifiAccessPoint toWifiAccessPoint() {
            // Channel width and center frequencies are not passed on.
            return new WifiAccessPoint(bssid, ssid, level, frequency);
        }

    }

}
