/*
 * Runs the configured self-tests as a chain of state handlers and records how the run ended. The
 * constructor adds one handler per enabled check in a fixed order and links each one to the next,
 * with the last leading to EXIT. On startup it backs up two movement-alert settings, changes them
 * for testing, and creates a fresh movement detection service that reports alert conditions back
 * to the machine. These condition callbacks are forwarded to the current step. On shutdown the
 * service is stopped and the settings are restored.
 */
package ch.welvemex.novaalert.valviRo.states.selftest;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.movementDetection.AlertConditionListener;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.mobile.controller.movementDetection.MovementDetectionService;
import ch.welvemex.novaalert.valviRo.AbstractStateMachine;
import ch.welvemex.novaalert.valviRo.ValviRoContext;
import ch.welvemex.novaalert.valviRo.states.ValviRoStateHandler;

/**
 * This is the selftest state machine
 * Depending on the passed in setting it do selftest the all/parts of the configuration
 */
public class SelfTestStateMachine extends AbstractStateMachine implements AlertConditionListener
{
	private static final Logger 	  log = LoggerFactory.getLogger(SelfTestStateMachine.class);
	private              ValviRoContext	      context;
	private              SelfTestEndCause         endCause;
	private              MovementDetectionService movementDetectionService;
	private boolean     combineManDownWithNoMovementBackup;
	private String      movementDetectionAlertConfigBackup;

	public SelfTestEndCause getEndCause()
	{
		return endCause;
	}

	public SelfTestStateMachine(final ValviRoContext context, final boolean panic_button, final boolean cord, final boolean man_down, final boolean no_movement, final boolean escape, final boolean gps, final boolean fingerprint)
	{
		this.context = context;

		// Stays SUCEESS unless a technical problem, a stop, or an allowed skip overwrites it.
		endCause = SelfTestEndCause.SUCEESS;

		// The selftesttypes so far
		// permissions -> connection -> biometrics -> panic_button -> cord -> man_down -> no_movement -> escape -> localisation
		// Needs to be run in the right order, to create all states correctly
		// We also chain the states correctly, by doing this

		Integer stepCount = 1;
		ValviRoState lastCreatedState = null;

		log.debug("Selftesting app permissions");
		{
			final ValviRoState current = ValviRoState.SELF_TEST_PERMISSIONS;
			states.put(current, new PermissionCheckState(this, stepCount));
			lastCreatedState = setFollowupState(lastCreatedState, current);
			// While lastState is still null, the first state added becomes currentState; later
			// blocks keep that value.
			currentState = lastState == null ? current : lastState;
			lastState = currentState;
		}

		log.debug("Selftesting connection");
		{
			final ValviRoState current = ValviRoState.SELF_TEST_CONNECTION;
			// Permissions and connection both use step 1; only the later checks increment
			// stepCount.
			states.put(current, new ConnectionState(this, stepCount));
			lastCreatedState = setFollowupState(lastCreatedState, current);
			currentState = lastState == null ? current : lastState;
			lastState = currentState;
		}

		if(fingerprint)
		{
			log.debug("Selftesting bio auth");
			final ValviRoState current = ValviRoState.SELF_TEST_BIO_AUTH;
			states.put(current, new BioAuthState(this, ++stepCount));
			lastCreatedState = setFollowupState(lastCreatedState, current);
			currentState = lastState == null ? current : lastState;
			lastState = currentState;
		}

		if(panic_button)
		{
			log.debug("Selftesting panicButton");
			final ValviRoState current = ValviRoState.SELF_TEST_PANIC_BUTTON;
			states.put(current, new PanicButtonState(this, ++stepCount));
			lastCreatedState = setFollowupState(lastCreatedState, current);
			currentState = lastState == null ? current : lastState;
			lastState = currentState;
		}

		if(cord)
		{
			log.debug("Selftesting cord");
			final ValviRoState current = ValviRoState.SELF_TEST_CORD;
			states.put(current, new CordState(this, ++stepCount));
			lastCreatedState = setFollowupState(lastCreatedState, current);
			currentState = lastState == null ? current : lastState;
			lastState = currentState;
		}

		if(man_down)
		{
			log.debug("Selftesting manDown");
			final ValviRoState current = ValviRoState.SELF_TEST_MAN_DOWN;
			states.put(current, new ManDownState(this, ++stepCount));
			lastCreatedState = setFollowupState(lastCreatedState, current);
			currentState = lastState == null ? current : lastState;
			lastState = currentState;
		}

		if(no_movement)
		{
			log.debug("Selftesting noMovement");
			final ValviRoState current = ValviRoState.SELF_TEST_NO_MOVEMENT;
			states.put(current, new NoMovementState(this, ++stepCount));
			lastCreatedState = setFollowupState(lastCreatedState, current);
			currentState = lastState == null ? current : lastState;
			lastState = currentState;
		}

		if(escape)
		{
			log.debug("Selftesting escape");
			final ValviRoState current = ValviRoState.SELF_TEST_ESCAPE;
			states.put(current, new EscapeState(this, ++stepCount));
			lastCreatedState = setFollowupState(lastCreatedState, current);
			currentState = lastState == null ? current : lastState;
			lastState = currentState;
		}

		if(gps)
		{
			log.debug("Selftesting localization");
			final ValviRoState current = ValviRoState.SELF_TEST_LOCALIZATION;
			states.put(current, new LocalizationState(this, ++stepCount));
			lastCreatedState = setFollowupState(lastCreatedState, current);
			currentState = lastState == null ? current : lastState;
			lastState = currentState;
		}

		// The last enabled step leads to EXIT, which ends the run.
		setFollowupState(lastCreatedState, ValviRoState.EXIT);

		if(states.isEmpty())
		{
			log.warn("There are no self-testing states to process, just exit.");
			currentState = ValviRoState.EXIT;
			lastState = currentState;
		}
		else
		{
			log.debug("self-testing " + states.size() + " elements.");
		}
	}

