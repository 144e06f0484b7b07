/*
 * Receives each timer-driven update: tilt, both sample windows, the three detection flags, raw
 * acceleration and the movement thresholds.
 */
package app.movement2;

public interface MovementUpdateListener {
    void onUpdate(
        float tiltAngle,
        SampleWindow manDownWindow,
        SampleWindow movementWindow,
        boolean valviRoNoMovementAlert,
        boolean valviRoMovementAlert,
        boolean valviRoManDownAlert,
        float accelerationX,
        float accelerationY,
        float accelerationZ,
        float movementUpper,
        float movementLower
    );

}
