/*
 * Presents a Flic 2 button through the IBluetoothDevice interface. Address, identifier and battery
 * data are read live from the wrapped button, while the beacon and signal-strength members answer
 * with fixed values and their setters do nothing.
 */
package ch.welvemex.novaalert.background.FlicButton;

import ch.welvemex.mobile.controller.localisation.IBluetoothDevice;

import io.flic.flic2libandroid.BatteryLevel;
import io.flic.flic2libandroid.Flic2Button;

/**
 * Adapts a Flic2Button to the IBluetoothDevice interface.
 */
public class FlicButtonAdapter implements IBluetoothDevice {
	private Flic2Button button;

	public FlicButtonAdapter(Flic2Button button) {
		this.button = button;
	}

	/**
	 * The Bluetooth address also serves as the display name, so this always equals
	 * getDeviceAddress.
	 */
	@Override
	public String getDeviceName() {

		return button.getBdAddr();
	}

	@Override
	public String getDeviceAddress() {

		return button.getBdAddr();
	}

	@Override
	public String getIdentifier() {
		return button.getUuid();
	}

	@Override
	public int getBatteryLevel() {
		// Returns -1 when the button has not yet reported a battery level.
		BatteryLevel bl = button.getLastKnownBatteryLevel();

		if (bl == null) {
			return -1;
		}

		return bl.getEstimatedPercentage();
	}

	@Override
	public double calculateProximity( ){
		return 0;
	}

	@Override
	public boolean isBeacon() {
		return false;
	}

	@Override
	public String getBeaconType() {
		return "Flic";
	}

	@Override
	public long getTimestamp() {
		// Returns 0 when no battery level has been reported; otherwise the time of that last
		// report in UTC milliseconds.
		BatteryLevel bl = button.getLastKnownBatteryLevel();

		if (bl == null) {
			return 0;
		}

		return bl.getTimestampUtcMs();
	}

	@Override
	public void setBatteryLevel(int percentage) {
		/**
		 * NOP, value is taken from the button
		 */
	}

	@Override
	public byte getReferenceSignalStrenght() {
		return 0;
	}

	@Override
	public int getReadSignalStrenght() {
		return 0;
	}

	@Override
	public void setReferenceSignalStrenght(byte signalStrength) {
		/**
		 * NOP return 0 in getter
		 */
	}

	@Override
	public void setTimestamp(long timestamp) {
		/**
		 * NOP, value is taken from the button
		 */
	}

	public Flic2Button getFlicButton() {
		return button;
	}
}