	public ValviRoContext getContext()
	{
		return context;
	}

	@Override
	protected ValviRoState transferToState(ValviRoState state)
	{
		// A technical problem does not leave the self-test for the general error state. The
		// machine exits and reports ERROR as the end cause.
		if(state == ValviRoState.TECHNICAL_PROBLEM)
		{
			// never forward to technical problem, if we have a problem just exit.
			endCause = SelfTestEndCause.ERROR;
			return super.transferToState(ValviRoState.EXIT);
		}
		return super.transferToState(state);
	}

	/**
	 * Sets the given followupState on the given handler
	 *
	 * @param previousState the previous state (source)
	 * @param followupState the state where the given previous state should jump to (target)
	 */
	protected ValviRoState setFollowupState(ValviRoState previousState, ValviRoState followupState)
	{
		if(previousState != null)
		{
			// The cast holds because the constructor registers only SelfTestStateHandler
			// subclasses.
			SelfTestStateHandler handler = (SelfTestStateHandler) getHandlerFor(previousState);

			handler.setFollowupState(followupState);
		}

		// Returns the target so the constructor can store it as the source for the next link.
		return followupState;
	}

	@Override
	protected void onStartup()
	{
		super.onStartup();
		// The current values are saved before being changed, so onShutdown can restore them.
		combineManDownWithNoMovementBackup = context.getConfig().isOnlyFireManDownIfAlsoNoMovement();
		movementDetectionAlertConfigBackup = context.getConfig().getBackgroundAlertConfig(BackgroundAlertType.NO_MOVEMENT);
		if(combineManDownWithNoMovementBackup)
		{
			// If man-down normally needs no-movement as well, a dummy no-movement alert
			// configuration is put in place. The option itself is then turned off, so man-down can
			// be tested on its own.
			context.getConfig().setBackgroundAlertConfig(BackgroundAlertType.NO_MOVEMENT, "-1¦Dummyalert while Testing Sensor");
		}
		context.getConfig().setOnlyFireManDownIfAlsoNoMovement(false);

		// The service is reset first, so the new one is built from the changed configuration with
		// this machine as its listener.
		MovementDetectionService.resetService();
		movementDetectionService = MovementDetectionService.getOrCreateServiceWith(context.getConfig(), this);
		movementDetectionService.reloadConfiguration();
	}

	@Override
	protected void onShutdown()
	{
		// The service is stopped before the settings are restored, so it never runs with the
		// restored configuration during the test.
		movementDetectionService.stop();
		super.onShutdown();
		context.getConfig().setOnlyFireManDownIfAlsoNoMovement(combineManDownWithNoMovementBackup);
		context.getConfig().setBackgroundAlertConfig(BackgroundAlertType.NO_MOVEMENT, movementDetectionAlertConfigBackup);
	}

	@Override
	public void noMovementConditionStatus(boolean alarm_active)
	{
		// Only steps that extend SelfTestStateHandler receive the condition; any other current
		// state ignores it.
		final ValviRoStateHandler handler = getHandlerFor(currentState);
		if(handler instanceof SelfTestStateHandler)
		{
			((SelfTestStateHandler) handler).noMovementConditionStatus(alarm_active);
		}
	}

	@Override
	public void escapeConditionStatus(boolean alarm_active)
	{
		final ValviRoStateHandler handler = getHandlerFor(currentState);
		if(handler instanceof SelfTestStateHandler)
		{
			((SelfTestStateHandler) handler).escapeConditionStatus(alarm_active);
		}
	}

	@Override
	public void manDownConditionStatus(boolean alarm_active)
	{
		final ValviRoStateHandler handler = getHandlerFor(currentState);
		if(handler instanceof SelfTestStateHandler)
		{
			((SelfTestStateHandler) handler).manDownConditionStatus(alarm_active);
		}
	}

	public void resetMotionDetection()
	{
		if(movementDetectionService != null)
		{
			movementDetectionService.clearHistory();
		}
	}

	@Override
	public synchronized void ensureStopped()
	{
		endCause = SelfTestEndCause.STOPPED;
		super.ensureStopped();
	}

	@Override
	public void eventStopStateMachine()
	{
		endCause = SelfTestEndCause.STOPPED;
		super.eventStopStateMachine();
	}

	public IMovementDetector.SensorValues getCurrentSensorValues()
	{
		// The field is copied to a local, so the null check and the call use the same reference.
		MovementDetectionService movementDetectionService = this.movementDetectionService;
		if(movementDetectionService == null)
		{
			return null;
		}

		return movementDetectionService.getCurrentSensorValues();
	}

	public int getStepCount()
	{
		// Permissions and connection share step 1, so they count as one step. For example, with
		// fingerprint and gps enabled there are 4 states, giving 3 steps: 1, 2 and 3.
		return states.size() - 1;
	}

	public void skipSelfTest()
	{
		if(getContext().getConformity().canSkipSelfCheck())
		{
			endCause = SelfTestEndCause.SKIPPED;
			// Calls the parent method directly, because this class's eventStopStateMachine would
			// overwrite SKIPPED with STOPPED.
			super.eventStopStateMachine();
		}
	}

	public enum SelfTestEndCause
	{
		STOPPED, SKIPPED, SUCEESS, ERROR;
	}
}
