/*
 * Asks the service for a reset through the reset macro, retrying up to the manager's limit. It
 * moves to IN_SERVICE on a confirmed reply, or otherwise to TECHNICAL_PROBLEM with the last
 * reply's text.
 */
package app.valviro;

import java.util.HashMap;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import valviro.ValviRoManager;

public class ResetSupervisionState extends BaseState {

    public ResetSupervisionState(ValviRoManager context) {
        super(context, SelfTestStep.RESET_SUPERVISION);
    }

    @Override
    public void doState() {
        final int maxTrials = context.getLimit();

        AlertContext ctx = null;
        int trial = 0;
        // Each attempt shows its own numbered task; with a limit of 3 the labels are built from
        // (1,3), (2,3) and (3,3), and the loop stops at the first confirmed reply. With a limit of
        // 0 no attempt is made, and the default text goes into the failure message.
        while (trial < maxTrials) {
            trial++;

            setCurrentTask(new SupervisionTask.LatchedTask(
                    texts.getResetLabel(trial, maxTrials),
                    getContext2().getDeviceSettings()
            ) {
            });

            ctx = context.getServiceConfig().runMacro(new TriggerHandler("__RESET_LONE_WORKER__", "", new HashMap<>()), new HashMap<>());
            if (ctx != null && ctx.isConfirmed()) {
                break;
            }
        }

        if (ctx != null && ctx.isConfirmed()) {
            setNextState(SelfTestStep.IN_SERVICE);
        } else {
            fail(texts.getResetFailure(ctx != null ? ctx.getText() : texts.getDefaultText()));
            setNextState(SelfTestStep.TECHNICAL_PROBLEM);
        }

    }
}
