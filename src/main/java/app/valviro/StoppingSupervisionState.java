/*
 * Shared stop step: it runs the stop macro with an ALERT_CONDITION_ACTIVE argument and returns to
 * the configured state once the service confirms. Subclasses choose the return state, the timeout,
 * whether the UI is released first and whether an alert is reported active.
 */
package app.valviro;

import java.util.HashMap;
import java.util.Map;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import valviro.ValviRoManager;

public abstract class StoppingSupervisionState extends BaseState {

    private int timeoutSeconds;
    private boolean clearsAlert;
    private boolean alertActive;

    private SelfTestStep returnState;

    protected StoppingSupervisionState(ValviRoManager context, SelfTestStep returnState, int timeoutSeconds, boolean cleaerAlert, boolean activeAlert, SelfTestStep ownState) {
        super(context, ownState);
        this.returnState = returnState;
        this.timeoutSeconds = timeoutSeconds;
        this.clearsAlert = cleaerAlert;
        this.alertActive = activeAlert;
    }

    static SelfTestStep getReturnState(StoppingSupervisionState target) {
        return target.returnState;
    }

    @Override
    public void doState() {
        setCurrentTask(new SupervisionTask.SimpleTask(
                texts.getStopLabel(),
                getContext2().getDeviceSettings()
        ));

        if (clearsAlert){
            getUiController().release();
        }

        final Map<String, String> args = new HashMap<>();
        // Passed to the macro as the text True or False.
        args.put("ALERT_CONDITION_ACTIVE", alertActive ? "True" : "False");

        AlertContext ctx = context.getServiceConfig().runMacro(new TriggerHandler("__STOP_LONE_WORKER__", "", new HashMap<>()), args);
        // A confirmed reply returns at once, and so does any non-null reply when the timeout is
        // zero or less. Otherwise an alert task counts down timeoutSeconds before returning;
        // UserRequestStopState, for example, waits 30 s and then goes to STAND_BY.
        if (ctx != null && (ctx.isConfirmed() || timeoutSeconds <= 0)) {
            setNextState(returnState);
        } else {
            setCurrentTask(new SupervisionTask.ScheduledAlert(
                    texts.getAlertLabel(ctx != null ? ctx.getText() : texts.getDefaultText()),
                    timeoutSeconds,
                    getContext2().getDeviceSettings()

            ) {
                @Override
                public void execute() {
                    setNextState(getReturnState(StoppingSupervisionState.this));
                }
            });
        }
    }
}
