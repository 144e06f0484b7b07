/*
 * Tests no-movement detection. Motion detection is reset on entry, then a sensor screen with
 * movement display enabled is shown and the thread waits up to 30 seconds for
 * noMovementConditionStatus(true). The callback stores NO_MOVEMENT in state and sets the published
 * event. The step passes when the event fires and the state matches; otherwise the no-movement
 * error is reported. An inactive report is ignored.
 */
package ch.welvemex.novaalert.valviRo.states.selftest;

import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.AlertConditionListener;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;

public class NoMovementState extends SelfTestStateHandler implements AlertConditionListener
{
    private ManualResetEvent noMovementAlertEvent;
    /**
     * Assigned only NO_MOVEMENT, so the later equals check succeeds whenever the callback has
     * fired.
     */
    private String state;

    public NoMovementState(SelfTestStateMachine machine, int currentStep)
    {
        super(machine, currentStep);
    }

    @Override
    public void doOnEnter()
    {
        super.doOnEnter();
        noMovementAlertEvent = null;
        resetMotionDetection();
    }

    @Override
    public void doStateInBackgroundThread()
    {
        try
        {
            updateUIState(new UIState.SelfTestInfoState(ValviRoState.SELF_TEST_NO_MOVEMENT, messages.getValviRoTestNoMovement(), context.isUserRequestedStart(), getContext().getConformity(),
                    currentStep, superState.getStepCount(), context.getStartReason())
            {
                @Override
                public void onSelfTestAborted()
                {
                    NoMovementState.this.abortSelfTest();
                }

                @Override
                public void onSkipSelfTest()
                {
                    NoMovementState.this.onSkipSelfTest();
                }

                @Override
                public IMovementDetector.SensorValues getCurrentSensorValues()
                {
                    return NoMovementState.this.getCurrentSensorValues();
                }

                @Override
                public boolean hasSensorData()
                {
                    return true;
                }

                @Override
                public boolean isMovementEnabled()
                {
                    return true;
                }
            });
            noMovementAlertEvent = new ManualResetEvent<>(false);
            // A timeout skips the state check. The callback assigns state before setting the
            // event, so a released wait sees NO_MOVEMENT.
            if (!noMovementAlertEvent.waitOne(30000L) || !state.equals("NO_MOVEMENT"))
            {
                technicalProblem(messages.getValviRoTestNoMovementError());
                return;
            }
            // At this point the event was received.
            noMovementAlertEvent = null;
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
    public void noMovementConditionStatus(boolean active)
    {
        if (active)
        {
            state = "NO_MOVEMENT";
            // One read into a local so the null test and the set use the same event while the
            // background thread may clear the field.
            ManualResetEvent noMovementAlertEvent = this.noMovementAlertEvent;
            if (noMovementAlertEvent != null)
            {
                noMovementAlertEvent.set();
            }
        }
    }
}
