/*
 * Stop on user request: it releases the UI first, reports no active alert and returns to STAND_BY,
 * after a 30-second alert when unconfirmed.
 */
package app.valviro;

import app.braderel.SelfTestStep;
import valviro.ValviRoManager;

public class UserRequestStopState extends StoppingSupervisionState {
    public UserRequestStopState(ValviRoManager context) {
        super(context, SelfTestStep.STAND_BY, 30, true, false, SelfTestStep.STOPPING_SUPERVISION_ON_USER_REQUEST);
    }


}
