/*
 * Four control action constants; their declared order fixes each ordinal().
 */
package ch.welvemex.mobile.com.xml.entities;

public enum AlarmControlAction
{
    START,
    STOP,
    RESUME,
    EXTEND_TIME
}
