/*
 * Turns raw accelerometer readings into man-down, no-movement and escape alerts for one
 * AlertConditionListener. The static IMovementValuesProvider must be set before the singleton is
 * created, because the constructor registers with it. The provider then pushes readings into
 * updateAccelerometerValues, which rotates them by a configured 3x3 matrix and keeps the latest
 * magnitude and tilt. Two repeating Timing tasks sample those latest values into their own
 * FloatHistory at separate intervals and evaluate the alert conditions. start parses both
 * detection configs and starts the provider, and stop cancels the tasks and the provider; in
 * calibration mode each sample is also forwarded to an IMovementCalibrator.
 */
package ch.welvemex.mobile.controller.movementDetection;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;

public class MovementDetectionService implements IMovementDetector {

    /**
     * This is the fallback history length when parsing fails: man-down uses 15 s and movement uses
     * 15 / 3 = 5 s.
     */
    private static final int DEFAULT_HISTORY_LENGHT_IN_SECONDS = 15;

    private static final Logger log = LoggerFactory.getPriviledgedLogger(MovementDetectionService.class);
    private static MovementDetectionService instance = null;
    /**
     * This field is static and shared, and it must be non-null before the constructor runs, which
     * calls setMovementDetector on it.
     */
    private static IMovementValuesProvider valuesProvider = null;

    protected int manDownDetectionLowerBound;
    protected int manDownDetectionUpperBound;
    protected int manDownDetectionInterval = 250;
    protected int movementDetectionInterval = 250;
    /**
     * 15 s * 1000 / 250 ms = 60 samples; start overwrites both sizes from the parsed config before
     * the histories are rebuilt.
     */
    protected int movementDetectionHistorySize = DEFAULT_HISTORY_LENGHT_IN_SECONDS * 1000 / movementDetectionInterval;
    protected int positionDetectionHistorySize = DEFAULT_HISTORY_LENGHT_IN_SECONDS * 1000 / manDownDetectionInterval;
    protected float movementDetectionEscapeBound;
    protected float movementDetectionNoMovementBound;

    private IMovementCalibrator calibrator;
    private FloatHistory tiltHistory;
    private FloatHistory accelerationMagnitudeHistory;
    private AlertConditionListener listener;
    /**
     * A row-major 3x3 matrix whose indices 0 to 2, 3 to 5 and 6 to 8 produce x, y and z.
     */
    private float[] configMatrix;
    private Configuration config;
    /**
     * The sensor callback writes these values and the timer tasks read them, so each task sees
     * only the newest reading at its tick.
     */
    private float lastTilt;
    private float lastMagnitude;
    private boolean manDownStatus;
    private boolean noMovementStatus;
    private boolean escapeAlert;
    private Timing.Task noMovementTask;
    private Timing.Task manDownTask;
    private boolean running;

    private float rawX;
    private float rawY;
    private float rawZ;

    /**
     * Each flag tells updateSensorReadTasks to rebuild its repeating task with the new interval on
     * the next reading.
     */
    private boolean isManDownConfigChanged = false;
    private boolean isNoMovementConfigChanged = false;

    protected MovementDetectionService(Configuration config, AlertConditionListener listener) {
        configMatrix = config.getAccelerometerConfigMatrix();
        // These 30-sample histories are replaced by start through the clear methods, which size
        // them from the config.
        tiltHistory = new FloatHistory(30);
        accelerationMagnitudeHistory = new FloatHistory(30);
        this.config = config;
        this.listener = listener;
        valuesProvider.setMovementDetector(this);
    }

    /**
     * Later calls return the existing instance and ignore the config and listener passed in.
     */
    public static synchronized MovementDetectionService getOrCreateServiceWith(Configuration config, AlertConditionListener listener) {
        if(instance == null) {
            log.info("MovementDetection: Created MovementDetectionService with listener " + listener);
            instance = new MovementDetectionService(config, listener);
        } else {
            log.info("MovementDetection: Using existing MovementDetectionService: " + instance);
        }
        return instance;
    }

    public static synchronized boolean isAvailable() {
        return valuesProvider != null;
    }

    public static synchronized void setValuesProvider(IMovementValuesProvider listener) {
        if(valuesProvider != null) {
            log.warn("MovementDetection: Overwriting previous IMovementValuesProvider " + listener);
        }
        valuesProvider = listener;
    }

