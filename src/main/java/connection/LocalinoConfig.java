/*
 * Parses pipe-separated text into a set of scan and broadcast settings. Each missing or unparsable
 * field after the first gets a default, and the failure is logged. Fields are assigned only inside
 * parse, and the getters just read them back. A null result means no configuration: empty text, an
 * empty first field, or an advertising mode that is Off or unknown.
 */
package connection;

import java.util.regex.Pattern;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class LocalinoConfig {

    private static Logger2 LOG = LoggerFactory2.getLogger(LocalinoConfig.class);

    private AdvertisingMode advertisingMode;
    private int maxScanTime;
    private int minScanTime;
    private BroadcastMode broadcastMode;
    private int broadCastTime;
    private int broadCastTimeout;

    /**
     * Parses "advertisingMode|minScanTime|maxScanTime|broadcastMode|broadCastTime|broadCastTimeout";
     * returns null if the text is empty or the advertising mode is Off.
     */
    public static LocalinoConfig parse(final String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        // Pattern.quote is needed because split takes a regex, and a bare | would split between
        // every character; split also drops trailing empty fields, so "Uwb|5||" yields two
        // elements.
        final String[] split = text.split(Pattern.quote("|"));

        final String advertisingModeStr = split[0];
        // An empty first field, as in "|5|30", returns null before any mode parsing.
        if (StringUtils.isEmpty(advertisingModeStr)) {
            return null;
        }
        AdvertisingMode advertisingMode = AdvertisingMode.Off;
        try {
            // valueOf is case-sensitive and throws on unknown names, so "bluetooth" leaves the
            // mode Off and the check below returns null.
            advertisingMode = AdvertisingMode.valueOf(advertisingModeStr);
        } catch (Exception e) {
            LOG.error("Failed to parse AdvertisingMode " + advertisingModeStr);
        }
        if (advertisingMode == AdvertisingMode.Off) {
            return null;
        }

        // Defaults are min 5, max 30, broadcast time 10, timeout 3 and mode OnDemand; no range or
        // ordering check is made between them.
        int minScanTime = 5;
        if (split.length > 1) {
            final String minScanTimeStr = split[1];
            try {
                // parseInt throws on an empty field, so "Uwb||20" keeps min 5 and sets max 20.
                minScanTime = Integer.parseInt(minScanTimeStr);
            } catch (Exception e) {
                LOG.error("Failed to parse minScanTime " + minScanTimeStr);
            }
        }

        int maxScanTime = 30;
        if (split.length > 2) {
            final String maxScanTimeStr = split[2];
            try {
                maxScanTime = Integer.parseInt(maxScanTimeStr);
            } catch (Exception e) {
                LOG.error("Failed to parse maxScanTIme " + maxScanTimeStr);
            }
        }

        BroadcastMode broadcastMode = BroadcastMode.OnDemand;
        if (split.length > 3) {
            final String modeStr = split[3];
            try {
                // An unknown broadcast name keeps OnDemand, while the remaining fields still
                // parse.
                broadcastMode = BroadcastMode.valueOf(modeStr);
            } catch (Exception e) {
                LOG.error("Failed to get BroadcastMode " + modeStr);
            }
        }

        int broadCastTime = 10;
        if (split.length > 4) {
            final String broadCastTimeStr = split[4];
            try {
                broadCastTime = Integer.parseInt(broadCastTimeStr);
            } catch (Exception e) {
                LOG.error("Failed to parse broadCastTime " + broadCastTimeStr);
            }
        }

        int broadCastTimeout = 3;
        if (split.length > 5) {
            final String broadCastTimeoutStr = split[5];
            try {
                broadCastTimeout = Integer.parseInt(broadCastTimeoutStr);
            } catch (Exception e) {
                LOG.error("Failed to parse broadCastTimeout " + broadCastTimeoutStr);
            }
        }

        // For "Bluetooth|8|40|Periodically" the result is Bluetooth, min 8, max 40, Periodically,
        // broadcast time 10 and timeout 3.
        LocalinoConfig localinoConfig = new LocalinoConfig();
        localinoConfig.advertisingMode = advertisingMode;
        localinoConfig.maxScanTime = maxScanTime;
        localinoConfig.minScanTime = minScanTime;
        localinoConfig.broadcastMode = broadcastMode;
        localinoConfig.broadCastTime = broadCastTime;
        localinoConfig.broadCastTimeout = broadCastTimeout;

        return localinoConfig;
    }

    public AdvertisingMode getAdvertisingMode() {
        return advertisingMode;
    }

    public int getBroadCastTime() {
        return broadCastTime;
    }

    public int getBroadCastTimeout() {
        return broadCastTimeout;
    }

    public BroadcastMode getBroadcastMode() {
        return broadcastMode;
    }

    public int getMaxScanTime() {
        return maxScanTime;
    }

    public int getMinScanTime() {
        return minScanTime;
    }

    /**
     * True for every instance returned by parse, since parse returns null instead of an Off
     * config.
     */
    public boolean isAdvertising() {
        return advertisingMode != AdvertisingMode.Off;
    }

    @Override
    public String toString() {
        return "LocalinoConfig{" +
                "advertisingMode=" + advertisingMode +
                ", maxScanTime=" + maxScanTime +
                ", minScanTime=" + minScanTime +
                ", broadcastMode=" + broadcastMode +
                ", broadCastTime=" + broadCastTime +
                ", broadCastTimeout=" + broadCastTimeout +
                '}';
    }
}
