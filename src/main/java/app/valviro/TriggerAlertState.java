package app.valviro;

import app.alert3.EventListener;
import app.alert3.TriggerPhase;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import connection.AlarmKind;
import connection.OperationResult;
import valviro.ValviRoManager;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

/**
 * Triggers the background alert for the alerting sensor (the record the in-service state set),
 * then moves on to the alert call without waiting for the outcome. The outcome reaches the manager
 * later through the trigger callback.
 */
public class TriggerAlertState extends BaseState {

    private static final Logger2 LOG5 = LoggerFactory2.getLogger(TriggerAlertState.class);

    public TriggerAlertState(ValviRoManager context) {
        super(context, SelfTestStep.TRIGGERING_ALERT);
    }

    @Override
    public void doState() {
        // Flag 32 stays set after this state ends. WaitingForReinitializeState removes it when it
        // is left.
        getUiController().addFlag(32);
        // Both branches go to LOUD_SPEAKER_PHONE_CALL. They differ only in whether the alert is
        // sent.
        if (shouldAlertViaIndAlarm()) {
            triggerValviRoAlert(context.getAlertingSensor());
        } else {
            LOG5.warn("ValviRo Alert is NOT signalled via IndAlarm since no alert is configured for " + context.getAlertingSensor() + "!");
        }
        context.setServersideActiveTriggered(false);
        setNextState(SelfTestStep.LOUD_SPEAKER_PHONE_CALL);
    }

    protected void triggerValviRoAlert(AlarmKind triggerSource) {
        // Null marks the alert as still in progress until the callback sets ACCESS_DENIED or
        // SUCCESS.
        context.setLastAlertResponse(null);
        setCurrentTask(new SupervisionTask.FlaggedTask(texts.getTriggeringText(), getContext2().getDeviceSettings()));
        LOG5.info("ValviRoAlert: Triggering background alert for valviRo...");
        long timeStamp = Timing2.currentTimeMillis();
        // Called once per state change. Each state is stored and forwarded to any registered
        // listener. Only ACCESS_DENIED and TRIGGERED set a response; the other states leave it as
        // it is.
        context.getServiceConfig().scheduleAlarm(triggerSource.getAlarmType(), triggerSource, 0L, timeStamp, new EventListener() {
            @Override
            public void onEvent(TriggerPhase state) {
                context.setLastTriggerAlertState(state);
                EventListener listener = context.getCallback();
                if (listener != null) listener.onEvent(state);
                switch (state) {
                    case ACCESS_DENIED:
                        LOG5.error("ValviRoAlert: Access Denied");
                        context.setLastAlertResponse(OperationResult.ACCESS_DENIED);
                        context.setStatusLabel(texts.getAccessDeniedDetail());
                        break;
                    case TRIGGERED:
                        LOG5.debug("ValviRoAlert: Triggered");
                        context.setLastAlertResponse(OperationResult.SUCCESS);
                        getUiController().nextState();
                        break;
                    case ABORTED:
                        LOG5.warn("ValviRoAlert: Aborted");
                        break;
                    default:
                        LOG5.debug("ValviRoAlert: " + state);
                        break;
                }
            }
        });
    }

    /**
     * An alert number of -1 means no alert is configured for the sensor's alert type.
     */
    protected boolean shouldAlertViaIndAlarm() {
        AlarmKind sensor = context.getAlertingSensor();
        return sensor != null && context.getSettings().getAlertNumber(sensor.getAlarmType()) != -1;
    }
}
