/*
 * Base class for one step of the self-test state machine. Each step keeps its step number, a link
 * to the machine, and a follow-up state that the machine fills in while it chains the steps.
 * continueWithNextSelfTest moves to that follow-up. The machine forwards movement-alert callbacks
 * here. Every one of those callbacks is empty, so a step only reacts to the alert kinds it
 * overrides. Abort and skip requests from the info screen are routed back to the machine.
 */
package ch.welvemex.novaalert.valviRo.states.selftest;

import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.AlertConditionListener;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.novaalert.valviRo.states.ValviRoStateHandler;

public abstract class SelfTestStateHandler extends ValviRoStateHandler implements AlertConditionListener
{

	/**
	 * Set by SelfTestStateMachine.setFollowupState while the chain is built; it is either the next
	 * enabled step or EXIT.
	 */
	protected ValviRoState    followupState;
	protected final int                 currentStep;
	protected SelfTestStateMachine 		superState;

	protected SelfTestStateHandler(final SelfTestStateMachine super_state, final int current_step)
	{
		super(super_state.getContext());
		this.superState = super_state;
		currentStep = current_step;
	}

	public void setFollowupState(ValviRoState followup_state)
	{
		followupState = followup_state;
	}

	protected void continueWithNextSelfTest()
	{
		// Relies on followupState having been set; the machine sets it for every step it creates.
		setNextState(followupState);
	}

	protected void resetMotionDetection()
	{
		superState.resetMotionDetection();
	}

	@Override
	public IMovementDetector.SensorValues getCurrentSensorValues()
	{
		return superState.getCurrentSensorValues();
	}

	@Override
	public void noMovementConditionStatus(boolean alarm_active)
	{
	}

	@Override
	public void escapeConditionStatus(boolean alarm_active)
	{
	}

	@Override
	public void manDownConditionStatus(boolean alarm_active)
	{
	}

	/**
	 * The screen is given the step number and the total from getStepCount, and it turns the user's
	 * abort and skip actions into calls on this handler.
	 */
	protected UIState.SelfTestInfoState createTextOnlyInfoState(final ValviRoState followupState, String text, boolean okOnly)
	{
		return new UIState.SelfTestInfoState(followupState, text, okOnly, getContext().getConformity(), currentStep, this.superState.getStepCount(), this.context.getStartReason())
		{
			@Override
			public void onSelfTestAborted()
			{
				SelfTestStateHandler.this.abortSelfTest();

			}

			@Override
			public void onSkipSelfTest()
			{
				SelfTestStateHandler.this.onSkipSelfTest();
			}
		};
	}

	protected void onSkipSelfTest()
	{
		// The machine ends the test only if the conformity allows skipping; otherwise the request
		// has no effect.
		this.superState.skipSelfTest();
	}

	protected void abortSelfTest()
	{
		// ensureStopped on the machine also records STOPPED as the end cause.
		superState.ensureStopped();
	}

}
