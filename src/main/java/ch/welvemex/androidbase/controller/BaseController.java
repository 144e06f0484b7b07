/*
 * Base class for controllers that react to background-service events and drive a BaseUI.
 * attachBackgroundService loads configuration and messages from the application, registers the
 * controller as a background listener and then calls the subclass hook
 * onBackgroundServiceAttached. detachBackgroundServiceAndUI runs the detach hook and then
 * unregisters. setBaseUI must be called before checkConnection, which blocks its caller until the
 * user declines or a reconnect attempt settles. getTimeExtensionChoices turns configured minute
 * values into labelled choices capped by a maximum.
 */
package ch.welvemex.androidbase.controller;

import android.os.Handler;
import android.util.Pair;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.ui.BaseUI;
import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.controller.BackgroundEventAdapter;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.routeControl.AvailableRoutesState;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseController extends BackgroundEventAdapter {
	private static final Logger log = LoggerFactory.getLogger(BaseController.class);

	protected IBackgroundService backgroundService;
	private Handler handler;
	private BaseUI baseUI;
	protected Configuration config;
	protected MessageProvider messages;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isBackgroundServiceAttached() {
		return backgroundService != null;
	}

	public void attachBackgroundService(IBackgroundService backgroundService) {
		log.debug("Attaching backgroundService to " + this);
		// config, messages and backgroundService are all set before the listener is registered and
		// before the hook runs, so both incoming events and onBackgroundServiceAttached can use
		// them.
		this.config = BaseMobileClientApplication.getBaseApplication().getConfiguration();
		this.messages = BaseMobileClientApplication.getBaseApplication().getMessages();
		this.backgroundService = backgroundService;
		backgroundService.addBackgroundListener(this);
		onBackgroundServiceAttached();
	}

	public void detachBackgroundServiceAndUI() {
		// Does nothing when no service has been attached.
		if (backgroundService == null) {
			return;
		}
		// The hook runs while the controller is still registered, before removeBackgroundListener.
		onBackgroundServiceDetached();
		backgroundService.removeBackgroundListener(this);
		RoutesUIState newState = backgroundService.getRoutesState();
		if (newState instanceof AvailableRoutesState) {
			AvailableRoutesState newAvailableRoutesState = (AvailableRoutesState) newState;
			newAvailableRoutesState.getRoutes();
		}
	}

	/**
	 * Returns true at once when connected. Otherwise it asks the user, and on consent reconnects
	 * on a worker thread. If that reconnect fails and the UI is still available, it calls itself
	 * again and asks once more. The caller blocks in waitOne until one branch sets the event; the
	 * callers in this document run it inside Threading.executeAsync workers.
	 */
	protected <I extends BaseUI> boolean checkConnection() {
		final ManualResetEvent<Boolean> waitHandler = new ManualResetEvent<Boolean>(false);
		if (backgroundService.isConnected()) {
			return true;
		}
		baseUI.confirmWithUser(messages.getNoConnection(), messages.getYes(), messages.getNo()).onFailure(new Runnable() { // NOSONAR
					@Override
					public void run() {
						waitHandler.set(false);
					}
				}).onSuccess(new FutureAction.SuccessCallback<Void>() {
					@Override
					public void run(Void result) {
						Threading.executeAsync("reconnecting", new Runnable() {
							@Override
							public void run() {
								baseUI.setBusy(messages.getReconnectStart());
								boolean reconnect;
								try {
									log.debug("reconnecting");
									reconnect = backgroundService
											.reconnect(LogoutReason.MANUAL_RECONNECT);
									log.info("Reconnect done");
								} catch (Exception e) {
									log.warn("Could not reconnect: ", e);
									// A thrown exception counts the same as a refused reconnect.
									reconnect = false; // error happened
								} finally {
									// The busy indicator is cleared whether reconnect succeeded,
									// returned false or threw.
									baseUI.setNotBusy();
								}
								if (reconnect) { // reconnect successful -> return true
									waitHandler.set(true);
								} else if (baseUI.isUIAvailable() && checkConnection()) {
									waitHandler.set(true);
								} else { // cancel
									waitHandler.set(false);
								}
							}
						});
					}
				});
		// wait for result
		try {
			// Returns the value passed to set; an interrupt while waiting counts as no connection.
			return waitHandler.waitOne();
		} catch (InterruptedException e) {
			return false;
		}
	}

	/**
	 * Compute the choices for the time extension
	 * 
	 * @param maxChoice
	 * 		user choice cannot be higher
	 * @param minutesChoices
	 * 		configured list of minutes in ascending order
	 * @return the list of choices (never empty)
	 */
	protected List<Pair<Integer, String>> getTimeExtensionChoices(int maxChoice, int[] minutesChoices) {
		List<Pair<Integer, String>> choices = new ArrayList<Pair<Integer, String>>();
		// Example with minutesChoices {15, 30, 60}: for maxChoice 45 the loop adds 15 and 30,
		// stops at 60, and 45 is appended, giving [15, 30, 45]. For maxChoice 30 it gives [15,
		// 30]. For maxChoice 10 the loop adds nothing and the result is [10]. An empty array
		// throws here.
		int lastChoice = minutesChoices[0];
		for (int i = 0; i < minutesChoices.length && minutesChoices[i] <= maxChoice; i++) {
			lastChoice = minutesChoices[i];
			// Labels come from getTimeSpanInWords applied to the minute count times 60.
			choices.add(new Pair<Integer, String>(lastChoice, messages.getTimeSpanInWords(lastChoice * 60)));
		}
		// the maximum is added unless it was already the last choice
		if (lastChoice != maxChoice || choices.isEmpty()) {
			choices.add(new Pair<Integer, String>(maxChoice, messages.getTimeSpanInWords(maxChoice * 60)));
		}
		return choices;
	}

	public void setBaseUI(BaseUI ui) {
		baseUI = ui;
	}

	/**
	 * Called last in attachBackgroundService, once the service and listener registration are in
	 * place.
	 */
	protected abstract void onBackgroundServiceAttached();

	protected void onBackgroundServiceDetached() {}

	/**
	 * Route state changes are ignored unless a subclass overrides this.
	 */
	@Override
	public void routesStateChanged(RoutesUIState newState) {
	}

}
