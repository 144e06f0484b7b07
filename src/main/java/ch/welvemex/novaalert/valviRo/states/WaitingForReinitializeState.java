/*
 * Follows a triggered alert until the user ends or resets it. On entry a localization tone may
 * start. On leave the tone stops, notification status 32 (set by TriggerAlertState) is removed and
 * the context's background triggering thread is stopped. The background step shows an end-alert
 * screen, and its callbacks read and write the context. End leads to stopping supervision, reset
 * leads to RESET_SUPERVISION, and the other callbacks report the mute, trigger and route state.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.TriggerResponse;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

public class WaitingForReinitializeState extends ValviRoStateHandler {

	private static final Logger log = LoggerFactory.getLogger(WaitingForReinitializeState.class);

	public WaitingForReinitializeState(ValviRoContext contex) {
		super(contex);
	}

	@Override
	public void doOnEnter() {
		super.doOnEnter();
		if (context.shouldPlayLocalizationTone()) {
			getUI().startLocalizationTone();
		}
	}

	@Override
	public void doOnLeave() {
		super.doOnLeave();
		// Called unconditionally, also when no tone was started on entry.
		getUI().stopLocalizationTone();
		getUI().removeNotificationStatus(32);
		context.stopBackgroundTriggeringThread();
		log.info("ValviRo alert ended!");
	}

	@Override
	public void doStateInBackgroundThread() {
		// Passes the current time and the minimum tone duration to the screen.
		updateUIState(new UIState.EndValviRoAlert(Timing.currentMilliseconds(), context.getLocalizationToneMinDuration(), getContext().getConformity()) {
			@Override
			public void onEndAlert() {
				setNextState(ValviRoState.STOPPING_SUPERVIION_BECAUSE_ALERTING_DONE);
			}

			@Override
			public void onResetAlert() {
				setNextState(ValviRoState.RESET_SUPERVISION);
			}

			@Override
			public void onMuteLocalizationTone() {
				getUI().stopLocalizationTone();
			}

			@Override
			public boolean isMuted() {
				return !getUI().isLocalizationTonePlaying();
			}

			@Override
			public boolean isAlertSucessfullyTriggered() {
				// Together with the next method this gives three cases: SUCCESS means triggered,
				// null means still triggering, and ACCESS_DENIED means neither.
				return TriggerResponse.SUCCESS.equals(getContext().getLastAlertResponse());
			}

			@Override
			public boolean isAlertStillTriggeringInBackground() {
				return (getContext().getLastAlertResponse() == null);
			}

			@Override
			public TriggerState getTriggerState() {
				return getContext().getLastTriggerAlertState();
			}

			@Override
			public void setTriggerListener(ITriggerStateListener listener) {
				// TriggerAlertState's callback forwards every later trigger state to the listener
				// stored here.
				getContext().setTriggerListener(listener);
			}

			@Override
			public boolean isServerSideTriggered() {
				return context.isServersideActiveTriggered();
			}

			@Override
			public boolean isValviRoOnRoute() {
				Configuration config = context.getConfig();
				// On route either by configuration, or in the on-and-on-route mode only while the
				// background service reports an active route.
				return config.isValviRoOnRoute() || (config.isValviRoOnAndOnRoute() && context.getBGService().isRouteActive());
			}
		});
	}
}
