package app.beacon2;

import app.config.AppConfig;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import connection.DeviceCallbacks;
import connection.Unpersistable;

/**
 * A source of locations for one LocationType. LocationManager2 keeps only the first available
 * collector of each type.
 */
public interface LocationCollector {

    /**
     * PASSIVE and WITH_USER collectors push locations through listeners. ACTIVE ones are polled by
     * LocationManager2 on a timer of getInterval.
     */
    public static enum CollectionMode {PASSIVE, ACTIVE, WITH_USER}
    
    public static enum LocationType {
		/** Global Positioning System */
		GPS,
		/** WIFI networks */
		WIFI,
		/** BlueTooth Low Energy Beacons */
		BTLE,
		/** Near Field Communications */
		NFC,
		/** QR-Code */
		QRCODE,
		/** PIN-Code */
		PIN,
		/** Manually selected location. */
		MANUAL,
		/** Localino Beacon */
		LCL;
	}
	
	/**
	 * Unlike LocationType, this adds ALL and NONE and has no NFC, QR-Code, PIN or manual entries.
	 */
	public static enum LocationSource {GPS, WIFI, BTLE, LCL, ALL, NONE}
    
    public void unregisterListener(LocationListener listener);
    
    public void registerListener(LocationListener listener);
    
    public interface LocationListener {
        public void onLocation(Location2 location, TriggerReason reason);
    }

    /**
     * Delay before the next collection of an active collector is scheduled.
     */
    public int getInterval();
	 
	/**
	 * Timeout used when this collector scans together with others.
	 */
	public int getTimeout();
	
	/**
	 * Collects a location within the given timeout.
	 */
	public Location2 collectLocation(final int timeout);
	
	/**
	 * 
	 * @return name of the collector
	 */
	public String getName();
	/**
	 * 
	 * @return the type of this collector
	 */
	public LocationType getType();
	
	/**
	 * 
	 * @return a flag which tells if the collector is supposed to work
	 */
	public boolean isEnabled();
	
	/**
	 * 
	 * @return a flag which tells if the collector can be used
	 */
	public boolean isAvailable();
	
	/**
	 * 
	 * @param dc callbacks of the device
	 */
	public void attach(DeviceCallbacks dc);
	
	/**
	 * Passed as the timeout to collectLocation on each timed collection.
	 */
	public int getScanDuration();
	
	public void reset(AppConfig tmp);
	
	/**
	 * Called first on every scan thread, before any waiting or collecting.
	 */
	public void prepare();
	
	/**
	 * Tells the collector whether it may scan.
	 */
	public void setRunning(boolean running);

	public CollectionMode getCollectionMode();
	
	public abstract boolean isReady();
	
	/**
	 * Before a GPS scan, LocationManager2 sends interval 0 with the scan timeout. Its device
	 * listener always passes true for always.
	 */
	public abstract void setUpdateInterval(long updateInterval, long updateTimeout, boolean always);
	
	/**
	 * Sets the last known location of this collector.
	 */
	public void setLastLocation(Location2 val);
    /**
     * Shutdown the collector.
     */
    public void shutdown();

    public static interface Location2 extends Unpersistable {
        /**
         * Sentinels compared by identity. Scan threads record them in results but never publish
         * them.
         */
        public static final Location2 NO_LOCATION = new PredefinedLocation("No Location");
        public static final Location2 NOT_CONFIGURED = new PredefinedLocation("Not Configured");
        public static final Location2 NOT_AVAILABLE = new PredefinedLocation("Not Available");
        public static final Location2 TIMEOUT = new PredefinedLocation("Timed Out");
    	public long getTimestamp();
		public String describe();
		public boolean isValid();
	}
}
