package valviro.ui;

import app.braderel.SelfTestStep;
import connection.EmptyDeviceListener;

/**
 * Service listener of the lock-screen pre-alert: runs its action (closing the screen) once the
 * supervision is no longer in service, for the pre-alert has then ended (alert triggered,
 * supervision stopped).
 */
public class InvokeCallback extends EmptyDeviceListener {

    private final Runnable action;

    public InvokeCallback(Runnable action) {
        this.action = action;
    }

    @Override
    public void onSelfTest(SelfTestStep step) {
        if (!SelfTestStep.IN_SERVICE.equals(step)) {
            action.run();
        }
    }
}
