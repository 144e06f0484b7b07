/*
 * Declares one large facade interface. It combines RecordStore chat storage and NetworkSettings
 * socket setup by inheritance with operations for alerts, routes, locations, beacons, loss
 * detection, file transfer, notices and the server connection. Alert starts, aborts and schedules
 * give their outcome to an app.alert3.EventListener argument instead of a return value. Route
 * operations return an AlertResult, and alert requests and the SMS fallback return an
 * OperationResult. Listeners attach through addListener/removeListener and addDeviceListener, and
 * policies through addPolicy/removePolicy. Most collections are raw List, Map or HashMap, so only
 * implementations fix their element types.
 */
package connection;

import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.IndAlarm;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import ch.welvemex.mobile.domain.TriggerableAlert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.alert3.Alert;
import app.alert3.AlertItem;
import app.alert3.AlertNotice;
import app.alert3.AlertReaction2;
import app.alert3.AlarmReport;
import app.alert3.AlertResult;
import app.alert3.AlertTriggering;
import ch.welvemex.mobile.domain.ChatChannel;
import app.alert3.HistoryItem;
import app.alert3.LogLevel;
import app.alert3.ReportGroup;
import app.alert3.EventListener;
import app.alert3.TriggerEvent;
import app.alert3.TriggerHandler;
import app.alert3.TriggerInfo;
import app.alert3.AlertContext;
import ch.welvemex.mobile.controller.IPttCallListener;
import ch.welvemex.mobile.controller.conf.Configuration;
import app.diagnostics.CancelableProgressListener;
import ch.welvemex.androidbase.controller.AbstractValviroController;
import app.diagnostics.NamedEntry;
import app.diagnostics.NetworkListener;
import app.diagnostics.ProgressListener;
import app.diagnostics.ReportType;
import app.diagnostics.ValueHolder;
import app.beacon2.WifiScanResult;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.domain.IncommingAlert;
import app.diagnostics.ValueLatch;

import app.beacon2.Beacon;
import app.beacon2.BeaconData;
import app.beacon2.BeaconInfo;
import app.beacon2.BeaconLocation;
import app.beacon2.LocalinoLocation;
import app.beacon2.LocationCollector;
import app.beacon2.ManualLocation;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;

import app.route2.RouteReport;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;

import app.braderel.SelfTestStep;

public interface DeviceCallbacks extends RecordStore, NetworkSettings {
	/**
	 * Takes the trigger with a long delay; onAlertTriggered and onAlertDelivered pair the same
	 * trigger with a duration or a delay, and delivery also passes an OperationResult.
	 */
	public void onAlertTimeout(TriggerableAlert trigger, long delay);

	/**
	 * Pairs with removePolicy; both take a Switchable.
	 */
	public void addPolicy(Switchable observer);

	public void showToast(String title);

	/**
	 * Gives its outcome to the callback instead of returning it, as startAlert,
	 * startAlertTransmission, scheduleAlarm and scheduleRecurringAlarm also do.
	 */
	public void abortAlerting(TriggerEvent event, EventListener callback);

	/**
	 * Returns a raw EnumSet whose element type only the implementation fixes; the latch and
	 * trigger reason are passed along with the force flag.
	 */
	public EnumSet initiateScansForNewLocations(boolean force, ValueLatch latch, TriggerReason reason);

	public void removeContinuingAlert(String id);

	public void onAlertAcknowledged(IncommingAlert alert);

	public boolean isRouteActive();

	public void showNotice(String title);

	public void startBtAlertButtonManager();

	/**
	 * Takes a raw List, as most collection parameters and results here do, so element types are
	 * not checked at compile time.
	 */
	public void removeHistoryItems(List items);

	public ManualLocation getManualLocation();

	/**
	 * Whether a manual position can be entered now (the manual location modes of the settings).
	 */
	public boolean isManualLocationEnabled();

	/**
	 * Stores certificate bytes under the given alias with an append flag; callers must handle the
	 * IOException and the three java.security exceptions it declares.
	 */
	public void importCertificate(byte[] data, String alias, boolean append) throws IOException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException;

	public Alert findAlert(String key);

