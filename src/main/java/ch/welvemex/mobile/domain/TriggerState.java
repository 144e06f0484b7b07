/*
 * Progress stages of a self-triggered alert; each has its own timestamp in the alert's history.
 */
package ch.welvemex.mobile.domain;

public enum TriggerState {
    STARTED,
    LOCALIZATION,
    TRIGGERING,
    TRIGGERED,
    TRIGGERED_BY_SERVER,
    ACCESS_DENIED,
    ABORTED
}
