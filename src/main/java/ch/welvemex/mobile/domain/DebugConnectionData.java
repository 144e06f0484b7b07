/*
 * A mutable record of connection diagnostics: round-trip time, GPS fix, cellular and Wi-Fi radio
 * state, visible beacons and access points, disconnect details, proactive handover statistics and
 * call state. Fields fall into groups, and each group is normally written at once by one setter
 * that also takes that group's own timestamp, apart from the snapshot timestamp. The copy
 * constructor carries every group of an earlier record into a new one but gives it a fresh
 * timestamp and an UNKNOWN event type. Nested types hold the values that go into the groups: the
 * channel-width and event-type enums, the beacon and access-point value classes, and the handover
 * statistics.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.com.xml.entities.LocationSource;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.common.Timing;

import java.util.List;
import java.util.Map;

/**
 * This class contains various diagnostic variables used by the debug screen. It is not thread safe.
 */
@SuppressWarnings("unused")
public class DebugConnectionData {
    /**
     * Set to -1 by the no-argument constructor and stays -1 until setRTT runs. The (rttMs,
     * timestamp) constructor sets it directly, and the copy constructor takes the source's value.
     */
    private int rttMs;
    /**
     * Time of this record as a whole, separate from the per-group timestamps. It is 0 after the
     * no-argument constructor, the caller's value after the two-argument one or setTimestamp, and
     * the current Timing clock after the copy constructor.
     */
    private long timestamp;
    /**
     * Null after the no-argument and two-argument constructors until setEventType runs. The copy
     * constructor sets it to UNKNOWN.
     */
    private DebugEventType eventType;

    private long rttTimestamp;

    /**
     * GPS group, written as a unit by setGpsLocation. The copy constructor copies gpsTimestamp
     * too.
     */
    private long gpsTimestamp;
    private double gpsLatitude;
    private double gpsLongitude;
    private int gpsAccuracy;
    private LocationSource gpsSource;

    /**
     * Cell group. setCell writes everything here except cellConnected and the up/down values,
     * which setCellBandwith writes.
     */
    private boolean cellConnected;
    private long cellTimestamp;
    private String cellId;
    private String cellCarrier;
    private String cellNetworkType;
    /**
     * Both setCell and setCellDbm write this field, so getCellStrength returns whichever value was
     * written last.
     */
    private int cellStrength;
    /**
     * The list reference is kept as passed in, and copies made with the copy constructor share the
     * same list object.
     */
    private List<IStatisticsReporter.VisibleCell> cellVisibleCells;
    private int cellLevel;
    private int cellUpstream;
    private int cellDownstream;

    /**
     * Wi-Fi group. setWifi writes the timestamp, identity, frequency, channel fields and visible
     * access points, setWifiBandwith writes the up/down values, and wifiConnected is changed only
     * by the copy constructor.
     */
    private boolean wifiConnected;
    private long wifiTimestamp;
    private String wifiSsid;
    private String wifiBssid;
    /**
     * Both setWifi and setWifiDbm write this field, so the later call decides what getWifiRssi
     * returns.
     */
    private int wifiRssi;
    private int wifiFrequency;
    private int wifiCenterFrequency1;
    private int wifiCenterFrequency2;
    private WifiChannelWidth wifiChannelWidth;
    private int wifiUpstream;
    private int wifiDownstream;

    /**
     * Written as a pair by setDisconnectEvent. getDisconnectReason never returns null, because it
     * replaces null with "unknown".
     */
    private long disconnectTimestamp;
    private String disconnectReason;

    private long beaconsTimestamp;
    private List<VisibleBeacon> beaconsVisibleBeacons;

    private NetworkType connectionWay;

    private IStatisticsReporter.Availability cellAvailability;
    private IStatisticsReporter.Availability wifiAvailability;

    private List<VisibleWifiAp> visibleWifiAps;

    private String lastReceivingError;

    /**
     * Null until setProactiveHandoverStats first runs. Each call replaces this whole object rather
     * than changing the old one.
     */
    private ProactiveHandoverStats proactiveHandoverStats;

    private String currentUri;

    private boolean callActive;

    public void setEventType(DebugEventType eventType) {
        this.eventType = eventType;
    }

    public DebugEventType getEventType() {
        return eventType;
    }

    public void setCellAvailability(IStatisticsReporter.Availability cellAvailability) {
        this.cellAvailability = cellAvailability;
    }