	/**
	 * Reports failure by throwing ChainedException; sendAlertWithText takes the same arguments
	 * plus a text.
	 */
	public void sendAlertStatus(Alert alert, AlertReaction2 reaction, boolean answered)
			throws ChainedException;

	/**
	 * This call, startRoute, stopRoute, resumeRoute, confirmRouteCheckpoint and addRouteReport all
	 * return an AlertResult and declare no checked exception.
	 */
	public AlertResult extendRouteCheckpointTime(AlertItem item, TriggerInfo event, int index);

	/**
	 * Pairs with pause; onPause, onStop and onRestart are separate methods.
	 */
	public void resume();

	/**
	 * Reports progress through the listener and may throw IOException;
	 * updateLastLocalizationRequest takes the same PositionReading type.
	 */
	public void downloadLocalization(PositionReading configuration, ProgressListener listener) throws IOException;

	public List getRegisteredButtons();

	public List getLastVisibleButtons();

	public List getControllerContinuingAlerts();

	/** The continuing alerts as list items (app.alert3.Alarm). */
	public List getContinuingAlerts();

	/** Removes the continuing alerts of these list items (app.alert3.Alarm, matched by process id). */
	public void removeContinuingAlerts(List alarms);

	/**
	 * notifyAlarm, triggerAlarm, scheduleAlarm and planAlarm take a EventListener instead of
	 * returning a result. planAlarm differs from scheduleAlarm in its signature only by the force
	 * flag.
	 */
	public void startAlertTransmission(TriggerableAlert trigger, AlertType type, String reason, long alertId, boolean force,
							EventListener callback);

	public boolean hasPermission(ReportType type);

	public void onLocationCommand(String userId, ILocationCollector.ILocation value, String password);

	public HistoryItem getHistoryItem(long id);

	public void onNetworkToggle(boolean value);

	public void registeredButtonPressedInTestMode(BeaconInfo info, boolean add);

	/**
	 * Returns the File and wraps failures in ChainedException, unlike downloadAttachment and
	 * saveAttachment, which throw IOException.
	 */
	public File downloadFile(String id, ProgressListener listener, ReportType type) throws ChainedException;

	/**
	 * Returns a boolean for DeviceListener registration, while addListener for DeviceEventListener
	 * returns nothing.
	 */
	public boolean addDeviceListener(DeviceListener listener);

	public boolean isConfigured();

	/**
	 * Runs a handler with a raw parameter map and hands back an AlertContext.
	 */
	public AlertContext runMacro(TriggerHandler handler, Map params);

	public void onAlertTypeChanged(AlertType type);

	public void onAlertsCleared();

	public void triggerMacroOnLocation(LocationCollector.LocationType type, LocationCollector.Location2 location);

	public void registerButton(BeaconData data);

	public boolean isStartupComplete();

	/**
	 * Pairs with removeListener; EmptyDeviceListener gives a no-op body for every callback of the
	 * DeviceEventListener type it takes.
	 */
	public void addListener(DeviceEventListener listener);

	public void onMessage(String value);

	public String getCurrentNovaAlertAddress();

	public boolean canTrigger(AlertTriggering triggering);

	public LogLevel getServerDegradationSeverity();

	public List getLastConnectFailureReasons();

	public List getTriggerableAlerts();


	public boolean isLossDetectionActivated();

	public NfcLocation getNfcLocation();

	public void pause();

	public void changeDnDRestriction(boolean value);

	public void stopPushToTalkListener();

	public GpsLocation getGpsLocation();

	public void changeWhitelistAutoRevokePermissionsRestriction(boolean allow);

	public PositionReading getPendingPosition();

	public void updateRegisteredBtAlertButtonConnectionState(boolean value);

	/**
	 * Returns ArrayList rather than List, so callers may rely on the concrete type.
	 */
	public ArrayList getActiveGroups();

	public void resetConfiguration(String label);

	public HistoryItem findHistoryItem(String id);

	public QrCodeLocation getQrCodeLocation();

	public WifiScanResult getWifiScanResult();

	public void onAlertRead();

	public void sendAlertWithText(Alert alert, AlertReaction2 reaction, boolean answered, String text)
			throws ChainedException;

