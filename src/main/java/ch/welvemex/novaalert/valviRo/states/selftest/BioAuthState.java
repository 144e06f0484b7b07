/*
 * Runs the biometric-authentication step of the self-test. It shows an acknowledge screen whose
 * callbacks send confirm, fail, abort and skip back into this handler, then blocks the background
 * thread for up to 10 seconds on an event. A confirmation sets that event, which acknowledges the
 * notification and advances to the next step. A timeout reports a technical problem, and an
 * interrupt leaves the step with neither result.
 */
package ch.welvemex.novaalert.valviRo.states.selftest;

import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;

public class BioAuthState extends SelfTestStateHandler
{
    private ManualResetEvent bioAuthAcceptedEvent;

    protected BioAuthState(SelfTestStateMachine machine, int currentStep)
    {
        super(machine, currentStep);
    }

    @Override
    public void doOnEnter()
    {
        super.doOnEnter();
        // Cleared on each entry so the step starts without a leftover event from an earlier pass.
        bioAuthAcceptedEvent = null;
    }

    @Override
    public void doStateInBackgroundThread()
    {
        updateUIState(new UIState.SelfTestUiAckInfoState(ValviRoState.SELF_TEST_BIO_AUTH, messages.getBioAuthTitle(), context.isUserRequestedStart(), getContext().getConformity(),
                currentStep, superState.getStepCount(), context.getStartReason())
        {
            @Override
            public void onSelfTestConfirmed()
            {
                // Releases the wait in doStateInBackgroundThread through the shared field.
                BioAuthState.this.bioAuthAcceptedEvent.set();
            }

            @Override
            public void onSelfTestFailed(String errorText)
            {
                BioAuthState.this.technicalProblem(errorText);
            }

            @Override
            public void onSelfTestAborted()
            {
                BioAuthState.this.abortSelfTest();
            }

            @Override
            public void onSkipSelfTest()
            {
                BioAuthState.this.onSkipSelfTest();
            }

            @Override
            public IMovementDetector.SensorValues getCurrentSensorValues()
            {
                return BioAuthState.this.getCurrentSensorValues();
            }

            @Override
            public boolean hasSensorData()
            {
                // Unlike the movement-based steps, this screen reports that it has no sensor data
                // to show.
                return false;
            }
        });
        // The local copy keeps the wait on this run's event even if a later entry clears or
        // replaces the field.
        ManualResetEvent event = bioAuthAcceptedEvent = new ManualResetEvent<>(false);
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
        // If we get here, the biometric authentication did not succeed within the timeout
        technicalProblem(messages.getBioAuthFailed());
    }
}
