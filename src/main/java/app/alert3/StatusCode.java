/*
 * Status values mixing color levels with timeout, not-required, accepted and rejected outcomes.
 */
package app.alert3;

public enum StatusCode {
    NONE,
    GREEN,
    YELLOW,
    RED,
    TIMEOUT,
    NOT_REQUIRED,
    ACCEPTED,
    REJECTED
}
