/*
 * Option keys, accepted mode values and defaults for the GPS settings, plus the accessors a
 * configuration provides for them.
 */
package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.controller.localisation.GpsMode;

public interface GPSConfig
{
	/**
	 * String values the GPS_MODE option may hold; the default mode is the periodic update one.
	 */
	public static final String GPS_MODE_PERIODIC_UPDATE = "PERIODIC_UPDATE";
	public static final String GPS_MODE_PERIODIC_SCAN   = "PERIODIC_SCAN";
	public static final String GPS_MODE_FUSED           = "FUSED";
	public static final String GPS_ONLY_IF_NO_BEACON    = "ONLY_IF_NO_BEACON";

	/**
	 * Keys under which the GPS options are stored.
	 */
	public static final String GPS_PERIODIC_SCAN = "GPS_PERIODIC_SCAN";
	public static final String GPS_MODE          = "GPS_MODE";
	public static final String GPS_ENABLED       = "GPS_ENABLED";
	public static final String GPS_TIMEOUT       = "GPS_TIMEOUT";
	public static final String GPS_INTERVAL      = "GPS_INTERVAL";

	/**
	 * Defaults per key; the enabled default is the string "false", not a boolean.
	 */
	public static final String DEF_GPS_PERIODIC_SCAN = "";
	public static final String DEF_GPS_MODE          = GPS_MODE_PERIODIC_UPDATE;
	public static final String DEF_GPS_ENABLED       = "false";
	public static final int    DEF_GPS_TIMEOUT       = 2 * 60;																		// two minutes
	public static final int    DEF_GPS_INTERVAL      = 300;																			// five minutes

	// Configuration Methods
	public int getGPSPeriodicScanDuration();

	public int getGPSPeriodicScanInterval();

	public boolean isGPSEnabled();

	public void setGPSEnabled(boolean gpsEnabled);

	public int getGPSTimeout();

	public void setGPSTimeout(int gpsTimeout);

	public int getGPSInterval();

	public void setGPSInterval(int interval);

    /**
     * Gives the mode as a GpsMode value rather than as one of the strings above.
     */
    public GpsMode getGPSMode();

}
