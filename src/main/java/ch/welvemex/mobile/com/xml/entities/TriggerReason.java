package ch.welvemex.mobile.com.xml.entities;

/**
 * The reason for which a report was triggered.
 *
 */
public enum TriggerReason {
    /**
     * Declaration order fixes ordinal() and compareTo().
     */
    UNKNOWN,
    ALERT_TRIGGERED,
    MACRO_EXECUTION,
    PERIODIC_UPDATE,
    SERVER_INITIATED_SCAN,
    CLOSE_TO_IBEACON,
    IBEACON_BATTERY_LOW,
    MANUAL_QR_SCAN,
    NFC_SCANNED,
    LIFECHECK,
    MAN_DEBUG,
    LOG_IN,
}
