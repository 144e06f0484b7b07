/*
 * Tests the cord connector in two phases: the user pulls the cord out, then puts it back in. Each
 * phase has its own event and a 10 second limit. The cord callbacks set whichever event is
 * currently published in its field. A field is non-null only while its phase is waiting, so an out
 * or in signal outside that window is dropped. Either timeout reports the same cord error, and
 * success in both phases acknowledges and advances.
 */
package ch.welvemex.novaalert.valviRo.states.selftest;

import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;

public class CordState extends SelfTestStateHandler
{
    private ManualResetEvent cordPulledOutEvent;
    private ManualResetEvent cordPutInEvent;

    protected CordState(SelfTestStateMachine machine, int currentStep)
    {
        super(machine, currentStep);
        // receive cord events
        useEvent(2);
    }

    @Override
    public void doOnEnter()
    {
        super.doOnEnter();
        cordPulledOutEvent = null;
        cordPutInEvent = null;
    }

    @Override
    public void doStateInBackgroundThread()
    {
        try
        {
            updateUIState(createTextOnlyInfoState(ValviRoState.SELF_TEST_CORD_OUT, messages.getValviRoTestCordOut(), context.isUserRequestedStart()));
            // Created only after the prompt is shown, so a pull-out before this point finds a null
            // field and is not counted.
            cordPulledOutEvent = new ManualResetEvent<>(false);
            if (!cordPulledOutEvent.waitOne(10000L))
            {
                technicalProblem(messages.getValviRoTestCordError());
                return;
            }
            // At this point the pull out event was received.
            cordPulledOutEvent = null;
            getUI().doAcknowledgeNotification();

            updateUIState(createTextOnlyInfoState(ValviRoState.SELF_TEST_CORD_IN, messages.getValviRoTestCordIn(), context.isUserRequestedStart()));
            cordPutInEvent = new ManualResetEvent<>(false);
            if (!cordPutInEvent.waitOne(10000L))
            {
                technicalProblem(messages.getValviRoTestCordError());
                return;
            }
            // At this point the put in event was received.
            cordPutInEvent = null;
            // OK
            getUI().doAcknowledgeNotification();
            continueWithNextSelfTest();

        }
        catch (InterruptedException e)
        {
            // ignore exception
        }
    }

    @Override
    public void eventCordIn()
    {
        // Reads the field once into a local so the null check and the set use the same object
        // while the background thread may clear the field.
        ManualResetEvent cordPutInEvent = this.cordPutInEvent;
        if (cordPutInEvent != null)
        {
            cordPutInEvent.set();
        }
    }

    @Override
    public void eventCordOut()
    {
        ManualResetEvent cordPulledOutEvent = this.cordPulledOutEvent;
        if (cordPulledOutEvent != null)
        {
            cordPulledOutEvent.set();
        }
    }
}
