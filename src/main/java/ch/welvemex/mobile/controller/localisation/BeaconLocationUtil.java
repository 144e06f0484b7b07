package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.LocationSource;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Utils for beacons
 *
 */
public class BeaconLocationUtil {

	private static final Logger log = LoggerFactory.getLogger(BeaconLocationUtil.class);

	/**
	 * Is the given beaconloc valid.
	 *
	 * @param beaconLocation beacon location to use
	 * @param configuration system configuration
	 * @param beaconTimeoutTarrif timeout
	 * @return whether this beacon location is valid
	 */
	public static boolean hasValidLocation(BeaconLocation beaconLocation, Configuration configuration, int beaconTimeoutTarrif) {
		if (beaconLocation == null) {
			return false;
		}

		try {
			// bt scan interval
			int btScanIntervalMillis = (configuration.getBTScanInterval() + configuration.getBTScanTimeout()) * 1000;
			// last beacon time
			long beaconTime = getLastBeaconTimestamp(beaconLocation);

			// 0 also covers parse failures and an empty beacon list. A -1 from an unparsable
			// timestamp passes this check.
			if (beaconTime == 0) { // no beacon info found
				return false;
			}

			// Beacon location valid if it has been read during one of the iterations
			int actualScan = getActualBtScanNumber(Timing.currentMillisSinceJanuary1970(), beaconTime, btScanIntervalMillis, 0, configuration.getBeaconHistorySize());
			if (actualScan != -1) {
				return true;
			}

			return false;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Is the given Beacon location usable.
	 *
	 * @param beaconLocation beacon location to use
	 * @param gpsLocation current GPS location
	 * @param configuration system configuration
	 * @return whether this beacon location should be used
	 */
	public static boolean useBeaconToLocalisation(BeaconLocation beaconLocation, GpsLocation gpsLocation, Configuration configuration) {
		if (beaconLocation == null) {
			return false;
		}
		try {
			// bt scan interval
			int btScanIntervalMillis = (configuration.getBTScanInterval() + configuration.getBTScanTimeout()) * 1000;
			// last beacon time
			long beaconTime = getLastBeaconTimestamp(beaconLocation);

			if (beaconTime != 0) { // any beacon info found
				// Beacon has been read during one of the iterations
				if (getActualBtScanNumber(Timing.currentMillisSinceJanuary1970(), beaconTime, btScanIntervalMillis, 0,
						configuration.getBeaconHistorySize()) != -1) {
					return true;
				}
				// A real GPS fix not older than the beacon data is preferred
				if (gpsLocation != null && gpsLocation.getTimestamp() >= beaconTime
						&& gpsLocation.getSource() == LocationSource.GPS) {
					return false;
				}
				return true;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return false;
	}


	/**
	 * Returns the timestamp of the last reading of the strongest visible beacon.
	 *
	 * @param beaconLocation beacon location to use
	 * @return timestamp of the last reading, -1 if it cannot be parsed, 0 if no info is available
	 */
	public static long getLastBeaconTimestamp(BeaconLocation beaconLocation) {
		try {
			// strongest beacon first
			List<Beacon> beacons = new ArrayList<>(beaconLocation.getVisibleBeacons());
			Collections.sort(beacons, new Comparator<Beacon>() {

				@Override
				public int compare(Beacon o1, Beacon o2) {
					return o2.getReadSignalStrenght() - o1.getReadSignalStrenght();
				}
			});
			// An empty list throws here, and the catch makes the method return 0.
			Beacon beacon = beacons.get(0);

			String info = beacon.getAveragedFromDebugInfo();
			if (!StringUtilities.isNullOrEmpty(info)) {
				// The debug info is expected as "...=time:power,time:power,...", and the last
				// entry is taken. For "avg=1000:-60,2000:-58" this gives 2000.
				String[] parts = info.split("=")[1].split(",");
				return getBeaconTimestamp(parts[parts.length - 1]);
			}
		} catch (Exception ex) {
			log.error("Failed to parse averaged beacon info " + ex.getMessage(), ex);
		}
		return 0;
	}

	private static long getBeaconTimestamp(String timeStampSignalStrenght) {
		try {
			String[] parts = timeStampSignalStrenght.split(":");
			return Long.parseLong(parts[0]);
		} catch (Exception ex) {
			return (long) -1;
		}
	}

	/**
	 * Returns last read beacon power
	 *
	 * @param beaconLocation beacon location to use
	 * @return power of the last reading of the strongest beacon, 0 if not available
	 */
	public static int getLastBeaconPower(BeaconLocation beaconLocation) {
		try {
			// strongest beacon first
			List<Beacon> beacons = new ArrayList<>(beaconLocation.getVisibleBeacons());
			Collections.sort(beacons, new Comparator<Beacon>() {

				@Override
				public int compare(Beacon o1, Beacon o2) {
					return o2.getReadSignalStrenght() - o1.getReadSignalStrenght();
				}
			});
			Beacon beacon = beacons.get(0);

			String info = beacon.getAveragedFromDebugInfo();
			if (!StringUtilities.isNullOrEmpty(info)) {
				String[] parts = info.split("=")[1].split(",");
				// For "avg=1000:-60,2000:-58" the power is -58.
				String[] lastPart = parts[parts.length - 1].split(":");
				int power = Integer.parseInt(lastPart[1]);
				log.debug("Best beacon: " + beacon.shortId + " - Power: " + power);
				return power;
			}
		} catch (Exception ex) {
			log.error("Failed to parse averaged beacon info " + ex.getMessage(), ex);
		}
		return 0;
	}

	/**
	 * Returns value containing information about bt scan number when beacon location was generated.
	 *
	 * @param nowMillis in millis
	 * @param beaconTime in millis
	 * @param btScanIntervalMillis in millis
	 * @param tolerance in millis
	 * @param historySize of iterations
	 * @return current scan number or -1 if none of the iterations fits to given parameters
	 */
	public static int getActualBtScanNumber(long nowMillis, // in millis
											long beaconTime, // in millis
											long btScanIntervalMillis, // in millis
											int tolerance, // in millis
											int historySize) {

		// Window i spans (now - i*interval, now - (i-1)*interval]. With now=100000 and
		// interval=15000, window 1 is 85000 < t <= 100000. Times in the future, times older than
		// historySize windows, or a historySize of 0 give -1.
		for (int i = 1; i <= historySize; i++) {
			long fromTime = nowMillis - (i - 1) * btScanIntervalMillis;
			long toTime = nowMillis - i * btScanIntervalMillis;

			if (beaconTime == fromTime) {
				return i;
			}

			if (beaconTime - tolerance <= fromTime && beaconTime + tolerance > toTime) {
				return i;
			}
		}
		return -1;
	}

}
