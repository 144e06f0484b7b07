package app.movement2;

public interface DetectionListener {

    /**
     * Called with the result of the man down detection
     *
     * @param alert true if man down is detected (combined with no movement where configured)
     * @param manDownDetected true if detected, false otherwise
     * @param noMovementDetected true if detected, false otherwise
     */
    void setManDownAlert(boolean alert, boolean manDownDetected, boolean noMovementDetected);

    /**
     * Called with the result of the no movement detection
     *
     * @param detected true if detected, false otherwise
     */
    void setNoMovementAlert(boolean detected);
    /**
     * When true and a pre-alert threshold above zero is configured, no movement is judged against
     * that threshold instead of the low one.
     */
    boolean usesPreAlert();

    /**
     * Called with the result of the movement detection
     *
     * @param detected true if detected, false otherwise
     */
    void setMovementAlert(boolean detected);
}
