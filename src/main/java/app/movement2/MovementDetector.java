package app.movement2;

/**
 * Receives accelerometer samples and derives man down, no movement and movement results from them.
 */
public interface MovementDetector {

    /**
     * Required minimum time interval between two acceleration samples in ms.
     *
     * @return the sample interval in ms
     */
    int getSampleInterval();

    /**
     * Must be called for every received acceleration value
     * @param x acceleration on x-axis
     * @param y acceleration on y-axis
     * @param z acceleration on z-axis
     */
    void onAcceleration(float x, float y, float z);

    /**
     * Check whether movement detection is in use
     *
     * @return true if detection is required
     */
    boolean isEnabled();



    /**
     * Describes the current state of movement detection
     */
    interface DetectionState {
        float getMovementThresholdLow();
        boolean isManDown();
        float getAverageAcceleration();
        /**
         * The returned window is the live one and keeps changing while samples arrive.
         */
        SampleWindow getSampleWindow();
        boolean isMovementDetected();
        float getMovementThresholdHigh();
    }

}
