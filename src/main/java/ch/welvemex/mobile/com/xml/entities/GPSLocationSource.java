/*
 * Kinds of origin for a location fix, plus unknown and unavailable.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum GPSLocationSource{
	GPS,
	WLAN,
	CELL,
	MIXED,
	UNKNOWN,
	UNAVAILABLE
}
