/*
 * Tests the hardware panic button. A text prompt is shown, and the background thread waits up to
 * 10 seconds on an event that either button callback can set. A press within the limit
 * acknowledges and advances, a timeout reports the panic button error, and an interrupt ends the
 * step with no result.
 */
package ch.welvemex.novaalert.valviRo.states.selftest;

import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;

public class PanicButtonState extends SelfTestStateHandler
{
    private ManualResetEvent panicButtonPressedEvent;
    

    public PanicButtonState(SelfTestStateMachine machine, int currentStep)
    {
        super(machine, currentStep);
        // receive hardware panic button events
        useEvent(8);
    }

    @Override
    public void doOnEnter()
    {
        super.doOnEnter();
        panicButtonPressedEvent = null;
    }

    @Override
    public void doStateInBackgroundThread()
    {
        updateUIState(createTextOnlyInfoState(ValviRoState.SELF_TEST_PANIC_BUTTON, messages.getValviRoTestPanicButton(), context.isUserRequestedStart()));
        // The local copy keeps the wait on this run's event even after a later entry clears the
        // field.
        ManualResetEvent event = panicButtonPressedEvent = new ManualResetEvent<>(false);
        try
        {
            if (event.waitOne(10000L))
            {
                getUI().doAcknowledgeNotification();
                continueWithNextSelfTest();
                return;
            }
        }
        catch (InterruptedException e)
        {
            // ignore exception
            return;
        }
        technicalProblem(messages.getValviRoTestPanicButtonError());
    }

    @Override
    public void eventHardwarePanicButtonPressed()
    {
        ManualResetEvent panicButtonPressedEvent = this.panicButtonPressedEvent;
        if (panicButtonPressedEvent != null)
        {
            panicButtonPressedEvent.set();
        }
    }

    @Override
    public boolean consumeHarwareSOSButtonPress()
    {
        // Consume the button press for this test
        ManualResetEvent panicButtonPressedEvent = this.panicButtonPressedEvent;
        if (panicButtonPressedEvent != null)
        {
            panicButtonPressedEvent.set();
        }
        // Returns true even when no event is published, so the press is reported as consumed
        // whenever this state handles it.
        return true;
    }
}