    public IStatisticsReporter.Availability getCellAvailability() {
        return this.cellAvailability;
    }

    public void setWifiAvailability(IStatisticsReporter.Availability wifiAvailability) {
        this.wifiAvailability = wifiAvailability;
    }

    public IStatisticsReporter.Availability getWifiAvailability() {
        return this.wifiAvailability;
    }

    public void setCurrentUri(String currentUri) {
        this.currentUri = currentUri;
    }

    public void setLastReceivingError(String lastReceivingError) {
        this.lastReceivingError = lastReceivingError;
    }

    public String getLastReceivingError() {
        return this.lastReceivingError;
    }

    /**
     * The value goes into cellStrength, the same field setCell fills, and is read back with
     * getCellStrength. There is no separate dBm field.
     */
    public void setCellDbm(int cellStrength) {
        this.cellStrength = cellStrength;
    }

    /**
     * The value goes into wifiRssi, the same field setWifi fills, and is read back with
     * getWifiRssi.
     */
    public void setWifiDbm(int wifiRssi) {
        this.wifiRssi = wifiRssi;
    }

    /**
     * The value is kept in callActive and read back with isCallActive.
     */
    public void setCallStateBusy(boolean callState) {
        this.callActive = callState;
    }

    /**
     * Builds a new stats object and publishes it with one assignment at the end, so a reader
     * holding the previous object keeps one consistent set of values. The exprValues map is stored
     * by reference, so later changes to the caller's map show through getExprValues.
     */
    public void setProactiveHandoverStats(NetworkType networkType, int cellDbm, int wifiDbm, int handoverToCellCounter, int handoverToWifiCounter, String cellExpr, String wifiExpr, Map<String,Double> exprValues) {
        ProactiveHandoverStats localProactiveHandoverStats = new ProactiveHandoverStats();
        // Unlike the other setters, this takes no timestamp from the caller and stamps the current
        // Timing time instead.
        localProactiveHandoverStats.timestamp = Timing.currentMillisSinceJanuary1970();
        localProactiveHandoverStats.networkType = networkType;
        localProactiveHandoverStats.cellDbm = cellDbm;
        localProactiveHandoverStats.wifiDbm = wifiDbm;
        localProactiveHandoverStats.cellExpr = cellExpr;
        localProactiveHandoverStats.wifiExpr = wifiExpr;
        localProactiveHandoverStats.exprValues = exprValues;
        localProactiveHandoverStats.handoverToCellCounter = handoverToCellCounter;
        localProactiveHandoverStats.handoverToWifiCounter = handoverToWifiCounter;

        this.proactiveHandoverStats = localProactiveHandoverStats;
    }

    public void setCellBandwith(int upstream, int downstream){
        this.cellUpstream=upstream;
        this.cellDownstream=downstream;
    }

    public int getCellUpstream() {
        return this.cellUpstream;
    }

    public int getCellDownstream() {
        return this.cellDownstream;
    }

    public int getWifiUpstream(){
        return this.wifiUpstream;
    }

    public int getWifiDownstream(){
        return this.wifiDownstream;
    }

    public void setWifiBandwith(int upstream, int downstream){
        this.wifiUpstream=upstream;
        this.wifiDownstream=downstream;
    }

    public void setConnectionWay(NetworkType connectionWay) {
        this.connectionWay = connectionWay;
    }

    public NetworkType getConnectionWay() {
        return connectionWay;
    }

    public boolean isCallActive(){
        return this.callActive;
    }

    /**
     * Channel widths, with CHANNEL_WIDTH_UNKNOWN for any code that fromAndroidSdk does not
     * recognise.
     */
    public enum WifiChannelWidth {
        CHANNEL_WIDTH_20MHZ,
        CHANNEL_WIDTH_40MHZ,
        CHANNEL_WIDTH_80MHZ,
        CHANNEL_WIDTH_160MHZ,
        CHANNEL_WIDTH_80MHZ_PLUS_MHZ,
        CHANNEL_WIDTH_UNKNOWN;

