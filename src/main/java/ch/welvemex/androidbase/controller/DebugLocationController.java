/*
 * Feeds a DocumentView with the service's current location readings from several sources and
 * refreshes them every second while the controller is attached. Attaching starts a repeating timer
 * and also pushes one refresh directly; detaching cancels the timer. updateLocationAsync runs a
 * caller's task on a background thread, between a fresh LCL scan and handing that scan's result to
 * the view. startTimer and stopTimer share the timer handle and are synchronized, so at most one
 * timer exists.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.DocumentView;
import app.beacon2.LocalinoLocation;
import app.beacon2.LocationCollector;

import ch.welvemex.mobile.com.xml.entities.TriggerReason;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public class DebugLocationController extends BackgroundServiceController {

    private static final Logger2 logger = LoggerFactory2.getLogger(DebugLocationController.class);

    /**
     * Null while no refresh timer runs; it is set and cleared only inside the synchronized start
     * and stop methods.
     */
    private Timing2.TimingTaskHandle refreshTimer;

    private final DocumentView view;


    public DebugLocationController(DocumentView view) {
        this.view = view;
    }

    private synchronized void startTimer() {
        if (refreshTimer == null) {
            // Repeats refreshState every 1000 ms and keeps the handle so that stopTimer can cancel
            // it.
            refreshTimer = Timing2.runRepeatingNow(1000, new Runnable() {
                @Override
                public void run() {
                    refreshState();
                }
            }, false);
        }
    }

    private synchronized void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void runWithDebugLog(Runnable run) {
        // The scan runs before the caller's task, and its result reaches the view only after that
        // task has returned.
        LocationCollector.Location2 location = service.scanForNewLocation(LocationCollector.LocationType.LCL, TriggerReason.MAN_DEBUG);
        run.run();
        view.setLocalinoLocation((LocalinoLocation) location);
    }

    private void refreshState() {
        view.setBeaconLocation(service.getBeaconLocation());
        view.setWifiLocation(service.getWifiScanResult());
        view.setGpsLocation(service.getGpsLocation());
        view.setNfcLocation(service.getNfcLocation());
        view.setManualLocation(service.getManualLocation());
        view.setQrLocation(service.getQrCodeLocation());
        view.setLocalinoLocation(service.getLocalinoLocation());
    }

    public void updateLocationAsync(final Runnable run) {
        AsyncRunner.runAsync("update lcl", () -> runWithDebugLog(run));
    }

    @Override
    public void detachService() {
        stopTimer();
    }

    @Override
    protected void onAttached() {
        startTimer();
        // Pushes the current readings directly on the attaching thread, without waiting for a
        // timer tick.
        refreshState();
    }

    public void setDebugLocation(long uuid, long major) {
        service.setTimeouts(uuid, major);
    }

    public boolean isDebugEnabled() {
        return service.sendLocation(null, TriggerReason.MAN_DEBUG);
    }

    public void setDebugEnabled(boolean state) {
        if (state) {
            stopTimer();
        } else {
            startTimer();
            refreshState();
        }
    }

}
