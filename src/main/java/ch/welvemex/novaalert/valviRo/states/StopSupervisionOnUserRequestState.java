/*
 * Stops supervision when the user asks and goes to STAND_BY: an error is acknowledged with a
 * timeout of 30, an out-of-service notification is shown, and no alert condition is flagged.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

public class StopSupervisionOnUserRequestState extends StoppingSupervisioAbstractState {

	public StopSupervisionOnUserRequestState(ValviRoContext contex) {
		super(contex, ValviRoState.STAND_BY, 30, true, false);
	}

}
