/*
 * Stop step after an alert: it keeps the UI, reports the alert as active and returns to STAND_BY,
 * with a 10-second alert when the stop is unconfirmed.
 */
package app.valviro;

import app.braderel.SelfTestStep;
import valviro.ValviRoManager;

public class AlertingDoneState extends StoppingSupervisionState {

    public AlertingDoneState(ValviRoManager context) {
        super(context, SelfTestStep.STAND_BY, 10, false, true, SelfTestStep.STOPPING_SUPERVIION_BECAUSE_ALERTING_DONE);
    }

}
