package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.com.xml.entities.BtleBeacon;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A Bluetooth LE beacon seen in a scan, persisted field by field through Persistable.
 */
public class Beacon implements Persistable, IBluetoothDevice, Cloneable
{
	 // MAC address of the beacon
	String  address;
	// reference signal strength is used to estimate the distance in meters from the device to the broadcasting beacon
	byte    referenceSignalStrenght;
	/**
	 * Measured signal strength; 0 means no reading.
	 */
	int     readSignalStrenght;
	// minor & major number (of the beacon) in case of iBeacon, byte array of service or company ID in case of Eddystone
	byte[]  identifier;
	String  typeName;
	int     batteryLevel;
	// minor number in case of iBeacon
	long    shortId;
	/* Full UUID for iBeacon */
	String proximityUUID;
	// device name if available, empty string as fallback
	String beaconName = "";
	// timestamp of beacon scan
	long timestamp;
	// additional details about the BTLE beacon
	private String averagedFromDebugInfo;
	// the remap parameter defines whether the BTLE beacon is a remapped beacon
	boolean isRemap = false;

	/**
	 * Supplies blank Beacon instances for unpersist to fill.
	 */
	public static final PersistanceUtilities.EmptyPersistableCreator<Beacon> EMPTY_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<Beacon>() {
		public Beacon createEmptyPersistable() { return new Beacon(); }
	};

	/**
	 * calculates the distance in meters to the broadcasting beacon
	 * from the ratio of read to reference signal strength,
	 * returns -1 if either strength is unknown
	 */
	public double calculateProximity()
	{
		// The read strength uses 0 for unknown, while the reference strength uses -1.
		if (readSignalStrenght == 0 || referenceSignalStrenght == -1)
		{
			return -1;
		}

		// Both strengths are normally negative dBm values, so the ratio is positive. For example,
		// read -80 and reference -59 give about 1.36.
		double ratio = readSignalStrenght * 1.0 / referenceSignalStrenght;
		if (ratio < 1.0)
		{
			// Weaker reference than reading: for example, ratio 0.85 gives about 0.20. This branch
			// is not rounded.
			return Math.pow(ratio, 10);
		}
		else
		{
			// For example, ratio 1.36 gives 0.89976 * 10.46 + 0.111, about 9.52, rounded to 9.5.
			double distance = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
			return Math.round(distance * 10.0) / 10.0;
		}
	}

	@Override public int getReadSignalStrenght()
	{
		return readSignalStrenght;
	}

	@Override
	public String getIdentifier()
	{
		return StringUtilities.byteArrayToHexString(identifier);
	}

	@Override
	public byte getReferenceSignalStrenght()
	{
		return referenceSignalStrenght;
	}

	@Override
	public void setReferenceSignalStrenght(byte referenceSignalStrenght)
	{
		this.referenceSignalStrenght = referenceSignalStrenght;
	}

	@Override
	public int getBatteryLevel()
	{
		return batteryLevel;
	}

	@Override
	public void setBatteryLevel(int batteryLevel)
	{
		this.batteryLevel = batteryLevel;
	}

	@Override
	public String getBeaconType()
	{
		return typeName;
	}

	@Override
	public void persist(DataOutputStream stream) throws IOException
	{
		// The order must match unpersist exactly, or data already stored reads back into the wrong
		// fields. writeUTF throws on null, so every string field must be set first.
		stream.writeUTF(address);
		stream.writeUTF(typeName);
		// Stored as hex text and decoded again in unpersist.
		stream.writeUTF(StringUtilities.byteArrayToHexString(identifier));
		stream.writeInt(readSignalStrenght);
		// Written as one byte, so only the low 8 bits survive, and it is read back as signed.
		stream.writeByte(referenceSignalStrenght);
		stream.writeInt(batteryLevel);
		stream.writeLong(shortId);
		stream.writeUTF(proximityUUID);
		stream.writeUTF(beaconName);
		stream.writeLong(timestamp);
		stream.writeUTF(averagedFromDebugInfo);
		stream.writeBoolean(isRemap);
	}

	@Override
	public void unpersist(DataInputStream stream) throws IOException
	{
		address = stream.readUTF();
		typeName = stream.readUTF();
		identifier = StringUtilities.hexStringToByteArray(stream.readUTF());
		readSignalStrenght = stream.readInt();
		referenceSignalStrenght = stream.readByte();
		batteryLevel = stream.readInt();
		shortId = stream.readLong();
		proximityUUID = stream.readUTF();
		beaconName = stream.readUTF();
		timestamp = stream.readLong();
		averagedFromDebugInfo = stream.readUTF();
		isRemap = stream.readBoolean();
	}

	public long getShortId()
	{
		return shortId;
	}

	/**
	 * A beacon with the same values, which can be changed without changing this one.
	 */
	public Beacon copy()
	{
		try
		{
			return (Beacon) clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void setReadSignalStrenght(int readSignalStrenght)
	{
		this.readSignalStrenght = readSignalStrenght;
	}

	public String getProximityUUID()
	{
		return proximityUUID;
	}

	@Override
	public long getTimestamp()
	{
		return timestamp;
	}

	@Override
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setAveragedFromDebugInfo(String averagedFromDebugInfo)
	{
		this.averagedFromDebugInfo = averagedFromDebugInfo;
	}

	public String getAveragedFromDebugInfo()
	{
		return averagedFromDebugInfo;
	}

	public boolean isRemap()
	{
		return isRemap;
	}

	public void setBeaconName(String beaconName)
	{
		this.beaconName = beaconName;
	}

	public void setBeaconType(String typeName)
	{
		this.typeName = typeName;
	}

	public String toDebugString()
	{
		return "Beacon(time=" + timestamp + ",id=" + getShortId() + ",rssi=" + getReadSignalStrenght() + ")";
	}

	@Override public String getDeviceName()
	{
		return beaconName;
	}

	@Override public String getDeviceAddress()
	{
		return address;
	}

	@Override public boolean isBeacon() { return true; }

	public BtleBeacon toBTLEBeacon()
	{
		// Proximity is -1 when either strength is unknown.
		return new BtleBeacon(getDeviceAddress(), getBeaconType(), getIdentifier(), getShortId(),
				getReadSignalStrenght(), this.calculateProximity(), getBatteryLevel());
	}

	/**
	 * Unboxing throws NullPointerException for a null id.
	 */
	public void setShortId(Integer id)
	{
		this.shortId = id;
	}


	public void setIdentifier(byte[] identifier)
	{
		this.identifier = identifier;
	}

    @Override
    public String toString() {
        return "Beacon{" +
                "address='" + address + '\'' +
                ", typeName='" + typeName + '\'' +
                ", identifier=" + Arrays.toString(identifier) +
                ", proximityUUID='" + proximityUUID + '\'' +
                ", shortId=" + shortId +
                ", readSignalStrenght=" + readSignalStrenght +
                ", referenceSignalStrenght=" + referenceSignalStrenght +
                ", batteryLevel=" + batteryLevel +
                ", beaconName='" + beaconName + '\'' +
                ", timestamp=" + timestamp +
                ", averagedFromDebugInfo='" + averagedFromDebugInfo + '\'' +
                ", isRemap=" + isRemap +
                '}';
    }
}
