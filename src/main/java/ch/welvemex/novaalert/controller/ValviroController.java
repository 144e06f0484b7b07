/*
 * Maps the current SupervisionTask onto a NotifyView screen and forwards user actions to that
 * task. applyState stores each non-null task and calls exactly one view method, chosen by the
 * first instanceof test that matches. The action methods read the same stored task, and each acts
 * only when the task has one particular type; otherwise it does nothing. reapplyState runs the
 * same dispatch again on the stored task. The view and service fields come from
 * AbstractValviroController.
 */
package ch.welvemex.novaalert.controller;

import app.alarm.NotifyView;

import app.braderel.SupervisionTask;

import app.beacon2.ManualLocation;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;

import ch.welvemex.androidbase.controller.AbstractValviroController;
import ch.welvemex.novaalert.R;

import app.diagnostics.Asserts;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class ValviroController extends AbstractValviroController {
    private static final Logger2 LOG = LoggerFactory2.getLogger(ValviroController.class);
    /**
     * Holds the last non-null task passed to applyState. It stays null until then, so every action
     * method does nothing and reapplyState shows stateUninitialized.
     */
    private SupervisionTask state;

    public ValviroController(NotifyView view) {
        super(view);
    }

    @Override
    public void applyState(SupervisionTask state) {
        // A null task only calls stateUninitialized. The previously stored task is kept, so
        // reapplyState redraws that older task.
        if (state == null) {
            this.view.stateUninitialized();
            return;
        }
        this.state = state;
        // The type tests run from top to bottom and the first match wins, so a task that has
        // several of these types is shown by the earliest branch. Reordering the branches changes
        // which screen appears.
        if (state instanceof SupervisionTask.CountedTask) {
            this.view.stateStandBy((SupervisionTask.CountedTask) state);
        }
        else if (state instanceof SupervisionTask.ScheduledAlert) {
            this.view.stateTechnicalProblem((SupervisionTask.ScheduledAlert) state);
        }
        else if (state instanceof SupervisionTask.ManagedSupervision) {
            this.view.stateInService((SupervisionTask.ManagedSupervision) state);
        }
        else if (state instanceof SupervisionTask.TriggeredAlert) {
            this.view.stateSelfTestInfo((SupervisionTask.TriggeredAlert) state);
        }
        else if (state instanceof SupervisionTask.ValviRoTimer) {
            this.view.stateEndValviroAlert((SupervisionTask.ValviRoTimer) state);
        }
        else if (state instanceof SupervisionTask.TimedSupervision) {
            this.view.statePreAlerting((SupervisionTask.TimedSupervision) state);
        }
        else if (state instanceof SupervisionTask.ControlledTask) {
            // The last five branches share one generic info screen: the task's name, a
            // type-specific string resource and an icon.
            SupervisionTask.NamedTask namedTask = (SupervisionTask.NamedTask) state;
            String info = getContext().getResources().getString(R.string.valviro_workpresence_info_manual);
            this.view.stateShowInfo(namedTask.getName(), info, R.drawable.manual_on);
        }
        else if (state instanceof SupervisionTask.LatchedTask) {
            SupervisionTask.NamedTask namedTask = (SupervisionTask.NamedTask) state;
            String info = getContext().getResources().getString(R.string.geofencing_info);
            this.view.stateShowInfo(namedTask.getName(), info, R.drawable.manual_on);
        }
        else if (state instanceof SupervisionTask.SimpleTask) {
            SupervisionTask.NamedTask namedTask = (SupervisionTask.NamedTask) state;
            String info = getContext().getResources().getString(R.string.beacon_info);
            this.view.stateShowInfo(namedTask.getName(), info, R.drawable.manual_on);
        }
        else if (state instanceof SupervisionTask.FlaggedTask) {
            SupervisionTask.NamedTask namedTask = (SupervisionTask.NamedTask) state;
            String info = getContext().getResources().getString(R.string.overstay_info);
            this.view.stateShowInfo(namedTask.getName(), info, R.drawable.overstay_on);
        }
        else if (state instanceof SupervisionTask.OneShotTask) {
            SupervisionTask.NamedTask namedTask = (SupervisionTask.NamedTask) state;
            String info = getContext().getResources().getString(R.string.loneworkerandsos_info);
            this.view.stateShowInfo(namedTask.getName(), info, R.drawable.alert_level_red);
        }
        else {
            // An unlisted subtype only reaches the assertion, which carries its class name. The
            // view is not updated, but the state field has already been replaced.
            Asserts.assertTrue(false, "Unknown Valviro State " + state.getClass().getName());
        }
    }

    @Override
    public void onFlagsChanged(boolean showAlert, boolean playAlert, boolean playPending) {
        // The three flags are ignored; any alert change just calls configHasChanged.
        this.view.configHasChanged();
    }

    @Override
    public void onCount(int id) {
        // do nothing
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    public SupervisionTask getState() {
        return this.state;
    }

    /**
     * Ready only when a service is attached and that service reports that localization is
     * supported.
     */
    public boolean isReady() {
        return this.service != null && this.service.isLocalizationSupported();
    }

    /**
     * stopCountdown, pauseCountdown and cancelAlarm act only on a ValviRoTimer, calling disarm,
     * reset and arm in that order. With any other stored task they do nothing.
     */
    public void stopCountdown() {
        if (this.state instanceof SupervisionTask.ValviRoTimer) {
            ((SupervisionTask.ValviRoTimer) this.state).disarm();
        }
    }

    public void acknowledgeAlarm() {
        // TimedSupervision is tested before ManagedSupervision, so a task of both types is toggled
        // once, through the first cast.
        if (this.state instanceof SupervisionTask.TimedSupervision) {
            ((SupervisionTask.TimedSupervision) this.state).toggle();
        }
        else if (this.state instanceof SupervisionTask.ManagedSupervision) {
            ((SupervisionTask.ManagedSupervision) this.state).toggle();
        }
    }

    public void reapplyState() {
        applyState(this.state);
    }

    public void pauseCountdown() {
        if (this.state instanceof SupervisionTask.ValviRoTimer) {
            ((SupervisionTask.ValviRoTimer) this.state).reset();
        }
    }

    /**
     * Returns true when no service is attached, or when the attached service reports that it
     * cannot shut down safely.
     */
    public boolean isNotRunning() {
        return service == null || !service.canShutdownSafely();
    }

    /**
     * resumeCountdown calls stop on a TriggeredAlert, while stopWarning calls start on that same
     * type.
     */
    public void resumeCountdown() {
        if (this.state instanceof SupervisionTask.TriggeredAlert) {
            ((SupervisionTask.TriggeredAlert) this.state).stop();
        }
    }

    public void dismissWarning() {
        if (this.state instanceof SupervisionTask.CountedTask) {
            ((SupervisionTask.CountedTask) this.state).reset();
        }
    }

    public void stopWarning() {
        if (this.state instanceof SupervisionTask.TriggeredAlert) {
            ((SupervisionTask.TriggeredAlert) this.state).start();
        }
    }

    /**
     * Calls start on a TimedSupervision, whereas acknowledgeAlarm calls toggle on it.
     */
    public void acknowledgeValviro() {
        if (this.state instanceof SupervisionTask.TimedSupervision) {
            ((SupervisionTask.TimedSupervision) this.state).start();
        }
    }

    public void confirmAlarm() {
        if (this.state instanceof SupervisionTask.ScheduledAlert) {
            ((SupervisionTask.ScheduledAlert) this.state).execute();
        }
    }

    public void cancelAlarm() {
        if (this.state instanceof SupervisionTask.ValviRoTimer) {
            ((SupervisionTask.ValviRoTimer) this.state).arm();
        }
    }

    /**
     * Requires service to be set, because it is dereferenced without a check. The first location
     * present wins: manual location, then QR code, then NFC location. The method returns null when
     * none of the three is set.
     */
    public String getValviroId() {
        ManualLocation loc = this.service.getManualLocation();
        if (loc != null) {
            return loc.getLocation();
        }
        QrCodeLocation qrCodeLocation = this.service.getQrCodeLocation();
        if (qrCodeLocation != null) {
            return qrCodeLocation.getCode();
        }
        NfcLocation nfcLocation = this.service.getNfcLocation();
        if (nfcLocation != null) {
            return nfcLocation.getLocation();
        }
        return null;
    }
}
