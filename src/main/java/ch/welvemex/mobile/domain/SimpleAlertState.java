package ch.welvemex.mobile.domain;

/**
 * Simplified state of an alert.
 */
public enum SimpleAlertState {
    NONE,
    GREEN,
    YELLOW,
    RED,
    TIMEOUT,
    NOT_REQUIRED,

    ACCEPTED,
    REJECTED
}
