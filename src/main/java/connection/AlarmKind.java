/*
 * Pairs each alarm kind with a short code string and the AlertType used to show it; several kinds
 * share one AlertType, so the display type alone cannot tell which kind fired.
 */
package connection;

/**
 * Kinds of alarm with their code and the alert type they are displayed as.
 */
public enum AlarmKind {
    BATTERY_LOW("a1", AlertType.BATTERY_CRITICAL), 
    CORD("a2", AlertType.CORD),
    ESCAPE("a3", AlertType.ESCAPE),
    MAN_DOWN("a4", AlertType.MAN_DOWN),
    NO_MOVEMENT("a5", AlertType.NO_MOVEMENT),
    MAN_DOWN_NO_MOVEMENT("a6", AlertType.MAN_DOWN), // same as MAN_DOWN to display
    PANIC_BUTTON_HARDWARE("a7", AlertType.PANIC_BUTTON),
    PANIC_BUTTON_SOFTWARE("a8", AlertType.PANIC_BUTTON),
    WATCH_EMERGENCY_BUTTON("a9", AlertType.WATCH_EMERGENCY_BUTTON), 
    /**
     * Hardware SOS shares PANIC_BUTTON with both panic button kinds, so all three look the same
     * when displayed.
     */
    SOS_BUTTON_HARDWARE("a10", AlertType.PANIC_BUTTON),
    BEACON_VISIBLE("a11", AlertType.BEACON_VISIBLE),
    MANUAL_LIFECHECK("a12", AlertType.MANUAL_LIFECHECK),
    LOSS("a13", AlertType.LOSS);
    

    private String code;
    private AlertType alertType;

    private AlarmKind(String code, AlertType alertType) {
        this.code = code;
        this.alertType = alertType;
    }

    /**
     * Returns the display AlertType set in the constructor, not another alarm kind.
     */
    public AlertType getAlarmType() {
        return alertType;
    }

    public String getCode() {
        return code;
    }
}
