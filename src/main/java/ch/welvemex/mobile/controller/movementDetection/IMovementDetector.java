/*
 * A detector fed with raw accelerometer readings through updateAccelerometerValues.
 * getAccelerometerInterval reports the sampling period in milliseconds, and SensorValues is a read
 * view of the current detection state.
 */
package ch.welvemex.mobile.controller.movementDetection;

public interface IMovementDetector {

    public void updateAccelerometerValues(float rawX, float rawY, float rawZ);

    public void startCalibrationMode(IMovementCalibrator calibration);

    int getAccelerometerInterval();

    boolean isDetectionConfigured();

    public interface SensorValues {
        boolean isMovementAlert();
        boolean isTiltAlert();
        float getCurrentTilt();
        FloatHistory getMovementData();
        float getEscapeBoundry();
        float getNoMovementBoundry();
    }

}
