/*
 * Handles the emergency call step: it may lock the device, dials the configured number, waits for
 * an incoming call, then polls until no call is ongoing and unlocks again. All of this runs on the
 * background thread with one-second sleeps. The transition afterwards depends on which task was
 * shown last.
 */
package app.valviro;

import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import valviro.ValviRoManager;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class ValviRoCallState extends BaseState {
    private static final Logger2 LOG2 = LoggerFactory2.getLogger(ValviRoCallState.class);

    public ValviRoCallState(ValviRoManager context) {
        super(context, SelfTestStep.LOUD_SPEAKER_PHONE_CALL);
    }

    /**
     * Starts the service session; failures are only logged, so the call flow continues.
     */
    private void lockDevice() {
        try {
            getContext2().getServiceConfig().onSessionStart();
        } catch (Exception e) {
            LOG2.error("ERROR Locking device ", e);
        }
    }

    /**
     * A positive wait timeout enables the incoming-call wait.
     */
    private boolean hasIncomingCallWindow() {
        return context.getSettings().getValviRoWaitTimeout() > 0;
    }

    private void unlockDevice() {
        try {
            getContext2().getServiceConfig().onSessionEnd();
        } catch (Exception e) {
            LOG2.error("ERROR Locking device ", e);
        }

    }


    /**
     * Polls once a second. An interrupt is printed and the loop goes on, so it returns only when
     * no call is reported.
     */
    private void waitForCallEnd() {
        while (context.getServiceConfig().hasOngoingCall()) {
            LOG2.debug("Still in call. waiting for remote to drop...");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LOG2.info("Call is over...");
    }

    /**
     * The one-shot task moves to RESET_SUPERVISION when run. After it is shown, a one-second pause
     * comes before the number is handed to the service's showNotice.
     */
    protected void dialAlertNumber() {
        setCurrentTask(new SupervisionTask.OneShotTask(texts.getDialLabel(context.getSettings().getValviRoEmergencyNumber()
        ), getContext2().getDeviceSettings()) {
            @Override
            public void run() {
                ValviRoCallState.this.setNextState(SelfTestStep.RESET_SUPERVISION);
            }
        });


        getUiController().showUi(getContext2().getContext());


        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        context.getServiceConfig().showNotice(context.getSettings().getValviRoEmergencyNumber());
    }

    protected boolean isAlertNumberUndefined() {
        return !StringUtils.isNotEmpty(context.getSettings().getValviRoEmergencyNumber());
    }


    /**
     * Polls once a second for up to the timeout. With 30 s and a call after about 5 s, it stops
     * after the fifth sleep. If no call arrives by the end, the localization tone starts. An
     * interrupt skips both the log and the tone.
     */
    protected void waitForIncomingCall() {
        final int seconds = context.getSettings().getValviRoWaitTimeout();
        setCurrentTask(new SupervisionTask.NamedTask(
                texts.getWaitLabel(seconds),
                getContext2().getDeviceSettings()

        ));

        try {
            LOG2.debug("Waiting " + seconds + "s for an incomming call...");

            int i = 0;
            while (i < seconds) {
                Thread.sleep(1000);

                if (context.getServiceConfig().hasOngoingCall()) {
                    break;
                }
                i++;
            }

            if (context.getServiceConfig().hasOngoingCall()) {
                LOG2.info("Call was received. Now we wait for the call drop...");
            } else {
                LOG2.info("No incomming call received. starting localization tone...");
                (getUiController()).startLocalizationTone();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doState() {
        boolean gotCall = false;
        // gotCall becomes true when dialling or waiting was attempted, not when a call took place.
        // Only then does the step wait for the call to end and unlock.
        if (!isAlertNumberUndefined() || hasIncomingCallWindow()) {
            if (getContext2().getDeviceSettings().isSpeakerEnabled()) {

                lockDevice();
            }

            if (!isAlertNumberUndefined()) {
                gotCall = true;
                dialAlertNumber();
            } else {
                LOG2.warn("ValviRo Alert does NOT initiate a call becuase LONE_WORKER_EMERGENCY_NUMBER is not defined!");
            }


            if (hasIncomingCallWindow()) {
                gotCall = true;
                waitForIncomingCall();
            } else {
                LOG2.warn("ValviRo NOT waiting for an incoming call!");
            }
        }

        if (gotCall) {
            waitForCallEnd();
            if (getContext2().getDeviceSettings().isSpeakerEnabled()) {
                unlockDevice();
            }
        }


        // The step moves to WAITING_FOR_REINITIALIZE only when no task was set or the dial task is
        // still current. After the incoming-call wait the NamedTask is current, so the transition
        // is left to an event callback.
        if (currentTask == null || currentTask instanceof SupervisionTask.OneShotTask) {
            setNextState(SelfTestStep.WAITING_FOR_REINITIALIZE);
        }
    }
}
