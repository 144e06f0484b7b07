/*
 * Enumerates the possible server states, including one for a failed state check.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum ValviroServerState {

	ERROR_CHECKING_STATE, NOT_CONFIGURED, OUT_OFF_DUTY, IN_SERVICE, ALERT_ACTIVE

}
