/*
 * Logs on to supervision by running the start macro through the background service, with up to the
 * context's maximum number of retries. Before each attempt the UI shows the attempt number. For
 * example, with 3 retries it shows attempt 1 of 3, and a successful second attempt ends the loop.
 * Success leads to IN_SERVICE. Otherwise a technical problem is recorded with the server's
 * message, or a no-connection message if there was no result, and the state moves to
 * TECHNICAL_PROBLEM.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

import java.util.HashMap;

public class StartingSupervisionState extends ValviRoStateHandler {

    public StartingSupervisionState(ValviRoContext contex) {
        super(contex);
    }

    @Override
    public void doStateInBackgroundThread() {
        int retries = context.getMaxLoginRetries();
        MacroResult result = null;
        for (int i = 0; i < retries; i++) {
            // 1-based attempt number for display; it is final so the UI message can use it.
            final int loginRetry = i + 1;
            updateUIState(new UIState.StartingSupervisionState(messages.getValviRoLoggingOn(loginRetry, retries), getContext().getConformity()) {
            });
            result = context.getBGService().runMacro(new Macro("__START_LONE_WORKER__", "", new HashMap<>()), new HashMap<>());
            if (result != null && result.wasSuccessful()) {
                break;
            }
        }
        // With zero or negative retries the loop never runs, result stays null and the
        // no-connection error is reported.
        if (result != null && result.wasSuccessful()) {
            setNextState(ValviRoState.IN_SERVICE);
        } else {
            technicalProblem(messages.getValviRoLogonError((result != null) ? result.getUserMessage() : messages.getValviRoNoConnection()));
            setNextState(ValviRoState.TECHNICAL_PROBLEM);
        }
    }
}
