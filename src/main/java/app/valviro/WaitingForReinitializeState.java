package app.valviro;

import app.alert3.EventListener;
import app.alert3.TriggerPhase;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import connection.OperationResult;
import valviro.ValviRoManager;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

/**
 * Shown after an alert. It waits for the user to end or reset; leaving stops the localisation tone
 * and clears the alerting flag.
 */
public class WaitingForReinitializeState extends BaseState {

    private static final Logger2 LOG6 = LoggerFactory2.getLogger(WaitingForReinitializeState.class);

    public WaitingForReinitializeState(ValviRoManager context) {
        super(context, SelfTestStep.WAITING_FOR_REINITIALIZE);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // The localisation tone starts only when the manager asks for it.
        if (context.shouldPlayLocalizationTone()) {
            getUiController().startLocalizationTone();
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        // Stopped unconditionally, whether or not the tone was started.
        getUiController().stopLocalizationTone();
        // Removes the flag 32 that TriggerAlertState set.
        getUiController().clearFlag(32);
        LOG6.info("ValviRo alert ended!");
    }

    @Override
    public void doState() {
        // The timer counts the minimum tone duration from now: mute is allowed once it expired.
        setCurrentTask(new SupervisionTask.ValviRoTimer(Timing2.currentTimeMillis(), context.getLocalizationToneMinDuration(), getContext2().getDeviceSettings()) {
            @Override
            public void arm() {
                setNextState(SelfTestStep.STOPPING_SUPERVIION_BECAUSE_ALERTING_DONE);
            }

            @Override
            public void reset() {
                setNextState(SelfTestStep.RESET_SUPERVISION);
            }

            @Override
            public void disarm() {
                getUiController().stopLocalizationTone();
            }

            @Override
            public boolean isPaused() {
                // Derived from the tone not playing, so a tone that never started counts as muted.
                return !getUiController().isLocalizationPlaying();
            }

            @Override
            public boolean isActive() {
                return OperationResult.SUCCESS.equals(context.getLastAlertResponse());
            }

            @Override
            public boolean isStopped() {
                // Null stays until the trigger callback reports ACCESS_DENIED or TRIGGERED.
                return context.getLastAlertResponse() == null;
            }

            @Override
            public TriggerPhase getEvent() {
                return context.getLastTriggerAlertState();
            }

            @Override
            public void handle(EventListener listener) {
                context.setCallback(listener);
            }

            @Override
            public boolean isDue() {
                return context.isServersideActiveTriggered();
            }
        });
    }
}
