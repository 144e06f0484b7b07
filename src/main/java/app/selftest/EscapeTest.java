/*
 * Escape self-test: shows an alert task and waits up to 30 seconds for the movement detector to
 * report an escape through setMovementAlert(true), which records the marker and releases the
 * latch. A timeout or a missing marker fails the step; an interrupt returns without completing or
 * failing it.
 */
package app.selftest;

import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import app.movement2.MovementDetector;
import app.diagnostics.ValueLatch;

public class EscapeTest extends SelfTestState
{
	private ValueLatch escapeWait;
	private String expectedMarker;

	public EscapeTest(SelfTestController controller, int index)
	{
		super(controller, index, SelfTestStep.SELF_TEST_ESCAPE);
	}

	@Override
	public void setMovementAlert(boolean enabled)
	{
		// Only an enabled alert counts; setMovementAlert(false) is ignored, so it can neither pass
		// the step nor release the wait.
		if (enabled)
		{
			expectedMarker = "ESCAPE";
			ValueLatch latch = escapeWait;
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
		escapeWait = null;
	}

	@Override
	public void doState()
	{
		try
		{
			setCurrentTask(new SupervisionTask.TriggeredAlert(SelfTestStep.SELF_TEST_ESCAPE,
					texts.selfTestEscapeText(),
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
			escapeWait = new ValueLatch(false);
			// The marker is assigned before the latch is signalled, so after a successful wait it
			// already holds "ESCAPE".
			if (!escapeWait.awaitReady(30000) || !expectedMarker.equals("ESCAPE"))
			{
				fail(texts.selfTestEscapeFailedText());
				return;
			}
            escapeWait = null;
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
