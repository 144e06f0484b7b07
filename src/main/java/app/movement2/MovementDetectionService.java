/*
 * Turns raw accelerometer readings into man-down, no-movement and movement alerts. onAcceleration
 * rotates each reading by the configured matrix and stores its magnitude and a tilt angle; two
 * repeating timers then sample those latest values into sliding windows at their own intervals,
 * evaluate them, and report to the DetectionListener and to an optional MovementUpdateListener.
 * startDetection parses both configs, which sizes the windows and flags the timers for
 * rescheduling, and starts the values provider; the timers are actually started on the next
 * acceleration reading. One instance is shared through getInstance, and the values provider has to
 * be set before that instance is created, because the constructor registers with it.
 */
package app.movement2;

import java.util.Map;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

import connection.TriggerSource;
import app.config.AppConfig;

public class MovementDetectionService implements MovementDetector {

    private static final Logger2 LOG = LoggerFactory2.getCheckedLogger(MovementDetectionService.class);

    /**
     * Shared instance built by getInstance and cleared by reset.
     */
    private static MovementDetectionService    instance;
    /**
     * Source of acceleration readings; registration, start and stop of the sensor feed all go
     * through it.
     */
    private static MovementValuesProvider valuesProvider = null;

    protected int manDownInterval = 250;
    protected int manDownUpperLimit;
    protected int manDownLowerLimit;

    protected int movementInterval = 250;
    protected float preAlertThreshold;
    protected float movementThresholdHigh;
    protected float movementThresholdLow;
    /**
     * Samples per window, recomputed in the parse methods as measure time divided by interval; the
     * initial 15000 / 250 gives 60.
     */
    protected int movementWindowSize = 15000 / 250;
    protected int manDownWindowSize = 15000 / 250;

    private Timing2.TimingTaskHandle manDownTask;
    private Timing2.TimingTaskHandle movementTask;
    private MovementUpdateListener       listener;

    private AppConfig settings;
    /**
     * Set by the parse methods and consumed by rescheduleTasks, which restarts the matching timer
     * with the new interval.
     */
    private boolean manDownConfigChanged = false;

    private boolean movementConfigChanged = false;

    /**
     * Latest values written by onAcceleration and read by the timer tasks and notifyListener.
     */
    private float tiltAngle;
    private float magnitude;
    private float accelX;
    private float accelY;
    private float accelZ;
    /**
     * Row-major 3x3 matrix of nine entries, re-read from settings on each start.
     */
    private float[] rotationMatrix;
    private SampleWindow                 manDownWindow;
    private SampleWindow                 movementWindow;
    /**
     * Latest evaluation results; noMovement is also used by evaluateManDown for the combined
     * alert.
     */
    private boolean                            movementDetected;
    private boolean                            noMovement;
    private boolean                            manDownDetected;

    private DetectionListener detectionListener;
    private boolean running;

    protected MovementDetectionService(AppConfig settings, DetectionListener detectionListener) {
        this.rotationMatrix = settings.getAccelerometerMatrix();
        // Placeholder windows of 30 samples until the parse methods replace them with the
        // configured sizes.
        this.manDownWindow = new SampleWindow(30);
        this.movementWindow = new SampleWindow(30);
        this.settings = settings;
        this.detectionListener = detectionListener;
        // Registering makes the provider deliver readings to onAcceleration.
        this.valuesProvider.register(this);
    }

    /**
     * Timer callback: appends the latest tilt once per tick, so the window fills at the timer rate
     * no matter how often the sensor reports.
     */
    private void sampleManDown() {
        manDownWindow.add(tiltAngle);
        evaluateManDown();
        notifyListener();
    }

    private void sampleMovement() {
        movementWindow.add(magnitude);
        evaluateMovement();
        notifyListener();
    }

