/*
 * Lists the ways the GPS source can be driven for location updates.
 */
package ch.welvemex.mobile.controller.localisation;

public enum GpsMode {
	PERIODIC_UPDATE, PERIODIC_SCAN, FUSED
}