    /**
     * Sampling at the faster of the two rates serves both tasks; for example, 250 and 500 give
     * 250.
     */
    public int getAccelerometerInterval() {
        return Math.min(manDownDetectionInterval, movementDetectionInterval);
    }

    private void sendUpdatedValuesToCalibrator() {
        if(calibrator != null) {
            calibrator.onUpdatedValues(lastTilt, tiltHistory, accelerationMagnitudeHistory, noMovementStatus, escapeAlert, manDownStatus, rawX, rawY, rawZ, movementDetectionEscapeBound, movementDetectionNoMovementBound);
        }
    }

    /**
     * The sample is added before the check so the condition includes it, and the calibrator then
     * receives the freshly computed statuses.
     */
    private void updateNoMovementValues() {
        accelerationMagnitudeHistory.add(lastMagnitude);
        checkForMovementAlertCondition();
        sendUpdatedValuesToCalibrator();
    }

    private void updateManDownValues() {
        tiltHistory.add(lastTilt);
        checkForManDownAlertCondition();
        sendUpdatedValuesToCalibrator();
    }

    /**
     * Tasks are rebuilt lazily from the sensor callback, so none runs until the first reading
     * after a config change. Cancelling the old task first keeps two tasks from feeding the same
     * history.
     */
    private void updateSensorReadTasks() {
        if(isNoMovementConfigChanged) {
            log.debug("MovementDetection: Update movement detection. Interval: " + movementDetectionInterval);
            if(noMovementTask != null) {
                noMovementTask.cancel();
            }
            isNoMovementConfigChanged = false;
            noMovementTask = Timing.createRepetitiveTask(movementDetectionInterval, new Runnable() {
                @Override
                public void run() {
                    MovementDetectionService.this.updateNoMovementValues();
                }
            }, true);
        }
        if(isManDownConfigChanged) {
            log.debug("MovementDetection: Update man down detection. Interval: " + manDownDetectionInterval);
            if(manDownTask != null) {
                manDownTask.cancel();
            }
            isManDownConfigChanged = false;
            manDownTask = Timing.createRepetitiveTask(manDownDetectionInterval, new Runnable() {
                @Override
                public void run() {
                    MovementDetectionService.this.updateManDownValues();
                }
            }, true);
        }
    }

    public void updateAccelerometerValues(
            float rawAccelerationX,
            float rawAccelerationY,
            float rawAccelerationZ
    ){
        updateSensorReadTasks();
        rawX = rawAccelerationX;
        rawY = rawAccelerationY;
        rawZ = rawAccelerationZ;

        // 1. Korrekte Achsenrichtungen berechnen
        float x = configMatrix[0] * rawAccelerationX + configMatrix[1] * rawAccelerationY + configMatrix[2] * rawAccelerationZ;
        float y = configMatrix[3] * rawAccelerationX + configMatrix[4] * rawAccelerationY + configMatrix[5] * rawAccelerationZ;
        float z = configMatrix[6] * rawAccelerationX + configMatrix[7] * rawAccelerationY + configMatrix[8] * rawAccelerationZ;

        // 2. Magnitude berechnen
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);

        // 3. Kipp-Winkel berechnen (In Bezug zur Erde)
        // Without a direction the previous tilt is kept.
        if (magnitude > 0f) {
            // The clamp keeps rounding from pushing the ratio outside the domain of acos. The
            // result lies in [-90, 90]: y equal to the magnitude gives 0 - 90 = -90, y = 0 gives
            // 0, and y equal to minus the magnitude gives 90.
            lastTilt = (float) Math.toDegrees(Math.acos(Math.max(-1f, Math.min(1f, y / magnitude)))) - 90;
        }

