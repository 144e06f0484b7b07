/*
 * Idle state that waits for a start: a user start, the status task's reset, or leaving the charger
 * when location is required, each leading to SELF_TEST. While active it sets UI flag 2 and keeps
 * the battery receiver (bit 1) running.
 */
package app.valviro;

import app.braderel.SelfTestStep;
import app.braderel.StartReason;
import app.braderel.SupervisionTask;
import valviro.ValviRoManager;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class StandByState extends BaseState {
    private static final Logger2 LOG4 = LoggerFactory2.getLogger(StandByState.class);

    public StandByState(ValviRoManager context) {
        super(context, 1, SelfTestStep.STAND_BY);

    }

    /**
     * Records the reason and autoStart. When location is required, the transition is left to
     * onOutOfCharger.
     */
    @Override
    public void onUserStart(StartReason trigger, boolean autoStart) {
        context.setStartReason(trigger);
        context.setActive(autoStart);

        // in strict BGR mode the start waits for the charger state
        if (!context.getDeviceSettings().isLocationRequired()) {
            setNextState(SelfTestStep.SELF_TEST);
        }
    }

    /**
     * The task's reset acts as a manual start, except when on route.
     */
    public void enqueueStatusTask() {
        // we insert a task that leaves the stand-by state when it is executed.

        setCurrentTask(new SupervisionTask.CountedTask(

                getContext2().getDeviceSettings(),
                getContext2().countActiveSensors()) {
            @Override
            public void reset() {
                if (!context.getSettings().isOnRoute()) {
                    StandByState.this.onUserStart(StartReason.ManualRequest, true);
                }
            }
        });

        if (context.getDeviceSettings().isLocationRequired()) {
            checkBatteryState();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        getUiController().addFlag(2);
        enqueueStatusTask();
    }


    @Override
    public void onExit() {
        super.onExit();
        getUiController().clearFlag(2);
    }

    @Override
    public SelfTestStep runState() {
        // A pending self-test restart skips the background run: no flagged services start, no
        // doState runs, and SELF_TEST is returned directly.
        if (context.isRestartSelfTest()) {
            context.setRestartSelfTest(false);
            LOG4.error("IN RestartSelfTest");
            return SelfTestStep.SELF_TEST;
        }
        return super.runState();
    }

    @Override
    public void onConfigChanged() {
        enqueueStatusTask();
        if (context.getDeviceSettings().isLocationRequired()) {
            checkBatteryState();
        }
    }


    @Override
    public void onOutOfCharger() {
        // Leaving the charger starts a test only when location is required and there are no
        // conformity violations.
        if (context.getDeviceSettings().isLocationRequired() && context.getSettings().getConformityViolations().isEmpty()) {
            context.setStartReason(StartReason.OutOfCharger);
            setNextState(SelfTestStep.SELF_TEST);
        }
    }
}
