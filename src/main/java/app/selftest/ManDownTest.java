/*
 * Man-down self-test in two timed phases, each within 30 seconds: the detector must first report a
 * horizontal man-down and then report a non-horizontal state. setManDownAlert records a shared
 * marker and releases the latch of the matching phase, and doState waits on each latch and then
 * checks the marker. Any timeout or wrong marker fails the step, and an interrupt returns without
 * completing it.
 */
package app.selftest;

import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import app.movement2.DetectionListener;
import app.movement2.MovementDetector;
import app.diagnostics.ValueLatch;

public class ManDownTest extends SelfTestState implements DetectionListener
{
	private String manDownMarker = null;
	private ValueLatch horizontalWait;
	private ValueLatch verticalWait;

	public ManDownTest(SelfTestController controller, int index)
	{
		super(controller, index, SelfTestStep.SELF_TEST_MAN_DOWN);
	}

	@Override
	public boolean usesPreAlert()
	{
		return false;
	}

	@Override
	public void setManDownAlert(boolean horizontal, boolean vertical, boolean prealert)
	{
		// Only the horizontal flag decides the branch; the vertical and prealert arguments are not
		// read.
		if (horizontal)
		{
			manDownMarker = "MAN_DOWN";
			ValueLatch latch = horizontalWait;
			if (latch != null)
			{
				latch.signal();
			}
		}
		else
		{
			// Any non-horizontal report marks OK and releases the second-phase latch if it is
			// waiting.
			manDownMarker = "OK";
			ValueLatch latch = verticalWait;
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
		horizontalWait = null;
		verticalWait = null;
		// Reloads the detection runner's config through the controller before the phases start.
		abortTest();
	}

	@Override
	public void doState()
	{
		try
		{
			setCurrentTask(new SupervisionTask.TriggeredAlert(SelfTestStep.SELF_TEST_MAN_DOWN_HORIZONTAL,
					texts.selfTestManDownHorizontalText(),
					context.isActiveFlag(),
					getContext2().getDeviceSettings(),
					index,
					controller.getLastIndex(),
					context.getStartReason())
			{
				@Override
				public boolean isActive()
				{
					return true;
				}
				@Override
				public MovementDetector.DetectionState getListener()
				{
					return getAlertStatus();
				}
				@Override
				public boolean isPending()
				{
					return false;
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
			horizontalWait = new ValueLatch(false);
			// The marker is shared by both phases, so each check reads whichever report set it
			// last.
			if (!horizontalWait.awaitReady(30000) || !manDownMarker.equals("MAN_DOWN"))
			{
				fail(texts.selfTestManDownFailedText());
				return;
			}
			getUiController().nextState();
            // Once this latch is cleared, a later horizontal report only changes the marker and
            // releases nothing.
            horizontalWait = null;

            setCurrentTask(new SupervisionTask.TriggeredAlert(SelfTestStep.SELF_TEST_MAN_DOWN_VERTICAL,
				texts.selfTestManDownVerticalText(),
				context.isActiveFlag(),
				getContext2().getDeviceSettings(),
				index,
				controller.getLastIndex(),
				context.getStartReason())
			{
				@Override
				public boolean isActive()
				{
					return true;
				}
				@Override
				public MovementDetector.DetectionState getListener()
				{
					return getAlertStatus();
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
			verticalWait = new ValueLatch(false);
			if (!verticalWait.awaitReady(30000) || !manDownMarker.equals("OK"))
			{
				fail(texts.selfTestManDownFailedText());
				return;
			}
			getUiController().nextState();
            verticalWait = null;
        }
		catch (InterruptedException e)
		{
			// stopping
			return;
		}
		completeState();
	}
}
