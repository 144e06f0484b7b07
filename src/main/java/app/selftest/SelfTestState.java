/*
 * Base for every self-test step. Each step holds its controller, its display index and, in
 * currentState, the step it moves to when done, which the controller sets while linking. Detection
 * callbacks default to doing nothing, so each subclass overrides only the ones it tests, and
 * getAlertStatus reads the controller's runner state.
 */
package app.selftest;

import app.valviro.BaseState;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import app.movement2.DetectionListener;
import app.movement2.MovementDetector;

public abstract class SelfTestState extends BaseState implements DetectionListener
{
    protected SelfTestController controller;
    protected final int index;
    /**
     * Holds the next step to move to, not this handler's own step id.
     */
    protected SelfTestStep currentState;

    protected SelfTestState(SelfTestController controller, int index, SelfTestStep state)
    {
        super(controller.getPlatform(), state);
        this.controller = controller;
        this.index = index;
    }

    @Override
    public MovementDetector.DetectionState getAlertStatus()
    {
        return controller.getRunnerState();
    }

    @Override
    public void setMovementAlert(boolean enabled)
    {
        // noop
    }

    protected void stopSelfTest()
    {
        controller.stopAndWait();
    }

    protected void completeState()
    {
        // Passes the linked next step to setNextState; for the last step this is EXIT.
        setNextState(currentState);
    }

	protected SupervisionTask.TriggeredAlert createAlert(SelfTestStep selfTestId, String text, boolean confirm)
	{
		// In the returned task, start() stops the whole self-test and stop() asks the controller
		// to skip it.
		return new SupervisionTask.TriggeredAlert(selfTestId, text, confirm, getContext2().getDeviceSettings(),
				index, this.controller.getLastIndex(), context.getStartReason())
		{
			@Override
			public void start()
			{
				stopSelfTest();
			}

			@Override
			public void stop()
			{
				skipSelfTest();
			}
		};
	}

	@Override
	public boolean usesPreAlert()
	{
		return false;
	}

	protected void skipSelfTest()
    {
        controller.skipCurrentTest();
    }

    @Override
    public void setNoMovementAlert(boolean enabled)
    {
        // noop
    }

    protected void abortTest()
    {
        controller.stopRunner();
    }

    public void setCurrentState(SelfTestStep state)
    {
        currentState = state;
    }

    @Override
    public void setManDownAlert(boolean horizontal, boolean vertical, boolean prevertical)
    {
        // noop
    }
}
