/*
 * Receives, after each sampling tick, the latest tilt, both histories, the alert flags, the raw
 * axis readings and the movement bounds.
 */
package ch.welvemex.mobile.controller.movementDetection;

public interface IMovementCalibrator {

    public void onUpdatedValues(float tilt, FloatHistory tiltHistory, FloatHistory movementHistory, boolean isNoMovement, boolean isEscape, boolean isManDown, float rawX, float rawY, float rawZ, float movementEscapeBound, float movementNoMovementBound);

}
