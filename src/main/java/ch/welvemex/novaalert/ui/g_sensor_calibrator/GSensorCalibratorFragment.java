/*
 * Walks the user through three held phone poses and turns the sampled readings into a calibration
 * matrix. onResume starts sensor updates, and onUpdate keeps overwriting accelX, accelY and
 * accelZ. Each step set by setState schedules a SampleRunnable, which copies those values into one
 * column of matrix and their length into gravity. The SampleRunnable then posts a StepDoneRunnable
 * to the handler, which plays a sound, vibrates and calls setState with the step's prerequisite,
 * giving the order UP, HORIZONTAL, VERTICAL, DONE. On DONE the matrix is inverted, checked and
 * stored, and onPause cancels whichever timer is pending.
 */
package ch.welvemex.novaalert.ui.g_sensor_calibrator;

import ch.welvemex.novaalert.R;
import app.alert2.AlertComponents;
import app.movement2.DetectionListener;
import app.movement2.MovementDetectionService;
import app.movement2.MovementUpdateListener;
import app.movement2.SampleWindow;
import app.alarm.DeleteView;
import app.ui.binding.ActionItemBinding;

import android.media.AudioManager;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.GSensorCalibratorController;
import ch.welvemex.novaalert.ui.BaseFragment;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

/**
 * Fragment that guides the user through the calibration of the g-sensor
 */
public class GSensorCalibratorFragment extends BaseFragment implements DeleteView, MovementUpdateListener, DetectionListener {
    /**
     * Sampling and step changes run on timers, so every UI callback below checks isViewAvailable() before
     * touching views or navigating.
     */
    private static final Logger2 logger = LoggerFactory2.getCheckedLogger(GSensorCalibratorFragment.class);

    private GSensorCalibratorController controller;
    private MovementDetectionService sensorHelper;
    private ActionItemBinding binding;

    private Vibrator vibrator;


    /**
     * The step currently shown. It is null until controllerInitialized() starts the sequence.
     */
    private CalibrationStep state = null;
    private int stepIndex = 1;
    /**
     * Row-major 3x3 as read by android.graphics.Matrix; each step fills one column, so all three
     * poses must have been sampled before DONE inverts it.
     */
    private final float[] matrix = new float[9];
    /**
     * Length of the reading taken in each step, indexed like the matrix columns (VERTICAL 0, UP 1,
     * HORIZONTAL 2).
     */
    private final float[] gravity = new float[3];
    /**
     * Latest three values from onUpdate; a sample holds whatever arrived last before its timer
     * fired.
     */
    private float accelX, accelY, accelZ;
    /**
     * Handle of the single scheduled timer, either the next sample or the delayed close; onPause
     * cancels it and SampleRunnable clears it when it runs.
     */
    private Timing2.TimingTaskHandle pendingTask;

    enum CalibrationError {
        NO_ACCELEROMETER_SENSOR_AVAILABLE,
        MATRIX_NOT_INVERTIBLE,
        MAGNITUDE_NOT_IN_VALID_INTERVAL
    }

    /**
     * Each constant's prerequisite is the step that follows it; DONE has null and never schedules
     * a sample, so the chain ends there.
     */
    enum CalibrationStep {
        DONE(null),
        VERTICAL(DONE),
        HORIZONTAL(VERTICAL),
        UP(HORIZONTAL);
        public final CalibrationStep prerequisite;

        CalibrationStep(CalibrationStep prerequisite) {
            this.prerequisite = prerequisite;
        }
    }