    /**
     * Called on every acceleration reading but acts only when a parse has set a flag. The old
     * timer is cancelled first so two timers never feed the same window, and the flag is cleared
     * before scheduling so one config change starts one new timer.
     */
    private void rescheduleTasks() {
        if (movementConfigChanged) {
            LOG.debug("MovementDetection: Update movement detection. Interval: " + this.movementInterval);
            if (movementTask != null) {
                movementTask.cancel();
            }
            movementConfigChanged = false;
            movementTask = Timing2.runRepeatingNow(
                this.movementInterval,
                new Runnable() {
                    public void run() {
                        sampleMovement();
                    }
                }, true
            );
        }
        if (manDownConfigChanged) {
            LOG.debug("MovementDetection: Update man down detection. Interval: " + this.manDownInterval);
            if (manDownTask != null) {
                manDownTask.cancel();
            }
            manDownConfigChanged = false;
            manDownTask = Timing2.runRepeatingNow(
                this.manDownInterval,
                new Runnable() {
                    public void run() {
                        sampleManDown();
                    }
                },
                true
            );
        }
    }

    /**
     * Evaluates only once the window is full, so the first result needs a full measure time (60
     * ticks with defaults). Detection means the window mean lies outside [lower, upper]: with
     * limits -135;-45 a mean tilt of -20 is above -45 and counts as detected. With combining
     * enabled the alert also needs noMovement from the movement timer.
     */
    private void evaluateManDown() {
        if (!manDownWindow.isFull()) {
            return;
        }
        float max = manDownWindow.mean();
        manDownDetected = max > manDownUpperLimit || max < manDownLowerLimit;
        if (settings.isCombineManDown()) {
            detectionListener.setManDownAlert((manDownDetected && noMovement), manDownDetected, noMovement);
        } else {
            detectionListener.setManDownAlert(manDownDetected, manDownDetected, noMovement);
        }
    }

    /**
     * Evaluates the mean absolute deviation of the magnitude window once it is full; low deviation
     * means no movement, deviation above the high threshold means movement.
     */
    private void evaluateMovement() {
        if (!movementWindow.isFull()) {
            return;
        }
        float meanDeviation = movementWindow.meanDeviation();
        // The pre-alert threshold replaces the low one only if it is positive and the listener
        // uses pre-alert. Example: low 0.1, pre-alert 0.5, deviation 0.3 gives noMovement true
        // only in pre-alert mode.
        float threshold = (preAlertThreshold > 0f && detectionListener.usesPreAlert() ? preAlertThreshold : movementThresholdLow);
        noMovement = meanDeviation < threshold;
        movementDetected = meanDeviation > movementThresholdHigh;
        if (settings.isCombineManDown()) {
            // do not alert no movement, movement is combined with man down alert
            detectionListener.setNoMovementAlert(false);
        } else {
            detectionListener.setNoMovementAlert(noMovement);
        }
        detectionListener.setMovementAlert(movementDetected);
    }

    /**
     * Reading the field once into a local keeps the null check and the call on the same object if
     * removeListener clears it meanwhile.
     */
    private void notifyListener() {
        MovementUpdateListener l= listener;
        if (l != null) {
            l.onUpdate(tiltAngle, manDownWindow, movementWindow, noMovement, movementDetected, manDownDetected, accelX, accelY, accelZ, movementThresholdHigh, movementThresholdLow);
        }
    }

    /**
     * Later calls return the existing instance and ignore their arguments.
     */
    public static synchronized MovementDetectionService getInstance(AppConfig settings, DetectionListener detectionListener) {
        if (instance == null) {
            LOG.info("MovementDetection: Created MovementDetectionService with listener " + detectionListener);
            instance = new MovementDetectionService(settings, detectionListener);
        } else {
            LOG.info("MovementDetection: Using existing MovementDetectionService: " + instance);
        }
        return instance;
    }

    public static synchronized boolean hasValuesProvider() {
        return valuesProvider !=  null;
    }

    /**
     * Stops detection and drops the instance, so the next getInstance builds and registers a new
     * one.
     */
    public static void reset() {
        LOG.info("Resetting Service");
        if (instance != null) {
            instance.stopDetection();
            instance = null;
        }
    }

    public static synchronized void setValuesProvider(MovementValuesProvider provider) {
        if (valuesProvider != null) {
            LOG.warn("MovementDetection: Overwriting previous IMovementValuesProvider " + provider);
        }
        valuesProvider = provider;
    }

