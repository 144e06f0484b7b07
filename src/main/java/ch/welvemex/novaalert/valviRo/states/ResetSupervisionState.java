/*
 * Tries the reset macro up to the context's retry limit and stops at the first successful result.
 * On success it moves to IN_SERVICE; otherwise it reports a technical problem that carries the
 * macro's user message, or a no-connection message when no result came back.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

import java.util.HashMap;

public class ResetSupervisionState extends ValviRoStateHandler {

    public ResetSupervisionState(ValviRoContext context) {
        super(context);
    }

    @Override
    public void doStateInBackgroundThread() {
        MacroResult result = null;
        int maxTries = context.getMaxLoginRetries();
        // The UI shows a 1-based attempt count, for example 2 of 3. If the limit is zero the loop
        // never runs, result stays null, and the no-connection path is taken.
        for (int i = 0; i < maxTries; i++) {
            int currentTries = (i+1);
            updateUIState(new UIState.ResetSupervisionState(messages.getValviRoResetAlert(currentTries, maxTries), getContext().getConformity()) {});
            result = context.getBGService().runMacro(new Macro("__RESET_LONE_WORKER__", "", new HashMap<String, String>()), new HashMap<>());
            // A null result and an unsuccessful one are both retried in the same way.
            if ((result == null) || !result.wasSuccessful()) {
                continue;
            }
            break;
        }
        if (result != null && result.wasSuccessful()) {
            setNextState(ValviRoState.IN_SERVICE);
        } else {
            technicalProblem(messages.getValviRoResetAlertError(result != null ? result.getUserMessage() : messages.getValviRoNoConnection()));
            setNextState(ValviRoState.TECHNICAL_PROBLEM);
        }
    }
}
