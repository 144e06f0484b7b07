/*
 * Tests man-down detection in two phases driven by manDownConditionStatus. First the device is
 * laid flat until the condition becomes active, then it is brought upright until the condition
 * reports inactive. Each phase shows a tilt-enabled sensor screen and waits up to 30 seconds on
 * its own event. The callback records MAN_DOWN or OK in the string state and sets that phase's
 * event if it is published. A phase passes only when its event fires and the state matches; either
 * failure reports the man-down error, and both passing acknowledges and advances.
 */
package ch.welvemex.novaalert.valviRo.states.selftest;

import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.AlertConditionListener;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;

public class ManDownState extends SelfTestStateHandler implements AlertConditionListener
{
    private ManualResetEvent manDownAlertEvent;
    private ManualResetEvent noManDownEvent;
    /**
     * Latest condition reported by the callback, MAN_DOWN or OK; null until the first report.
     */
    private String state = null;

    public ManDownState(SelfTestStateMachine machine, int currentStep)
    {
        super(machine, currentStep);
    }

    @Override
    public void doOnEnter()
    {
        super.doOnEnter();
        manDownAlertEvent = null;
        noManDownEvent = null;
        resetMotionDetection();
    }

    @Override
    public void doStateInBackgroundThread()
    {
        try
        {
            updateUIState(new UIState.SelfTestInfoState(ValviRoState.SELF_TEST_MAN_DOWN_HORIZONTAL, messages.getValviRoTestManDownHorizontal(), context.isUserRequestedStart(),
                    getContext().getConformity(), currentStep, superState.getStepCount(), context.getStartReason())
            {
                @Override
                public void onSelfTestAborted()
                {
                    ManDownState.this.abortSelfTest();
                }

                @Override
                public void onSkipSelfTest()
                {
                    ManDownState.this.onSkipSelfTest();
                }

                @Override
                public IMovementDetector.SensorValues getCurrentSensorValues()
                {
                    return ManDownState.this.getCurrentSensorValues();
                }

                @Override
                public boolean hasSensorData()
                {
                    return true;
                }

                @Override
                public boolean isMovementEnabled()
                {
                    // The horizontal screen turns movement display off and tilt on; the upright
                    // screen below does not override isMovementEnabled.
                    return false;
                }

                @Override
                public boolean isTiltEnabled()
                {
                    return true;
                }
            });
            manDownAlertEvent = new ManualResetEvent<>(false);
            // A timeout short-circuits the state check. When the event fires, state is MAN_DOWN
            // because the callback assigns it before setting the event.
            if (!manDownAlertEvent.waitOne(30000L) || !state.equals("MAN_DOWN"))
            {
                technicalProblem(messages.getValviRoTestManDownError());
                return;
            }
            // OK
            getUI().doAcknowledgeNotification();

            // Cleared before the upright phase so a repeated active report no longer sets the
            // finished first-phase event.
            manDownAlertEvent = null;
            updateUIState(new UIState.SelfTestInfoState(ValviRoState.SELF_TEST_MAN_DOWN_VERTICAL, messages.getValviRoTestManDownUpright(), context.isUserRequestedStart(),
                    getContext().getConformity(), currentStep, superState.getStepCount(), context.getStartReason())
            {
                @Override
                public void onSelfTestAborted()
                {
                    ManDownState.this.abortSelfTest();
                }

                @Override
                public void onSkipSelfTest()
                {
                    ManDownState.this.onSkipSelfTest();
                }

                @Override
                public IMovementDetector.SensorValues getCurrentSensorValues()
                {
                    return ManDownState.this.getCurrentSensorValues();
                }

                @Override
                public boolean hasSensorData()
                {
                    return true;
                }

                @Override
                public boolean isTiltEnabled()
                {
                    return true;
                }
            });
            noManDownEvent = new ManualResetEvent<>(false);
            // Needs an inactive report after noManDownEvent is published. An inactive report
            // before that only updates state, so the wait can still time out.
            if (!noManDownEvent.waitOne(30000L) || !state.equals("OK"))
            {
                technicalProblem(messages.getValviRoTestManDownError());
                return;
            }
            // OK
            getUI().doAcknowledgeNotification();
            noManDownEvent = null;
            continueWithNextSelfTest();
        }
        catch (InterruptedException e)
        {
            // ignore exception
        }
    }

    @Override
    public void manDownConditionStatus(boolean active) {
        if (active)
        {
            state = "MAN_DOWN";
            // Local copies give each branch one consistent read of its event field while the
            // background thread may clear it.
            ManualResetEvent manDownAlertEvent = this.manDownAlertEvent;
            if (manDownAlertEvent != null)
            {
                manDownAlertEvent.set();

            }
        } else {
            state = "OK";
            ManualResetEvent noManDownEvent = this.noManDownEvent;
            if (noManDownEvent != null)
            {
                noManDownEvent.set();
            }
        }
    }
}
