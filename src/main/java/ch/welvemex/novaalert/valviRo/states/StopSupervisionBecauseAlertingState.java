/*
 * Stops supervision after an alert and goes to STAND_BY: an error is acknowledged with a timeout
 * of 10, there is no out-of-service notification, and the alert condition is flagged as active.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

public class StopSupervisionBecauseAlertingState extends StoppingSupervisioAbstractState {
	public StopSupervisionBecauseAlertingState(ValviRoContext context) {
		super(context, ValviRoState.STAND_BY, 10, false, true);
	}

}