    /**
     * Detection stops entirely; isEnabled then depends only on the settings.
     */
    public void removeListener() {
        listener = null;
        stopDetection();
    }

    /**
     * Expects "seconds;updateMs;lowerLimit;upperLimit"; any failure, including too few fields,
     * replaces all four values with 15;250;-135;-45.
     */
    protected void parseManDownConfig() {
        int measureSeconds;
        int updateMS;
        int lowerLimit;
        int upperLimit;
        try {
            String[] split = StringUtils.split(settings.getManDownConfig(), ";");
            measureSeconds = Integer.parseInt(split[0].trim());
            updateMS = Integer.parseInt(split[1].trim());
            lowerLimit = Integer.parseInt(split[2].trim());
            upperLimit = Integer.parseInt(split[3].trim());
        } catch (Exception e) {
            LOG.warn("MovementDetection: Error while parsing MAN_DOWN_DETECTION_CONFIG. using default values!", e);
            measureSeconds = 15;
            updateMS = 250;
            lowerLimit = -135;
            upperLimit = -45;
        }
        manDownLowerLimit = lowerLimit;
        manDownUpperLimit = upperLimit;
        this.manDownInterval = updateMS;
        manDownConfigChanged = true;
        // Integer division: 15 s at 250 ms gives 60 samples, 10 s at 300 ms gives 33.
        this.manDownWindowSize = measureSeconds * 1000 / this.manDownInterval;
        LOG.info("MovementDetection: Using the last " + manDownWindowSize + " samples for man down detection. udating every " + manDownInterval + "ms and expecting valid values in range " + manDownLowerLimit + ";" + manDownUpperLimit);
        // A fresh window drops old tilt samples, so detection waits for a full window again.
        resetManDownWindow();

    }

    /**
     * Same field order as the man-down config but with float thresholds; the defaults
     * 5;250;0.1;5.0 give a 20-sample window.
     */
    protected void parseMovementConfig() {
        int measureSeconds;
        int updateMS;
        float thresholdLow;
        float thresholdHigh;

        try {
            String[] split = StringUtils.split(settings.getMovementDetectionConfig(), ";");
            measureSeconds = Integer.parseInt(split[0].trim());
            updateMS = Integer.parseInt(split[1].trim());
            thresholdLow = Float.parseFloat(split[2].trim());
            thresholdHigh = Float.parseFloat(split[3].trim());
        } catch (Exception e) {
            LOG.warn("MovementDetection: Error while parsing MOVEMENT_DETECTION_CONFIG. using default values!", e);
            measureSeconds = 5;
            updateMS = 250;
            thresholdLow = 0.1f;
            thresholdHigh = 5.0f;
        }
        // A pre-alert threshold applies only when cancellation comes from the sensor; otherwise,
        // or if its value fails to parse, it is -1, which evaluateMovement ignores because it is
        // not above zero.
        Map.Entry<TriggerSource, String> cancelValue = settings.getNoMovementPreAlertCancel();
        if (cancelValue.getKey() == TriggerSource.SENSOR) {
            try {
                this.preAlertThreshold = Float.parseFloat(cancelValue.getValue());
            } catch (Exception e) {
                LOG.warn("MovementDetection: Error while parsing NO_MOVEMENT_PRE_ALERT_CANCELLATION - " + cancelValue.getValue(), e);
                this.preAlertThreshold = -1f;
            }
        } else {
            this.preAlertThreshold = -1f;
        }
        movementThresholdLow = thresholdLow;
        movementThresholdHigh = thresholdHigh;
        this.movementInterval = updateMS;
        movementConfigChanged = true;
        this.movementWindowSize = measureSeconds * 1000 / this.movementInterval;
        LOG.info("MovementDetection: Using the last " + movementWindowSize + " samples for movement detection. udating every " + movementInterval + "ms and expecting valid values in range " + movementThresholdLow + ";" + movementThresholdHigh);
        resetMovementWindow();
    }

    @Override
    public int getSampleInterval() {
        // The provider must deliver readings at least as often as the faster of the two timers.
        return Math.min(manDownInterval, movementInterval);
    }

