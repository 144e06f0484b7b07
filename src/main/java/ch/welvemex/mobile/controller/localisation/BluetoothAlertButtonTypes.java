/*
 * Holds the fixed set of Bluetooth alert button types, each paired with a display name.
 */
package ch.welvemex.mobile.controller.localisation;

public enum BluetoothAlertButtonTypes {

	valrtButton("V.ALRT");

	/**
	 * Display name given to the constant at creation, read by BtLeButton as the default button
	 * name.
	 */
	private String name;

	private BluetoothAlertButtonTypes(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	}