	/**
	 * Has the parameters of scheduleRecurringAlarm minus its force flag; both return nothing and
	 * answer through the callback.
	 */
	public void scheduleAlarm(AlertType type, AlarmKind source, long delay, long interval,
							  EventListener callback);

	/**
	 * Pairs with registerLossDetection and updateLossDetection, which all take BeaconData;
	 * getRegisteredLossDetection returns the same type.
	 */
	public void deregisterLossDetection(BeaconData data);

	public boolean isRegisteredWithServer();

	/**
	 * The lone-worker screen's controller while that screen is in front, null when it leaves.
	 */
	public void setValviroController(AbstractValviroController controller);

	/**
	 * The user cancels the running lone-worker pre-alert.
	 */
	public void cancelPreAlert();

	/**
	 * The user mutes the localisation tone that sounds after an alert.
	 */
	public void stopTone();

	public boolean hasActiveCall();

	public AlertResult resumeRoute(AlertItem item);

	public void registerLossDetection(BeaconData data);

	public boolean isLocalizationSupported();

	public List getServerDegradations();

	public void setDebugMode(boolean enabled);

	public boolean isSilent();

	public boolean isInteractive();

	/**
	 * Setter for the list that getPendingList returns.
	 */
	public void setPendingList(List values);

	public List getChannels();

	/**
	 * Returns an OperationResult and also takes a Reference<String> holder next to the raw
	 * attachment and value lists.
	 */
	public OperationResult createAlertRequest(TriggerableAlert trigger, String reason, long delay,
									 Reference<String> result, List attachments, List values);

	public void applyNotice(AlertNotice notice);

	/** The system notices the app raised itself (one a reason) that are not resolved yet, newest first. */
	public List getActiveSystemNotifications();

	/** The resolved system notices, newest first. */
	public List getSystemNotificationsHistory();

	/** Deletes these notices from the history (the overview's history selection). */
	public void acknowledgeSystemNotifications(List notices);

	/** Mutes an active notice: it is marked acknowledged and its notification is taken down. */
	public void dismissSystemNotification(AlertNotice notice);

	/** Resolves the active notice of this reason: it moves to the history. */
	public void updateSystemNotificationStatus(AlertNotice.AlertReason type);

	public boolean isInBackground();

	public boolean isRouteFinished();

	public void onPause();

	/**
	 * Pairs with getProgressingButtons; both use a raw HashMap.
	 */
	public void setProgressingButtons(HashMap progressingButtons);

	public boolean hasOngoingCall();

	/**
	 * Declares ChainedException, as sendAlertStatus and downloadFile do.
	 */
	public AlarmReport getAlertReport(String id) throws ChainedException;

	public SelfTestStep getPreferences();

	/**
	 * Takes the same trigger, type and reason as startAlertTransmission, but with a delay and
	 * without its id and force arguments.
	 */
	public void startAlert(TriggerableAlert trigger, AlertType type, String reason, long delay,
							 EventListener callback);

	public boolean isUserPresent();

	public void removeListener(DeviceEventListener listener);

	public void setWelcomeScreen(boolean visible);

	public boolean isDeviceLocked();

	public List getReports();

	public LocalinoLocation getLocalinoLocation();

	public void setTracking(boolean running);

	public int getLossDetectionBatteryLevel();

	public void registerFileListener(String name, ProgressListener listener);

	public long getTimestamp();

	public void sendPttCall(ChatChannel channel, IPttCallListener callback);

	public List getRoutes();

	/**
	 * Overloaded by disconnect(DisconnectReason); reconnect also takes a reason but returns a
	 * boolean.
	 */
	public void disconnect();

	public void setLastVisibleButtons(List items);

	public int getRetryCount();

	public void clearHistoryItems();

	public boolean sendLocation(LocationCollector.Location2 location, TriggerReason reason);

	public void onRegistrationComplete();

	public void setOverrideBluetoothLocationScan(boolean enabled);

	public void onPowerSave();

	public ReportGroup getReportGroup(String id);

	/**
	 * Adds a force flag to the parameters of scheduleAlarm; the signature leaves open the unit of
	 * the long delay and interval.
	 */
	public void scheduleRecurringAlarm(AlertType type, AlarmKind source, long delay, long interval, boolean force,
						  EventListener callback);

