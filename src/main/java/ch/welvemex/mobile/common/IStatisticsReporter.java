/*
 * Callback contract for reporting network and connection statistics: network changes, cell and
 * Wi-Fi signal readings with the visible cells or access points, connection attempts and failures,
 * disconnects, timeouts and handover data. It also carries the value types those reports use.
 */
package ch.welvemex.mobile.common;

import java.util.List;
import java.util.Map;

public interface IStatisticsReporter {

    /**
     * Seven levels in declared order from Disabled to VeryGood; ordinal comparisons follow that
     * order.
     */
    enum Availability {
        Disabled,
        Unavailable,
        Lost,
        VeryBad,
        Bad,
        Good,
        VeryGood
    }

    /**
     * Immutable snapshot of one visible cell, set once in the constructor and read through
     * getters.
     */
    class VisibleCell {
        private String cellId;
        private String cellCarrier;
        private String cellNetworkType;
        private int cellStrength;

        public VisibleCell(String cellId, String cellCarrier, String cellNetworkType, int cellStrength) {
            this.cellId = cellId;
            this.cellCarrier = cellCarrier;
            this.cellNetworkType = cellNetworkType;
            this.cellStrength = cellStrength;
        }

        public String getCellId() {
            return cellId;
        }

        public String getCellCarrier() {
            return cellCarrier;
        }

        public String getCellNetworkType() {
            return cellNetworkType;
        }

        public int getCellStrength() {
            return cellStrength;
        }
    }

    enum ChannelWidth {
        _UNKNOWN,
        _20MHZ,
        _40MHZ,
        _80MHZ,
        _160MHZ,
        _80MHZ_PLUS_MHZ;

        /**
         * Maps an integer code by position, from 0 giving _20MHZ up to 4 giving _80MHZ_PLUS_MHZ.
         * Any other value, such as -1 or 5, gives _UNKNOWN, and that is the only way _UNKNOWN is
         * produced here.
         */
        public static ChannelWidth fromResult(int result) {
            switch (result) {
                case 0:
                    return _20MHZ;
                case 1:
                    return _40MHZ;
                case 2:
                    return _80MHZ;
                case 3:
                    return _160MHZ;
                case 4:
                    return _80MHZ_PLUS_MHZ;
                default:
                    return _UNKNOWN;
            }
        }
    }

    /**
     * Mutable record with public fields and no constructor, so the int fields read 0 and
     * channelWidth reads null until they are assigned.
     */
    class WifiAp {
        public String ssid;
        public String bssid;
        public int frequency;
        public ChannelWidth channelWidth;
        public int centerFreq0;
        public int centerFreq1;
        public int rssi;
    }

    void onNetworkChanged(NetworkType networkType, Availability availability);

    /**
     * visibleCells carries VisibleCell snapshots alongside the cellId, strength, level, carrier
     * and type given first.
     */
    void reportCellStatus(long timestamp, String cellId, int cellStrength, int cellLevel, String cellCarrier, String cellNetworkType, List<VisibleCell> visibleCells);

    /**
     * availableWifiAps carries WifiAp records next to the current ssid, bssid, rssi and frequency.
     */
    void reportWifiStats(String ssid, String bssid, int rssi, int frequency, List<WifiAp> availableWifiAps);

    void reportCellDbm(int dbm);

    void reportWifiDbm(int dbm);

    void reportNetworkCapabilities(NetworkType networkType, int linkDownstreamBandwidthKbps, int linkUpstreamBandwidthKbps);

    void reportReceivingError(Exception e);

    void reportConnectionAttemptsTcpOk(String connectionWay);

    void reportConnectionWay(NetworkType networkType, boolean lowBandwidth);

    void reportConnectionAttempt();

    void reportConnectionAttemptFailed();

    void reportSendError(int writeResult, String writeError);

    void reportCallStateIdle();

    void reportCallStateBusy();

    void reportDisconnect(String reason);

    void reportAuthenticationError();

    void reportAuthenticationTimeout();

    void reportAckTimeoutDetected();

    void reportHeartbeatTimeoutDetected();

    void reportProactiveHandoverStats(NetworkType networkType, int cellDbm, int wifiDbm, int handoverToCellCounter, int handoverToWifiCounter, String cellExpr, String wifiExpr, Map<String, Double> exprValues);

    void reportHandoverAttemptFailed();

    void reportConnectionAttemptFailedTimeout();
}