        lastMagnitude = magnitude;
    }

    /**
     * This runs only once the window is full. For example, magnitudes [9.8, 9.9, 9.8, 9.9] have
     * mean 9.85 and deviation 0.05, which is below 0.1, so no-movement is true. When man-down
     * requires no-movement, the listener always gets false for no-movement, because the man-down
     * report then includes that condition.
     */
    private void checkForMovementAlertCondition() {
        if(accelerationMagnitudeHistory.hasEnoughValues()) {
            float deviation = accelerationMagnitudeHistory.getAverageAbsDeviation();

            noMovementStatus = (deviation < movementDetectionNoMovementBound);
            escapeAlert = (deviation > movementDetectionEscapeBound);

            if(config.isOnlyFireManDownIfAlsoNoMovement()) {
                listener.noMovementConditionStatus(false);
            } else {
                listener.noMovementConditionStatus(noMovementStatus);
            }
            listener.escapeConditionStatus(escapeAlert);
        }
    }

    /**
     * A mean tilt outside [lower, upper] means man down; for example, a mean of 0 with bounds -135
     * and -45 is above -45, so it is true. The combined mode uses whatever noMovementStatus the
     * independent movement task last computed.
     */
    private void checkForManDownAlertCondition() {
        if(tiltHistory.hasEnoughValues()) {
            float arithmeticMean = tiltHistory.getArithmeticMean();

            manDownStatus = (arithmeticMean > manDownDetectionUpperBound || arithmeticMean < manDownDetectionLowerBound);
            if(config.isOnlyFireManDownIfAlsoNoMovement()) {
                listener.manDownConditionStatus(manDownStatus && noMovementStatus);
            } else {
                listener.manDownConditionStatus(manDownStatus);
            }
        }
    }

    /**
     * "15;250;-135;-45" gives 15 * 1000 / 250 = 60 samples. Any missing or non-numeric field makes
     * all four values fall back to their defaults.
     */
    protected void updateManDownDetectionConfig() {
        int history;
        int upperBound;
        int lowerBound;
        int interval;
        try {
            // The Man-Down-Detection is Configured in the Format history;interval;lowerBound;upperBound.
            // For Example: 15;250;-135;-45
            String[] values = StringUtilities.split(config.getManDownDetectionConfig(), ";");
            history = Integer.parseInt(values[0].trim());
            interval = Integer.parseInt(values[1].trim());
            lowerBound = Integer.parseInt(values[2].trim());
            upperBound = Integer.parseInt(values[3].trim());
        } catch (Exception e) {
            log.warn("MovementDetection: Error while parsing MAN_DOWN_DETECTION_CONFIG. using default values!", e);
            history = DEFAULT_HISTORY_LENGHT_IN_SECONDS;
            upperBound = -45;
            lowerBound = -135;
            interval = 250;
        }

        manDownDetectionLowerBound = lowerBound;
        manDownDetectionUpperBound = upperBound;
        manDownDetectionInterval = interval;
        // The flag makes the task restart at the new interval, and clearing the history keeps
        // samples taken at the old interval out of the new window.
        isManDownConfigChanged = true;
        positionDetectionHistorySize = history * 1000 / interval;
        log.info("MovementDetection: Using the last " + positionDetectionHistorySize + " samples for man down detection. udating every " + manDownDetectionInterval + "ms and expecting valid values in range " + manDownDetectionLowerBound + ";" + manDownDetectionUpperBound);
        clearManDownHistory();
    }

    /**
     * "5;250;0.1;5" gives 5 * 1000 / 250 = 20 samples; the fallback of 15 / 3 = 5 s also gives 20.
     */
    protected void updateMovementDetectionConfig() {
        int history;
        float noMovementBound;
        float escapeBound;
        int interval;
        try {
            // The Movement-Detection is Configured in the Format history;interval;noMovementBound;escapeBound.
            // For Example: 5;250;0.1;5 -> avg movement detection over 20 values(equivalent of 5s) of acceleration deviation (currently 0.1 m/s2 in unmoving state). Escape is detected if deviation is over 5 m/s2
            String[] values = StringUtilities.split(config.getMovementDetectionConfig(), ";");
            history = Integer.parseInt(values[0].trim());
            interval = Integer.parseInt(values[1].trim());
            noMovementBound = Float.parseFloat(values[2].trim());
            escapeBound = Float.parseFloat(values[3].trim());
        } catch (Exception e) {
            log.warn("MovementDetection: Error while parsing MOVEMENT_DETECTION_CONFIG. using default values!", e);
            history = DEFAULT_HISTORY_LENGHT_IN_SECONDS / 3;
            escapeBound = 5;
            noMovementBound = 0.1f;
            interval = 250;
        }
        movementDetectionNoMovementBound = noMovementBound;
        movementDetectionEscapeBound = escapeBound;
        movementDetectionInterval = interval;
        isNoMovementConfigChanged = true;
        movementDetectionHistorySize = history * 1000 / interval;
        log.info("MovementDetection: Using the last " + movementDetectionHistorySize + " samples for movement detection. udating every " + movementDetectionInterval + "ms and expecting valid values in range " + movementDetectionNoMovementBound + ";" + movementDetectionEscapeBound);
        clearMovementHistory();
    }

    /**
     * A new object is created because the window size may have changed, and FloatHistory offers no
     * way to resize.
     */
    protected void clearManDownHistory() {
        tiltHistory = new FloatHistory(positionDetectionHistorySize);
    }

    protected void clearMovementHistory() {
        // Resetting the status keeps a value from the discarded window out of the combined
        // man-down check while the new window fills.
        noMovementStatus = false;
        accelerationMagnitudeHistory = new FloatHistory(movementDetectionHistorySize);
    }

    /**
     * An active calibrator counts as configured, even when both detections are disabled.
     */
    public boolean isDetectionConfigured() {
        return calibrator != null || config.isMovementDetectionEnabled() || config.isManDownDetectionEnabled();
    }

    public void startCalibrationMode(IMovementCalibrator calibration) {
        calibrator = calibration;
        start(true);
    }

    public void stopCalibrationMode() {
        calibrator = null;
        stop();
    }

    /**
     * Both configs are re-read on every start. The tasks are not started here but are created on
     * the first reading, because both change flags are now set.
     */
    protected void start(boolean isCalibration) {
        log.debug("MovementDetection: Start detection");
        configMatrix = config.getAccelerometerConfigMatrix();
        updateManDownDetectionConfig();
        updateMovementDetectionConfig();

        // When nothing is configured and no calibration is running, stop keeps the provider off.
        // If the provider fails to start, this is only logged and running stays true.
        if(isCalibration || isDetectionConfigured()) {
            running = true;
            // start accelerometer listener here
            if(!valuesProvider.startAccelerometerListener()) {
                log.error("MovementDetection: Could not start accelerometer listener for unknown reason");
            }
        } else {
            stop();
        }
    }

    /**
     * The tasks cancelled here come back after the next start, because start re-parses both
     * configs and so sets both change flags.
     */
    public void stop() {
        log.debug("MovementDetection: Stop detection");
        // stop accelerometer listener here
        valuesProvider.stopAccelerometerListener();
        running = false;
        if(noMovementTask != null) {
            noMovementTask.cancel();
        }
        if(manDownTask != null) {
            manDownTask.cancel();
        }
    }

    /**
     * A restart keeps calibration mode when a calibrator is still set.
     */
    public void reloadConfiguration() {
        stop();
        start(calibrator != null);
    }

    public static boolean isRunning() {
        return isAvailable() && instance != null && instance.running;
    }

    /**
     * After a reset, the next getOrCreateServiceWith builds a new instance, and the static
     * provider stays set.
     */
    public static void resetService() {
        log.info("Resetting Service");
        if(instance != null) {
            instance.stop();
            instance = null;
        }
    }

    public void clearHistory() {
        clearMovementHistory();
        clearManDownHistory();
    }

    /**
     * Returns the singleton, or null before creation or after resetService; the running flag is
     * not consulted.
     */
    public static MovementDetectionService getIfRunning() {
        return instance;
    }

    /**
     * Each getter reads the live fields at call time, so the view follows later updates and
     * history replacements. The tilt shown is the window mean, not lastTilt.
     */
    public SensorValues getCurrentSensorValues() {
        return new SensorValues() {
            @Override
            public float getCurrentTilt() {
                return tiltHistory.getArithmeticMean();
            }

            @Override
            public boolean isTiltAlert() {
                return manDownStatus && tiltHistory.hasEnoughValues();
            }

            @Override
            public float getEscapeBoundry() {
                return movementDetectionEscapeBound;
            }

            @Override
            public float getNoMovementBoundry() {
                return movementDetectionNoMovementBound;
            }

            @Override
            public FloatHistory getMovementData() {
                // Returns the live history object, not a copy; use getValues on it for a copy.
                return accelerationMagnitudeHistory;
            }

            @Override
            public boolean isMovementAlert() {
                // Mirrors what the listener receives: no-movement counts only when it is not
                // folded into man-down.
                return (!config.isOnlyFireManDownIfAlsoNoMovement() && noMovementStatus) || escapeAlert;
            }
        };
    }
}
