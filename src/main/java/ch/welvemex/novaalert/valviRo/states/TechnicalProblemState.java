/*
 * Signals a technical problem until the user acknowledges it. On entry a repeating task issues an
 * error notification every 5000 ms, and on leave the task is cancelled. The background step shows
 * an acknowledgement screen with the stored problem text and a value of 30; confirming it returns
 * to STAND_BY.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

public class TechnicalProblemState extends ValviRoStateHandler {

	private Timing.Task errorNotifyTask;

	public TechnicalProblemState(ValviRoContext contex) {
		super(contex);
	}

	@Override
	public void doOnEnter() {
		super.doOnEnter();
		this.errorNotifyTask = Timing.createRepetitiveTask(5000, new Runnable() {
			@Override
			public void run() {
				getUI().doErrorNotification();
			}
		}, true);
	}

	@Override
	public void doOnLeave() {
		super.doOnLeave();
		// Clearing the reference after cancelling makes a second doOnLeave harmless.
		if (errorNotifyTask != null) {
			errorNotifyTask.cancel();
			errorNotifyTask = null;
		}
	}

	@Override
	public void doStateInBackgroundThread() {
		updateUIState(new UIState.AckTextState(messages.getValviRoTechnicalProblem(context.getTechnicalProblem()), 30, getContext().getConformity()) {

			@Override
			public void onOkCliked() {
				setNextState(ValviRoState.STAND_BY);
			}
		});
	}
}
