/*
 * Checks the charging cord in two timed phases: first it must be unplugged, then plugged back in,
 * each within 10 seconds. doState waits on one latch per phase, and the onCordOut/onCordIn
 * callbacks release whichever latch is currently set. Each latch is cleared once its phase passes,
 * so a repeated event for a finished phase is ignored.
 */
package app.selftest;

import app.braderel.SelfTestStep;
import app.diagnostics.ValueLatch;

public class CordTest extends SelfTestState
{
    /** latch that is released when the cord is plugged in */
    private ValueLatch cordInWait;

    /** latch that is released when the cord is plugged out */
    private ValueLatch cordOutWait;

    protected CordTest(SelfTestController controller, int index)
    {
        super(controller, index, SelfTestStep.SELF_TEST_CORD);
        setFlags(2);
    }

    /**
     * Clean up latches
     */
    @Override
    public void onEnter()
    {
        super.onEnter();
        // Both latches start null, so cord events that arrive before doState reaches a phase are
        // dropped.
        cordInWait = null;
        cordOutWait = null;
    }

    @Override
    public void doState()
    {
        try
        {
            setCurrentTask(createAlert(SelfTestStep.SELF_TEST_CORD_OUT, texts.selfTestCordOutText(), context.isActiveFlag()));
            cordOutWait = new ValueLatch(false);
            if (!cordOutWait.awaitReady(10000))
            {
                fail(texts.selfTestCordFailedText());
                return;
            }
            cordOutWait = null;
            getUiController().nextState();

            setCurrentTask(createAlert(SelfTestStep.SELF_TEST_CORD_IN, texts.selfTestCordInText(), context.isActiveFlag()));
            cordInWait = new ValueLatch(false);
            if (!cordInWait.awaitReady(10000))
            {
                fail(texts.selfTestCordFailedText());
                return;
            }
            cordInWait = null;
            getUiController().nextState();
            completeState();
        }
        catch (InterruptedException e)
        {
            // stopping
        }
    }

    @Override
    public void onCordIn()
    {
        // Reads the field once, so the null check and the signal use the same latch even if
        // doState clears the field meanwhile.
        ValueLatch latch = cordInWait;
        if (latch != null)
        {
            latch.signal();
        }
    }

    @Override
    public void onCordOut()
    {
        ValueLatch latch = cordOutWait;
        if (latch != null)
        {
            latch.signal();
        }
    }
}
