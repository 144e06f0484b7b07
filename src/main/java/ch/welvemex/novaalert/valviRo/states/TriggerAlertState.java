/*
 * Raises the supervision alert and always moves on to LOUD_SPEAKER_PHONE_CALL. Notification status
 * 32 is set here and removed by WaitingForReinitializeState on leave. The alert is triggered only
 * if an alarm ID is configured for the alerting sensor's alert type. triggerValviRoAlert resets
 * the last response and starts the background alert. Its callback stores each trigger state in the
 * context, passes it to any registered listener, and sets the response on ACCESS_DENIED or
 * TRIGGERED. A null response is read elsewhere as still triggering.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.BackgroundTriggerSourceType;
import ch.welvemex.mobile.controller.TriggerResponse;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

import java.util.ArrayList;

public class TriggerAlertState extends ValviRoStateHandler {

	private static final Logger log = LoggerFactory.getLogger(TriggerAlertState.class);
	private Timing.Task errorNotifyTask;

	public TriggerAlertState(ValviRoContext contex) {
		super(contex);
	}

	@Override
	public void doOnLeave() {
		if (errorNotifyTask != null) {
			errorNotifyTask.cancel();
			errorNotifyTask = null;
		}
	}

	@Override
	public void doStateInBackgroundThread() {
		getUI().addNotificationStatus(32);
		// Both branches clear the server-side-triggered flag and go to the phone-call state; they
		// differ only in whether an alert is raised.
		if (shouldAlertViaIndAlarm()) {
			BackgroundTriggerSourceType alertingSensor = context.getAlertingSensor();
			// The alert type is derived from the sensor that caused the alert.
			triggerValviRoAlert(alertingSensor.getBackgroundAlertType(), alertingSensor);
			context.setServersideActiveTriggered(false);
			setNextState(ValviRoState.LOUD_SPEAKER_PHONE_CALL);
		} else {
			log.warn("ValviRo Alert is NOT signalled via IndAlarm since no LONE_WORKER_ALARM_ID is defined!");
			context.setServersideActiveTriggered(false);
			setNextState(ValviRoState.LOUD_SPEAKER_PHONE_CALL);
		}
	}

	protected void triggerValviRoAlert(BackgroundAlertType type, BackgroundTriggerSourceType triggerSource) {
		// Reset to null first, so the end-alert screen reports "still triggering" until the
		// callback records ACCESS_DENIED or SUCCESS.
		getContext().setLastAlertResponse(null);
		updateUIState(new UIState.TriggeringAlertState(messages.getTriggeringAlert(), getContext().getConformity()));
		log.info("ValviRoAlert: Triggering background alert for valviRo...");
		Configuration conf = context.getConfig();
		int panicButtonAlertNumber = context.getBGService().getPanicButtonAlertNumber();
		long timeStamp = Timing.currentMilliseconds();
		// A custom alert is built only for the hardware button with an alert number above 1. For
		// example, number 2 builds the alert from the configuration for that type and number 2,
		// and its description ends in " 2". Number 1, or any other source, takes the default
		// branch.
		if (triggerSource == BackgroundTriggerSourceType.PANIC_BUTTON_HARDWARE && panicButtonAlertNumber > 1) {
			// WE NEED TO TRIGGER A CUSTOM ALERT FOR THE HARDWARE KEY:
			TriggerableAlert alert = new TriggerableAlert(conf.getAlertIDForBackgroundAlert(type, panicButtonAlertNumber), messages.getAlertDescriptionForBackgroundAlert(type) + " " + panicButtonAlertNumber, "", true,
					conf.getImageIDForBackgroundAlert(type, panicButtonAlertNumber), conf.getColorForBackgroundAlert(type, panicButtonAlertNumber), false, new ArrayList<>(), true, false);
			alert.setBackgroundTriggerSourceType(triggerSource);
			// The string from getAlertMessageForBackgroundAlert (with 0L and the button number) is
			// passed as the third argument of triggerBackgroundAlert.
			String phoneNumber = conf.getAlertMessageForBackgroundAlert(type, 0L, panicButtonAlertNumber);
			// Called for each trigger state change; the state is stored and forwarded before the
			// switch, so listeners also see states that change no response.
			context.getBGService().triggerBackgroundAlert(alert, type, phoneNumber, timeStamp, state -> {
				getContext().setLastTriggerAlertState(state);
				ITriggerStateListener listener = getContext().getTriggerStateListener();
				if (listener != null) listener.onTriggerStateChanged(state);
				// Only ACCESS_DENIED and TRIGGERED set a response; ACCESS_DENIED also stores the
				// technical-problem text. The other states are only logged.
				switch (state) {
					case ACCESS_DENIED:
						log.error("ValviRoAlert: Access Denied");
						getContext().setLastAlertResponse(TriggerResponse.ACCESS_DENIED);
						context.setTechnicalProblem(messages.getAccessToAlertDenied());
						break;
					case TRIGGERED:
						log.debug("ValviRoAlert: Triggered");
						getContext().setLastAlertResponse(TriggerResponse.SUCCESS);
						getUI().doAcknowledgeNotification();
						break;
					case TRIGGERING:
						log.debug("ValviRoAlert: Triggering");
						break;
					case LOCALIZATION:
						log.debug("ValviRoAlert: Localization");
						break;
					case ABORTED:
						log.warn("ValviRoAlert: Aborted");
						break;
					default:
						break;
				}
			});
		} else {
			// WE TRIGGER A DEFAULT ALERT ASSOCIATED TO THE TRIGGER TYPE:
			context.getBGService().triggerBackgroundAlert(type, triggerSource, 0L, timeStamp, state -> {
				getContext().setLastTriggerAlertState(state);
				ITriggerStateListener listener = getContext().getTriggerStateListener();
				if (listener != null) listener.onTriggerStateChanged(state);
				switch (state) {
					case ACCESS_DENIED:
						log.error("ValviRoAlert: Access Denied");
						getContext().setLastAlertResponse(TriggerResponse.ACCESS_DENIED);
						context.setTechnicalProblem(messages.getAccessToAlertDenied());
						break;
					case TRIGGERED:
						log.debug("ValviRoAlert: Triggered");
						getContext().setLastAlertResponse(TriggerResponse.SUCCESS);
						getUI().doAcknowledgeNotification();
						break;
					case TRIGGERING:
						log.debug("ValviRoAlert: Triggering");
						break;
					case LOCALIZATION:
						log.debug("ValviRoAlert: Localization");
						break;
					case ABORTED:
						log.warn("ValviRoAlert: Aborted");
						break;
					default:
						break;
				}
			});
		}
	}

	protected boolean shouldAlertViaIndAlarm() {
		Configuration conf = context.getConfig();
		BackgroundTriggerSourceType sensor = context.getAlertingSensor();
		// -1 means no alarm ID is configured for that alert type. The context must already hold an
		// alerting sensor, since it is dereferenced here.
		return conf.getValviRoAlarmID(sensor.getBackgroundAlertType()) != -1;
	}
}
