/*
 * Holds one scan result: its timestamp, the BeaconData list seen, and a history string. describe
 * joins each beacon's own description with commas inside Beacon(time=...,beacons=[...]), and
 * isValid is true only when the list is non-null.
 */
package app.beacon2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import connection.EntityListReader;
import connection.Unpersistable;

public class BeaconLocation implements LocationCollector.Location2, Unpersistable {
	
	private long timestamp;
	private List<BeaconData> visibleBeacons;
	private String advancedBeaconHistory;
	
	public BeaconLocation(long timestamp, List visibleBeacons, String advancedBeaconHistory) {
		this.timestamp = timestamp;
		this.visibleBeacons = visibleBeacons;
		this.advancedBeaconHistory = advancedBeaconHistory;
	}
	
	@Override
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getAdvancedBeaconHistory() {
		return advancedBeaconHistory;
	}
	
	public List getVisibleBeacons() {
		return visibleBeacons;
	}

	@Override
	public String describe() {
		String beaconInfo = "";
		if (visibleBeacons!=null) {
			for (BeaconData data : visibleBeacons) {
				beaconInfo += data.describe()+",";
			}
			// Drops the trailing comma the loop leaves after the last beacon; an empty list gives
			// beacons=[].
			if (beaconInfo.endsWith(",")) {
				beaconInfo = beaconInfo.substring(0, beaconInfo.length()-1);
			}
		}
		return "Beacon(time="+timestamp+",beacons=["+beaconInfo+"])";
	}

	@Override
	public boolean isValid() {
		return visibleBeacons != null;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("BeaconLocation{");
		sb.append("timestamp=").append(timestamp);
		sb.append(", visibleBeacons=").append(describe());
		sb.append('}');
		return sb.toString();
	}

	@Override
	public void unpersist(DataInputStream in) throws IOException {
		// Reads the timestamp then the beacon list, in that order; the history string is not read
		// here and keeps whatever value it had.
		timestamp = in.readLong();
		visibleBeacons = EntityListReader.readList(in, BeaconData.EMPTY_CREATOR);
	}


}
