/*
 * Describes one device-status notice for the user, such as a lost connection, low battery, a
 * button problem or a required update. The create factories derive priority and error code from
 * the reason, fix the color and stamp the current time. Status code, message and summary are
 * worked out from the reason each time they are read, with texts taken from the StringResources
 * passed in. acknowledged is the only field that can change after construction.
 */
package app.alert3;

import java.util.Date;

import connection.StringResources;
import app.diagnostics.Timing2;

public class AlertNotice {

    /**
     * Each value picks the priority, error code, status code and texts used below.
     */
    public enum AlertReason {
        CONNECTION_LOST,
        BATTERY_LOW,
        BT_BUTTON_LOW_BATTERY,
        BT_BUTTON_NO_CONNECTION,
        UPDATE_REQUIRED
    }

    private final AlertReason type;

    /**
     * Worked out once in the constructor: true when a detail was given.
     */
    private final boolean detailPresent;
    private final int             priority;

    private final Alert.NotificationType detail;

    public int getErrorCode() {

        return errorCode;
    }

    public String getColor() {
        return color;
    }

    private final int errorCode;
    private final String color;
    private final long          timestamp;

    private final Date createdAt;
    /**
     * Starts false and changes only through setAcknowledged.
     */
    private boolean acknowledged;

    /**
     * createdAt is built from the same timestamp, so both fields stand for the same instant.
     */
    public AlertNotice(AlertReason type, int priority, Alert.NotificationType detail, int errorCode, String color, long timestamp) {
        this.type = type;
        this.priority = priority;
        this.detail = detail;
        this.errorCode = errorCode;
        this.color = color;
        this.timestamp = timestamp;
        this.createdAt = new Date(timestamp);
        this.detailPresent = detail != null;
    }

    /**
     * Passes a null detail, so hasDetail reports false for the result.
     */
    public static AlertNotice createSimple(AlertReason type, StringResources s) {
        return create(type, null, s);
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Color is always FF0000 here, and the time comes from Timing2 at the moment of the call.
     */
    public static AlertNotice create(AlertReason type, Alert.NotificationType detail, StringResources s) {
        int priority = priorityFor(type);
        int errorCode = errorCodeFor(type);
        String color = "FF0000";
        return new AlertNotice(type,
                              priority,
                              detail,
                              errorCode,
                              color,
                              Timing2.currentTimeMillis());
    }

    /**
     * BT_BUTTON_LOW_BATTERY gives -100; every other reason gives -102.
     */
    private static int errorCodeFor(AlertReason type) {

        switch (type) {
            case BT_BUTTON_LOW_BATTERY:
                return -100;
            default:
                return -102;
        }
    }

    /**
     * The three connection and button reasons get 99999; BATTERY_LOW and UPDATE_REQUIRED get 10.
     */
    private static int priorityFor(AlertReason type) {
        switch (type) {
            case CONNECTION_LOST:
            case BT_BUTTON_LOW_BATTERY:
            case BT_BUTTON_NO_CONNECTION:
                return 99999;
            default:
                return 10;
        }
    }

    /**
     * Each reason has its own negative code, from -1 for CONNECTION_LOST to -6 for
     * UPDATE_REQUIRED; a null type makes the switch throw NullPointerException.
     */
    public int getStatusCode() {
        switch (type) {
            case CONNECTION_LOST:
                return -1;
            case BATTERY_LOW:
                return -3;
            case BT_BUTTON_LOW_BATTERY:
                return -4;
            case BT_BUTTON_NO_CONNECTION:
                return -5;
            case UPDATE_REQUIRED:
                return -6;
            default:
                return -111;
        }
    }

    public String getMessage(StringResources text) {
        switch (type) {
            case CONNECTION_LOST:
                return text.getConnectionLostMessage();
            case BATTERY_LOW:
                return text.getLowBatteryText();
            case BT_BUTTON_LOW_BATTERY:
                return text.getBtButtonLowBatteryMessage();
            case BT_BUTTON_NO_CONNECTION:
                return text.getBtButtonNoConnectionMessage();
            case UPDATE_REQUIRED:
                return text.getUpdateRequiredMessage();
            default:
                return "";
        }
    }

    public AlertReason getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * BT_BUTTON_LOW_BATTERY shares the low-battery text with BATTERY_LOW here, while getMessage
     * gives it its own text.
     */
    public String getSummary(StringResources text) {
        switch (type) {
            case CONNECTION_LOST:
                return text.getConnectionLostSummary();
            case BATTERY_LOW:
            case BT_BUTTON_LOW_BATTERY:
                return text.getLowBatteryText();
            case BT_BUTTON_NO_CONNECTION:
                return text.getBtButtonNoConnectionSummary();
            case UPDATE_REQUIRED:
                return text.getUpdateRequiredSummary();
            default:
                return "";
        }
    }

    public Alert.NotificationType getDetail() {
        return detail;
    }

    public boolean isAcknowledged() {
        return this.acknowledged;
    }
    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean hasDetail() {
        return detailPresent;
    }
}
