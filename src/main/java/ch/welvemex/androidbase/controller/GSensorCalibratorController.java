/*
 * Tells a DeleteView that the controller is ready once it is attached, and answers g-sensor
 * availability from the service's user-present flag.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.DeleteView;

public class GSensorCalibratorController extends BackgroundServiceController {

    private final DeleteView view;

    public GSensorCalibratorController(DeleteView view) {
        this.view = view;
    }

    @Override
    protected void onAttached() {
        view.controllerInitialized();
    }

    public boolean isGSensorAvailable() {
        return service.isUserPresent();
    }
}