    @Override
    public void onAcceleration(float x, float y, float z) {
        // Because rescheduling happens here, timers only start once the first reading after a
        // config parse arrives.
        rescheduleTasks();
        accelX = x;
        accelY = y;
        accelZ = z;
        // transform acceleration vector A with the configured rotation matrix M
        // A' = M * A
        float nx = x * rotationMatrix[0] + y * rotationMatrix[1] + z * rotationMatrix[2];
        float ny = x * rotationMatrix[3] + y * rotationMatrix[4] + z * rotationMatrix[5];
        float nz = x * rotationMatrix[6] + y * rotationMatrix[7] + z * rotationMatrix[8];
        magnitude = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // tilt of the transformed y-axis in degrees
        // Without a direction the previous tilt is kept.
        if (magnitude > 0f) {
            // Clamping keeps acos in its domain despite rounding. Example: ny equal to magnitude
            // gives acos(1) = 0, so -90; ny of 0 gives 0; ny equal to -magnitude gives 90, so the
            // tilt lies in [-90, 90].
            tiltAngle = (float) Math.toDegrees(Math.acos(Math.max(-1f, Math.min(1f, ny / magnitude)))) - 90f;
        }
    }

    public boolean isEnabled()
    {
        // Needed while a live listener is attached or either of the two detection settings is on.
        return listener != null || settings.isValviRoFallOrEscape() || settings.isValviRoManDown();
    }


    /**
     * Clears both windows at the current sizes without re-reading the config.
     */
    public void reloadConfig() {
        resetMovementWindow();
        resetManDownWindow();
    }

    protected void resetManDownWindow() {
        manDownWindow = new SampleWindow(manDownWindowSize);
    }

    protected void resetMovementWindow() {
        // Clearing noMovement keeps an old result out of the combined man-down alert while the new
        // window fills.
        noMovement = false;
        movementWindow = new SampleWindow(movementWindowSize);
    }

    /**
     * Returns a live view: every getter reads the service's fields at call time rather than a
     * snapshot.
     */
    public DetectionState getDetectionState() {
        return new DetectionState() {

            public float getMovementThresholdLow() {
                return movementThresholdLow;
            }

            public boolean isManDown() {
                // A stale detected flag counts only while the window is full, so a freshly reset
                // window reports false.
                return manDownDetected && manDownWindow.isFull();
            }

            public float getAverageAcceleration() {
                // The man-down window holds tilt angles, so this is the mean tilt.
                return manDownWindow.mean();
            }

            public SampleWindow getSampleWindow() {
                return movementWindow;
            }

            public boolean isMovementDetected() {
                // Parses as (!combine && noMovement) || movementDetected.
                return !settings.isCombineManDown() && noMovement || movementDetected;
            }

            public float getMovementThresholdHigh() {
                return movementThresholdHigh;
            }
        };
    }

    /**
     * Restarts in listener mode if a listener is still attached.
     */
    public void restartDetection() {
        stopDetection();
        startDetection(this.listener != null);
    }

    protected void startDetection(boolean withListener) {
        LOG.debug("MovementDetection: Start detection");
        rotationMatrix = settings.getAccelerometerMatrix();

        parseManDownConfig();
        parseMovementConfig();
        // Config is parsed first in every case; without a listener and with both settings off,
        // detection is stopped instead of started.
        if (!withListener && !isEnabled()) {
            stopDetection();
            return;
        }
        running = true;
        // A failed start is only logged; running stays true.
        if (!valuesProvider.start()) {
            LOG.error("MovementDetection: Could not start accelerometer listener for unknown reason");
        }
    }

    public void startWithListener(MovementUpdateListener listener) {
        this.listener = listener;
        startDetection(true);
    }

    /**
     * Cancels both timers but keeps the handles and clears no flags; the next startDetection
     * parses again, which sets the flags so the timers resume on the next reading.
     */
    public void stopDetection() {
        LOG.debug("MovementDetection: Stop detection");
        valuesProvider.stop();
        running = false;
        if (movementTask != null) {
            movementTask.cancel();
        }
        if (manDownTask != null) {
            manDownTask.cancel();
        }
    }

}
