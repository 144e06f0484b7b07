/*
 * Exposes whether movement and tilt sensing are enabled, along with the current sensor readings.
 */
package ch.welvemex.mobile.controller.valviRo;

import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;

public interface SensorDisplayingState {
    boolean isMovementEnabled();

    boolean isTiltEnabled();

    IMovementDetector.SensorValues getCurrentSensorValues();
}
