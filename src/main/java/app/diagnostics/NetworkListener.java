/*
 * Callback interface for network monitoring events: signal strengths, cell and Wi-Fi details,
 * connection attempts and their failures, disconnects, send errors and call-state changes. It also
 * holds the value types these callbacks carry. The nested classes are plain data holders and
 * enums; only ChannelWidth has logic, turning an integer code into a constant.
 */
package app.diagnostics;

import java.util.List;
import java.util.Map;

public interface NetworkListener {
    void onProactiveHandoverStats(NetworkType networkType, int cellDbm, int wifiDbm, int handoverToCellCounter, int handoverToWifiCounter, String cellExpr, String wifiExpr, Map exprValues);

    void onCellDbm(int cellDbm);

    void onWifiDbm(int wifiDbm);

    void onCellStatus(long timestamp, String cellId, int cellStrength, int cellLevel, String cellCarrier, String cellNetworkType, List visibleCells);

    void onNetworkCapabilities(NetworkType type, int first, int second);

    void onSignalQualityChanged(NetworkType type, NetworkListener.SignalQuality quality);

    void onWifiStats(String ssid, String bssid, int rssi, int frequency, List visibleAps);

    void onConnectionAttemptFailedTimeout();

    void onAuthenticationError();

    void onCallStateIdle();

    void onException(Exception exception);

    void onHandoverAttemptFailed();

    void onConnectionAttempt();

    void onConnectionAttemptFailed();

    void onDisconnect(String message);

    void onSendError(int code, String message);

    void onAckTimeout();

    void onConnectionAttemptTcpOk(String message);

    void onAuthenticationTimeout();

    void onConnectionWay(NetworkType type, boolean available);

    void onCallStateBusy();

    public static enum ChannelWidth {
        _UNKNOWN,
        _20MHZ,
        _40MHZ,
        _80MHZ,
        _160MHZ,
        _80MHZ_PLUS_MHZ;

        /**
         * Codes 0 to 4 map in order to _20MHZ through _80MHZ_PLUS_MHZ, and any other code,
         * negative ones included, maps to _UNKNOWN. Because _UNKNOWN is declared first, ordinals
         * run one above the codes: code 2 gives _80MHZ with ordinal 3, so ordinal() can't stand in
         * for the code.
         */
        public static NetworkListener.ChannelWidth fromCode(int code) {
            switch(code) {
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
     * Public mutable fields with no constructor: numbers start at 0, and strings and channelWidth
     * start at null until assigned.
     */
    public static class ScanResult2 {
        public String ssid;
        public String bssid;
        public int frequency;
        public int rssi;
        public int centerFreq0;
        public NetworkListener.ChannelWidth channelWidth;
        public int centerFreq1;
    }

    /**
     * Fields are set once in the constructor and only read afterwards.
     */
    public static class NetworkInfo2 {
        private String name;
        private String type;
        private String address;
        private int priority;

        public NetworkInfo2(String name, String type, String address, int priority) {
            this.name = name;
            this.type = type;
            this.address = address;
            this.priority = priority;
        }

        public String getType() {
            return this.type;
        }

        public String getName() {
            return this.name;
        }

        public String getAddress() {
            return this.address;
        }

        public int getPriority() {
            return this.priority;
        }
    }

    /**
     * Ordinals follow declaration order, from Disabled at 0 through VeryGood at 6, so compareTo
     * ranks qualities in that order.
     */
    public static enum SignalQuality {
        Disabled,
        Unavailable,
        Lost,
        VeryBad,
        Bad,
        Good,
        VeryGood;

        private SignalQuality() {
        }
    }
}