    private void showError() {
        // Does nothing while no error is recorded, so callers assign error before calling this.
        if (error != null) {
            binding.titleText.setText(getErrorMessage(error));
            binding.iconImage.setImageResource(R.drawable.ic_calibration_error);
            binding.contentLayout.setVisibility(View.VISIBLE);

            // The button is the only way out of the error screen and goes back only while the view
            // still exists.
            binding.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UITrack.logUserAction("GSensorCalibrator.okButton");
                    if (isViewAvailable()) {
                        navigateBack();
                    }
                }
            });
        }
    }

    private int getStateIcon(CalibrationStep state) {

        // The default branch covers both HORIZONTAL and DONE.
        switch (state) {
            case VERTICAL:
                return R.drawable.ic_phone_vertical;
            case UP:
                return R.drawable.ic_phone_up;
            default:
                return R.drawable.ic_phone_horizontal;
        }
    }

    private String getErrorMessage(CalibrationError error) {
        switch (error) {
            case NO_ACCELEROMETER_SENSOR_AVAILABLE:
                return stringResources.noAccelerometerSensor();
            case MATRIX_NOT_INVERTIBLE:
            // Both numeric failures show the user the same text.
            case MAGNITUDE_NOT_IN_VALID_INTERVAL:
                return stringResources.calibrationFailed();
            default:
                return "Unknown error: " + error;
        }
    }

    private String getStateText(CalibrationStep state) {
        switch (state) {
            case VERTICAL:
                return stringResources.holdPhoneVertical();
            case HORIZONTAL:
                return stringResources.holdPhoneHorizontal();
            case UP:
                return stringResources.holdPhoneUp();
            default:
                return "Unknown state " + state;
        }
    }

    /**
     * Shows a message to the user that the phone is calibrating and afterwards closes the screen.
     */
    private void showHoldStill() {

        binding.titleText.setText(getString(R.string.calibration_hold_still));
        binding.iconImage.setImageResource(R.drawable.ic_calibration_hold_still);

        // Kept in pendingTask so that onPause() can cancel the delayed close. The timer fires off
        // the main thread, so the close is handed to the fragment's handler.
        pendingTask = Timing2.runOnce(3000, new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAvailable()) {
                            navigateBack();
                        }
                    }
                });
            }
        }, false);
    }

    /**
     * Moves to the given step; on DONE inverts the sampled matrix, scales it to m/s^2 and stores it
     */
    private void setState(CalibrationStep state) {
        this.state = state;

        // DONE schedules no further sample; it ends in either showHoldStill or showError.
        if (state.equals(CalibrationStep.DONE)) {
            Matrix posMatrix = new Matrix();
            posMatrix.setValues(matrix);

            Matrix invertedMatrix = new Matrix();
            // A singular matrix means the three samples were not independent, for example the same
            // orientation held twice. In that case nothing is written to appConfig.
            if (!posMatrix.invert(invertedMatrix)) {
                logger.error("Could not invert matrix!");
                error = CalibrationError.MATRIX_NOT_INVERTIBLE;
                showError();
                return;
            } else {
                // Overwrites the samples with the inverse, so matrix no longer holds raw readings
                // after this point.
                invertedMatrix.getValues(matrix);
            }

            // scale the matrix to m/s^2
            float[] m = new float[9];
            for (int i = 0; i < m.length; i++) {
                // Example: if each pose read 9.81 along exactly one axis, matrix is a permutation
                // scaled by 9.81, its inverse is the transpose divided by 9.81, and multiplying by
                // 9.81 gives the plain permutation matrix.
                m[i] = matrix[i] * 9.81f;
            }

            for (int i = 0; i < gravity.length; i++) {
                // Each pose must measure 9.81 plus or minus 1, so 9.5 passes while 11.2 or 8.0
                // fails; one bad pose rejects the whole calibration.
                if (gravity[i] < 8.81f || gravity[i] > 10.81f) {
                    this.error = CalibrationError.MAGNITUDE_NOT_IN_VALID_INTERVAL;
                }
            }

            // write the matrix
            if (error == null) {
                // The matrix is written only when neither the inversion nor the magnitude check
                // recorded an error; detection is then restarted and the screen closes after a
                // pause.
                appConfig.setAccelerometerMatrix(m);
                sensorHelper.restartDetection();
                showHoldStill();
            } else {
                showError();
            }
            return;
        }
        // set image
        binding.iconImage.setImageResource(getStateIcon(state));
        // set text
        binding.titleText.setText(getStateText(state));

        // run sample runnable after 3 seconds
        pendingTask = Timing2.runOnce(3000, new SampleRunnable(this, state), false);
    }

    private CalibrationError error;

    @Override
    protected BackgroundServiceController getServiceController() {
        return controller;
    }

    @Override
    public void controllerInitialized() {
        if (controller.isGSensorAvailable()) {
            showMessage(stringResources.calibrationNotAvailable());
            navigateBack();
            return;
        }

        setState(CalibrationStep.UP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = ActionItemBinding.inflate(inflater, container, false);
        // Kept for the whole view lifetime and reached by StepDoneRunnable through getVibrator.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        sensorHelper = MovementDetectionService.getInstance(appConfig, this);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates and any pending sample or close while paused; onResume restarts updates
        // but does not reschedule the step that was cancelled.
        sensorHelper.removeListener();
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        controller = null;
    }

    @Override
    public void onResume() {
        // A new controller is created on every resume because onPause drops the previous one.
        controller = (GSensorCalibratorController) createController(GSensorCalibratorController.class, DeleteView.class, this);
        super.onResume();
        sensorHelper.startWithListener(this);
    }

    @Override
    public void onUpdate(float pitch, SampleWindow values,
                         SampleWindow secondaryValues,
                         boolean posDetected,
                         boolean freeFall,
                         boolean lastActionLongAgo,
                         float azimuth,
                         float minMaxDif,
                         float checkDif,
                         float x,
                         float y) {
        // Only azimuth, minMaxDif and checkDif are kept, used as the three acceleration axes;
        // every other argument is ignored on this screen.
        accelX = azimuth;
        accelY = minMaxDif;
        accelZ = checkDif;
    }

    /**
     * None of the alert callbacks are needed while calibrating, so they are left empty.
     */
    @Override
    public void setMovementAlert(boolean isAlert) {

    }

    @Override
    public void setNoMovementAlert(boolean isAlert) {

    }

    @Override
    public void setManDownAlert(boolean usesPreAlert,
                                boolean usesGsd,
                                boolean isAlert) {

    }

    @Override
    public boolean usesPreAlert() {
        return false;
    }


    /**
     * Takes a sample of the current acceleration for the given step
     */
    private class SampleRunnable implements Runnable {
        private final GSensorCalibratorFragment fragment;
        private final CalibrationStep step;

        SampleRunnable(GSensorCalibratorFragment fragment, CalibrationStep step) {
            this.fragment = fragment;
            this.step = step;
        }

        @Override
        public void run() {
            // Cleared first so that onPause does not try to cancel a timer that has already fired.
            pendingTask = null;
            // Maps the step to its matrix column: UP 1, HORIZONTAL 2, VERTICAL 0.
            int index = step.equals(CalibrationStep.UP) ? 1 :
                    (step.equals(CalibrationStep.HORIZONTAL) ? 2 : 0);
            if (!step.equals(CalibrationStep.DONE)) {
                // A column of a row-major 3x3 sits at index, index+3 and index+6; HORIZONTAL, for
                // example, fills entries 2, 5 and 8.
                matrix[index] = accelX;
                matrix[index + 3] = accelY;
                matrix[index + 6] = accelZ;
                // Euclidean length, e.g. (0, 9.8, 0.5) gives about 9.81, later checked against the
                // 8.81 to 10.81 range.
                gravity[index] = (float) Math.sqrt((accelX * accelX) + (accelY * accelY) + (accelZ * accelZ));

                // Views are touched only in StepDoneRunnable, which runs through the fragment's
                // handler.
                fragment.handler.post(new StepDoneRunnable(this));
            }
        }
    }

    /**
     * Runs on UI Thread when it is a good time to go ahead to next step
     */
    private class StepDoneRunnable implements Runnable {
        private final SampleRunnable sampleRunnable;

        StepDoneRunnable(SampleRunnable sampleRunnable) {
            this.sampleRunnable = sampleRunnable;
        }

        @Override
        public void run() {
            // If the view is gone, no next step is set, so the calibration stops where it was.
            if (isViewAvailable()) {
                AlertComponents.playRawResource(sampleRunnable.fragment.getActivity(),
                        R.raw.trigger_success, false, AudioManager.STREAM_NOTIFICATION);
                // A 500 ms vibration together with the sound tells the user the pose was recorded.
                getVibrator().vibrate(500);
                // Advances along the chain, reaching DONE after VERTICAL.
                setState(sampleRunnable.step.prerequisite);
            }
        }
    }

    private Vibrator getVibrator() {
        return vibrator;
    }
}
