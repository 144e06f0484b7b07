/*
 * Holds one Wi-Fi scan: its timestamp, the list of visible access points and an optional connected
 * access point. The nested WifiAccessPoint keeps each entry's SSID, BSSID, level, frequency and
 * channel data. Both classes restore themselves from a DataInputStream, and the outer unpersist()
 * delegates to WifiAccessPoint through its EMPTY_CREATOR. equals and hashCode of both classes
 * compare only selected fields.
 */
package app.beacon2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import connection.EntityListReader;
import connection.Unpersistable;

/**
 * A location implementation for available WIFI access points. It stores the SSID and BSSID of
 * visible access points.
 */
public class WifiScanResult implements LocationCollector.Location2, Unpersistable {
	protected long timestamp;
	/**
	 * The list starts empty, so a new result is valid. Only unpersist() can replace it with
	 * another list.
	 */
	protected List<WifiAccessPoint> visibleAccessPoints = new ArrayList<WifiAccessPoint>();
	protected WifiAccessPoint connectedAccessPoint;

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Adds a visible access point to the received wifi access points.
	 */
	public void addVisibleAccessPoint(WifiAccessPoint accessPoint) {
		visibleAccessPoints.add(accessPoint);
	}

	/**
	 * Returns the connected access point, or <code>null</code>, if none has
	 * been set.
	 */
	public WifiAccessPoint getConnectedAccessPoint() {
		return connectedAccessPoint;
	}

	/**
	 * Generates a String describing this wifi scan
	 */
	@Override
	public String describe() {
		// The loop leaves a trailing comma, which is cut off here. For example, two points give
		// "AP(...),AP(...)".
		String ss = "";
		if (visibleAccessPoints != null) {
			for (WifiAccessPoint ap : visibleAccessPoints)
				ss += ap.describe() + ",";
			if (ss.endsWith(","))
				ss = ss.substring(0, ss.length() - 1);
		}
		return "Wifi(time=" + timestamp + ",aps=[" + ss + "])";
	}

	@Override
	public boolean isValid() {
		// The result stays valid even with no visible access points, as long as the list exists.
		return visibleAccessPoints != null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so a subclass never equals this class.
		if (getClass() != obj.getClass())
			return false;
		WifiScanResult other = (WifiScanResult) obj;
		if (connectedAccessPoint == null) {
			if (other.connectedAccessPoint != null)
				return false;
		} else if (!connectedAccessPoint.equals(other.connectedAccessPoint))
			return false;
		// Two scans with the same access points but different timestamps are unequal.
		if (timestamp != other.timestamp)
			return false;
		if (visibleAccessPoints == null) {
			if (other.visibleAccessPoints != null)
				return false;
		} else if (!visibleAccessPoints.equals(other.visibleAccessPoints))
			return false;
		return true;
	}

	public List getVisibleAccessPoints() {
		// The caller gets a new list, and changing it leaves this scan's list untouched.
		return new ArrayList(visibleAccessPoints);
	}

	public void setConnectedAccessPoint(WifiAccessPoint connectedAccessPoint) {
		this.connectedAccessPoint = connectedAccessPoint;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((connectedAccessPoint == null) ? 0 : connectedAccessPoint
						.hashCode());
		// Folds the high and low 32 bits of the long together, as Long.hashCode does.
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		result = prime
				* result
				+ ((visibleAccessPoints == null) ? 0 : visibleAccessPoints
						.hashCode());
		return result;
	}

	@Override
	public String toString() {
		String tmp = "[";
		if (visibleAccessPoints != null) {
			for (int i = 0; i < visibleAccessPoints.size(); i++) {
				tmp += visibleAccessPoints.get(i).toString();
				// A separator is added only between entries, so a single entry prints without a
				// trailing ", ".
				if (i < visibleAccessPoints.size() - 1)
					tmp += ", ";
			}
		}
		tmp += "]";
		return "WifiScanResult [visibleAccessPoints=" + tmp + ", timestamp="
				+ timestamp + "]";
	}

