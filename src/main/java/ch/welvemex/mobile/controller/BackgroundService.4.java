package ch.welvemex.mobile.controller;
import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.common.ConnectionInformation;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.LocalisationController;
import ch.welvemex.mobile.controller.movementDetection.MovementDetectionService;
import ch.welvemex.mobile.controller.routeControl.RouteService;
import ch.welvemex.mobile.domain.AlarmReport;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.AnsweredAlert;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import javax.net.SocketFactory;

/**
 * Base for the client's background logic. It owns the pending, continuing and history alert lists,
 * turns connection failures into resolvable errors, and shuts the collaborators down.
 */
public abstract class BackgroundService implements IBackgroundService {

	private static final Logger log = LoggerFactory.getLogger(BackgroundService.class);

	private List<ResolvableError> openErrors;

	private boolean shutdown;

	/**
	 * Guards every read and reassignment of continuingAlerts. The list is replaced by a freshly
	 * sorted copy, so callers must hold this lock rather than lock on the list itself.
	 */
	private final Object continuingAlertsLock = new Object();


	protected ICommunicationController com;
	protected IConnectionMonitor monitor;

	protected StatisticsCollector statisticsCollector;


	protected List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
	protected List<ContinuingAlert> continuingAlerts;

	protected List<IncommingAlert> pendingAlerts;



	protected boolean serverDegraded = false;
	protected ServerDegradationSeverity serverDegradationSeverity = ServerDegradationSeverity.INFO;
	protected String serverDegradationMessage = "";



	private Timing.Task locationInfoTask;

	private MessageProvider msg;

	private Configuration config;

	private RouteService routeService;
	private LocalisationController localisationController;
	private NotConnectedNotificator notConnectedNotificator;

	private final ChatController chatController;

	
	/**
	 * All these error handlers follow one pattern. The monitor is paused while the error is open.
	 * Resolving the error resumes it and forces a reconnect, while declining only resumes it.
	 */
	private void errorServerCertificateNotTrusted() {
		pauseConnectionMonitor();

		newErrorOccured(new ResolvableError(607, msg.getServerCertificateNotTrustedError()) {
			@Override
			public void resolved() {
				resumeConnectionMonitor();
				monitor.reconnectNow(LogoutReason.UNKNOWN_ERROR);
			}

			@Override
			public void notResolvable() {
				resumeConnectionMonitor();
			}
		});
	}

	private void errorInvalidCredentials() {
		pauseConnectionMonitor();

		newErrorOccured(new ResolvableError(606, "Invalid Credentials, Access denied!") {
			@Override
			public void resolved() {
				resumeConnectionMonitor();
				monitor.reconnectNow(LogoutReason.AUTH_ERROR);
			}

			@Override
			public void notResolvable() {
				resumeConnectionMonitor();
			}
		});
	}

	private void errorClientCertificateNotTrusted() {
		pauseConnectionMonitor();

		newErrorOccured(new ResolvableError(608, msg.getClientCertificateNotTrustedError()) {
			@Override
			public void resolved() {
				resumeConnectionMonitor();
				monitor.reconnectNow(LogoutReason.UNKNOWN_ERROR);
			}

			@Override
			public void notResolvable() {
				resumeConnectionMonitor();
			}
		});
	}

	private void errorUnknownSslError() {
		pauseConnectionMonitor();

		newErrorOccured(new ResolvableError(609, msg.getUnknownSslError()) {
			@Override
			public void resolved() {
				resumeConnectionMonitor();
				monitor.reconnectNow(LogoutReason.UNKNOWN_ERROR);
			}

			@Override
			public void notResolvable() {
				resumeConnectionMonitor();
			}
		});
	}


	/**
	 * This never throws. The result starts as a failure, and any exception, including one from
	 * processAdditionalMacroData, is turned into a failed result. Unknown macro IDs fail as well.
	 */
	protected MacroResult executeMacroLocal(Macro macro) {

		MacroResult macroResult = new MacroResult(false, "UnknownMacro Error:" + macro.getId(),
				new HashMap<String, String>(),
				getLastGPSLocation(),
				getLastWIFILocation(),
				getLastBeaconLocation(),
				getLastManualLocation(),
				getLastNfcLocation(),
				getLastQRCodeLocation());

		try {
			processAdditionalMacroData(macro.getConfigData(), macro);

			log.info("Run local macro with id " + macro.getId());

			switch (macro.getId()) {
				case "__LONE_WORKER_ACKNOWLEDGE_ALARM__":
				case "__LONE_WORKER_RESET_ALARM__":
				case "__LONE_WORKER_MAKE_CALL__":
				case "__LONE_WORKER_END_CALL__":
				case "__LONE_WORKER_BLOCK_DEVICE__":
				case "__LONE_WORKER_UNBLOCK_DEVICE__":
					try {
						if (executeValviRoMacro(macro.getId(), macro.getConfigData())) {
							macroResult.setOk("OK");
						} else {
							macroResult.setFailed("Unknown");
						}
					} catch (Exception e) {
						macroResult.setFailed(e.getMessage());
					}
					break;
				default:
					macroResult.setFailed("UnknownMacro:" + macro.getId());
					break;
			}

		} catch (Exception e1) {
			macroResult.setFailed("UnexpectedException:" + e1.toString());
		}

		return macroResult;
	}


