/*
 * Mutable record of one connectivity event: its type, timestamps and sequence, a location fix,
 * Wi-Fi link data such as SSID, BSSID, RSSI and channel, cell signal readings, scan and pending
 * lists, a detail block and status text. Callers fill it in groups through setters that take
 * several related values at once, such as setLocation, setNetworkInfo, setCellInfo and setDetails,
 * and read it back through plain getters. Lists and other objects passed in are stored by
 * reference, so the event and the caller share them. Nested types cover channel widths, event
 * kinds, a single network entry, the detail block and handover counters.
 */
package app.alert3;

import android.net.wifi.ScanResult;

import java.util.List;
import java.util.Map;

import ch.welvemex.mobile.com.xml.entities.LocationSource;
import app.diagnostics.NetworkListener.SignalQuality;
import app.diagnostics.NetworkType;
import app.diagnostics.Timing2;

public class ConnectivityEvent {

    private int startIndex;
    private int endIndex;
    /**
     * Stays -1 until setTimestamp stores its second argument here.
     */
    private int sequence = -1;
    /**
     * Holds whatever setCreatedAt is given; the copy constructor instead stamps it with
     * Timing2.nanoTime().
     */
    private long createdAt;
    private EventType type;
    private long timestamp;
    private long eventTime;
    private double latitude;
    private double longitude;
    private int accuracy;
    private LocationSource locationInfo;
    private boolean connected;
    private long durationMs;
    private String ssid;
    private String bssid;
    private String network;
    private int rssi;
    private List cells;
    private int channelNumber;
    private int minRssi;
    private int maxRssi;
    private boolean fixed;
    private long startTime;
    private String label;
    private String subtitle;
    private int sizeA;
    private int sizeC;
    private int sizeD;
    private ChannelWidth channelWidth;
    private long capturedAt;
    private String sourceName;
    private long pendingTime;
    private List pendingItems;
    private NetworkType target;
    private int sizeB;
    private SignalQuality primaryCell;
    private String statusText;
    private SignalQuality secondaryCell;
    private List scanList;
    private EventDetails details;
    private String deviceId;
    private boolean enabled;

    public ConnectivityEvent() {
    }