        /**
         * Maps the integer codes 0 to 4 onto the first five constants in the order they are
         * declared. For example, 2 gives CHANNEL_WIDTH_80MHZ, while 7 or -1 goes to the default
         * branch and gives CHANNEL_WIDTH_UNKNOWN.
         */
        public static WifiChannelWidth fromAndroidSdk(int sdkInt) {
            switch (sdkInt) {
                case 0:
                    return CHANNEL_WIDTH_20MHZ; // ScanResult.CHANNEL_WIDTH_20MHZ
                case 1:
                    return CHANNEL_WIDTH_40MHZ; // ScanResult.CHANNEL_WIDTH_40MHZ
                case 2:
                    return CHANNEL_WIDTH_80MHZ; // ScanResult.CHANNEL_WIDTH_80MHZ
                case 3:
                    return CHANNEL_WIDTH_160MHZ; // ScanResult.CHANNEL_WIDTH_160MHZ
                case 4:
                    return CHANNEL_WIDTH_80MHZ_PLUS_MHZ; // ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ
                default:
                    return CHANNEL_WIDTH_UNKNOWN;
            }
        }
    }

    /**
     * Every field is final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    public static class VisibleBeacon {
        private final long beaconTimestamp;
        private final long beaconId;
        private final int beaconBatteryLevel;
        private final int beaconRssi;
        private final String beaconType;

        public VisibleBeacon(long beaconTimestamp, long beaconId, int beaconBatteryLevel, int beaconRssi, String beaconType) {
            this.beaconTimestamp = beaconTimestamp;
            this.beaconId = beaconId;
            this.beaconBatteryLevel = beaconBatteryLevel;
            this.beaconRssi = beaconRssi;
            this.beaconType = beaconType;
        }

        public long getBeaconTimestamp() {
            return beaconTimestamp;
        }

        public long getBeaconId() {
            return beaconId;
        }

        public int getBeaconBatteryLevel() {
            return beaconBatteryLevel;
        }

        public int getBeaconRssi() {
            return beaconRssi;
        }

        public String getBeaconType() {
            return beaconType;
        }
    }

    /**
     * There are no setters, so the values are fixed once the constructor has run, even though only
     * wifiRssi is declared final.
     */
    public static class VisibleWifiAp {
        private String wifiSsid;
        private String wifiBssid;
        private int wifiFrequency;
        private int wifiCenterFrequency1;
        private int wifiCenterFrequency2;
        private WifiChannelWidth wifiChannelWidth;
        private final int wifiRssi;

        /**
         * The parameter order differs from the field order, with rssi coming third, before
         * frequency. Because all of these are ints, a caller that swaps positional arguments still
         * compiles.
         */
        public VisibleWifiAp(String wifiSsid, String wifiBssid, int wifiRssi, int wifiFrequency, int wifiCenterFrequency1, int wifiCenterFrequency2, WifiChannelWidth wifiChannelWidth) {
            this.wifiSsid = wifiSsid;
            this.wifiBssid = wifiBssid;
            this.wifiFrequency = wifiFrequency;
            this.wifiCenterFrequency1 = wifiCenterFrequency1;
            this.wifiCenterFrequency2 = wifiCenterFrequency2;
            this.wifiChannelWidth = wifiChannelWidth;
            this.wifiRssi = wifiRssi;
        }

        public String getWifiSsid() {
            return wifiSsid;
        }

        public String getWifiBssid() {
            return wifiBssid;
        }

        public int getWifiRssi() {
            return wifiRssi;
        }

        public int getWifiFrequency() {
            return wifiFrequency;
        }

        public int getWifiCenterFrequency1() {
            return wifiCenterFrequency1;
        }

        public int getWifiCenterFrequency2() {
            return wifiCenterFrequency2;
        }

        public WifiChannelWidth getWifiChannelWidth() {
            return wifiChannelWidth;
        }
    }

    /**
     * The fields are package-private and filled directly by setProactiveHandoverStats. Code
     * outside the package can only read them through the getters.
     */
    public static class ProactiveHandoverStats {
        long timestamp;
        NetworkType networkType;
        int cellDbm;
        int wifiDbm;
        String wifiExpr;
        String cellExpr;
        Map<String,Double> exprValues;
        int handoverToCellCounter;
        int handoverToWifiCounter;

        public long getTimestamp() {
            return this.timestamp;
        }

        public NetworkType getNetworkType(){
            return this.networkType;
        }

        public int getCellDbm(){
            return this.cellDbm;
        }

        public int getWifiDbm(){
            return this.wifiDbm;
        }

        public int getHandoverToCellCounter(){
            return this.handoverToCellCounter;
        }

        public int getHandoverToWifiCounter(){
            return this.handoverToWifiCounter;
        }

        public String getWifiExpr(){
            return this.wifiExpr;
        }

        public String getCellExpr(){
            return this.cellExpr;
        }

