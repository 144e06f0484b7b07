/*
 * Judges how fresh a beacon scan is from the averaged history text of its strongest beacon. The
 * best-beacon helpers sort a copy of the visible beacons by read signal strength, highest first,
 * and read the last time:power entry of the top beacon's averaged text; isRecentEnough and
 * isStillVisible then place that time in one of the configured scan periods with findPeriodIndex.
 */
package app.beacon2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.config.AppConfig;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.LocationSource;

public abstract class BeaconTimes {

    private final static Logger2 LOG = LoggerFactory2.getLogger(BeaconTimes.class);

    // Returns the index of the period (starting at 1 for the most recent, 2
    // for the next oldest...) that contains the given timestamp.
    // Returns -1 if not found.
    public static int findPeriodIndex(long timeBaseline, long timestamp, long maxPeriodMs, int toleranceMs, int historySize) {
	// Period i covers times above baseline minus i periods and up to baseline minus i-1 periods.
	// With baseline 10000, period 3000, tolerance 0 and history 3, timestamp 8000 gives 1, 5000
	// gives 2, and 1000 or 10001 give -1.
	for (int i = 1; i <= historySize; i++) {
	    long timeBaselineMin = timeBaseline - ((i - 1) * maxPeriodMs);
	    long timeLimitMax = timeBaseline - (i * maxPeriodMs);
	    // Allow timestamps exactly equal or within the tolerance
	    if (timestamp == timeBaselineMin) {
		return i;
	    } else if ((timestamp - toleranceMs) <= timeBaselineMin && (timestamp + toleranceMs) > timeLimitMax) {
		return i;
	    }
	}
	return -1;
    }

    private static long parseTimestamp(String str) {
	try {
	    // Takes the part before the first colon, so 1234:56 gives 1234; anything unparsable gives
	    // -1.
	    return Long.parseLong(str.split(":")[0]);
	} catch (Exception e) {
	    return -1;
	}
    }

    public static int bestBeaconPower(BeaconLocation beacons) {
	int power = 0;
	String avgInfo = null;
	try {
	    List<BeaconData> bcns = new ArrayList<>(beacons.getVisibleBeacons());
	    Collections.sort(bcns, new Comparator() {

		@Override
		public int compare(Object arg0, Object arg1) {
		    return compareBeacons((BeaconData) arg0, (BeaconData) arg1);
		}

		private int compareBeacons(BeaconData b1, BeaconData b2) {
		    return b2.getReadSignalStrength() - b1.getReadSignalStrength();
		}

	    });

	    // The averaged text is read as label=time:power,time:power; for x=100:-60,200:-55 the last
	    // entry gives power -55. A null or empty beacon list, or text without these separators, is
	    // logged and leaves power 0.
	    avgInfo = bcns.get(0).getAveraged();

	    if (!StringUtils.isEmpty(avgInfo)) {
		String[] amounts = avgInfo.split("=")[1].split(",");
		String[] last = amounts[amounts.length - 1].split(":");
		power = Integer.parseInt(last[1]);
		LOG.debug("Best beacon: " + bcns.get(0).shortId + " - Power: " + power);
	    }
	} catch (Exception e) {
	    LOG.error("Failed to parse averaged beacon info " + e.getMessage(), e);
	}
	return power;
    }

    public static long bestBeaconTimestamp(BeaconLocation beacons) {
	String avgInfo = null;
	long timestamp = 0;
	try {
	    List<BeaconData> bcns = new ArrayList<>(beacons.getVisibleBeacons());
	    Collections.sort(bcns, new Comparator() {

		@Override
		public int compare(Object arg0, Object arg1) {
		    return compareBeacons((BeaconData) arg0, (BeaconData) arg1);
		}

		private int compareBeacons(BeaconData b1, BeaconData b2) {
		    return b2.getReadSignalStrength() - b1.getReadSignalStrength();
		}

	    });

	    avgInfo = bcns.get(0).getAveraged();

	    if (!StringUtils.isEmpty(avgInfo)) {
		String[] amounts = avgInfo.split("=")[1].split(",");
		// From the same text this reads the time of the last entry, 200 in that example; it is 0
		// when nothing could be read and -1 when the time field is not a number.
		timestamp = parseTimestamp(amounts[amounts.length - 1]);
	    }
	} catch (Exception e) {
	    LOG.error("Failed to parse averaged beacon info " + e.getMessage(), e);
	}
	return timestamp;
    }

    public static boolean isRecentEnough(BeaconLocation bl, AppConfig config, int msTolerance) {
	if (bl == null) {
	    return false;
	}
	try {
	    // Scan interval plus timeout, multiplied by 1000, gives the length of one period; a
	    // timestamp of 0 means no averaged entry and counts as not recent.
	    int intervalMs = (config.getBtScanInterval() + config.getBtScanTimeout()) * 1000;
	    long timestamp = bestBeaconTimestamp(bl);
	    if (timestamp == 0) {
		return false;
	    }
	    return findPeriodIndex(Timing2.nanoTime(), timestamp, intervalMs, 0, config.getBtScanHistorySize()) != -1;
	} catch (Exception e) {
	    LOG.error(e.getMessage(), e);
	    return false;
	}
    }

    public static boolean isStillVisible(BeaconLocation bl, GpsLocation gps, AppConfig config) {
        if (bl == null) {
            return false;
        }
        try {
            int intervalMs = (config.getBtScanInterval() + config.getBtScanTimeout()) * 1000;
            long timestamp = bestBeaconTimestamp(bl);
            if (timestamp == 0) {
        	return false;
            }
            // Outside the scan history the beacon is still treated as visible, unless a
            // GPS-sourced fix at or after the beacon time exists; any exception counts as not
            // visible.
            if (findPeriodIndex(Timing2.nanoTime(), timestamp, intervalMs, 0, config.getBtScanHistorySize()) != -1) {
                return true;
            }
            if (gps!=null && gps.getTimestamp() >= timestamp && gps.getSource()==LocationSource.GPS) {
        	return false;
            }
            return true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            return false;
        }
    }

}
