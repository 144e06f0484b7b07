/*
 * Actions a continuing alarm can carry, serialized by constant name.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum ContinuingAlarmAction{
	ALERT,
	UPDATE,
	STOP,
	STOP_AS_FALSE_ALARM,
	BGR_START
}