        /**
         * Returns the same map reference that was given to setProactiveHandoverStats, not a copy.
         */
        public Map<String,Double> getExprValues(){
            return this.exprValues;
        }
    }

    /**
     * UNKNOWN is the value the copy constructor gives every copy. Records built with the other
     * constructors have a null event type until it is set.
     */
    public enum DebugEventType {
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
     * Only rttMs gets a non-default value here, -1. Every other field stays at 0, false or null,
     * including eventType.
     */
    public DebugConnectionData() {
        this.rttMs = -1;
    }

    /**
     * A shallow copy: scalar and string fields are copied, while the visible cell, beacon and
     * access-point lists and the handover stats object are shared with the source. Only timestamp
     * and eventType differ from the source, so the caller is expected to tag the copy with
     * setEventType.
     */
    public DebugConnectionData(DebugConnectionData source) {
        this.rttMs = source.rttMs;
        // The copy gets the current time, not the source's timestamp.
        this.timestamp = Timing.currentMillisSinceJanuary1970();
        this.eventType = DebugEventType.UNKNOWN;

        this.rttTimestamp = source.rttTimestamp;

        this.gpsTimestamp = source.gpsTimestamp;
        this.gpsLatitude = source.gpsLatitude;
        this.gpsLongitude = source.gpsLongitude;
        this.gpsAccuracy = source.gpsAccuracy;
        this.gpsSource = source.gpsSource;

        this.cellConnected = source.cellConnected;
        this.cellTimestamp = source.cellTimestamp;
        this.cellId = source.cellId;
        this.cellCarrier = source.cellCarrier;
        this.cellNetworkType = source.cellNetworkType;
        this.cellStrength = source.cellStrength;
        this.cellVisibleCells = source.cellVisibleCells;
        this.cellLevel = source.cellLevel;
        this.cellUpstream = source.cellUpstream;
        this.cellDownstream = source.cellDownstream;
        this.wifiUpstream = source.wifiUpstream;
        this.wifiDownstream = source.wifiDownstream;

        this.wifiConnected = source.wifiConnected;
        this.wifiTimestamp = source.wifiTimestamp;
        this.wifiSsid = source.wifiSsid;
        this.wifiBssid = source.wifiBssid;
        this.wifiFrequency = source.wifiFrequency;
        this.wifiCenterFrequency1 = source.wifiCenterFrequency1;
        this.wifiCenterFrequency2 = source.wifiCenterFrequency2;
        this.wifiChannelWidth = source.wifiChannelWidth;

        this.disconnectTimestamp = source.disconnectTimestamp;
        this.disconnectReason = source.disconnectReason;

        this.beaconsTimestamp = source.beaconsTimestamp;
        this.beaconsVisibleBeacons = source.beaconsVisibleBeacons;

        this.connectionWay = source.connectionWay;
        this.wifiRssi = source.wifiRssi;

        this.cellAvailability = source.cellAvailability;
        this.lastReceivingError = source.lastReceivingError;
        this.wifiAvailability = source.wifiAvailability;

        this.wifiTimestamp = source.wifiTimestamp;
        this.wifiSsid = source.wifiSsid;
        this.wifiBssid = source.wifiBssid;
        this.wifiFrequency = source.wifiFrequency;
        this.wifiCenterFrequency1 = source.wifiCenterFrequency1;
        this.wifiCenterFrequency2 = source.wifiCenterFrequency2;
        this.wifiChannelWidth = source.wifiChannelWidth;
        this.visibleWifiAps = source.visibleWifiAps;
        this.wifiRssi = source.wifiRssi;
        this.proactiveHandoverStats = source.proactiveHandoverStats;
        this.currentUri = source.currentUri;
        this.callActive = source.callActive;
    }

    /**
     * Because of this substitution, the debug screen gets "unknown" rather than null before any
     * disconnect has been recorded.
     */
    public String getDisconnectReason() {
        return disconnectReason == null ? "unknown" : disconnectReason;
    }

    public String getCurrentUri() {
        return this.currentUri;
    }

    public boolean getCellConnected() {
        return cellConnected;
    }

    public String getCellId() {
        return cellId;
    }

    public int getCellStrength() {
        return cellStrength;
    }

    public int getCellLevel() {
        return cellLevel;
    }

    public long getCellTimestamp() {
        return cellTimestamp;
    }

    public String getCellCarrier() {
        return cellCarrier;
    }

