/*
 * Alarm actions; ContinuingAlarm writes and parses them by constant name.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum AlarmAction {
    ALERT,
    UPDATE,
    STOP,
    STOP_AS_FALSE_ALARM,
    BGR_START
}
