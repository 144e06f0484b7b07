package ch.welvemex.mobile.com.xml.entities;

/**
 * The LocationSource represents the origin of a GPSLocation.
 */
public enum LocationSource {
    /**
     * GpsLocation writes name() and reads back with valueOf, so names are wire text.
     */
    GPS,
    WLAN,
    CELL,
    MIXED,
    UNKNOWN,
    UNAVAILABLE
}
