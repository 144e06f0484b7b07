package app.movement2;

/**
 * Source of acceleration values, delivered to the registered detector between start and stop.
 */
public interface MovementValuesProvider {

    /**
     * Set the listener to receive the acceleration values
     *
     * @param accelerometerListener receiver of the acceleration values
     */
    void register(MovementDetector accelerometerListener);

    /**
     * Unsubscribe from the acceleration values
     */
    void stop();

    /**
     * Subscribe to acceleration values
     *
     * @return true if successfully subscribed, false otherwise
     */
    boolean start();

}
