package ch.welvemex.mobile.domain;

/**
 * AnsweredAlert stores reactions by name() and reads them back with valueOf, so renaming or
 * removing a constant breaks stored data.
 */
public enum AlertReaction {
    /**
     * User answered on the alarm
     */
    ACCEPTED,
    /**
     * User rejected the alarm with a message
     */
    REJECTED,
    /**
     * The alarm times out
     */
    USER_TIMEOUT,
    /**
     * User noticed the alarm after alarm has elapsed
     */
    USER_NOTICED,
    /**
     * The alarm was missed automatically
     */
    AUTO,
    /**
     * The alarm was discarded by the user
     */
    ABORTED,
    /**
     * The alarm was acknowledged at the station
     */
    STATION,
    /**
     * The user is logged out
     */
    USER_LOGGED_OUT;
}