	public void onAlertDelivered(TriggerableAlert trigger, long delay, OperationResult result);

	/**
	 * Pairs with sendSMSFallback, which returns an OperationResult.
	 */
	public boolean isSMSFallbackAvailable();

	public void onAlertReceived(TriggerableAlert trigger);

	public void onPushTokenChanged(String token);

	public void clearContinuingAlerts();

	public void updateLossDetection(BeaconData data);

	public boolean reconnect(DisconnectReason reason);

	public HashMap getProgressingButtons();

	public boolean isPerAlertActive();

	public void onLowPriority();

	public void onCommandReceived(String basePath);

	public void removePolicy(Switchable observer);

	public void stop();

	public void startLossDetectionTest();

	/** The pull cord of the device (Ascom Myco, AscomPullCordReceiver) was attached or detached. */
	public void setPullCordAttached(boolean attached);

	public void setBtLossDetectionActivated(boolean value);

	/**
	 * Takes two ints, named minutes and target, and returns a Location2.
	 */
	public LocationCollector.Location2 getMessageAt(int minutes, int target);

	public String getServerDegradationMessage();

	public LocationCollector.Location2 scanForNewLocation(LocationCollector.LocationType type, TriggerReason reason);

	public NetworkListener getNetworkListener();

	public boolean isBeaconScanRequired();

	public void sendDeviceErrorToServerForErrorProtocol(String message);

	public void onLocationChanged();

	public void performTagAction(String tag, LocationCollector.Location2 location, String value);

	public void startListening();

	public void sendAttachmentUploadNotSupported();

	public void setShortcutVoiceRecordActive(boolean active);

	public void onAppUpdate();

	public void onAlarm(IndAlarm alarm);

	public void confirmRouteFinished();

	/**
	 * Takes host, user and password as Strings, plus two boolean flags named type and hash.
	 */
	public void connect(String host, String user, String password, boolean type, boolean hash);

	public void setAutoMode(boolean value);

	public void sendConfig(AlertNotice.AlertReason reason);

	public AlertResult startRoute(AlertItem item);

	public void showAlert(IncommingAlert alert);

	public IncommingAlert getAlertByUid(String guid);

	public void onUserChanged(String url);

	public List getPendingList();

	/** The alerts waiting for an answer, as app.alert3.Alert. */
	public List getActiveAlerts();

	/** Writes a shown alert's state (muted) back into the alert the controller keeps under its server GUID. */
	public void saveAlert(Alert alert);

	/** Silences a shown alert: its sound stops and it is kept as muted (the mute of the alert screens). */
	public void dismissAlarm(Alert alert);

	public void onTimeout();

	public void setAlarmEnabled(boolean active);

	public void setConfirmationRequired(boolean secure);

	public void onLocalConfig(AlertNotice notice);

	public HistoryItem findAlertByKey(String message, boolean pending);

	public boolean isPushToTalkFloaterVisible();

	/**
	 * Takes the stream with its size as a long; addRouteReport takes the same stream and size
	 * together with text and an image id.
	 */
	public void uploadRouteReportImage(RouteReport report, InputStream stream, long size);

	public AlertResult stopRoute(AlertItem item);

	public Alert getGroupById(String id);

	public boolean hasActiveAlert();

	public NamedEntry getConnectionInformation();

	/**
	 * Pairs with stopConnectionInfo; getConnectionInformation returns a NamedEntry.
	 */
	public void startConnectionInfo();

	public void stopConnectionInfo();

	public boolean isSelfTestRunning();

	public void onLogout();

	public void disconnect(DisconnectReason reason);

	public void onNetworkRecovered();

	public BeaconLocation getBeaconLocation();

	/**
	 * The AtomicBoolean is a flag that caller and implementation share by reference; failures come
	 * out as IOException.
	 */
	public void downloadAttachment(ch.welvemex.mobile.domain.Attachment attachment, File file,
			ProgressListener listener, AtomicBoolean cancelled) throws IOException;

	public void updateLastLocalizationRequest(PositionReading configuration);

