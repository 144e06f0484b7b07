/*
 * Runs the alert call for a triggered alarm on the background thread that doStateBlocking starts.
 * It can lock the device, dial the configured emergency number, and wait up to the configured
 * number of seconds for an incoming call. It then polls once per second until no call is active,
 * unlocks the device, and may hand over to WAITING_FOR_REINITIALIZE. Each step is switched on or
 * off by configuration or conformity values read from the shared context.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

public class CallAlertNumberState extends ValviRoStateHandler {

    private static final Logger log = LoggerFactory.getLogger(CallAlertNumberState.class);

    public CallAlertNumberState(ValviRoContext context) {
        super(context);
    }

    private void lockDeviceNow() {
        try {
            getContext().getBGService().valviRoBlockDevice();
        } catch (Exception e) {
            log.error("ERROR Locking device ", e);
        }
    }

    private void unLockDeviceNow() {
        try {
            getContext().getBGService().valviRoUnBlockDevice();
        } catch (Exception e) {
            log.error("ERROR Locking device ", e);
        }
    }

    @Override
    public void doStateInBackgroundThread() {
        // Set only when a call was placed or the incoming-call wait ran, so the drop wait and the
        // unlock are skipped when neither happened.
        boolean waitForDrop = false;
        // With no emergency number and a timeout of zero or less, the device is never locked and
        // no call is made.
        if (shouldMakeCall() || shouldWaitForIncommingCall()) {
            if (getContext().getConformity().shouldBlockDeviceDuringValviroCall()) {
                lockDeviceNow();
            }

            // Both branches can run in one pass: first the outgoing call, then the wait for a call
            // back.
            if (shouldMakeCall()) {
                makeValviRoCall();
                waitForDrop = true;
            } else {
                log.warn("ValviRo Alert does NOT initiate a call becuase LONE_WORKER_EMERGENCY_NUMBER is not defined!");
            }
            if (shouldWaitForIncommingCall()) {
                waitForIncommingCall();
                waitForDrop = true;
            } else {
                log.warn("ValviRo NOT waiting for an incoming call!");
            }
        }
        if (waitForDrop) {
            waitForCallDropped();
            // Same conformity check as the lock, so the device is unlocked only if it was locked
            // above.
            if (getContext().getConformity().shouldBlockDeviceDuringValviroCall()) {
                unLockDeviceNow();
            }
        }
        // The UI state is still null when nothing ran, and it is a CallAlertNumberState after
        // makeValviRoCall, because its anonymous subclass matches instanceof. After
        // waitForIncommingCall it is an InfoState, so no next state is set here.
        if (uiState == null || uiState instanceof UIState.CallAlertNumberState) { // just in case no UI-State was set ;)
            setNextState(ValviRoState.WAITING_FOR_REINITIALIZE);
        }
    }

    protected void waitForIncommingCall() {
        // Used as a count of seconds: each loop pass sleeps 1000 ms, so a value of 30 means at
        // most 30 polls.
        int waitForIncommingCallTimeout = context.getConfig().getValviRoWaitForIncommingCallTimeout();
        updateUIState(new UIState.InfoState(messages.getValviRoWaitingForCall(waitForIncommingCallTimeout), getContext().getConformity()));
        try {
            log.debug("Waiting " + waitForIncommingCallTimeout + "s for an incomming call...");
            for (int i = 0; i < waitForIncommingCallTimeout; i++) {
                Thread.sleep(1000);
                if (context.getBGService().hasActiveCall()) {
                    break;
                }
            }
            // Checked again after the loop to tell an early break from a timeout; only the timeout
            // case sounds the error notification.
            if (context.getBGService().hasActiveCall()) {
                log.info("Call was received. Now we wait for the call drop...");
            } else {
                log.info("No incomming call received. starting localization tone...");
                getUI().doErrorNotification();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean shouldWaitForIncommingCall() {
        // A timeout of zero or less turns off the wait for an incoming call.
        return context.getConfig().getValviRoWaitForIncommingCallTimeout() > 0;
    }

    /**
     * Returns at once if no call is active. An interrupt only cuts one sleep short, and polling
     * goes on until hasActiveCall is false.
     */
    private void waitForCallDropped() {
        boolean hasActiveCall = context.getBGService().hasActiveCall();
        while (hasActiveCall) {
            log.debug("Still in call. waiting for remote to drop...");
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            hasActiveCall = context.getBGService().hasActiveCall();
        }
        log.info("Call is over...");
    }

    protected void makeValviRoCall() {
        // Resetting the alert from this screen requests RESET_SUPERVISION directly from the UI
        // callback.
        updateUIState(new UIState.CallAlertNumberState(messages.getValviRoCalling(context.getConfig().getValviRoEmergencyNumber()), getContext().getConformity()) {
            @Override
            public void onResetAlert() {
                setNextState(ValviRoState.RESET_SUPERVISION);
            }
        });
        // The dialing notification gets one second before the call is placed.
        getUI().doDialingNotification();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        context.getBGService().makeValviRoCall();
    }

    protected boolean shouldMakeCall() {
        // A null or empty number disables the outgoing call.
        return !StringUtilities.isNullOrEmpty(context.getConfig().getValviRoEmergencyNumber());
    }
}
