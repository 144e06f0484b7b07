/*
 * Idle state that waits for supervision to be started and then hands over to SELF_TEST. Two start
 * paths exist. When conformity requires starting on power disconnect, only leaving the charger
 * (with no conformity violations) starts the test. Otherwise a user start (from the UI's activate
 * button or eventUserStart) does. A restart flag in the context can also send it back to SELF_TEST
 * from doStateBlocking. Notification status 2 is added on enter and removed on leave.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

public class StandByState extends ValviRoStateHandler {

    private static final Logger log = LoggerFactory.getLogger(StandByState.class);

    public StandByState(ValviRoContext contex) {
        super(contex, 1);
    }

    @Override
    public void doOnEnter() {
        super.doOnEnter();
        getUI().addNotificationStatus(2);
        setStandbyUIState();
    }

    @Override
    public ValviRoState doStateBlocking() {
        // The flag is cleared before returning so that the next stand-by pass does not loop
        // straight back into the self-test.
        if(context.isRestartSelfTest()){
            context.setRestartSelfTest(false);
            log.error("IN RestartSelfTest");
            return ValviRoState.SELF_TEST;
        }
        return super.doStateBlocking();
    }

    @Override
    public void doOnLeave() {
        super.doOnLeave();
        // Undoes the status added in doOnEnter.
        getUI().removeNotificationStatus(2);
    }

    @Override
    public void eventConfigChanged() {
        setStandbyUIState();
        // Rebuilds the UI and re-checks charging, because the conformity mode may have changed
        // with the configuration.
        if (context.getConformity().isStartIfPowerDisconnected()) {
            checkChargingState();
        }
    }

    @Override
    public void eventOutOfCharger() {
        // Starts only if the list of conformity violations is empty, and records OutOfCharger as
        // the reason.
        if (context.getConformity().isStartIfPowerDisconnected() && context.getConfig().getValviroConfirmityViolations().isEmpty()) {
            context.setStartReason(ValviroStartReason.OutOfCharger);
            setNextState(ValviRoState.SELF_TEST);
        }
    }

    @Override
    public void eventUserStart(ValviroStartReason reason, boolean userRequested) {
        // Reason and flag are stored even when no transition follows; in power-disconnect mode a
        // later out-of-charger start overwrites the reason.
        context.setStartReason(reason);
        context.setUserRequestedStart(userRequested);
        if (!context.getConformity().isStartIfPowerDisconnected()) {
            setNextState(ValviRoState.SELF_TEST);
        }
    }

    public void setStandbyUIState() {
        // The activate button starts with ManualRequest and a user-requested flag, but is ignored
        // while the on-route configuration is set.
        UIState standbyUIState = new UIState.StandByState(getContext().getConformity(), getContext().getSelfTestCount()) {

            @Override
            public void onActivateClicked() {
                if (!StandByState.this.context.getConfig().isValviRoOnRoute()) {
                    StandByState.this.eventUserStart(ValviroStartReason.ManualRequest, true);
                }
            }
        };
        updateUIState(standbyUIState);
        if (context.getConformity().isStartIfPowerDisconnected()) {
            checkChargingState();
        }
    }
}
