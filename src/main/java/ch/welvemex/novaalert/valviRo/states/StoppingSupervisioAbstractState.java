/*
 * Shared logic for leaving supervision. The UI shows a logging-off screen, an out-of-service
 * notification is optional, and then the stop macro runs with the alert-condition flag. If the
 * macro's result calls for an acknowledgement, an acknowledgement screen shows the error, and
 * confirming it moves on to the configured successor state. Otherwise the state moves on directly.
 * Subclasses only supply the constructor values.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

import java.util.HashMap;
import java.util.Map;

public abstract class StoppingSupervisioAbstractState extends ValviRoStateHandler {
	/**
	 * State entered after logging off, whether the logoff succeeded or not.
	 */
	private ValviRoState successorState;
	/**
	 * Handed to AckTextState. With 0, a macro that returns a result but fails moves on without an
	 * acknowledgement screen.
	 */
	private int errorTimeout;
	private boolean doOutOfServiceNotification;
	private boolean alertConditionActive;

	protected StoppingSupervisioAbstractState(ValviRoContext contex, ValviRoState successorState, int errorTimeout, boolean doOutOfServiceNotification, boolean alertConditionActive) {
		super(contex);
		this.successorState = successorState;
		this.errorTimeout = errorTimeout;
		this.doOutOfServiceNotification = doOutOfServiceNotification;
		this.alertConditionActive = alertConditionActive;
	}

	@Override
	public void doStateInBackgroundThread() {
		updateUIState(new UIState.StoppingSupervisionState(messages.getValviRoLoggingOff(), getContext().getConformity()));
		if (doOutOfServiceNotification) {
			getUI().doOutOfServiceNotification();
		}
		Map<String, String> parameter = new HashMap<>();
		// The stop macro receives the flag as the string "True" or "False".
		parameter.put("ALERT_CONDITION_ACTIVE", alertConditionActive ? "True" : "False");
		MacroResult result = context.getBGService().runMacro(new Macro("__STOP_LONE_WORKER__", "", new HashMap<>()), parameter);
		// A null result always asks for acknowledgement. A failed result asks only when
		// errorTimeout > 0, so both subclasses (10 and 30) show every failure.
		if (result == null || (!result.wasSuccessful() && errorTimeout > 0)) {
			updateUIState(new UIState.AckTextState(messages.getValviRoLogoutError((result != null) ? result.getUserMessage() : messages.getValviRoNoConnection()), errorTimeout, getContext().getConformity()) {

				@Override
				public void onOkCliked() {
					// The successor is entered from the acknowledgement screen's OK callback, not
					// from this thread.
					setNextState(successorState);
				}
			});
		} else {
			setNextState(successorState);
		}
	}

}