	/**
	 * Takes a ResolvableError, the type AlertEvent extends.
	 */
	public void setSecurityConfig(ResolvableError error);

	public List getHistory();

	/**
	 * The history as the screens' HistoryItem (app.alert3); getHistory gives the controller's own
	 * items.
	 */
	public List getAlertHistory();

	/**
	 * Opens a contact link of an alert, e.g. "tel:0441234".
	 */
	public void handleContactAction(String uri);

	public boolean canShutdownSafely();

	public void showErrorMessage(String host);

	public AlertResult confirmRouteCheckpoint(AlertItem item, TriggerInfo event, boolean force);

	public LocationCollector getLocationCollector(LocationCollector.LocationType type);

	/**
	 * Declares no checked exception, unlike uploadInBackground, and reports through a
	 * CancelableProgressListener.
	 */
	public void uploadFile(InputStream source, String value, CancelableProgressListener listener,
			ReportType type);

	/**
	 * Returns an OperationResult like createAlertRequest; isSMSFallbackAvailable is the matching
	 * query.
	 */
	public OperationResult sendSMSFallback(TriggerableAlert trigger, long delay, String reason);

	public void onDelayElapsed(long value);

	public boolean isRouteCheckpointMissedAlarm();

	public List getDebugConnectionData();

	/**
	 * The connection debug history as ConnectivityEvents, oldest first (the debug connection screen).
	 */
	public List getConnectivityEvents();


	public AlertResult addRouteReport(String text, String imageGuid, InputStream imageStream, long imageSize);

	public void onSessionStart();

	public RoutesUIState getRouteState();

	public void onSessionEnd();

	public void onAlertRemoved(IncommingAlert alert);

	public int getBatteryLevel();

	/**
	 * Declares plain Exception, so callers must catch broadly. downloadLocalization declares no checked
	 * exception at all.
	 */
	public void uploadInBackground(File file, String name, ReportType type) throws Exception;

	/**
	 * Returns the CacheState nested in FileTransferManager for a file id.
	 */
	public FileTransferManager.CacheState getFileState(String id);

	public List getRunnableMacros();

	public void registerBtAlertButton(Beacon beacon);

	public void onMessageQueued(String serialNumber);

	public void removeControllerContinuingAlerts(List items);

	public void setTimeouts(long items, long seconds);

	public void onDisconnect();

	public boolean isRegistering();

	public File getFileByGuid(String name);

	public boolean isServerDegraded();

	/**
	 * Returns the ConnectionState type that DeviceEventListener.onStateChanged and
	 * StateListener.onStateChanged also receive.
	 */
	public ConnectionState getConnectionState();

	public void saveAttachment(ch.welvemex.mobile.domain.Attachment attachment, File file, ProgressListener listener)
			throws IOException;

	public void onAlertTriggered(TriggerableAlert trigger, long duration);

	public boolean isUSBCableConnected();


	public BeaconData getRegisteredLossDetection();

	/**
	 * Takes both certificates as Strings and returns a boolean, whereas importCertificate takes
	 * bytes and throws.
	 */
	public boolean changeCertificates(String clientCertificate, String serverCertificate);

	public boolean isAlerting(TriggerEvent event);

	public void setBackgroundMode(boolean foreground);

	public void onStop();

	public void deregisterButton(BeaconData data);

	public void onRestart();

	public Beacon getRegisteredBtAlertButton();

	/**
	 * Progress given as a current count out of a total.
	 */
	interface ProgressCallback {

		public void update(int current, int total);

	}

	/**
	 * Callers can poll isResolved and isCancelled; resolve turns a title and an int type into a
	 * ValueHolder.
	 */
	interface Resolver {

		public boolean isResolved();

		public boolean isCancelled();

		public ValueHolder resolve(String title, int type);

	}

	/**
	 * The lone-worker screen as the supervision sees it: whether it can act, the panic request and
	 * the question for the unsupervised duration (blocks until the user answers).
	 */
	interface Listener {

		public boolean canRequestAlarm();

		public boolean isWorkerReady();

		public void onPanicRequested();

		public ValueHolder askForDuration(String title, int maxMinutes);

	}

}
