/*
 * Common contract for scanned Bluetooth devices, covering type, identifier, battery level, signal
 * strengths, proximity estimate and timestamp.
 */
package ch.welvemex.mobile.controller.localisation;

public interface IBluetoothDevice {

	public boolean isBeacon();

	public String getBeaconType();

	public String getIdentifier();

	public int getBatteryLevel();

	public void setBatteryLevel(final int batteryLevel);

	public byte getReferenceSignalStrenght();

	public void setReferenceSignalStrenght(final byte referenceSignalStrenght);

	public int getReadSignalStrenght();

	/**
	 * Implementations may return -1 when the signal values are not enough to estimate.
	 */
	public double calculateProximity();

	public long getTimestamp();

	public void setTimestamp(final long timestamp);

	public String getDeviceName();

	public String getDeviceAddress();

}