    public SignalQuality getSecondaryCell() {
        return secondaryCell;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ChannelWidth getChannelWidth() {
        return channelWidth;
    }

    public boolean hasFix() {
        return fixed;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getSizeB() {
        return sizeA;
    }

    public int getSizeA() {
        return sizeB;
    }

    public String getLabel() {
        return label;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public enum ChannelWidth {
        CHANNEL_WIDTH_20MHZ,
        CHANNEL_WIDTH_40MHZ,
        CHANNEL_WIDTH_80MHZ,
        CHANNEL_WIDTH_160MHZ,
        CHANNEL_WIDTH_80MHZ_PLUS_MHZ,
        CHANNEL_WIDTH_UNKNOWN;

        /**
         * Translates the channel-width int from an Android ScanResult into this enum; for example
         * ScanResult.CHANNEL_WIDTH_40MHZ maps to CHANNEL_WIDTH_40MHZ, while any int not listed,
         * such as -1, falls to CHANNEL_WIDTH_UNKNOWN instead of throwing.
         */
        public static ChannelWidth fromCode(int wifiScanResultChannelWidth) {
            switch (wifiScanResultChannelWidth) {

                case ScanResult.CHANNEL_WIDTH_20MHZ:
                    return CHANNEL_WIDTH_20MHZ;
                case ScanResult.CHANNEL_WIDTH_40MHZ:
                    return CHANNEL_WIDTH_40MHZ;
                case ScanResult.CHANNEL_WIDTH_80MHZ:
                    return CHANNEL_WIDTH_80MHZ;
                case ScanResult.CHANNEL_WIDTH_160MHZ:
                    return CHANNEL_WIDTH_160MHZ;
                case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                    return CHANNEL_WIDTH_80MHZ_PLUS_MHZ;
                default:
                    return CHANNEL_WIDTH_UNKNOWN;
            }
        }
    }

    /**
     * Replaces both pending values together; the list reference is kept, so later changes the
     * caller makes to that list show through getPendingItems.
     */
    public void setPendingInfo(long pendingTime, List pendingItems) {
        this.pendingTime = pendingTime;
        this.pendingItems = pendingItems;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets the link fields in one call, overwriting any rssi set earlier through setRssi; cells is
     * kept by reference.
     */
    public void setNetworkInfo(long durationMs, String ssid, String bssid, String network, int rssi, int channelNumber, List cells) {
        this.durationMs = durationMs;
        this.ssid = ssid;
        this.bssid = bssid;
        this.network = network;
        this.rssi = rssi;
        this.cells = cells;
        this.channelNumber = channelNumber;

    }


    public void setPrimaryCell(SignalQuality primaryCell) {
        this.primaryCell = primaryCell;
    }


    /**
     * No ordering is enforced, so min may exceed max if the caller passes them that way.
     */
    public void setRssiRange(int min, int max) {
        this.minRssi = min;
        this.maxRssi = max;
    }

    /**
     * Overwrites only rssi, leaving the other link fields from setNetworkInfo unchanged.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }


    public void setTarget(NetworkType target) {
        this.target = target;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSourceInfo(long capturedAt, String sourceName) {
        this.capturedAt = capturedAt;
        this.sourceName = sourceName;
    }


    public void setType(EventType type) {
        this.type = type;
    }


    public void setLocation(long eventTime, double latitude, double longitude, int accuracy, LocationSource locationInfo) {
        this.eventTime = eventTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.locationInfo = locationInfo;
    }


    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }


    /**
     * Builds a new EventDetails on each call and replaces any earlier one, so details from a
     * previous call are not merged. Parameters land under different names: score goes to levelA,
     * averageScore to levelB, captureTime to levelC and weight to levelD, while createdTime is
     * stamped with Timing2.nanoTime() at the moment of the call rather than taken from an
     * argument.
     */
    public void setDetails(NetworkType networkType, int captureTime, int weight, int score, int averageScore, String title, String summary, Map metadata) {
        EventDetails details = new EventDetails();
        details.createdTime = Timing2.nanoTime();
        details.target = networkType;
        details.levelC = captureTime;
        details.levelD = weight;
        details.title = title;
        details.summary = summary;
        details.properties = metadata;
        details.levelA = score;
        details.levelB = averageScore;
        this.details = details;
    }


    /**
     * The second argument is stored as the sequence, replacing the -1 default.
     */
    public void setTimestamp(long time, int secondary) {
        this.timestamp = time;
        this.sequence = secondary;
    }


    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public SignalQuality getPrimaryCell() {
        return primaryCell;
    }


    /**
     * Stores cell and channel details together; each size argument goes to the field of the same
     * name, and scanList is kept by reference.
     */
    public void setCellInfo(long startTime, String label, String subtitle, int sizeB, int sizeA, int sizeC, int sizeD, ChannelWidth channelWidth, List scanList) {

        this.startTime = startTime;
        this.label = label;
        this.subtitle = subtitle;
        this.sizeA = sizeA;
        this.sizeC = sizeC;
        this.sizeD = sizeD;
        this.channelWidth = channelWidth;
        this.scanList = scanList;
        this.sizeB = sizeB;

    }

    public String getBssid() {
        return bssid;
    }

    public void setSecondaryCell(SignalQuality secondaryCell) {
        this.secondaryCell = secondaryCell;
    }

    public boolean isConnected() {
        return connected;
    }


    /**
     * Stores both bounds as given, with no check that start does not exceed end.
     */
    public void setIndexRange(int start, int end) {
        this.startIndex = start;
        this.endIndex = end;
    }

    public int getMaxRssi() {
        return maxRssi;
    }

    public void setSizeB(int sizeB) {
        this.sizeB = sizeB;
    }

    public String getSsid() {
        return ssid;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getNetwork() {
        return network;
    }

    public int getRssi() {
        return rssi;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getMinRssi() {
        return minRssi;
    }

    public List getCells() {
        return cells;
    }

    public NetworkType getTarget() {
        return target;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the literal "unknown" while no source name has been set, so callers never get null
     * from here.
     */
    public String getSourceName() {
        return sourceName == null ? "unknown" : sourceName;
    }

    public EventType getType() {
        return type;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LocationSource getLocationInfo() {
        return locationInfo;
    }

    public String getStatusText() {
        return statusText;
    }

    public EventDetails getDetails() {
        return details;
    }

    public int getSequence() {
        return sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List getPendingItems() {
        return pendingItems;
    }

    public List getScanList() {
        return scanList;
    }


    /**
     * Kinds an event can be; UNKNOWN is also what the copy constructor assigns.
     */
    public enum EventType {
        UNKNOWN,
        RECONNECT,
        HEARTBEAT,
        CELL_STATS,
        DISCONNECT,
        WIFI_STATS,
        PROACTIVE_HANDOVER_ATTEMPT_FAILED,
        PROACTIVE_HANDOVER_STATS,
        CALL_STATE_CHANGED
    }

    /**
     * One network entry built entirely in the constructor; it has no setters, so its values do not
     * change after construction.
     */
    public static class NetworkInfo2 {
        private int rssi;
        private String bssid;
        private final int frequency;
        private String ssid;
        private ChannelWidth channelWidth;
        private int channelOffset;
        private int channelNumber;

        public NetworkInfo2(String bssid, String ssid, int frequency, int rssi, int channelNumber, int channelOffset, ChannelWidth channelWidth) {
            this.bssid = bssid;
            this.ssid = ssid;
            this.rssi = rssi;
            this.channelNumber = channelNumber;
            this.channelOffset = channelOffset;
            this.channelWidth = channelWidth;
            this.frequency = frequency;
        }

        public String getSsid() {
            return ssid;
        }

        public ChannelWidth getChannelWidth() {
            return channelWidth;
        }

        public int getRssi() {
            return rssi;
        }

        public int getFrequency() {
            return frequency;
        }

        public String getBssid() {
            return bssid;
        }
    }

    /**
     * Detail block whose fields are package-private so setDetails can fill them directly;
     * getLevelA and getLevelB return the score and averageScore passed to setDetails.
     */
    public static class EventDetails {
        long createdTime;
        NetworkType target;
        int levelC;
        int levelD;
        String summary;
        String title;
        int levelA;
        int levelB;

        public String getTitle() {
            return title;
        }


        public Map getProperties() {
            return properties;
        }

        Map properties;

        public int getLevelA() {
            return levelA;
        }

        public int getLevelB() {
            return levelB;
        }

        public NetworkType getTarget() {
            return target;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public String getSummary() {
            return summary;
        }
    }

    /**
     * Immutable counters for a span of handover attempts; every field is final and set once in the
     * constructor.
     */
    public static class HandoverStats {
        private final long startTime;
        private final long endTime;
        private final int attempts;
        private final int failures;
        private final String reason;


        public HandoverStats(long startTime, long endTime, int attempts, int failures, String reason) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.attempts = attempts;
            this.failures = failures;
            this.reason = reason;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getFailures() {
            return failures;
        }

        public String getReason() {
            return reason;
        }
    }


    /**
     * Copies another event field by field, but gives the copy a fresh createdAt from
     * Timing2.nanoTime() and resets its type to UNKNOWN, so a copy has to be given its own type if
     * that matters. Lists, cell readings, location info and the details object are shared with the
     * source rather than duplicated, so changing one of them through either event affects both.
     */
    public ConnectivityEvent(ConnectivityEvent other) {
        sequence = other.sequence;
        createdAt = Timing2.nanoTime();
        type = EventType.UNKNOWN;
        timestamp = other.timestamp;
        eventTime = other.eventTime;
        latitude = other.latitude;
        longitude = other.longitude;
        accuracy = other.accuracy;
        locationInfo = other.locationInfo;
        connected = other.connected;
        durationMs = other.durationMs;
        ssid = other.ssid;
        bssid = other.bssid;
        network = other.network;
        rssi = other.rssi;
        cells = other.cells;
        channelNumber = other.channelNumber;
        minRssi = other.minRssi;
        maxRssi = other.maxRssi;
        fixed = other.fixed;
        startTime = other.startTime;
        label = other.label;
        subtitle = other.subtitle;
        sizeA = other.sizeA;
        sizeC = other.sizeC;
        sizeD = other.sizeD;
        channelWidth = other.channelWidth;
        capturedAt = other.capturedAt;
        sourceName = other.sourceName;
        pendingTime = other.pendingTime;
        pendingItems = other.pendingItems;
        target = other.target;
        sizeB = other.sizeB;
        primaryCell = other.primaryCell;
        statusText = other.statusText;
        secondaryCell = other.secondaryCell;
        startTime = other.startTime;
        label = other.label;
        subtitle = other.subtitle;
        sizeA = other.sizeA;
        sizeC = other.sizeC;
        sizeD = other.sizeD;
        channelWidth = other.channelWidth;
        scanList = other.scanList;
        sizeB = other.sizeB;
        details = other.details;
        deviceId = other.deviceId;
        enabled = other.enabled;


    }

}
