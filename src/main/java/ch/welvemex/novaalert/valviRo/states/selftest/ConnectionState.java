package ch.welvemex.novaalert.valviRo.states.selftest;

import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;

/**
 * Passes at once when the background service is already connected. Otherwise it shows a reconnect
 * notice and makes one reconnect attempt tagged as a self-test.
 */
public class ConnectionState extends SelfTestStateHandler
{

    protected ConnectionState(SelfTestStateMachine machine, int currentStep)
    {
        super(machine, currentStep);
    }

    @Override
    public void doOnEnter()
    {
        super.doOnEnter();
    }

    @Override
    public void doStateInBackgroundThread()
    {
        if (context.getBGService().isConnected())
        {
            continueWithNextSelfTest();
            return;
        }
        updateUIState(createTextOnlyInfoState(ValviRoState.SELF_TEST_CONNECTION, messages.getReconnectStart(), context.isUserRequestedStart()));
        // The result decides the step: true counts as connected, false as a technical problem.
        if (context.getBGService().reconnect(LogoutReason.VALVIRO_SELFTEST))
        {
            // At this point we have established a connection to the server
            getUI().doAcknowledgeNotification();
            continueWithNextSelfTest();
            return;
        }
        // If we get here, the reconnect failed - so there is a technical problem.
        technicalProblem(messages.getNoConnectionAlertMessage());
    }
}
