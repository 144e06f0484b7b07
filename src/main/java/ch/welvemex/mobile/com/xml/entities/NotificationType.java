package ch.welvemex.mobile.com.xml.entities;

/**
 * Kind of notification used when an alarm is delivered.
 */
public enum NotificationType {

	/**
	 * Declaration order fixes each constant's ordinal(), so reordering changes ordinal values and
	 * compareTo results.
	 */
	SHORT,
	
	QUIET,
	
	NORMAL,
	
	ALARM,
	
	SPECIAL,
	
}
