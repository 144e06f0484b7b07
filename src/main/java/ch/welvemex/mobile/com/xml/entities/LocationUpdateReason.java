package ch.welvemex.mobile.com.xml.entities;

/**
 * Reasons for a location update
 */
public enum LocationUpdateReason {
	/**
	 * Unknown reason
	 */
	UNKNOWN,
	
	/**
	 * An alert or alarm triggered by the device
	 */
	ALERT_TRIGGERED,
	
	/**
	 * Macro execution
	 */
	MACRO_EXECUTION,
	
	/**
	 * Periodic update request 
	 */
	PERIODIC_UPDATE,
	
	/**
	 * The server requested a location scan.
	 */
	SERVER_INITIATED_SCAN,
	
	/**
	 * Location based on iBeacon signal
	 */
	CLOSE_TO_IBEACON,
	
	/**
	 * The iBeacon is running low on battery
	 */
	IBEACON_BATTERY_LOW,
	
	/**
	 * The user manually scanned a qr code
	 */
	MANUAL_QR_SCAN,
	
	/**
	 * A location scan via nfc has been done
	 */
	NFC_SCANNED,

	/**
	 * Lifecheck
	 */
	LIFECHECK,

	/**
	 * Manual Debug Update
	 */
	MAN_DEBUG
}
