/*
 * Two constants that tell a manual trigger apart from one raised by a sensor.
 */
package connection;

public enum TriggerSource {
	MANUAL,

	SENSOR
}
