package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.com.xml.entities.IndServerStatus;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.com.xml.entities.RouteAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;
import ch.welvemex.mobile.common.AssertUtils;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.common.LogLevelRestrictingProvider;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.mobile.controller.routeControl.IRouteBackgroundService;
import ch.welvemex.mobile.controller.routeControl.RouteReport;
import ch.welvemex.mobile.controller.routeControl.RouteService;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import ch.welvemex.mobile.domain.ActiveGroup;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.AnsweredAlert;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.ServerDegradation;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BackgroundService implements IBackgroundService {

	/** The log. */
	private final static Logger log = LoggerFactory.getLogger(BackgroundService.class);

	/**
	 * Defaults apply until the first server status arrives.
	 */
	protected boolean serverDegraded = false;
	protected ServerDegradationSeverity serverDegradationSeverity = ServerDegradationSeverity.INFO;
	protected String serverDegradationMessage = "";

	/**
	 * Various data
	 */
	protected List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
	/** Alerts that are waiting for an answer */
	protected List<IncommingAlert> pendingAlerts;
	/** List of runnable macros for current user */
	protected List<Macro> runnableMacros;
	/** List of known active groups */
	private ArrayList<ActiveGroup> activeGroupsList = new ArrayList<ActiveGroup>();

	protected IConnectionMonitor monitor;
	private Configuration config;
	protected ICommunicationController com;

	/** History of the server degradation states */
	private List<ServerDegradation> serverDegradations = new ArrayList<ServerDegradation>();

	/**
	 * This list holds all alerts that are suppressed because of focus. This
	 * alarms can be "aborted" from other client-instances of the same user.
	 */
	protected List<IncommingAlert> suppressedAlerts = new ArrayList<>();
	/**
	 * Guards every access to suppressedAlerts.
	 */
	private final Object suppressedAlertsLock = new Object();

	/**
	 * Hash of the last received config options, used to detect changes
	 *
	 * @see #getConfigHash
	 */
	private int lastConfigHash;

	private RouteService routeService;

	private final ChatController chatController;

	/**
	 * Turns server callbacks into changes of this service's state and into listener events.
	 */
	private class InternalCommunicationListener implements CommunicationListener {

		/**
		 * Handles the missed alerts received from the server: still valid
		 * alerts are handled as incoming alerts, the others are moved to the
		 * history.
		 */
		@Override
		public void handleMissedAlerts(boolean hidden, List<IncommingAlert> missed) {
			List<IncommingAlert> abortedAlerts = new ArrayList<>();
			int nonSilentCountedAlerts = 0;
			for (IncommingAlert alert : missed) {

				boolean alreadyInPendingAlerts = mergeMissedAlert(alert);
				if (alreadyInPendingAlerts && alert.isHiddenOrSilent()) {
					continue;
				}
				/*
				 * the alert got already timed out or answered therefore it
				 * needs to be added to the completed alerts.
				 */
				if (alert.isAlreadyTimedOut() || alert.isAlreadyAnswered()) {
					if (!alreadyInPendingAlerts) {
						abortedAlerts.add(alert);
						if (!alert.isHiddenOrSilent())
							nonSilentCountedAlerts++;
					} else {
						// Already-pending alerts that reach this point are never hidden or silent,
						// because those were skipped above, so they are counted without the check.
						nonSilentCountedAlerts++;
					}
					continue;
				}

				if (alert.getTimeout() > 0) {
					// A negative expiry time means no deadline. Only an expiry already in the past
					// turns a still-open alert into an aborted one, and only when a timeout is
					// set.
					if (alert.getElapsedAtfer() >= 0 && alert.getElapsedAtfer() < Timing.currentMillisSinceJanuary1970()) {
						if (!alreadyInPendingAlerts) {
							abortedAlerts.add(alert);
							if (!alert.isHiddenOrSilent())
								nonSilentCountedAlerts++;
						} else {
							nonSilentCountedAlerts++;
						}
						continue;
					}
				}

				/*
				 * the alert should be incoming alert
				 */
				if (alreadyInPendingAlerts) {
					// A still-valid alert that is already pending is not raised a second time.
					continue;
				}

				log.debug("Handle missed alert " + alert.getGroupAlarmID() + " as incomming alert. From push: " + hidden);

				if (alert.isContinuingAlert()) {
					/*
					 * a continuing alert that does not behave normally must
					 * not time out
					 */
					if (!AlarmBehaviour.NORMAL.equals(alert.getExtContinuingAlert().getAlarmBehaviour())) {
						// Only a NORMAL continuing alert keeps its timeout. Every other behaviour
						// is forced to zero.
						if (alert.getTimeout() > 0) {
							log.debug("Continuing missed alert with alarm-behaviour " + alert.getExtContinuingAlert().getAlarmBehaviour() + " needs to have timeout set to zero.");
							alert.setTimeout(0);
						}
					}

					incommingContinuingAlert(alert, alert.getExtContinuingAlert());
				} else {
					incommingAlert(alert);
				}
			}
			/*
			 * if all missed alarms were already in pending list do not do
			 * anything.
			 */
			if (abortedAlerts.isEmpty()) {
				// Incoming alerts were already dispatched in the loop. Returning here also skips
				// fireMissedAlerts, even when already-pending alerts were counted.
				return;
			}

			log.debug("Move " + abortedAlerts.size() + " missed alert to history");

			boolean continuingAlarmEnded = false;
			// History changes and updateHistoryItemList run under the historyItems lock. Events
			// are fired after the lock is released.
			synchronized (historyItems) {
				for (IncommingAlert a : abortedAlerts) {

					if (a.isContinuingAlert()) {
						/*
						 * update the continuing alert state; the given flag
						 * is false here.
						 */
						handleContinuingAlertAction(a, a.getExtContinuingAlert(), false);
						continuingAlarmEnded = true;
					}

					/*
					 * an alert that was not answered but required a response
					 * is stored as timed out by the user.
					 */
					if (!a.isAlreadyAnswered() && a.isResponseRequired()) {
						// USER_TIMEOUT marks an expected reply that never came. Everything else is
						// stored as AUTO.
						AnsweredAlert aa = new AnsweredAlert(a, AlertReaction.USER_TIMEOUT);
						historyItems.add(new HistoryItem(aa));
					} else {
						/*
						 * we are here because alert has been already answered
						 * or no response was required.
						 */
						AnsweredAlert aa = new AnsweredAlert(a, AlertReaction.AUTO);
						historyItems.add(new HistoryItem(aa));
					}
				}
				updateHistoryItemList();
			}
			fireHistoryItemsChanged();

			if (continuingAlarmEnded) {
				fireContinuingAlertsChanged();
			}

			// Here hidden means received by push. The missed-alert count reaches listeners only
			// otherwise.
			if (!hidden) {
				fireMissedAlerts(nonSilentCountedAlerts);
			}
		}

		private boolean isStopAction(ContinuingAlarmAction action) {
			return action == ContinuingAlarmAction.STOP || action == ContinuingAlarmAction.STOP_AS_FALSE_ALARM;
		}

		/**
		 * <ul>
		 * <li>Checks for a repeated stop when a stop already happen and
		 * triggered alert update.</li>
		 * <li>Receiving new alert or updating it.</li>
		 * </ul>
		 *
		 * @param al
		 * @param cal
		 * @param mustAbortHandledAsNonTriggering
		 *            passed on when the continuing alert is set or removed
		 */
		private void handleContinuingAlertAction(IncommingAlert al, ContinuingAlert cal, boolean mustAbortHandledAsNonTriggering) {
			String procID = cal.getProcessID();
			ContinuingAlarmAction action = cal.getAlarmAction();
			/*
			 * filter out alerts that need no handling
			 */
			if (!isStopAction(action)) {
				log.info("Received ContinuingAlarm with ServerGUID " + al.getServerGUID() + ", procesID " + procID + " and AlarmAction " + action.name());
				ContinuingAlert currentCA = getContinuingAlert(procID);
				// Drops an ALERT or UPDATE older than the stored one. Equal timestamps pass,
				// because after() is strict.
				if (currentCA != null && currentCA.getLastUpdated().after(cal.getLastUpdated())) {
					log.info("Not changing continuing alerts because the current alert was triggered BEFORE tha last received alarm action");
					return;
				}

				/* Now check whether there is a pending alert to stop */
				for (IncommingAlert pa : pendingAlerts) {
					if (pa.isContinuingAlert() && pa.getExtContinuingAlert().getProcessID().equalsIgnoreCase(procID) && isStopAction(pa.getExtContinuingAlert().getAlarmAction())) {
						log.info("There is no need to handle the continuing alert because the pending alerts already contains a stop for this alert");
						return;
					}
				}

				/*
				 * Now check whether the last alarm received is a stop and we
				 * receive the update
				 */
				for (HistoryItem it : historyItems) {
					if (it.isContinuing() && it.getCurrentAlertProcessID().equalsIgnoreCase(procID)) {
						if (it.isSelfTriggered() && it.getSelfTriggeredAlert().getAlert().isContinuingAlert() && isStopAction(it.getSelfTriggeredAlert().getAlert().getContinuingAlarmAction())) {
							log.info("There is no need to handle the continuing alert because the history already contains a stop for this alert");
							return;
						} else if (!it.isSelfTriggered() && it.getAnsweredAlert().getAlert().isContinuingAlert()
								&& isStopAction(it.getAnsweredAlert().getAlert().getExtContinuingAlert().getAlarmAction())) {
							log.info("There is no need to handle the continuing alert because the history already contains a stop for this alert");
							return;
						}

					}
				}
			}

			/* let's add/update the continuing alert */
			if (action == ContinuingAlarmAction.ALERT || action == ContinuingAlarmAction.UPDATE) {
				setContinuingAlert(procID, cal, mustAbortHandledAsNonTriggering);
			}
			/* stop will remove the continuing alert */
			if (action == ContinuingAlarmAction.STOP || action == ContinuingAlarmAction.STOP_AS_FALSE_ALARM) {
				removeContinuingAlert(procID, mustAbortHandledAsNonTriggering);

				/* Abort waiting triggered alarms */
				for (IncommingAlert pa : pendingAlerts) {
					// Every pending alert is checked against the stop, with the abort flag set to
					// true.
					shouldAbortContinuingAlert(pa, cal, true);
				}
			}
		}

		@Override
		public void incommingContinuingAlert(IncommingAlert al, ContinuingAlert cal) {
			// The continuing alert state is updated before the alert is shown. Here the flag is
			// true, unlike the missed-alert path.
			handleContinuingAlertAction(al, cal, true);

			/*
			 * Handle alert like a regular alert
			 */
			boolean hidden = false;
			// Hidden behaviours get timeout zero, so they never time out like a visible alert.
			if (cal.getAlarmBehaviour() == AlarmBehaviour.HIDDEN || cal.getAlarmBehaviour() == AlarmBehaviour.HIDDEN_LOGGED_OUT) {
				hidden = true;
			}
			if (hidden) {
				log.debug("setting Timeout for continuing alarm with behaviour hidden to zero");
				al.setTimeout(0);
			}
			handleIncommingAlert(al, hidden);
		}

		@Override
		public void updateConfig(Map<String, String> configuration) {
			// The config is applied in a one-time task rather than inside the listener callback.
			Timing.createOnetimeTask(1, new Runnable() {

				@Override
				public void run() {
					doUpdateConfig(configuration);
				}
			}, false);
		}

		private void doUpdateConfig(Map<String, String> data) {
			// The hash is compared with the previous one before the config is applied.
			// lastConfigHash is stored at once, so a repeat of the same data counts as unchanged.
			int hashCode = getConfigHash(data);
			boolean hashChanged = hashCode != lastConfigHash;
			lastConfigHash = hashCode;

			// Snapshots taken before updateConfig. Comparing them afterwards decides between a GUI
			// reload and a reconnect.
			int gui = config.getGUIHashCode();
			int connection = config.getConnectionHashCode();
			log.debug("ConfigUpdate: Update config. Keys: " + data.size());
			synchronized (config.getChangeLock()) {
				config.updateConfig(data, hashCode);
			}
			if (hashChanged) {
				LogLevelRestrictingProvider.updateLogLevel(config.getLogLevels());
			}
			checkForValviroConformity();
			updateDirectAlerts();
			/* check gui */
			boolean changedGui = gui != config.getGUIHashCode();
			/* tell the listener about the config change */
			fireConfigChanged(changedGui, hashChanged, (Timing.currentMilliseconds() - com.getLastReconnectTime()) < config.getConfigUpdateTimeout() * 1000);
			if (changedGui) {
				log.info("ConfigUpdate: GUI reload needed");
				fireHistoryItemsChanged();
				firePendingAlertsChanged();
				fireTriggerableAlertsChanged();
				fireContinuingAlertsChanged();
				routeService.fireRouteStateChanged();
			}

			updateLocationInfoTask(false);
			updateLossDetectionTask();
			updateStatisticsCollectionTask();
			onValviroRoutesStateChanged(false);
			com.updateConnectionPrioTask();

			// Statistics are sent only when no reconnect is triggered.
			if (connection != config.getConnectionHashCode()) {
				log.info("ConfigUpdate: We need to reestablish the connection because the config changed.");
				com.reconnect(LogoutReason.CONFIG_CHANGED);
			} else {
				log.info("ConfigUpdate: No reconnect is needed because none of the connection-relevant Config-Keys changed.");
				sendStatisticsToServer(true);
			}
		}

		@Override
		public void errorDetected(int errorCode, String errorMessage, long remainingTime) {
			switch (errorCode) {
				// 210 and 211 are both timeouts. The connection is marked TIMED_OUT.
				case 211:
					//$FALL-THROUGH$
				case 210:
					/* timeouts: reconnect */
					log.info("Error " + errorCode + " " + errorMessage + " received. setting status to timed out and reconnect.");
					monitor.stateChanged(ConnectionStatus.TIMED_OUT);
					break;
				case 501:
					errorConnectedWithDifferentDevice();
					break;
				case 606:
					errorInvalidCredentials();
					break;
				case 607:
					errorServerCertificateNotTrusted();
					break;
				case 608:
					errorClientCertificateNotTrusted();
					break;
				case 609:
					errorUnknownSslError();
					break;
				// Chat errors 430 to 433 go to the chat controller together with the remaining
				// time.
				case 430:
					//$FALL-THROUGH$
				case 431:
					//$FALL-THROUGH$
				case 432:
					//$FALL-THROUGH$
				case 433:
					/* chat errors */
					chatController.handleChatError(errorCode, errorMessage, remainingTime);
					break;
				default:
					/* not handled errors */
					errorUnknown(errorCode, errorMessage);
					break;
			}
		}

		@Override
		public void newServerStatus(IndServerStatus serverStatus) {
			serverDegraded = serverStatus.getMeaning() == IndServerStatus.Meaning.DEGRADED;
			// Maps by constant name. Any severity without a same-named ServerDegradationSeverity
			// constant throws IllegalArgumentException.
			serverDegradationSeverity = ServerDegradationSeverity.valueOf(serverStatus.getSeverity().name());
			serverDegradationMessage = serverStatus.getMessage();
			fireServerDegradationChanged();
			// In demo mode the current status and its event are still updated, but no degradation
			// history is kept.
			if (config.isDemoModeActive())
				return;
			/*
			 * Track Degradation changes
			 */
			ServerDegradation serverDegradation = new ServerDegradation(serverStatus, new Date().getTime(), -1L);
			serverDegradations = serverDegradation.getHistory();
			// When the first two history entries match in degraded flag, message and severity,
			// listeners are not told about the list.
			if (serverDegradations != null && serverDegradations.size() >= 2) {
				ServerDegradation rev1 = serverDegradations.get(0);
				ServerDegradation rev2 = serverDegradations.get(1);
				/* list hasn't changed */
				if (rev1.isNotDegraded() == rev2.isNotDegraded() && rev1.getMessage().equals(rev2.getMessage()) && rev1.getSeverity() == rev2.getSeverity())
					return;
			}
			for (BackgroundEventListener listener : getBackgroundEventListeners())
				listener.fireServerDegradationListChanged(serverDegradations);
		}

		@Override
		public void scanForLocationNow(boolean withEmergencyAlarm, LocationUpdateReason reason) {
			initiateScansForNewLocations(withEmergencyAlarm, null, reason);
		}

		@Override
		public void abortAlarmReceived(String alertGuid, String[] alsoRespondedBy) {
			/* check in existing triggered list */
			for (HistoryItem item : historyItems) {
				if (item.isSelfTriggered())
					continue;
				AnsweredAlert aa = item.getAnsweredAlert();
				// History items that are not self-triggered must carry an answered alert.
				AssertUtils.ASSERT(aa != null, "Must have an answered alert here!");
				if (aa.getAlert().getGroupAlarmID().equals(alertGuid)) {
					alreadyAnsweredAlertAlsoAnsweredBy(aa, alsoRespondedBy);
				}
			}
			/* Check pending alerts */
			for (IncommingAlert alert : pendingAlerts) {
				if (alert.getGroupAlarmID().equals(alertGuid)) {
					alert.setAlsoRespondedBy(alsoRespondedBy);
					abortPendingAlert(alert);
				}
			}

			/*
			 * Clean up suppressed alerts, as they already answered somewhere
			 * else.
			 */
			synchronized (suppressedAlertsLock) {
				// Matches are collected first and removed afterwards, so suppressedAlerts is not
				// modified while it is being iterated.
				List<IncommingAlert> alertsToBeRemoved = new ArrayList<>();
				for (IncommingAlert alert : suppressedAlerts) {
					if (alert.getGroupAlarmID().equals(alertGuid)) {
						alert.setAlsoRespondedBy(alsoRespondedBy);
						alertsToBeRemoved.add(alert);
					}
				}
				for (final IncommingAlert alert : alertsToBeRemoved) {
					log.debug("AlertShortcut: Abort suppressed alert - " + alert.getServerGUID());
					// The ABORTED answer runs in a separate one-time task, outside the lock. A
					// failure is only logged, and the alert is removed from the suppressed list
					// either way.
					Timing.createOnetimeTask(0, () -> {
						try {
							answerAlert(alert, AlertReaction.ABORTED, false);
						} catch (CommunicationException ex) {
							log.error("Could not answer alert with aborted...", ex);
						}
					}, false);
					suppressedAlerts.remove(alert);
				}
			}

		}

		@Override
		public void macrosChanged(List<Macro> macros) {
			// Only runnableMacros is sorted. Additional macro data is processed in the order
			// received.
			runnableMacros = (config.sortMacrosByTitle()) ? sortMacros(macros) : macros;
			// resetting the active groups list
			activeGroupsList.clear();
			fireActiveGroupsChanged(activeGroupsList);
			for (Macro macro : macros)
				processAdditionalMacroData(macro.getConfigData(), macro);
			fireRunnableMacrosChanged();
		}

		@Override
		public MacroResult runMacro(Macro macro) {
			return executeMacroLocal(macro);
		}

		@Override
		public void incommingAlertHandleAsTriggering(SelfTriggeredAlert alert) {
			log.info("Adding handleAsTriggered incomming alert to the internal triggered list.");
			addToHistory(alert);

		}

		@Override
		public void routesChanged(List<Route> routes) {
			routeService.routesChanged(routes);
		}

		@Override
		public CommunicationListener.CheckpointReceivedResult nextCheckpointReceived(final RouteCheckpoint checkpoint) {
			return routeService.nextCheckpointReceived(checkpoint);
		}

		@Override
		public ICommunicationController.IRouteActionResult runRouteAction(RouteAction action, int currentPosition, int checkpointStopIncomplete, String checkpointStopIncompleteTitle) {
			return routeService.runRouteAction(action, currentPosition, checkpointStopIncomplete, checkpointStopIncompleteTitle);
		}

		@Override
		public void chatUpdate(IndChatUpdate chatUpdate) {
			chatController.onChatUpdate(chatUpdate);
		}

	}

	/**
	 * Lets the route service reach lone-worker supervision, uploads, macros and listeners of the
	 * outer service.
	 */
	private class InternalRouteBackgroundService implements IRouteBackgroundService {

		@Override
		public void fireRoutesStateChanged(RoutesUIState state) {
			// Listeners get the state from getRoutesState(), not the passed argument.
			for (BackgroundEventListener listener : getBackgroundEventListeners()) {
				listener.routesStateChanged(getRoutesState());
			}
		}

		@Override
		public void onValviroRoutesStateChanged() {
			BackgroundService.this.onValviroRoutesStateChanged(false);
		}

		@Override
		public void ensureValviRoSupervisionStarted(ValviroStartReason reason, boolean onbatteryActivity) {
			BackgroundService.this.ensureValviRoSupervisionStarted(reason, onbatteryActivity);
		}

		@Override
		public void stopValviRoSupervision() {
			BackgroundService.this.stopValviRoSupervision();
		}

		@Override
		public ValviRoState getCurrentValviroState() {
			return BackgroundService.this.getValviRoState();
		}

		@Override
		public void fireRouteReportsChanged(List<RouteReport> reports) {
			for (BackgroundEventListener listener : getBackgroundEventListeners())
				listener.routeReportsChanged(reports);
		}

		@Override
		public void uploadFileBulk(InputStream is, String fileName, IStoppableProgress progressListener, AttachmentType type) {
			BackgroundService.this.uploadFileBulk(is, fileName, progressListener, type);
		}

		@Override
		public MacroResult runMacro(Macro m, HashMap<String, String> config) {
			return BackgroundService.this.runMacro(m, config);
		}

	}

	public interface ErrorResolvedListener {
		public void errorResolved();
	}

}
