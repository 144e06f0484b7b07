/*
 * isConnectableName reports whether a device name contains any AlertButtonType label,
 * case-sensitively, giving false with a debug log for null or empty names; createBeacon builds a
 * Beacon from raw scan values.
 */
package app.beacon2;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public abstract class BeaconUtils {

	private static Logger2 LOG = LoggerFactory2.getCheckedLogger(BeaconUtils.class);

	public static boolean isConnectableName(String name) {
		if (name==null || name.isEmpty()) {
			LOG.debug("Could not find name of bluetooth device while parsing for connectable bluetooth alert button!");
			return false;
		}
		for (AlertButtonType type : AlertButtonType.values()) {
			if (name.contains(type.getName())) {
				return true;
			}
		}
		return false;
	}

	public static Beacon createBeacon(String address, int readSignalStrenght, byte[] identifier, long timestamp) {
		return new Beacon(address, readSignalStrenght, identifier, timestamp);
	}
}
