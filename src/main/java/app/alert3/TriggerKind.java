/*
 * The ways a trigger can be set off, from button press to beacon.
 */
package app.alert3;

public enum TriggerKind {
	BUTTON_PRESS,
	PIN,
	NFC_TAG,
	QR_CODE,
	WIFI_ACCESS_POINT,
	BTLE_BEACON,
}
