/*
 * No-movement self-test: shows an alert task and waits up to 30 seconds for the detector to report
 * a no-movement alert through setNoMovementAlert(true), which sets the marker and releases the
 * latch. A timeout or an unset marker fails the step; an interrupt returns without completing it.
 */
package app.selftest;

import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import app.movement2.DetectionListener;
import app.movement2.MovementDetector;
import app.diagnostics.ValueLatch;

public class NoMovementTest extends SelfTestState implements DetectionListener
{
	private String noMoveMarker;
	private ValueLatch noMoveWait;

	public NoMovementTest(SelfTestController controller, int index)
	{
		super(controller, index, SelfTestStep.SELF_TEST_NO_MOVEMENT);
	}

	@Override
	public boolean usesPreAlert()
	{
		return false;
	}

	@Override
	public void setNoMovementAlert(boolean enabled)
	{
		// Reports with enabled set to false are ignored and never release the wait.
		if (enabled)
		{
			noMoveMarker = "NO_MOVEMENT";
			ValueLatch latch = noMoveWait;
			if (latch != null)
			{
				latch.signal();
			}
		}
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		noMoveWait = null;
		// Reloads the detection runner's config through the controller before the wait begins, as
		// ManDownTest does.
		abortTest();
	}

	@Override
	public void doState()
	{
		try
		{
			setCurrentTask(new SupervisionTask.TriggeredAlert(SelfTestStep.SELF_TEST_NO_MOVEMENT,
					texts.selfTestNoMovementText(),
					context.isActiveFlag(),
					getContext2().getDeviceSettings(),
					index,
					controller.getLastIndex(),
					context.getStartReason())
			{
				@Override
				public MovementDetector.DetectionState getListener()
				{
					return getAlertStatus();
				}
				@Override
				public boolean isPending()
				{
					return true;
				}
				@Override
				public boolean isRunning()
				{
					return true;
				}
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
			});
			noMoveWait = new ValueLatch(false);
			if (!noMoveWait.awaitReady(30000) || !noMoveMarker.equals("NO_MOVEMENT"))
			{
				fail(texts.selfTestNoMovementFailedText());
				return;
			}
            // Clearing the latch after success keeps later reports from signalling a finished
            // wait.
            noMoveWait = null;
			getUiController().nextState();
		}
		catch (InterruptedException e)
		{
			//stopping
			return;
		}
		completeState();
	}
}
