/*
 * Holds the device in the problem state until the alert task built in doState expires, with the
 * tone timer tied to onEnter and onExit.
 */
package app.valviro;

import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import valviro.ValviRoManager;
import app.diagnostics.Timing2;

/**
 * Reports a technical problem: plays the localisation tone every 5 seconds
 * and returns to stand-by when the 30 second alert task expires.
 */
public class TechnicalProblemState extends BaseState {
    private Timing2.TimingTaskHandle timeoutTimer;

    public TechnicalProblemState(ValviRoManager context) {
        super(context, SelfTestStep.TECHNICAL_PROBLEM);
    }

    @Override
    public void onEnter() {
        super.onEnter();

        // The handle is kept so that onExit can cancel the repeating tone after the flagged
        // services have stopped.
        timeoutTimer = Timing2.runRepeatingNow(5000, new Runnable() {
            @Override
            public void run() {
                getUiController().startLocalizationTone();
            }
        }, true);
    }


    @Override
    public void onExit() {
        super.onExit();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

    }

    @Override
    public void doState() {
        // The message is built from the status label that fail stored. doState returns at once,
        // and runState keeps waiting until execute requests STAND_BY.
        setCurrentTask(new SupervisionTask.ScheduledAlert(
                texts.getProblemText(context.getStatusLabel()),
                30,
                getContext2().getDeviceSettings()
        ) {
            @Override
            public void execute() {
                setNextState(SelfTestStep.STAND_BY);
            }
        });

    }


}
