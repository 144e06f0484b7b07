package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Represents collected bluetooth information as possible location.
 *
 */
public class BeaconLocation implements ILocationCollector.ILocation, Persistable {

	/**
	 * The timestamp in millis since January 1 1970, UTC
	 */
	private long timestamp;

	/**
	 * A list of visible beacons when this BeaconLocation was generated.
	 */
	private List<Beacon> visibleBeacons;

	/**
	 * Information about this beacon.
	 */
	private String advancedBeaconHistory;

	/**
	 * Constructor
	 *
	 * @param timestamp when this BeaconLocation was generated.
	 * @param visibleBeacons are a list of visible beacons when this BeaconLocation was generated.
	 * @param advancedBeaconHistory debug information about this beacon.
	 */
	public BeaconLocation(long timestamp, List<Beacon> visibleBeacons, String advancedBeaconHistory) {
		super();
		this.timestamp = timestamp;
		this.visibleBeacons = visibleBeacons;
		this.advancedBeaconHistory = advancedBeaconHistory;
	}

	/**
	 * Constructor
	 */
	public BeaconLocation() {
		super();
	}

	@Override
	public void persist(DataOutputStream out) throws IOException {
		// Only the timestamp and the beacons are stored, and unpersist must read them in the same
		// order. advancedBeaconHistory is not stored and stays null after unpersist.
		out.writeLong(timestamp);
		PersistanceUtilities.persistList(out, visibleBeacons);
	}

	@Override
	public void unpersist(DataInputStream i) throws IOException {
		timestamp = i.readLong();
		visibleBeacons = PersistanceUtilities.unpersistList(i, Beacon.EMPTY_CREATOR);
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toDebugString() {
		String info = "";
		if (this.visibleBeacons != null) {
			for (Beacon b : this.visibleBeacons) {
				info += b.toDebugString() + ",";
			}
			// Drops the trailing separator left by the loop.
			if (info.endsWith(",")) {
				info = info.substring(0, info.length() - 1);
			}
		}
		return "Beacon(time=" + timestamp + ",beacons=[" + info + "])";
	}

	@Override
	public boolean isLocationValid() {
		// An empty list still counts as valid; only a missing list does not.
		return visibleBeacons != null;
	}

	public List<Beacon> getVisibleBeacons() {
		return visibleBeacons;
	}

	@Override
	public String toString() {
		return "BeaconLocation{" + "timestamp=" + timestamp + ", visibleBeacons=" + toDebugString() + "}";
	}

	public String getAdvancedBeaconHistory() {
		return advancedBeaconHistory;
	}

}