    public String getCellNetworkType() {
        return cellNetworkType;
    }

    public List<IStatisticsReporter.VisibleCell> getCellVisibleCells() {
        return cellVisibleCells;
    }

    /**
     * Sets only the RTT value and the record timestamp. The event type stays null, and every other
     * group stays at its default.
     */
    public DebugConnectionData(int rttMs, long timestamp) {
        this.rttMs = rttMs;
        this.timestamp = timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * This timestamp belongs to the beacon group only and does not change the record timestamp.
     */
    public void setBeacons(long timestamp, List<VisibleBeacon> visibleBeacons) {
        this.beaconsTimestamp = timestamp;
        this.beaconsVisibleBeacons = visibleBeacons;
    }

    public void setDisconnectEvent(long timestamp, String disconnectReason) {
        this.disconnectTimestamp = timestamp;
        this.disconnectReason = disconnectReason;
    }
    /**
     * Replaces the Wi-Fi group in one call. wifiConnected and the up/down values are not touched,
     * and the argument order puts rssi fourth, before frequency.
     */
    public void setWifi(long timestamp, String wifiSsid, String wifiBssid, int wifiRssi, int wifiFrequency, int wifiCenterFrequency1, int wifiCenterFrequency2, WifiChannelWidth wifiChannelWidth, List<VisibleWifiAp> visibleWifiAps) {
        this.wifiTimestamp = timestamp;
        this.wifiSsid = wifiSsid;
        this.wifiBssid = wifiBssid;
        this.wifiFrequency = wifiFrequency;
        this.wifiCenterFrequency1 = wifiCenterFrequency1;
        this.wifiCenterFrequency2 = wifiCenterFrequency2;
        this.wifiChannelWidth = wifiChannelWidth;
        this.visibleWifiAps = visibleWifiAps;
        this.wifiRssi = wifiRssi;
    }

    public boolean getWifiConnected() {
        return wifiConnected;
    }

    public long getWifiTimestamp() {
        return wifiTimestamp;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public int getWifiRssi() {
        return wifiRssi;
    }

    public int getWifiFrequency() {
        return wifiFrequency;
    }

    public int getWifiCenterFrequency1() {
        return wifiCenterFrequency1;
    }

    public int getWifiCenterFrequency2() {
        return wifiCenterFrequency2;
    }

    public WifiChannelWidth getWifiChannelWidth() {
        return wifiChannelWidth;
    }

    public List<VisibleWifiAp> getVisibleWifiAps() {
        return visibleWifiAps;
    }

    /**
     * The timestamp comes first and the RTT second. This call replaces the initial -1, and the
     * time goes into rttTimestamp, not the record timestamp.
     */
    public void setRTT(long timestamp, int rttMs) {
        this.rttTimestamp = timestamp;
        this.rttMs = rttMs;
    }

    public int getRttMs() {
        return rttMs;
    }

    public long getRttTimestamp() {
        return rttTimestamp;
    }

    public void setGpsLocation(long timestamp, double latitude, double longitude, int accuracy, LocationSource gpsSource) {
        this.gpsTimestamp = timestamp;
        this.gpsLatitude = latitude;
        this.gpsLongitude = longitude;
        this.gpsAccuracy = accuracy;
        this.gpsSource = gpsSource;
    }

    /**
     * strength comes before level in the parameters. cellConnected and the cell up/down values are
     * left as they were.
     */
    public void setCell(long cellTimestamp, String cellId, String cellCarrier, String cellNetworkType, int cellStrength, int cellLevel, List<IStatisticsReporter.VisibleCell> cellVisibleCells) {
        this.cellTimestamp = cellTimestamp;
        this.cellId = cellId;
        this.cellCarrier = cellCarrier;
        this.cellNetworkType = cellNetworkType;
        this.cellStrength = cellStrength;
        this.cellVisibleCells = cellVisibleCells;
        this.cellLevel = cellLevel;
    }

    public ProactiveHandoverStats getProactiveHandoverStats(){
        return this.proactiveHandoverStats;
    }

    public double getGpsLatitude() {
        return gpsLatitude;
    }

    public double getGpsLongitude() {
        return gpsLongitude;
    }

    public LocationSource getGpsSource() {
        return gpsSource;
    }

    public int getGpsAccuracy() {
        return gpsAccuracy;
    }

    public List<VisibleBeacon> getVisibleBeacons() {
        return beaconsVisibleBeacons;
    }
}
