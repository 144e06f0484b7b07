/*
 * Five sound type constants; valueOf accepts only these exact upper-case names.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum AlarmSoundType {

    SHORT, QUIET, NORMAL, ALARM, SPECIAL
}
