package ch.welvemex.mobile.com.xml.entities;

/**
 * The possible duty states.
 *
 */
public enum DutyStatus {
    /**
     * Declaration order fixes ordinal() and compareTo().
     */
    ERROR_CHECKING_STATE,
    NOT_CONFIGURED,
    OUT_OFF_DUTY,
    IN_SERVICE,
    ALERT_ACTIVE
}
