/*
 * Models one Bluetooth LE alert button found in a scan: its address, identifier, signal readings,
 * battery level and times. It estimates proximity from its read and reference signal strengths and
 * serialises itself to binary streams through Persistable. The two-argument constructor fills a
 * device from scan data, while EMPTY_CREATOR hands out blank instances for unpersist to fill.
 * persist and unpersist must keep the same field order, or every field after a mismatch is read
 * from the wrong bytes.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceManager;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BtLeButton implements Persistable, IBluetoothDevice {

	/**
	 * Returns a blank instance from the no-arg constructor, whose fields are all null or default
	 * until unpersist fills them.
	 */
	public static final PersistanceUtilities.EmptyPersistableCreator<BtLeButton> EMPTY_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<BtLeButton>() {
		@Override
		public BtLeButton createEmptyPersistable() {
			return new BtLeButton();
		}
	};

	/**
	 * Connection and activation state are excluded from JSON and are not written by persist
	 * either, so they reset after a reload.
	 */
	@PersistanceManager.JsonIgnore
	private boolean isConnected;
	private long shortId;
	private long timestamp;
	/**
	 * No-arg instances start at -100, while scanned ones start at -1 from the full constructor.
	 */
	private int batteryLevel = -100;
	private String buttonName = "";
	private boolean isRemap = false;
	@PersistanceManager.JsonIgnore
	private boolean isActivated = true;
	private String typeName;
	private String address;
	private int readSignalStrenght;
	private byte[] identifier;
	/**
	 * Hex form of identifier computed once at construction and persisted on its own, separate from
	 * getIdentifier's fresh encoding.
	 */
	private String proximityUUID;
	private byte referenceSignalStrenght;
	private String averagedFromDebugInfo;
	private long scanTime;

	public BtLeButton() {
	}

	public BtLeButton(final String address, final int readSignalStrenght, final byte[] identifier, final long scanTime) {
		typeName = "vsnmobil";
		buttonName = BluetoothAlertButtonTypes.valrtButton.getName();
		this.address = address;
		this.readSignalStrenght = readSignalStrenght;
		this.identifier = identifier;
		proximityUUID = StringUtilities.byteArrayToHexString(identifier);
		// A reference of -1 makes calculateProximity return -1 until setReferenceSignalStrenght
		// supplies a real value.
		referenceSignalStrenght = -1;
		batteryLevel = -1;
		averagedFromDebugInfo = "";
		this.scanTime = scanTime;
	}

	@Override
	public double calculateProximity() {
		if (readSignalStrenght != 0 && referenceSignalStrenght != -1) {
			final double relativeSignalStrenght = ((readSignalStrenght * 1.0) / referenceSignalStrenght);
			if (relativeSignalStrenght < 1.0) {
				return Math.pow(relativeSignalStrenght, 10);
			} else {
				final double accuracy = (Math.pow(relativeSignalStrenght, 7.7095) * 0.89976) + 0.111;
				return Math.round(accuracy * 10) / 10.0;
			}
		} else {
			return -1;
		}
	}

	@Override
	public int getReadSignalStrenght() {
		return readSignalStrenght;
	}

	@Override
	public String getIdentifier() {
		// Re-encodes the raw bytes on each call rather than returning the stored proximityUUID.
		return StringUtilities.byteArrayToHexString(identifier);
	}

	@Override
	public byte getReferenceSignalStrenght() {
		return referenceSignalStrenght;
	}

	@Override
	public void setReferenceSignalStrenght(final byte referenceSignalStrenght) {
		this.referenceSignalStrenght = referenceSignalStrenght;
	}

	@Override
	public int getBatteryLevel() {
		return batteryLevel;
	}

	@Override
	public void setBatteryLevel(final int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	@Override
	public String getBeaconType() {
		return typeName;
	}

	public String getButtonName() {
		return buttonName;
	}

	@Override
	public boolean isBeacon() {
		return false;
	}

	@Override
	public void persist(final DataOutputStream stream) throws IOException {
		stream.writeUTF(address);
		stream.writeUTF(typeName);
		stream.writeUTF(StringUtilities.byteArrayToHexString(identifier));
		stream.writeInt(readSignalStrenght);
		stream.writeByte(referenceSignalStrenght);
		stream.writeInt(batteryLevel);
		stream.writeLong(shortId);
		stream.writeUTF(proximityUUID);
		stream.writeUTF(buttonName);
		stream.writeLong(timestamp);
		stream.writeUTF(averagedFromDebugInfo);
		stream.writeBoolean(isRemap);
		stream.writeLong(scanTime);
	}

	@Override
	public void unpersist(final DataInputStream stream) throws IOException {
		address = stream.readUTF();
		typeName = stream.readUTF();
		identifier = StringUtilities.hexStringToByteArray(stream.readUTF());
		readSignalStrenght = stream.readInt();
		referenceSignalStrenght = stream.readByte();
		batteryLevel = stream.readInt();
		shortId = stream.readLong();
		proximityUUID = stream.readUTF();
		buttonName = stream.readUTF();
		timestamp = stream.readLong();
		averagedFromDebugInfo = stream.readUTF();
		isRemap = stream.readBoolean();
		// scanTime is read last and on its own, so a stream ending before it still loads the
		// earlier fields and leaves scanTime at its prior value.
		try {
			scanTime = stream.readLong();
		} catch (final Exception e) {
			System.out.println("Failed to unpersist scan time ");
		}

	}

	public long getShortId() {
		return shortId;
	}

	public void setReadSignalStrenght(final int readSignalStrenght) {
		this.readSignalStrenght = readSignalStrenght;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	public void setAveragedFromDebugInfo(final String averagedFromDebugInfo) {
		this.averagedFromDebugInfo = averagedFromDebugInfo;
	}

	public String getAveragedFromDebugInfo() {
		return averagedFromDebugInfo;
	}

	public boolean isRemap() {
		return isRemap;
	}

	@Override
	public String getDeviceName() {
		return buttonName;
	}

	@Override
	public String getDeviceAddress() {
		return address;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(final boolean isConnected) {
		this.isConnected = isConnected;
	}

	public boolean isActivated() {
		return isActivated;
	}

	public void setActivated(final boolean isActivated) {
		this.isActivated = isActivated;
	}

	public long getScanTime() {
		return scanTime;
	}

}
