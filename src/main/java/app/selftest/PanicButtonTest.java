/*
 * Panic-button self-test: waits up to 10 seconds for either the on-screen SOS button or the
 * hardware panic button, both of which release the same latch. A timeout fails the step, and an
 * interrupt returns silently.
 */
package app.selftest;

import app.braderel.SelfTestStep;
import app.diagnostics.ValueLatch;

public class PanicButtonTest extends SelfTestState
{
	private ValueLatch panicWait;

	public PanicButtonTest(SelfTestController controller, int index)
	{
		super(controller, index, SelfTestStep.SELF_TEST_PANIC_BUTTON);
		setFlags(8);
	}

	@Override
	public boolean consumeSosButtonPress()
	{
		ValueLatch latch = panicWait;
		if (latch != null)
		{
			latch.signal();
		}
		// Returns true even when no wait is active, so every press is consumed while this step
		// handles it.
		return true;
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		panicWait = null;
	}

	@Override
	public void doState()
	{
		setCurrentTask(createAlert(SelfTestStep.SELF_TEST_PANIC_BUTTON, texts.selfTestPanicButtonText(), context.isActiveFlag()));
		ValueLatch latch = panicWait = new ValueLatch(false);
		try
		{
			if (!latch.awaitReady(10000))
			{
				fail(texts.selfTestPanicButtonFailedText());
			}
			else
			{
				getUiController().nextState();
				completeState();
			}
		}
		catch (InterruptedException e)
		{
			// stopping
		}
	}

	@Override
	public void onHardwarePanicButton()
	{
		ValueLatch latch = panicWait;
		if (latch != null)
		{
			latch.signal();
		}
	}
}
