/*
 * Tests escape detection with a sensor screen that has movement display enabled. The background
 * thread waits up to 30 seconds for escapeConditionStatus(true). That callback records ESCAPE in
 * the string state and sets the published event. The step passes only when the wait succeeds and
 * the recorded state is ESCAPE; otherwise the escape error is reported as a technical problem. An
 * inactive status is ignored.
 */
package ch.welvemex.novaalert.valviRo.states.selftest;

import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;

public class EscapeState extends SelfTestStateHandler
{
    private ManualResetEvent escapeEvent;
    /**
     * Assigned only ESCAPE, by escapeConditionStatus; read after the wait to confirm what released
     * it.
     */
    private String state;

    public EscapeState(SelfTestStateMachine machine, int currentStep)
    {
        super(machine, currentStep);
    }

    @Override
    public void doOnEnter()
    {
        super.doOnEnter();
        escapeEvent = null;
    }

    @Override
    public void doStateInBackgroundThread()
    {
        try
        {
            updateUIState(new UIState.SelfTestInfoState(ValviRoState.SELF_TEST_ESCAPE, messages.getValviRoTestEscape(), context.isUserRequestedStart(), getContext().getConformity(),
                    currentStep, superState.getStepCount(), context.getStartReason())
            {
                @Override
                public void onSelfTestAborted()
                {
                    EscapeState.this.abortSelfTest();
                }

                @Override
                public void onSkipSelfTest()
                {
                    EscapeState.this.onSkipSelfTest();
                }

                @Override
                public IMovementDetector.SensorValues getCurrentSensorValues()
                {
                    return EscapeState.this.getCurrentSensorValues();
                }

                @Override
                public boolean hasSensorData()
                {
                    return true;
                }

                // Movement display is enabled here; the man-down step instead turns it off and
                // enables tilt.
                @Override
                public boolean isMovementEnabled()
                {
                    return true;
                }
            });
            escapeEvent = new ManualResetEvent<>(false);
            // On timeout, short-circuiting skips the state check and the error path runs. When the
            // event is set, state already holds ESCAPE because the callback assigns it before
            // setting the event.
            if (!escapeEvent.waitOne(30000L) || !state.equals("ESCAPE"))
            {
                technicalProblem(messages.getValviRoTestEscapeError());
                return;
            }
            // At this point the escape event was received.
            escapeEvent = null;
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
    public void escapeConditionStatus(boolean active)
    {
        if (active)
        {
            state = "ESCAPE";
            // Local copy so the null check and the set act on the same event even if the
            // background thread clears the field in between.
            ManualResetEvent escapeEvent = this.escapeEvent;
            if (escapeEvent != null)
            {
                escapeEvent.set();
            }
        }
    }
}
