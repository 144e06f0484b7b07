/*
 * Ways an alert can end up answered; AlarmReport counts only ACCEPTED and REJECTED.
 */
package app.alert3;

public enum AlertReaction2 {
    ACCEPTED,
    REJECTED,
    USER_TIMEOUT,
    USER_NOTICED,
    AUTO,
    ABORTED,
    STATION,
    USER_LOGGED_OUT
}