	@Override
	public void unpersist(DataInputStream in) throws IOException {
		// The format is the timestamp, then a flag before the optional connected access point,
		// then a flag before the list. When a flag is false, the field keeps the value it already
		// had.
		timestamp = in.readLong();

		if (in.readBoolean()) {
			// The factory returns a plain object, so the cast is needed before unpersist() can be
			// called.
			connectedAccessPoint = (WifiAccessPoint) WifiAccessPoint.EMPTY_CREATOR
					.create();
			connectedAccessPoint.unpersist(in);
		}

		if (in.readBoolean())
			visibleAccessPoints = EntityListReader.readList(in,
					WifiAccessPoint.EMPTY_CREATOR);
	}

	/**
	 * A single visible access point can be described in terms of its SSID,
	 * BSSID, frequency and signal level.
	 */
	public static class WifiAccessPoint implements Unpersistable {
		/**
		 * EntityListReader uses this factory to create blank access points for each list entry.
		 */
		public static final EntityListReader.ObjectFactory EMPTY_CREATOR = new EntityListReader.ObjectFactory() {
			@Override
			public WifiAccessPoint create() {
				return new WifiAccessPoint();
			}
		};
		protected String ssid;
		protected String bssid;
		protected int level;
		protected int frequency;
		private int channelWidth;
		private int centerFreq0;
		private int centerFreq1;

		/**
		 * SSID and BSSID start as empty strings rather than null, and the numeric fields start at
		 * 0.
		 */
		public WifiAccessPoint() {
			this.ssid = "";
			this.bssid = "";
		}

		/**
		 * BSSID comes before SSID in this signature, which is the reverse of the field declaration
		 * order.
		 */
		public WifiAccessPoint(String bssid, String ssid, int level,
				int frequency, int channelWidth, int centerFreq0,
				int centerFreq1) {
			this.ssid = ssid;
			this.bssid = bssid;
			this.level = level;
			this.frequency = frequency;
			this.channelWidth = channelWidth;
			this.centerFreq0 = centerFreq0;
			this.centerFreq1 = centerFreq1;
		}

		public String getBssid() {
			return bssid;
		}

		public int getCenterFreq0() {
			return centerFreq0;
		}

		public String describe() {
			return "AP(ssid=" + ssid + ",bssid=" + bssid + ",rssi=" + level
					+ ")";
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			WifiAccessPoint other = (WifiAccessPoint) obj;
			// Equality and hashCode use only BSSID, frequency, level and SSID. Two points that
			// differ only in channel width or center frequencies count as equal.
			if (bssid == null) {
				if (other.bssid != null)
					return false;
			} else if (!bssid.equals(other.bssid))
				return false;
			if (frequency != other.frequency)
				return false;
			if (level != other.level)
				return false;
			if (ssid == null) {
				if (other.ssid != null)
					return false;
			} else if (!ssid.equals(other.ssid))
				return false;
			return true;
		}

		public int getCenterFreq1() {
			return centerFreq1;
		}

		public int getChannelWidth() {
			return channelWidth;
		}

		public int getFrequency() {
			return frequency;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Each step multiplies the running result by 31 and adds the next field, with null
			// strings counted as 0.
			result = prime * result + ((bssid == null) ? 0 : bssid.hashCode());
			result = prime * result + frequency;
			result = prime * result + level;
			result = prime * result + ((ssid == null) ? 0 : ssid.hashCode());
			return result;
		}

		public int getLevel() {
			return level;
		}

		public String getSsid() {
			return ssid;
		}

		/**
		 * The conversion keeps only BSSID, SSID, level and frequency, so the channel width and
		 * center frequencies are lost.
		 */
		public ch.welvemex.mobile.com.xml.entities.WifiAccessPoint toScanResult() {
			return new ch.welvemex.mobile.com.xml.entities.WifiAccessPoint(bssid,
					ssid, level, frequency);
		}

		@Override
		public String toString() {
			return "VisibleAccessPoint [ssid=" + ssid + ", bssid=" + bssid
					+ ", level=" + level + ", frequency=" + frequency + "]";
		}

		@Override
		public void unpersist(DataInputStream in) throws IOException {
			// The stream order is SSID, BSSID, level, frequency, centerFreq0, centerFreq1, then
			// channelWidth. This order differs from the constructor's parameter order.
			ssid = in.readUTF();
			bssid = in.readUTF();
			level = in.readInt();
			frequency = in.readInt();

			centerFreq0 = in.readInt();
			centerFreq1 = in.readInt();
			channelWidth = in.readInt();
		}
	}
}
