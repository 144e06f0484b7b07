/*
 * Sources that can raise a background alert, each with a short string identifier and the
 * BackgroundAlertType it maps to. Several sources share one alert type.
 */
package ch.welvemex.mobile.controller;

public enum BackgroundTriggerSourceType {
	
	BATTERY_LOW("a1", BackgroundAlertType.BATTERY_CRITICAL),
	CORD("a2", BackgroundAlertType.CORD),
	ESCAPE("a3", BackgroundAlertType.ESCAPE),
	MAN_DOWN("a4", BackgroundAlertType.MAN_DOWN),
	NO_MOVEMENT("a5", BackgroundAlertType.NO_MOVEMENT),
	/**
	 * Maps to MAN_DOWN just as MAN_DOWN does, so the alert type alone cannot tell the two apart;
	 * the same holds for the three sources mapped to PANIC_BUTTON.
	 */
	MAN_DOWN_NO_MOVEMENT("a6", BackgroundAlertType.MAN_DOWN),
	PANIC_BUTTON_HARDWARE("a7", BackgroundAlertType.PANIC_BUTTON),
	PANIC_BUTTON_SOFTWARE("a8", BackgroundAlertType.PANIC_BUTTON),
	WATCH_EMERGENCY_BUTTON("a9", BackgroundAlertType.WATCH_EMERGENCY_BUTTON),
	SOS_BUTTON_HARDWARE("a10", BackgroundAlertType.PANIC_BUTTON),
	BEACON_VISIBLE("a11", BackgroundAlertType.BEACON_VISIBLE),
	MANUAL_LIFECHECK("a12", BackgroundAlertType.MANUAL_LIFECHECK),
	LOSS("a13", BackgroundAlertType.LOSS);
	
	private String identifier;
	private BackgroundAlertType bgAlertType;
	
	public String identifier() {
		return this.identifier;
	}
	
	BackgroundTriggerSourceType(String identifier, BackgroundAlertType bgAlertType) {
		this.identifier = identifier;
		this.bgAlertType = bgAlertType;
	}
	
	public BackgroundAlertType getBackgroundAlertType() {
		return bgAlertType;
	}
	
}
