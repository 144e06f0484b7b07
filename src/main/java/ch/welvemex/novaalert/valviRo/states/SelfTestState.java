/*
 * Runs the self-test sub-state machine before supervision starts, unless the conformity rules say
 * a recent check lets it be skipped. doOnEnter builds a SelfTestStateMachine from the
 * configuration, and doStateInBackgroundThread then runs it to completion. The end cause picks the
 * next state: STAND_BY, STARTING_SUPERVISION or a technical problem. While the test runs,
 * panic-button events go to the machine. Charger, user-stop and stop-machine events may stop it
 * and drop the reference.
 */
package ch.welvemex.novaalert.valviRo.states;

import android.util.Log;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.novaalert.valviRo.ValviRoContext;
import ch.welvemex.novaalert.valviRo.states.selftest.SelfTestStateMachine;

public class SelfTestState extends ValviRoStateHandler {
	/**
	 * Created in doOnEnter and set to null once an event handler stops it; getCurrentUIState then
	 * returns null.
	 */
	private SelfTestStateMachine selfTest;

	public SelfTestState(ValviRoContext context) {
		super(context, 1);
	}

	@Override
	public void doOnEnter() {
		Configuration conf = context.getConfig();
		// The no-movement flag is true when a no-movement alert is configured. It is also true
		// when man-down is configured and man-down fires only together with no movement, so the
		// no-movement check is tested even if it is not configured on its own.
		this.selfTest = new SelfTestStateMachine(context, context.needsHardwarePanicButtonEvents(), conf.hasValviRoCordAlertConfig(), conf.hasValviRoManDownAlertConfig(), //
				conf.hasValviRoNoMovementAlertConfig() || (conf.hasValviRoManDownAlertConfig() && conf.isOnlyFireManDownIfAlsoNoMovement()), conf.hasValviRoEscapeAlertConfig(),
				conf.hasValviRoLocalization(), conf.isBiometricAuthenticationNeeded(Configuration.BioAuthType.ValviRo, false));
		getUI().setNotificationStatus(4);
	}

	@Override
	public boolean consumeHarwareSOSButtonPress() {
		return selfTest.consumeHarwareSOSButtonPress();
	}

	@Override
	public void eventSoftwarePanicButtonPressed() {
		// true marks the software button and false marks the hardware button (see
		// eventHardwarePanicButtonPressed).
		selfTest.eventPanicButtonPressed(true);
	}

	@Override
	public void eventHardwarePanicButtonPressed() {
		selfTest.eventPanicButtonPressed(false);
	}

	@Override
	public void doStateInBackgroundThread() {
		Log.e("ABCDE", "getContext().getConformity().shouldSkipSelfCheckBecauseRecentlyDone(): " + getContext().getConformity().shouldSkipSelfCheckBecauseRecentlyDone());
		// A recent check sends control straight to STARTING_SUPERVISION: no test runs and no new
		// success timestamp is stored.
		if (getContext().getConformity().shouldSkipSelfCheckBecauseRecentlyDone()) {
			Log.e("ABCDE", "shouldSkipSelfCheckBecauseRecentlyDone");
			setNextState(ValviRoState.STARTING_SUPERVISION);
		} else {
			Log.e("ABCDE", "not shouldSkipSelfCheckBecauseRecentlyDone!!!!!!!!!!!!!!!!!");
			// start with the self test:
			getUI().doAcknowledgeNotification();
			// Reading the field once keeps the same machine for getEndCause, even if an event
			// handler sets the field to null while the test runs.
			SelfTestStateMachine selfTest = this.selfTest;
			// Blocks this background thread until the machine has finished.
			selfTest.doStatesSynchron();
			SelfTestStateMachine.SelfTestEndCause endCause = selfTest.getEndCause();
			// STOPPED means the test was stopped rather than failed, so the device is reported out
			// of service and returns to stand-by.
			if (SelfTestStateMachine.SelfTestEndCause.STOPPED.equals(endCause)) {
				getUI().doOutOfServiceNotification();
				setNextState(ValviRoState.STAND_BY);
			} else if (SelfTestStateMachine.SelfTestEndCause.SUCEESS.equals(endCause) || SelfTestStateMachine.SelfTestEndCause.SKIPPED.equals(endCause)) {
				// SKIPPED moves on to supervision as well, but only SUCEESS records the time of
				// the last successful self-test.
				if (SelfTestStateMachine.SelfTestEndCause.SUCEESS.equals(endCause)) {
					context.getConfig().setLastSuccessfulValviroSelftest(Timing.currentMillisSinceJanuary1970());
				}
				setNextState(ValviRoState.STARTING_SUPERVISION);
			} else {
				// error cases:
				technicalProblem(messages.getValviRoSelfTestFailed(context.getTechnicalProblem()));
			}
		}
	}

	@Override
	public void eventInCharger() {
		// The charger event stops the test only when conformity requires starting on power
		// disconnect.
		if (context.getConformity().isStartIfPowerDisconnected() && selfTest != null) {
			selfTest.ensureStopped();
			selfTest = null;
		}
	}

	@Override
	public void eventUserStop() {
		Configuration conf = context.getConfig();
		// A user stop is honoured only in the on-route configurations.
		if ((conf.isValviRoOnRoute() || conf.isValviRoOnAndOnRoute()) && selfTest != null) {
			selfTest.ensureStopped();
			selfTest = null;
		}
	}

	@Override
	public void eventStopStateMachine() {
		// The running test is stopped before the base class handles the stop.
		if (selfTest != null) {
			selfTest.ensureStopped();
			selfTest = null;
		}
		super.eventStopStateMachine();
	}

	@Override
	public UIState getCurrentUIState() {
		// null before doOnEnter has run or after the test was stopped.
		if (this.selfTest == null) return null;
		else return this.selfTest.getCurrentUIState();
	}

	@Override
	public boolean handlesPanicButtonEvents() {
		return selfTest.handlesPanicButtonEvents();
	}

}