	/**
	 * Only an ACCEPTED reaction raises the concurrent-response error. The other responders are
	 * recorded for every reaction.
	 */
	public void alreadyAnsweredAlertAlsoAnsweredBy(AnsweredAlert answeredAlert, final String[] respondersList) {
		if (answeredAlert.getReaction().equals(AlertReaction.ACCEPTED)) {
			newErrorOccured(new ResolvableError(603,
					msg.getConcurrentResponseMessage(answeredAlert.getAlert().getSubject(),
							StringUtilities.join(Arrays.asList(respondersList), ", "))) {
				@Override
				public void resolved() {
					// do nothing
				}

				@Override
				public void notResolvable() {
					// do nothing
				}
			});
		}

		answeredAlert.getAlert().setAlsoRespondedBy(respondersList);

	}

	/**
	 * The answer runs in a one-time task. The notification is muted first and is cancelled in
	 * finally, even when sending the ABORTED answer fails.
	 */
	public void abortPendingAlert(final IncommingAlert pending) {
		log.debug("Abort pending alert - " + pending.getServerGUID());

		Timing.createOnetimeTask(0, new Runnable() {

			@Override
			public void run() {
				muteNotification(pending);
				try {
					answerAlert(pending, AlertReaction.ABORTED, false);
					firePendingAlertsChanged();
				} catch (CommunicationException e) {
					log.error("Could not answer alert with aborted...", e);
				} finally {
					cancelNotification(pending);
				}
			}
		}, false);

	}

	@Override
	public void abortNotification(IncommingAlert pending) {
		cancelNotification(pending);
	}

	@Override
	public void removeContinuingAlert(String aGroupAlarmID) {
		removeContinuingAlert(aGroupAlarmID, true);
	}

	@Override
	public void removeContinuingAlerts(List<ContinuingAlert> continuingAlerts) {
		synchronized (continuingAlertsLock) {
			// removeAll matches by equals, then the remainder is re-sorted into a new list.
			this.continuingAlerts.removeAll(continuingAlerts);
			this.continuingAlerts = updateContinuingAlerts(this.continuingAlerts);
		}
		fireContinuingAlertsChanged();
	}

	public void removeContinuingAlert(String agroupAlarmID, boolean notify) {
		synchronized (continuingAlertsLock) {
			// Matches are collected first and removed afterwards, so the list is not changed while
			// it is being iterated.
			List<ContinuingAlert> toRemove = new ArrayList<>();
			for (ContinuingAlert pending : continuingAlerts) {
				if (pending.getProcessID().equals(agroupAlarmID)) {
					toRemove.add(pending);
				}
			}
			for (ContinuingAlert r : toRemove) {
				continuingAlerts.remove(r);
			}
			continuingAlerts = updateContinuingAlerts(continuingAlerts);
		}
		if (notify) {
			fireContinuingAlertsChanged();
		}
	}

	public void setContinuingAlert(String agroupAlarmID, ContinuingAlert alert) {
		setContinuingAlert(agroupAlarmID, alert, true);
	}

	/**
	 * Any alert with the same process ID is removed first, so each ID appears at most once.
	 * Because Collections.sort is stable, inserting at index 0 places the new alert ahead of
	 * alerts that compare equal to it. With notify, listeners get one event from the removal and
	 * another after the add.
	 */
	public void setContinuingAlert(String agroupAlarmID, ContinuingAlert alert, boolean notify) {
		removeContinuingAlert(agroupAlarmID, notify);
		synchronized (continuingAlertsLock) {
			continuingAlerts.add(0, alert);
			continuingAlerts = updateContinuingAlerts(continuingAlerts);
		}
		if (notify) {
			fireContinuingAlertsChanged();
		}
	}

