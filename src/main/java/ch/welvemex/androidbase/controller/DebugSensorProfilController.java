/*
 * Shows live movement-detection data on a MapView while sensors are profiled. On attach it either
 * reports why profiling can't run, or resets the shared MovementDetectionService, gets an instance
 * bound to this controller and registers itself as listener. From then on onUpdate passes each
 * sample to the view. The alert callbacks are empty, so only the data display reacts. Detaching
 * removes the listener, and stopProfiling restarts detection, which needs a prior attach that
 * succeeded.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.MapView;

import app.movement2.DetectionListener;
import app.movement2.MovementDetectionService;
import app.movement2.MovementUpdateListener;
import app.movement2.SampleWindow;

public class DebugSensorProfilController extends BackgroundServiceController implements DetectionListener, MovementUpdateListener {

    /**
     * Created with size 200; it receives one mean deviation per onUpdate call and is passed whole
     * to the view.
     */
    private SampleWindow history = new SampleWindow(200);

    private final MapView view;

    /**
     * Stays null when attach ended in an error, which is why onDetaching checks it.
     */
    private MovementDetectionService sensorProfile;

    public DebugSensorProfilController(MapView view) {
        this.view = view;
    }

    @Override
    public void setMovementAlert(boolean isManual) {
    }


    @Override
    public void setNoMovementAlert(final boolean isManual) {
    }


    @Override
    public void onUpdate(float angle, SampleWindow currentHistory, SampleWindow samples, boolean move, boolean md, boolean accelFail, float x, float y, float z, float movementLimit, float manDownLimit) {
        view.setRotation(angle, currentHistory, accelFail);
        // Only the mean deviation of each new sample batch is kept, not the raw samples.
        history.add(samples.meanDeviation());
        view.setMovementData(history, move, md, movementLimit, manDownLimit);
    }

    @Override
    public boolean usesPreAlert() {
        return false;
    }

    @Override
    public void setManDownAlert(final boolean md, final boolean move, final boolean manual) {
    }

    /**
     * While ValviRo runs, the view shows that error. Otherwise profiling needs a values provider,
     * and without one the view shows the sensor error.
     */
    @Override
    protected void onAttached() {
        if (service.isUserPresent()) {
            view.setValviroRunningError();
        } else {
            if (MovementDetectionService.hasValuesProvider()) {
                // The shared service is reset before an instance is requested and started with
                // this controller as its listener.
                MovementDetectionService.reset();
                sensorProfile = MovementDetectionService.getInstance(store, this);
                sensorProfile.startWithListener(this);
            } else {
                view.setSensorNotAvailableError();
            }
        }
    }

    @Override
    protected void onDetaching() {
        if (sensorProfile != null) {
            sensorProfile.removeListener();
        }
    }

    public void stopProfiling() {
        sensorProfile.restartDetection();
    }

}
