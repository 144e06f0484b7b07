package ch.welvemex.mobile.controller.valviRo;

/**
 * Different states of the lone worker state machine.
 */
public enum ValviRoState {
    // User has no selected lone worker supervision or actively deselect
    EXIT,
    // Waiting for initialization
    STAND_BY,
    /** States with in self test **/
    SELF_TEST, SELF_TEST_PERMISSIONS, SELF_TEST_CONNECTION, SELF_TEST_PANIC_BUTTON, SELF_TEST_BIO_AUTH, SELF_TEST_CORD, SELF_TEST_CORD_OUT, SELF_TEST_CORD_IN, SELF_TEST_MAN_DOWN, SELF_TEST_MAN_DOWN_HORIZONTAL, SELF_TEST_MAN_DOWN_VERTICAL, SELF_TEST_NO_MOVEMENT, SELF_TEST_ESCAPE, SELF_TEST_LOCALIZATION,
    /** States with in supervision **/
    STARTING_SUPERVISION,
    // Resetting time/all alerts
    RESET_SUPERVISION,
    // Main wait state
    IN_SERVICE,
    // Trigger alerts and localization
    TRIGGERING_ALERT,
    /**
     * Declaration order fixes ordinal() and compareTo, so inserting a state shifts every later
     * ordinal.
     */
    STOPPING_SUPERVIION_BECAUSE_ALERTING_DONE, LOUD_SPEAKER_PHONE_CALL,
    WAITING_FOR_REINITIALIZE,
    STOPPING_SUPERVISION_ON_USER_REQUEST,
    // Indicates if a technical problem occured
    TECHNICAL_PROBLEM,

    /**
     * Enum for the "null" {@link ValviRoState}
     */
    currentState;
}
