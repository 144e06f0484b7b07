/*
 * Asks the service to start supervision through the start macro, retrying up to the manager's
 * limit. It goes to IN_SERVICE on a confirmed reply, or to TECHNICAL_PROBLEM with the last reply's
 * text.
 */
package app.valviro;

import java.util.HashMap;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import valviro.ValviRoManager;

public class StartingSupervisionState extends BaseState {
    public StartingSupervisionState(ValviRoManager context) {
        super(context, SelfTestStep.STARTING_SUPERVISION);
    }

    @Override
    public void doState() {
        final int maxTrials = context.getLimit();

        AlertContext ctx = null;
        int trial = 0;
        // The loop ends at the first confirmed reply, and a null reply counts as unconfirmed. With
        // a limit of 0, ctx stays null and the default text is reported.
        while (trial < maxTrials) {
            trial++;

            setCurrentTask(new SupervisionTask.ControlledTask(
                    texts.getStartLabel(trial, maxTrials),
                    getContext2().getDeviceSettings()
            ) {
            });

            ctx = context.getServiceConfig().runMacro(new TriggerHandler("__START_LONE_WORKER__", "", new HashMap<>()), new HashMap<>());
            if (ctx != null && ctx.isConfirmed()) {
                break;
            }
        }

        if (ctx != null && ctx.isConfirmed()) {
            setNextState(SelfTestStep.IN_SERVICE);
        } else {
            fail(texts.getStartFailure(ctx != null ? ctx.getText() : texts.getDefaultText()));
            setNextState(SelfTestStep.TECHNICAL_PROBLEM);
        }
    }
}