	/**
	 * Works on a copy sorted by title without regard to case. A null list gives an empty list.
	 */
	private List<Macro> sortMacros(List<Macro> pMacros) {
		if (pMacros == null) {
			return new ArrayList<>();
		} else {
			List<Macro> aMacros = new ArrayList<>(pMacros);
			Collections.sort(aMacros, (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
			return aMacros;
		}

	}

	/**
	 * Returns a sorted copy and never sorts in place. A null list gives an empty list. The sort
	 * settings are read from config on every comparison.
	 */
	private List<ContinuingAlert> updateContinuingAlerts(List<ContinuingAlert> pAlerts) {
		if (pAlerts == null) {
			return new ArrayList<>();
		} else {
			List<ContinuingAlert> aAlerts = new ArrayList<>(pAlerts);
			Collections.sort(aAlerts, new Comparator<ContinuingAlert>() {
				@Override
				public int compare(ContinuingAlert one, ContinuingAlert two) {

					boolean inverted = config.sortAlertsInverted();
					String sortDescription = config.getAlertSortDescription();

					switch (sortDescription) {
						// Titles that differ only in case fall through to the last-update order.
						// Other titles compare case-sensitively.
						case "Title":
							if (!one.getSubject().equalsIgnoreCase(two.getSubject())) {
								return inverted ? two.getSubject().compareTo(one.getSubject()) : one.getSubject().compareTo(two.getSubject());
							}
							break;
						// Not inverted, a lower priority value comes first. Inverted, a higher one
						// does.
						case "Priority":
							if (one.getPriority() != two.getPriority()) {
								if (inverted) {
									return one.getPriority() > two.getPriority() ? -1 : 1;
								} else {
									return one.getPriority() <= two.getPriority() ? -1 : 1;
								}
							}
					}

					// fall back to the last update time
					return inverted ? one.getLastUpdated().compareTo(two.getLastUpdated()) : two.getLastUpdated().compareTo(one.getLastUpdated());
				}
			});
			return aAlerts;
		}
	}

	public ContinuingAlert getContinuingAlert(String agroupAlarmID) {
		synchronized (continuingAlertsLock) {
			for (ContinuingAlert continuingAlert : continuingAlerts) {
				if (continuingAlert.getProcessID().equals(agroupAlarmID)) {
					return continuingAlert;
				}
			}
			return null;
		}
	}

	public void fireServerDegradationChanged() {
		for (BackgroundEventListener l : getBackgroundEventListeners()) {
			l.updateServerDegradation(serverDegraded, serverDegradationSeverity, serverDegradationMessage);
		}
	}

	/**
	 * Auto answers use AUTO. The exception is a hidden continuing alert whose behaviour is
	 * HIDDEN_LOGGED_OUT, which is answered as USER_LOGGED_OUT.
	 */
	public void answerAutomatically(final IncommingAlert alert, final boolean isHidden) {

		Timing.createOnetimeTask(1, new Runnable() {
			@Override
			public void run() {
				log.info("Auto answering alarm " + alert.getServerGUID());
				try {
					AlertReaction alertReaction = AlertReaction.AUTO;

					// if the alarm was hidden and the alarm is continuing alarm and it is
					// hidden with logged out
					if (isHidden &&
							alert.isContinuingAlert() &&
							alert.getExtContinuingAlert().getAlarmBehaviour() == AlarmBehaviour.HIDDEN_LOGGED_OUT)
						alertReaction = AlertReaction.USER_LOGGED_OUT;

					answerAlert(alert, alertReaction, isHidden);

				} catch (CommunicationException e) {
					log.error("Could not autoanswer alert " + alert.getServerGUID() + "!", e);
				}
			}
		}, false);

	}

	/**
	 * Duplicates are matched by server GUID only.
	 */
	private boolean hasAlreadyReceivedAlarm(IncommingAlert pAlert) {
		for (IncommingAlert incommingAlert : pendingAlerts) {
			if (pAlert.getServerGUID().equals(incommingAlert.getServerGUID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * notResolvable does not resume the monitor, so after it the monitor stays paused.
	 */
	private void errorConnectedWithDifferentDevice() {
		pauseConnectionMonitor();
		newErrorOccured(new ResolvableError(501, "Connected from another device!") {
			@Override
			public void resolved() {
				resumeConnectionMonitor();
				monitor.reconnectNow(LogoutReason.OTHER_USER_STOLE_CONNECTION);
			}

			@Override
			public void notResolvable() {
				log.warn("notResolvable for a 501 error is undefined, do nothing!");
			}
		});
	}

	/**
	 * As with 501, declining this error leaves the connection monitor paused.
	 */
	private void errorUnknown(final int code, final String message) {
		pauseConnectionMonitor();
		newErrorOccured(new ResolvableError(code, message) {
			@Override
			public void resolved() {
				resumeConnectionMonitor();
				monitor.reconnectNow(LogoutReason.UNKNOWN_ERROR);
			}

			@Override
			public void notResolvable() {
				log.warn("notResolvable for a unknown error is undefined, do nothing!");
			}
		});
	}


	/**
	 * The error is added and the resolve attempt is made under one lock on openErrors.
	 */
	@Override
	public void newErrorOccured(ResolvableError pError) {
		synchronized (openErrors) {
			openErrors.add(pError);
			tryToResolveErrors();
		}
	}


	@Override
	public void answerAlert(final IncommingAlert alert, final AlertReaction reaction, final boolean isHidden) throws CommunicationException {
		log.debug("Answering alert " + alert.getServerGUID() + " with reaction " + reaction);

		statisticsCollector.reportAnswerAlert(alert, reaction);

		if (alert.isResponseRequired() && mustNotifyServer(reaction)) {
			// alreadySent is set before the reply goes out, so a second answer for the same alert
			// only logs. On a failed send it is reset and the exception rethrown, so the answer
			// can be retried.
			if (!alert.isAlreadySent()) {
				try {
					alert.setAlreadySent(true);
					com.replyAlert(alert.getServerGUID(), reaction, alert.getGroupAlarmID(), alert.isAlarmChatEnabled());
				} catch (CommunicationException e) {
					alert.setAlreadySent(false);
					throw e;
				}
			} else {
				log.debug("The response is not possible anymore - Alarm " + alert.getSubject() + " "
						+ alert.getServerGUID() + " has already been answered");
			}
		} else {
			log.debug("No server notification necessary");
		}

		// A USER_TIMEOUT reaction never moves the alert to history. The alert is only marked timed
		// out and stays pending.
		if (canMoveToAnswered(reaction)) {
			moveToAnswered(alert, reaction, isHidden);
		} else {
			alert.markAsTimedOut();
		}

		if (!isHidden) {
			firePendingAlertsChanged();
			fireAlertAnswered(alert.getServerGUID(), reaction, alert.getSubject());
		}

	}

	private void fireAlertAnswered(String serverGUID, AlertReaction reaction, String alertSubject) {
		for (BackgroundEventListener l : getBackgroundEventListeners()) {
			l.alertAnswered(serverGUID, reaction, alertSubject);
		}
	}

	private void moveToAnswered(IncommingAlert alert, AlertReaction reaction, boolean isHidden) {

		String serverGUID = alert.getServerGUID();
		log.debug("Try to move alert " + serverGUID + " to history with " + reaction);

		// The alert leaves the pending list even when it is hidden. Only the history entry is
		// skipped.
		synchronized (pendingAlerts) {
			pendingAlerts.remove(alert);
		}

		if (isHidden) {
			log.info("Not creating entry for " + serverGUID
					+ " in history for just answered alert because this is a hidden alert!");
			return;
		}

		// Self-triggered items are skipped. Any other item with the same server GUID means the
		// alert is already in history, and no duplicate is added.
		for (HistoryItem item : historyItems) {

			if (item.isSelfTriggered()) {
				continue;
			}

			AnsweredAlert answeredAlert = item.getAnsweredAlert();

			if (serverGUID != null && serverGUID.equals(answeredAlert.getAlert().getServerGUID())) {
				log.info("There is already an answered alert for alert " + serverGUID
						+ ". Do not create a new AnsweredAlert Item.");
				return;
			}
		}

		// The checks run in this order. A silent continuing alert is always recorded as AUTO, even
		// when it timed out. A timed-out alert that requires a response becomes USER_TIMEOUT. An
		// alert that needs no response becomes AUTO.
		if (alert.isContinuingAlert() && alert.getExtContinuingAlert().getAlarmBehaviour() == AlarmBehaviour.SILENT) {
			reaction = AlertReaction.AUTO;
		} else if (alert.isTimedOut() && alert.isResponseRequired()) {
			reaction = AlertReaction.USER_TIMEOUT;
		} else if (!alert.isResponseRequired()) {
			reaction = AlertReaction.AUTO;
		}

		log.debug("Add " + serverGUID + " to history with " + reaction);
		addToHistory(new AnsweredAlert(alert, reaction));
	}

	private boolean canMoveToAnswered(AlertReaction reaction) {
		return !reaction.equals(AlertReaction.USER_TIMEOUT);
	}

	private boolean mustNotifyServer(AlertReaction reaction) {
		return !reaction.equals(AlertReaction.USER_NOTICED);
	}

	@Override
	public AlarmReport getAlertReport(String serverGUID) throws CommunicationException {
		return com.getAlarmReport(serverGUID);
	}


	/**
	 * While the welcome screen is shown, this returns false and the monitor is left untouched.
	 */
	@Override
	public boolean reconnect(LogoutReason reason) {

		if (showWelcomeScreen()) {
			return false;
		}

		resumeConnectionMonitor();
		return monitor.reconnectNow(reason);
	}

	@Override
	public void maybeHandover(NetworkType networkType,
							  SocketFactory socketFactoryMobile,
							  SocketFactory socketFactoryWifi,
							  boolean networkTypeWifiPossible,
							  boolean networkTypeMobilePossible) {

		// The network type of the live connection overrides the type passed in.
		ConnectionInformation cif = com.getConnectionInformation();
		if (cif != null && cif.getNetworkType() != null && networkType != cif.getNetworkType()) {
			networkType = cif.getNetworkType();
		}

		// When both networks are usable, the configured default is used. Otherwise the client
		// switches to whichever single usable network it is not already on, and cellular is
		// checked before Wi-Fi.
		if (networkTypeWifiPossible && networkTypeMobilePossible && socketFactoryWifi != null
				&& socketFactoryMobile != null) {
			if (config.isHandoverDefaultWifi() && networkType != NetworkType.Wifi) {

				com.tryHandover(NetworkType.Wifi, LogoutReason.PROACTIVE_HANDOVER_TO_WIFI, socketFactoryWifi);

			} else if (!config.isHandoverDefaultWifi() && networkType != NetworkType.Cellular) {
				com.tryHandover(NetworkType.Cellular, LogoutReason.PROACTIVE_HANDOVER_TO_CELL, socketFactoryMobile);
			} else {
				log.debug("No Handover at the moment, already connected to the default!");
			}

		} else if (networkType != NetworkType.Cellular && socketFactoryMobile != null && networkTypeMobilePossible) {
			com.tryHandover(NetworkType.Cellular, LogoutReason.PROACTIVE_HANDOVER_TO_CELL, socketFactoryMobile);
		} else if (networkType != NetworkType.Wifi && socketFactoryWifi != null && networkTypeWifiPossible) {
			com.tryHandover(NetworkType.Wifi, LogoutReason.PROACTIVE_HANDOVER_TO_WIFI, socketFactoryWifi);
		} else {
			log.debug("No Handover at the moment!");
		}
	}

	@Override
	public InetAddress getCurrentConnectedInetAddress() {
		return com.getCurrentConnectedLocalInetAddress();
	}

	/**
	 * Each collaborator is stopped in its own try block, so one failure does not prevent the later
	 * steps. The connection is disconnected before the communication controller is shut down.
	 */
	@Override
	public void shutdown(LogoutReason clientDisconnectReason) {
		log.info("Shutting down BackgroundService...");
		shutdown = true;

		try {
			log.debug("stopping connection monitor");
			monitor.shutdown();
			log.debug("stopped connection monitor");
		} catch (Exception e) {
			log.error("Unexpected Exception while stopping monitor", e);
		}

		try {
			log.debug("Disconnecting CommunicationController");
			com.disconnect(clientDisconnectReason);
			log.debug("Disconnected CommunicationController");
		} catch (Exception e) {
			log.error("Unexpected Exception while disconnecting communication controller", e);
		}

		try {
			log.debug("Stopping CommunicationController");
			com.shutdown();
			log.debug("CommunicationController stopped");
		} catch (Exception e) {
			log.error("Unexpected Exception while stopping communication controller", e);
		}

		if (locationInfoTask != null) {
			this.locationInfoTask.cancel();
			this.locationInfoTask = null;
		}

		try {
			notConnectedNotificator.removeNotificationEnabler(routeService);
			routeService.shutdown();
		} catch (Exception e) {
			log.error("Unexpected Exception while stopping route service", e);
		}

		try {
			notConnectedNotificator.shutdown();
			log.debug("stopped acusticMonitor");
		} catch (Exception e) {
			log.error("Unexpected Exception while stopping acustic monitor", e);
		}

		try {
			localisationController.shutdown();
			log.debug("stopped localisationController");
		} catch (Exception e) {
			log.error("Unexpected Exception while stopping localisation controller", e);
		}

		try {
			if (MovementDetectionService.isAvailable()) {
				MovementDetectionService.resetService();
				log.debug("Stopped MovementDetectionService");
			}
		} catch (Exception e) {
			log.error("Unexpected Exception while stopping MovementDetectionService", e);
		}

		try {
			chatController.shutdown();
		} catch (Exception e) {
			log.error("Unexpected exception while stopping chat controller", e);
		}

		log.info("BackgroundService shut down!");
	}

	@Override
	public boolean isConnected() {
		return monitor.hasActiveConnection();
	}

}
