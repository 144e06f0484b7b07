/*
 * Alert categories; BackgroundTriggerSourceType maps each trigger source onto one of them.
 */
package ch.welvemex.mobile.controller;

public enum BackgroundAlertType {
	BATTERY_CRITICAL,
	PANIC_BUTTON,
	CORD,
	ESCAPE,
	NO_MOVEMENT,
	MAN_DOWN,
	WATCH_EMERGENCY_BUTTON,
	BEACON_VISIBLE,
	MANUAL_LIFECHECK,
	LOSS
}
