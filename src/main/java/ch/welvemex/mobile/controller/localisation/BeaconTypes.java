package ch.welvemex.mobile.controller.localisation;

/**
 * Type of Beacon / ProximityUUID's
 *
 */
public enum BeaconTypes {

	/**
	 * welvemex
	 */
	welvemex("f7826da64fa24e988024bc5b71e0893e"),
	/**
	 * curatech
	 */
	curatechBeacon("b3005a658ad1400bb24a8466e35c2317"),
	/**
	 * curatech button
	 */
	curatechButton("b0fe9d40a54a42d6903196e8e80b7c6b"),
	/**
	 * locator
	 */
	locator("d135bb15020648d28da4985a056ff570"),
	/**
	 * locator button
	 */
	locatorButton("d135bb15020648d28da4985a056ff571");

	/**
	 * Constructor
	 *
	 * @param proximityUUID of this beacon type
	 */
	private BeaconTypes(String proximityUUID) {
		// These strings are compared with equals against the hex built from the id parts. They
		// must keep the exact form byteArrayToHexString produces, because equals is
		// case-sensitive. locator and locatorButton differ only in their last digit.
		this.proximityUUID = proximityUUID;
	}

	/**
	 * proximityUUID
	 */
	private String proximityUUID;

	/**
	 * Get proximityUUID
	 *
	 * @return proximityUUID of this beacon type
	 */
	public String getProximityUUID() {
		return proximityUUID;
	}

}
