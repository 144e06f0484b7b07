package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.FileStreamService;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.LocalisationController;
import ch.welvemex.mobile.controller.localisation.ManualLocation;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.routeControl.RouteReport;
import ch.welvemex.mobile.controller.routeControl.RouteService;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import ch.welvemex.mobile.domain.ActiveGroup;
import ch.welvemex.mobile.domain.AlertListSearchResult;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.AlertTriggering;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteActionResult;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.TriggerableAlert;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundService implements IBackgroundService {

	private static final Logger log = LoggerFactory.getLogger(BackgroundService.class);
	private Configuration config;
	private MessageProvider msg;

	protected List<BackgroundEventListener> listeners;

	protected StatisticsCollector statisticsCollector;

	protected ICommunicationController com;
	private ConnectionStatus currentConnectionState;
	protected List<ContinuingAlert> continuingAlerts;

	protected List<IncommingAlert> pendingAlerts;
	protected List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
	private final Object continuingAlertsLock = new Object();
	private ArrayList<ActiveGroup> activeGroupsList = new ArrayList<>();

	protected List<Macro> runnableMacros;

	protected List<IncommingAlert> suppressedAlerts = new ArrayList<>();
	private final Object suppressedAlertsLock = new Object();
	protected IConnectionMonitor monitor;
	private boolean isShortcutVoiceRecordActive;
	private List<ResolvableError> openErrors;

	/*
	 * =================================================================================================================
	 * Localisation
	 * =================================================================================================================
	 */
	private LocalisationController localisationController;
	private RouteService routeService;
	private ValviRoState lastValviRoState;

	@Override
	public boolean isLocalizationSupported() {
		return com.isLocalizationSupported();
	}

	@Override
	public boolean isAttachmentPreambleSupported(byte preamble) {
		return com.isAttachmentPreambleSupported(preamble);
	}

	@Override
	public boolean isUploadSupported(AttachmentType type) {
		return isAttachmentPreambleSupported(FileStreamService.getUploadPreamble(type));
	}

	/*
	 * =================================================================================================================
	 * Routes and Errors
	 * =================================================================================================================
	 */
	public void tryToResolveErrors() {
		List<ResolvableError> solved = new ArrayList<ResolvableError>();

		// Locks on the list itself. Resolved errors are collected first and removed after the
		// loop, because removing while iterating would throw ConcurrentModificationException.
		// Listeners are asked while the lock is held.
		synchronized (this.openErrors) {
			for (ResolvableError error : openErrors) {
				log.debug("ResolvableError: Trying to resolve " + error);
				if (canFindErrorResolver(error)) {
					log.debug("ResolvableError: Found resolver for: " + error);
					solved.add(error);
				}
			}
			openErrors.removeAll(solved);
		}
	}

	/**
	 * Check weather the current error can be handled by one of the UILayers.
	 * 
	 * @param error
	 * @return true if the error can be handled by the UI
	 */
	protected boolean canFindErrorResolver(ResolvableError error) {
		for (BackgroundEventListener listener : getBackgroundEventListeners()) {
			if (listener.canHandleError(error)) {
				return true;
			}
		}
		return false;
	}

	protected List<BackgroundEventListener> getBackgroundEventListeners() {
		// Works on a copy so listeners can register or unregister while events are being
		// dispatched without breaking the iteration.
		return new ArrayList<BackgroundEventListener>(this.listeners);
	}

	/**
	 * Returns the current ConnectionStatus.
	 *
	 * @return the connection status.
	 */
	@Override
	public ConnectionStatus getConnectionStatus() {
		return currentConnectionState;
	}

	@Override
	public List<ConnectionError> getLastConnectFailureReasons() {
		return com.getLastConnectFailureReasons();
	}

	/**
	 * Pauses the connection monitor.
	 */
	@Override
	public void pauseConnectionMonitor() {
		log.debug("Pausing connectionMonitor");
		monitor.pause();
	}

	/**
	 * Resumes the connection monitor.
	 */
	@Override
	public void resumeConnectionMonitor() {
		// While the welcome screen is shown, the monitor stays paused.
		if (showWelcomeScreen()) {
			return;
		}
		log.debug("resuming connectionMonitor");
		monitor.resume();
	}

	@Override
	public void addUnsucessfulTriggeration(TriggerableAlert alert, String error) {
		// The history ID and the timestamp read the clock separately, so they can differ slightly.
		addToHistory(new SelfTriggeredAlert(
				"error-at" + Timing.currentMillisSinceJanuary1970(),
				alert,
				Timing.currentMillisSinceJanuary1970(),
				Timing.getNow(),
				error,
				false,
				new ArrayList<>(),
				""));
	}

	/*
	 * =================================================================================================================
	 * Route Management
	 * =================================================================================================================
	 */
	@Override
	public RoutesUIState getRoutesState() {
		return this.routeService.getRoutesState();
	}

	@Override
	public RouteActionResult startRoute(Route route) {
		return this.routeService.startRoute(route);
	}

	@Override
	public RouteActionResult stopRoute(Route route) {
		return this.routeService.stopRoute(route);
	}

	@Override
	public RouteActionResult resumeRoute(Route route) {
		return this.routeService.resumeRoute(route);
	}

	@Override
	public void confirmRouteFinished() {
		this.routeService.confirmRouteFinished();
	}

	@Override
	public boolean isRouteCheckpointMissedAlarm() {
		return this.routeService.isCheckpointMissedAlarm();
	}

	@Override
	public boolean isRouteFinished() {
		return this.routeService.isRouteFinished();
	}

	@Override
	public void clearLastManualOrQROrNFCLocation() {
		this.localisationController.clearLastManualOrQROrNFCLocation();
	}

	@Override
	public void triggerMacroOnLocation(final ILocationCollector.LocationType type, final ILocationCollector.ILocation location) {
		Threading.executeAsync("triggerMacroOnLocation", new Runnable() {
			@Override
			public void run() {
				// Each macro gets a fresh map because isTriggeredByLocation may fill it with data
				// passed to runMacro. Several macros can fire for one location, each reporting its
				// own success or failure.
				for (Macro macro : runnableMacros) {
					HashMap<String, String> data = new HashMap<String, String>();

					if (macro.isTriggeredByLocation(location, data)) {

						MacroResult macroResult = BackgroundService.this.runMacro(macro, data);

						if (!macroResult.wasSuccessful()) {
							log.error("error triggering location macro: " + macroResult.getUserMessage());
							BackgroundService.this.newErrorOccured(new AsyncInfoError(620, macroResult.getUserMessage(), macroResult));
							BackgroundService.this.notifyUserMacroFailed();
						} else {
							BackgroundService.this.notifyUserMacroSuccess(macroResult.getUserMessage());
						}

					}
				}
			}
		});
	}

	@Override
	public void setCurrentLocation(ILocationCollector.ILocation location, LocationUpdateReason reason) {
		this.localisationController.setCurrentLocation(location, reason);
	}

	/*
	 * =================================================================================================================
	 * History
	 * =================================================================================================================
	 */
	@Override
	public List<HistoryItem> getHistoryItems() {
		// Returns a copy, so callers cannot modify the stored history.
		return new ArrayList<HistoryItem>(historyItems);
	}

	@Override
	public void clearHistoryItems() {
		synchronized (historyItems) {
			historyItems.clear();
		}
		// Saving and notifying happen after the lock is released. A failed save is only logged,
		// and listeners are notified anyway.
		saveHistoryItems();
		fireHistoryItemsChanged();
	}

	private void saveHistoryItems() {
		try {
			persistList("history_items", this.historyItems);
		} catch (Exception e) {
			log.debug("Unexpected Exception while persisting items", e);
		}
	}

	@Override
	public RouteActionResult extendRouteCheckpointTime(Route route, RouteCheckpoint routeCheckpoint, int minutesToExtend) {
		return this.routeService.extendRouteCheckpointTime(route, routeCheckpoint, minutesToExtend);
	}

	@Override
	public RouteActionResult confirmRouteCheckpoint(Route route, RouteCheckpoint routeCheckpoint, boolean didMissCheckpoint) {
		return this.routeService.confirmRouteCheckpoint(route, routeCheckpoint, didMissCheckpoint);
	}

	@Override
	public RouteActionResult addRouteReport(String title, String text, InputStream image, long size) {
		return this.routeService.addRouteReport(title, text, image, size);
	}

	@Override
	public void uploadRouteReportImage(RouteReport report, InputStream image, long size) {
		this.routeService.uploadRouteReportImage(report, image, size);
	}

	@Override
	public List<RouteReport> getReportList() {
		return this.routeService.getReportList();
	}

	@Override
	public boolean canShutdownSafely() {
		// Shutdown is only safe when neither lone worker mode nor a route is running.
		return !isValviRoRunning() && !this.routeService.isRunning();
	}

	@Override
	public boolean isRouteActive() {
		return routeService.isRunning();
	}

	@Override
	public boolean sendLocationImmediatelly(ILocationCollector.ILocation location, LocationUpdateReason reason) {
		log.debug("Sending LocationData...");
		try {
			// When not connected, or when sending throws, the result is false with only a log
			// entry.
			if (isConnected()) {
				if (location instanceof BeaconLocation) {
					com.sendLocationData(null, null, (BeaconLocation) location, null, null, null, reason);
					return true;
				} else if (location instanceof ManualLocation) {
					com.sendLocationData(null, null, null, (ManualLocation) location, null, null, reason);
					return true;
				} else if (location instanceof NfcLocation) {
					com.sendLocationData(null, null, null, null, (NfcLocation) location, null, reason);
					return true;
				} else if (location instanceof QRCodeLocation) {
					com.sendLocationData(null, null, null, null, null, (QRCodeLocation) location, reason);
					return true;
				} else if (location == null || location == ILocationCollector.ILocation.NO_LOCATION) {
					com.sendLocationData(getLastGPSLocation(), getLastWIFILocation(), getLastBeaconLocation(), getLastManualLocation(), getLastNfcLocation(), getLastQRCodeLocation(), reason);
					return true;
				} else {
					return false;
				}
			} else {
				log.warn("Could not send LocationData because we are currently not connected...");
			}
		} catch (CommunicationException e) {
			log.error("Could not send LocationData!", e);
		}
		return false;
	}

	@Override
	public void initializeRouteService() {
		// Route service may be absent, in which case nothing is initialized.
		if (this.routeService != null) {
			this.routeService.initialize();
		}
	}

	/*
	 * =================================================================================================================
	 * Background alerts
	 * =================================================================================================================
	 */
	@Override
	public void triggerBackgroundAlert(final BackgroundAlertType type, BackgroundTriggerSourceType sourceType, long specificID, long timeOfTriggeration, final ITriggerStateListener listener) {

		TriggerableAlert alert = getTriggerableAlertForBackgroundAlert(type, specificID);
		// The alert is a fresh instance per call, so setting the source type affects only this
		// triggering.
		alert.setBackgroundTriggerSourceType(sourceType);

		String message = config.getAlertMessageForBackgroundAlert(type, specificID);

		triggerBackgroundAlert(alert, type, message, timeOfTriggeration, listener);

	}

	@Override
	public void triggerBackgroundAlert(final TriggerableAlert alert, final BackgroundAlertType type, final String message, long timeOfTriggeration, final ITriggerStateListener listener) {
		// A non-positive trigger time means "now". startTrigger is also the key for cancelling and
		// updating this alert's notification, so it must stay the same for the whole triggering.
		final long startTrigger = timeOfTriggeration > 0L ? timeOfTriggeration : Timing.currentMilliseconds();
		final AlertTriggering alertTriggering = new AlertTriggering(alert, message, startTrigger, null, null);

		Threading.executeAsync("Trigger background alert", () -> {
			AtomicBoolean alertDispatched = new AtomicBoolean(false);

			// Null when no SMS fallback is available. Otherwise the callback is invoked per retry:
			// before the last try (config.getMaxResendTries() - 1) it only cancels the
			// notification keyed by startTrigger. On the last try it sends the SMS fallback. With
			// max 3 tries, retries 0 and 1 cancel and retry 2 sends the SMS. The maxRetries
			// argument is not consulted.
			IBackgroundService.RetryCallback sendSMSCallback = !isSMSFallbackAvailable() ? null : (currentRetry, maxRetries) -> {
				// Once the SMS fallback has dispatched the alert, later callbacks do nothing, so
				// the SMS is sent and alerting aborted at most once.
				if (alertDispatched.get()) {
					return;
				}
				if (currentRetry < config.getMaxResendTries() - 1) {
					cancelNotification(startTrigger);
				} else if (BackgroundService.this.sendSMSFallback(alert, startTrigger, message) != TriggerResponse.ERROR) {
					alertDispatched.set(true);
					BackgroundService.this.abortAlerting(alertTriggering.getSelfTriggeredAlert(), listener);
				}
			};

			TriggerResponse response = ensureAlertIsTriggered(alertTriggering, false, new Reference<String>(), sendSMSCallback, listener);

			switch (response) {
				case SUCCESS:
					log.info("Background Alert for " + type + " was successfully triggered!");
					updateTriggeringAlertNotification(alert, startTrigger, TriggerResponse.SUCCESS);
				case ACCESS_DENIED:
					updateTriggeringAlertNotification(alert, startTrigger, response);
					break;
				default:
					break;
			}
		});
	}

	/*
	 * Always returns a new TAlert-Object
	 */
	private TriggerableAlert getTriggerableAlertForBackgroundAlert(BackgroundAlertType backgroundAlert, long specificID) {
		return new TriggerableAlert(
				config.getAlertIDForBackgroundAlert(backgroundAlert),
				msg.getAlertDescriptionForBackgroundAlert(backgroundAlert),
				"",
				true,
				config.getImageIDForBackgroundAlert(backgroundAlert),
				config.getColorForBackgroundAlert(backgroundAlert),
				false,
				new ArrayList<>(),
				// Do not notify the service when Battery Critical is triggered
				!backgroundAlert.equals(BackgroundAlertType.BATTERY_CRITICAL),
				false);
	}

	private void handleIncommingAlert(final IncommingAlert incommingAlert, final boolean isHidden) {
		statisticsCollector.reportIncommingAlert(incommingAlert);
		// Statistics are reported before the duplicate check, so duplicates are counted there too.
		// A repeated server GUID is then dropped completely.
		if (hasAlreadyReceivedAlarm(incommingAlert)) {
			log.info("Already received Alert with GUID " + incommingAlert.getServerGUID() + ", ignoring incommingAlert");
			return;
		}

		// Hidden alerts are neither queued as pending nor suppressed, but still go through station
		// mode or auto-answer.
		if (!isHidden) {
			// Check if active voice message recording was started by alert shortcut
			if (isShortcutVoiceRecordActive) {

				// check if alert is already in suppressed alert list
				synchronized (suppressedAlertsLock) {
					// Under the lock, a GUID already suppressed is ignored, so each alert is held
					// at most once while a shortcut voice recording is active.
					for (IncommingAlert suppressedAlert : suppressedAlerts) {
						if (incommingAlert.getServerGUID().equals(suppressedAlert.getServerGUID())) {
							return;
						}
					}

					// add alert to suppressed alerts
					log.debug("AlertShortcut: Voice recording is active - suppress incoming alert " + incommingAlert.getServerGUID());
					incommingAlert.initElapsedAfter();
					suppressedAlerts.add(incommingAlert);
				}
				// do not initiate auto answer procedure
				return;
			}

			// Newest pending alert goes first.
			pendingAlerts.add(0, incommingAlert);
		}

		// In station mode with USB connected, every alert is answered with STATION after a short
		// one-time delay. The timeout task and UI notification are skipped.
		if (config.isStationMode() && isUSBCableConnected()) {
			Timing.createOnetimeTask(1, new Runnable() {
				@Override
				public void run() {
					log.info("StationMode: Automatically answering alarm " + incommingAlert.getServerGUID());
					try {
						answerAlert(incommingAlert, AlertReaction.STATION, isHidden);
					} catch (CommunicationException e) {
						log.error("StationMode: Could not automatically answer alert " + incommingAlert.getServerGUID() + "!", e);
					}
				}
			}, false);
		} else {
			if (shouldAutoAnswer(incommingAlert)) {
				answerAutomatically(incommingAlert, isHidden);
			} else {
				// Check if alert should be aborted because its continuing process is already stopped
				if (incommingAlert.isContinuingAlert()) {
					for (HistoryItem item : historyItems) {
						// only continuing alerts
						if (item.isSelfTriggered() || !item.isContinuing()) {
							continue;
						}
						// abort alert
						if (shouldAbortContinuingAlert(incommingAlert, item.getIncommingAlert().getExtContinuingAlert(), false)) {
							// An aborted alert returns before the timeout task is created and
							// before the UI is notified.
							return;
						}
					}
					// The incoming alert itself was just inserted at index 0, so it is skipped by
					// GUID to avoid comparing it with its own process.
					for (IncommingAlert pendingAlert : pendingAlerts) {
						// only continuing alerts
						if (pendingAlert.isContinuingAlert() && !pendingAlert.getServerGUID().equalsIgnoreCase(incommingAlert.getServerGUID())) {
							// abort alert
							if (shouldAbortContinuingAlert(incommingAlert, pendingAlert.getExtContinuingAlert(), false)) {
								return;
							}
						}
					}
				}

				// Needs to be initialized here, as these elapsedTimes are initialized as memberVariables when the
				// incommingAlert is created - after deserialisation those are not used and have to be set manually
				incommingAlert.initElapsedAfter();

				createTimeoutTask(incommingAlert);

				if (!isHidden) {
					// Allow user to answer to the alert
					fireIncommingAlert(incommingAlert);
					// Update alerts queue
					firePendingAlertsChanged();
				}
			}
		}
	}

	/**
	 * Returns true only if the alert was aborted, as a side effect. That requires the same process
	 * ID, compared case-insensitively, and either forceUpdate or a continuing alarm already
	 * stopped (STOP or STOP_AS_FALSE_ALARM).
	 */
	private boolean shouldAbortContinuingAlert(IncommingAlert answeringAlert, ContinuingAlert continuingAlert, boolean forceUpdate) {
		// only continuing alerts
		if (!answeringAlert.isContinuingAlert()) {
			return false;
		}
		ContinuingAlert continuingAnswer = answeringAlert.getExtContinuingAlert();
		// only update for same processes
		if (!continuingAlert.getProcessID().equalsIgnoreCase(continuingAnswer.getProcessID())) {
			return false;
		}
		boolean isStopped = (continuingAlert.getAlarmAction() == ContinuingAlarmAction.STOP_AS_FALSE_ALARM || continuingAlert.getAlarmAction() == ContinuingAlarmAction.STOP);
		// only abort when forced or when the continuing alarm is stopped
		if (forceUpdate || isStopped) {
			log.debug("ContinuingAlert: Abort alert " + answeringAlert.getServerGUID() + ". Continuing alert " + continuingAnswer.getProcessID() + " is " + (isStopped ? "already stopped" : "updated"));
			abortPendingAlert(answeringAlert);
			return true;
		}
		return false;
	}

	private boolean shouldAutoAnswer(final IncommingAlert incommingAlert) {
		// Alerts without a timeout are answered automatically
		return incommingAlert.getTimeout() == 0;
	}

	@Override
	public void clearContinuingAlerts() {
		synchronized (continuingAlertsLock) {
			continuingAlerts.clear();
		}
		fireContinuingAlertsChanged();
	}

	@Override
	public AlertListSearchResult runAlertListSearchResult(String searchName) {
		try {
			ICommunicationController.IAlertListSearchResult result = com.runAlertListSearchResult(searchName);
			return new AlertListSearchResult(result.getSearchText(), result.wasSuccess(), result.getUserMessage(), result.getSearchListResults());
		} catch (CommunicationException e) {
			// A failed search still returns a result: unsuccessful, with the exception message as
			// its only list entry.
			List<String> results = new ArrayList<>();
			results.add(e.getMessage());
			return new AlertListSearchResult(searchName, false, msg.getComunicationErrorTitle(), results);
		}
	}

	/*
	 * =================================================================================================================
	 * Macro
	 * =================================================================================================================
	 */
	@Override
	public MacroResult runMacro(Macro macro, Map<String, String> params) {
		try {
			if (macro.isGroupMacro()) {
				// Mutates the caller's map, so params must be modifiable. Group macros always send
				// TYPE.
				params.put("TYPE", Macro.MacroTypes.Group.toString());
			}

			ICommunicationController.IMacroRunResult result = com.runMacro(macro.getId(), params, getLastGPSLocation(), getLastWIFILocation(), getLastBeaconLocation(), getLastManualLocation(), getLastNfcLocation(), getLastQRCodeLocation());

			MacroResult macroResult = new MacroResult(result.wasSuccess(), result.getUserMessage(), result.getAdditionalData(), null, null, null, null, null, null);
			// The login flag is only updated when the macro already tracks it. It is stored as
			// "true" or "false": "TRUE" or "True" gives "true", and any other value such as "yes"
			// gives "false".
			if (macro.getConfigData().containsKey("IS_USER_LOGGED_IN") && macroResult.getAdditionalData().containsKey("IS_USER_LOGGED_IN")) {
				macro.getConfigData().put("IS_USER_LOGGED_IN", macroResult.getAdditionalData().get("IS_USER_LOGGED_IN").toUpperCase().equals("TRUE") + "");
			}

			processAdditionalMacroData(macroResult.getAdditionalData(), macro);

			return macroResult;
		} catch (CommunicationException e) {

			Map<String, String> args = new HashMap<String, String>();
			args.put("INTERNAL_EXCEPTION_MESSAGE", e.getMessage());

			// On communication failure the message is the generic communication error title. The
			// exception text is in INTERNAL_EXCEPTION_MESSAGE, and the last known locations are
			// attached. A successful run carries none.
			return new MacroResult(false, msg.getComunicationErrorTitle(), args, getLastGPSLocation(), getLastWIFILocation(), getLastBeaconLocation(), getLastManualLocation(), getLastNfcLocation(), getLastQRCodeLocation());
		}
	}

	private void processAdditionalMacroData(Map<String, String> data, Macro macro) {
		// A null or empty data map changes nothing.
		if (data != null && !data.isEmpty()) {

			if (data.containsKey("ACTIVE_GROUPS")) {
				String paramValue = data.get("ACTIVE_GROUPS");
				// The list is replaced, not cleared, so listeners holding the previous list keep
				// its contents. A present key with a null value still yields an empty list and
				// fires the change.
				this.activeGroupsList = new ArrayList<ActiveGroup>();
				if (paramValue != null) {
					// Entries are separated by U+00A6 and each must be exactly "x;y". For example
					// "a;b¦c;d¦e;f;g" gives two groups, and the three-part entry is dropped.
					String[] splitted = paramValue.split("\u00a6");
					for (String element : splitted) {
						String[] activeSplitted = element.split(";");
						if (activeSplitted.length == 2) {
							this.activeGroupsList.add(new ActiveGroup(activeSplitted[0], activeSplitted[1]));
						}
					}
				}
				fireActiveGroupsChanged(this.activeGroupsList);
			}

			String panicButtonEnabledStr = data.get("IS_PANIC_BUTTON_ENABLED");
			if (!StringUtilities.isNullOrEmpty(panicButtonEnabledStr)) {
				// Any non-empty value other than "true" (case-insensitive) disables the panic
				// button. A missing or empty value leaves it unchanged. Config and listeners are
				// only touched when the state actually changes.
				final boolean panicButtonEnabled = "true".equalsIgnoreCase(panicButtonEnabledStr);
				if (config.isPanicButtonEnabled() != panicButtonEnabled) {
					config.setIsPanicButtonEnabled(panicButtonEnabled);
					for (BackgroundEventListener listener : getBackgroundEventListeners()) {
						listener.firePanicButtonStateChanged(panicButtonEnabled);
					}
					log.warn("Panic button " + (panicButtonEnabled ? "enabled" : "disabled") + " by macro width id '" + (macro != null ? macro.getId() : "unknown") + "' !");
				}
			}
		}
	}

	@Override
	public boolean isPanicButtonEnabled() {
		return config.isPanicButtonEnabled();
	}

	private void fireActiveGroupsChanged(ArrayList<ActiveGroup> activeGroups) {
		for (BackgroundEventListener listener : getBackgroundEventListeners()) {
			listener.activeGroupsChanged(activeGroups);
		}
	}

	/*
	 * =================================================================================================================
	 * Valviro
	 * =================================================================================================================
	 */
	public void setValviRoState(ValviRoState state) {
		// Listeners are notified on every call, even if the state is unchanged.
		this.lastValviRoState = state;
		fireValviRoStateChanged();
	}

	public Runnable startRTTMonitor(int nMsec, int sentMsec) {
		return com.startRTTMonitor(nMsec, sentMsec);
	}

	@Override
	public ValviRoState getValviRoState() {
		return this.lastValviRoState;
	}

	private void fireValviRoStateChanged() {
		for (BackgroundEventListener listener : getBackgroundEventListeners()) {
			listener.valviRoStateChanged(this.lastValviRoState);
		}
	}
}
