/*
 * Ten alert kinds, used for alert triggers and schedules in DeviceCallbacks.
 */
package connection;

public enum AlertType {
	BATTERY_CRITICAL, PANIC_BUTTON, CORD, ESCAPE, NO_MOVEMENT, MAN_DOWN, WATCH_EMERGENCY_BUTTON, BEACON_VISIBLE, MANUAL_LIFECHECK, LOSS;
}
