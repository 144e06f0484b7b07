/*
 * Declares the contract between the app's screens and its background work: alert triggering and
 * answering, connection control, location collection, ValviRo supervision, routes, Bluetooth
 * buttons and loss detection, file transfer, push-to-talk and notifications. It extends
 * IChatService and IProactiveHandoverManager, so any implementation must also provide every chat
 * operation. Many operations come in start/stop, pause/resume, add/remove or register/deregister
 * pairs. Calls that may fail during communication declare the checked CommunicationException or a
 * plain Exception, so callers must handle them.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.IndAlarm;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.ConnectionInformation;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.controller.localisation.IBluetoothDevice;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.ManualLocation;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.mobile.controller.routeControl.RouteReport;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import ch.welvemex.mobile.domain.ActiveGroup;
import ch.welvemex.mobile.domain.AlarmReport;
import ch.welvemex.mobile.domain.AlertListSearchResult;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.Attachment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.LogFileType;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteActionResult;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.ServerDegradation;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import connection.TimedException;

public interface IBackgroundService extends IChatService, IProactiveHandoverManager {

    /**
     * Receives the current attempt together with the maximum, so a listener can show progress such
     * as attempt 2 of 5.
     */
    public interface RetryCallback {
        void onRetry(int currentAttempt, int maxAttempts);
    }

    /**
     * Groups a connection check, a connected query and a user query whose duration comes back
     * wrapped in a Reference rather than as a bare Integer.
     */
    public interface UserAwareReconnectable {
        boolean ensureConnection();

        boolean isConnected();

        Reference<Integer> askUserForDuration(String title, int progress);
    }

    /**
     * Takes a separate timeout for starting the scan and an overall timeout, both as longs.
     */
    void triggerGPSSCan(long startTimeOut, long timeOut);

    /**
     * The reason records why supervision is requested; the flag chooses whether a connecting
     * activity is shown meanwhile.
     */
    void ensureValviRoSupervisionStarted(ValviroStartReason reason, boolean showConnectingActivity);

    void stopValviRoSupervision();

    ValviRoState getValviRoState();

    boolean isValviRoAlarmActive();

    void showValviRoLocalizationWarning(String message);

    void changeDnDRestriction(boolean restricted);

    void onLocationChanged();

    void resetConfiguration();

    /**
     * Takes the certificate password and path and reports the outcome as a boolean.
     */
    boolean changeCertificates(String certPassword, String certPath);

    void addUnsucessfulTriggeration(TriggerableAlert tmpAlert, String tmpSubject);

    /**
     * Counterpart of pauseConnectionMonitor below.
     */
    void resumeConnectionMonitor();

    void pauseConnectionMonitor();

    void initializeRouteService();

    /**
     * Tries to stop all background services and returns after this process has finished.
     */
    void shutdown(LogoutReason reason);

    void setIsRunningOnForeground(boolean isRunningOnForeground);

    boolean isConnected();

    boolean isUSBCableConnected();

    String getCurrentNovaAlertAddress();

    ConnectionStatus getConnectionStatus();

    ConnectionInformation getConnectionInformation();

    /**
     * Triggers an alert of a dummy type with the given parameters.
     */
    void triggerBackgroundAlert(BackgroundAlertType type, BackgroundTriggerSourceType source, long callNumber, long triggerTimestamp, ITriggerStateListener listener);

    /**
     * Overload that starts from a concrete TriggerableAlert and a text instead of a trigger source
     * and timestamp; both forms report through an ITriggerStateListener.
     */
    void triggerBackgroundAlert(TriggerableAlert alert, BackgroundAlertType type, String text, long callNumber, ITriggerStateListener listener);

    /**
     * Takes a LogoutReason and reports the outcome as a boolean.
     */
    boolean reconnect(LogoutReason logoutReason);

    /**
     * A failed answer reaches the caller as a checked CommunicationException; isHidden is passed
     * alongside the reaction.
     */
    void answerAlert(IncommingAlert alert, AlertReaction reaction, boolean isHidden) throws CommunicationException;

    /**
     * Besides returning a TriggerResponse, takes the alert address in a Reference holder plus
     * attachments and tags, and declares CommunicationException.
     */
    TriggerResponse triggerAlert(TriggerableAlert alert, String text, long callNumber, Reference<String> alertAddress, List<TriggerableAlertAttachment> attachmentsToSend, List<String> tags) throws CommunicationException;

    /**
     * Returns the list of TriggerableAlert objects that can be triggered.
     */
    List<TriggerableAlert> getTriggerableAlerts();

    void registerNewPushToken(String pushToken);

    boolean shouldAskBeforeTriggering();

    List<Macro> getRunnableMacros();

    /**
     * Parameters are passed as a map of string names to string values; the outcome comes back as a
     * MacroResult.
     */
    MacroResult runMacro(Macro tmpMacro, Map<String, String> parameters);

    AlertListSearchResult runAlertListSearchResult(String uri);

    ManualLocation getLastManualLocation();

    GpsLocation getLastGPSLocation();

    /**
     * Returns the concrete ArrayList type rather than List.
     */
    ArrayList<ActiveGroup> getActiveGroupsDefinition();

    List<HistoryItem> getHistoryItems();

    List<IncommingAlert> getPendingAlerts();

    /**
     * Counterpart of getLastVisibleButtons.
     */
    void setLastVisibleButtons(List<BtLeButton> buttonsInRange);

    void clearHistoryItems();

    /**
     * Takes a list of items, unlike clearHistoryItems, which takes no argument.
     */
    void removeHistoryItems(List<HistoryItem> items);

    void showTriggeringAlertNotification(TriggerableAlert alert, long sourceId);

    void showNotificationScanOnAlert(TriggerableAlert tmpAlert, long tmpCallNumber);

    /**
     * Takes the TriggerResponse of a trigger attempt together with the alert and its call number.
     */
    void updateTriggeringAlertNotification(TriggerableAlert tmpAlert, long callNumber, TriggerResponse message);

    BeaconLocation getLastBeaconLocation();

    WifiLocation getLastWIFILocation();

    NfcLocation getLastNfcLocation();

    /**
     * Takes both the kind of location and the location itself.
     */
    void triggerMacroOnLocation(ILocationCollector.LocationType locationType, ILocationCollector.ILocation location);

    void allPermissionsGranted();

    void permissionGranted();

    QRCodeLocation getLastQRCodeLocation();

    void setOverrideBluetoothLocationScan(boolean overBTLocScan);

    boolean getOverrideBluetoothLocationScan();

    SelfTriggeredAlert getLastSelfTriggeredAlert();

    void ensureNFCEnabled();

    void ensureGPSEnabled();

    boolean canEnterManualLocation();

    void lossDetectionChanged(boolean nowActive);

    void valviRoBlockDevice();

    void valviRoUnBlockDevice();

    void ensureLocalNotConnectedAlarmNotifying(IncommingAlert.NotificationType tmpActiveNotificationType);

    void makeValviRoCall();

    boolean isValviRoRunning();

    boolean canShutdownSafely();

    /**
     * Declares a plain Exception, so callers must catch any checked failure of the macro run.
     */
    boolean executeValviRoMacro(String currentValviRoScenario, Map<String,String> parameters) throws Exception;

    List<ContinuingAlert> getContinuingAlerts();

    void removeContinuingAlerts(List<ContinuingAlert> alerts);

    /**
     * Looks the report up by a String id and declares CommunicationException.
     */
    AlarmReport getAlertReport(String id) throws CommunicationException;

    /**
     * Returns the connect failures as TimedException objects.
     */
    List<TimedException> getLastConnectFailureReasons();

    void reportUserInteraction();

    void initPhoneStateListener();

    void muteLocalisationTone();

    void showSmsAlert(String phoneNumber, String message);

    void openAlarmReportFor(SelfTriggeredAlert lastSelfTriggeredAlert);

    /**
     * Counterpart of addNotConnectedNotificationEnabler below.
     */
    void removeNotConnectedNotificationEnabler(NotConnectedNotificationEnabler enabler);

    void addNotConnectedNotificationEnabler(NotConnectedNotificationEnabler enabler);

    /**
     * Pairs with removeBackgroundListener below.
     */
    void addBackgroundListener(BackgroundEventListener listener);

    void removeBackgroundListener(BackgroundEventListener listener);

    /**
     * Counterpart of resumeNotConnectedNotification below.
     */
    void pauseNotConnectedNotification();

    void resumeNotConnectedNotification();

    void setBtAlertButtonActivated(boolean activated);

    void setBtLossDetectionActivated(boolean activated);

    Beacon getRegisteredLossDetection();

    List<Beacon> getRegisteredButtons();

    /**
     * The register, deregister and update calls for loss detection and buttons all take a Beacon.
     */
    void registerLossDetection(Beacon beacon);

    void registerButton(Beacon beacon);

    void deregisterLossDetection(Beacon beacon);

    void deregisterButton(Beacon beacon);

    void updateLossDetection(Beacon beacon);

    /**
     * Looks the item up by a String guid; the flag asks for a file existence check as well.
     */
    HistoryItem getHistoryItem(String guid, boolean checkFileExistence);

    void newErrorOccured(ResolvableError error);

    /**
     * Takes a long guid, unlike getHistoryItem, which takes a String.
     */
    HistoryItem getSelfTriggeredHistoryItem(long guid);

    void openInstallPanicButtonAddOnDialog();

    boolean isAlerting(SelfTriggeredAlert alert);

    /**
     * Takes an ITriggerStateListener, the same listener type the trigger methods use.
     */
    void abortAlerting(SelfTriggeredAlert alert, ITriggerStateListener listener);

    int getPlayDurationOfPTTFile(String ptt_message_id);

    void changeWhitelistAutoRevokePermissionsRestriction(boolean doAllowWhitelistAutoRevokePermissions);

    LocalizationRequest getLastLocalizationRequest();

    void onValviroRoutesStateChanged(boolean stateRunning);

    int getPanicButtonAlertNumber();

    BtLeButton getRegisteredBtAlertButton();

    void registerBtAlertButton(BtLeButton btAlertButton);

    void unRegisterBtAlertButton();

    void startBtAlertButtonManager();

    void stopBtAlertButtonManager();

    /**
     * The battery level arrives together with a long timestamp.
     */
    void updateRegisteredBtAlertButtonBatteryLevel(int batteryLevel, long timestamp);

    void updateRegisteredBtAlertButtonConnectionState(boolean connected);

    void reportManualReconnect();

    /**
     * Takes and returns a HashMap from String keys to Long values; getProgressingButtons is its
     * counterpart.
     */
    void setProgressingButtons(HashMap<String, Long> progressingIds);

    HashMap<String, Long> getProgressingButtons();

    List<BtLeButton> getLastVisibleButtons();

    void clearLastManualOrQROrNFCLocation();

    void moveLocalAlarmToHistory(String alarmId);

    void registerFileListener(String guid, IProgress progress);

    boolean isLossDetectionActivated();

    List<DebugConnectionData> getDebugConnectionData();

    ServerDegradationSeverity getServerDegradationSeverity();

    String getServerDegradationMessage();

    void checkForMissedDegradations(boolean force);

    void removeContinuingAlert(String alertId);

    void updateLastLocalizationRequest(LocalizationRequest locRequest);

    boolean isServerDegraded();

    void clearContinuingAlerts();

    /**
     * Takes a collector for GPS and returns an ILocationCollector.
     */
    ILocationCollector updateGpsLocationCollector(ILocationCollector collector);

    ILocationCollector getLocationCollector(ILocationCollector.LocationType locationType);

    /**
     * Takes a set of location types and returns a map keyed by those types.
     */
    Map<ILocationCollector.LocationType, ILocationCollector.ILocation> getLastLocationsFor(EnumSet<ILocationCollector.LocationType> locationTypes);

    /**
     * Takes a force flag, a ManualResetEvent for the finished state and the update reason, and
     * returns an EnumSet of location types.
     */
    EnumSet<ILocationCollector.LocationType> initiateScansForNewLocations(boolean force, ManualResetEvent finishedEvent, LocationUpdateReason reason);

    /**
     * Works on one location type and returns a single location, unlike
     * initiateScansForNewLocations.
     */
    ILocationCollector.ILocation scanForNewLocation(ILocationCollector.LocationType locationType, LocationUpdateReason reason);

    void setCurrentLocation(ILocationCollector.ILocation location, LocationUpdateReason reason);

    /**
     * Reports the outcome of the send as a boolean.
     */
    boolean sendLocationImmediatelly(ILocationCollector.ILocation location, LocationUpdateReason reason);

    /**
     * Returns the downloaded File, reports through an IProgress and declares
     * CommunicationException.
     */
    File downloadFile(String downloadPath, IProgress fileProgressListener, AttachmentType attachmentType) throws CommunicationException;

    boolean isLocalizationSupported();

    List<ServerDegradation> getServerDegradations();

    boolean isPerAlertActive();

    void notifyUserMacroFailed();

    void notifyUserMacroSuccess(String message);

    /**
     * Returns a TriggerResponse like triggerAlert; isSMSFallbackAvailable is the matching query.
     */
    TriggerResponse sendSMSFallback(TriggerableAlert triggerable, long callNumber, String phoneNumber);

    boolean isSMSFallbackAvailable();

    void registeredButtonPressedInTestMode(IBluetoothDevice device, boolean shouldTerminateTest);

    List<RouteReport> getReportList();

    long getBtLossDetectionTestTimeLeft();

    int getRemainingScanTime();

    int getLastBtLossDetectionBatteryLvl();

    /**
     * Counterpart of stopBtLossDetectionTest below.
     */
    void startBtLossDetectionTest();

    void stopBtLossDetectionTest();

    boolean isRouteCheckpointMissedAlarm();

    IStatisticsReporter getStatisticsReporter();

    boolean muteRoutesLocalisationTone();

    void muteNotification(IncommingAlert alert);

    void btLossDetectionChangedInTestMode();

    boolean isRouteCheckpointPrewarnPlaying();

    void muteRouteCheckpointPrewarn();

    /**
     * Overload that takes an IncommingAlert; the other overload takes a long source id.
     */
    void cancelNotification(IncommingAlert alert);

    void cancelPreAlert(BackgroundAlertType type);

    boolean isRouteFinished();

    void confirmRouteFinished();

    /**
     * Each route action takes the Route and returns a RouteActionResult.
     */
    RouteActionResult startRoute(Route route);

    RouteActionResult resumeRoute(Route route);

    RouteActionResult stopRoute(Route route);

    /**
     * isCurrentlyLate is passed with the confirmed checkpoint.
     */
    RouteActionResult confirmRouteCheckpoint(Route route, RouteCheckpoint checkpoint, boolean isCurrentlyLate);

    /**
     * The extension is given in whole minutes as an int.
     */
    RouteActionResult extendRouteCheckpointTime(Route route, RouteCheckpoint checkpoint, int minutes);

    /**
     * Counterpart of isRouteActivityActiveAndInForeground.
     */
    void setRouteActivityActiveAndInForeground(boolean activeAndInForeground);

    boolean isRouteActive();

    boolean isRouteActivityActiveAndInForeground();

    void sendDeviceErrorToServerForErrorProtocol(String errorUrl);

    void cancelNotification(long sourceId);

    boolean isBtButtonRegistered();

    void openConfigFile(String tmpFilename);

    boolean showWelcomeScreen();

    void setShortcutVoiceRecordActive(boolean active);

    void triggerDirectAlert(TriggerableAlert direct);

    boolean anyManuallyTriggerableMacro();

    String getRingtoneForNotificationType(IncommingAlert.NotificationType alertType);

    void processIndAlarmFromPushNotification(IndAlarm indAlarm);

    boolean hasOngoingCall();

    /**
     * The two lookups find an alert by group alarm id or by server guid.
     */
    IncommingAlert getIncommingAlertByGroupAlarmId(String groupAlarmId);

    IncommingAlert getIncommingAlertByServerGuid(String serverGuid);

    /**
     * abortNotification, alertTimedOut and closeTimedOutAlert each take the IncommingAlert
     * concerned.
     */
    void abortNotification(IncommingAlert alert);

    void alertTimedOut(IncommingAlert alert);

    void closeTimedOutAlert(IncommingAlert alert);

    boolean hasActiveCall();

    boolean isPanicButtonEnabled();

    void setWelcomeScreenActivated(boolean activated);

    boolean isPanicButtonAddOnInstalled();

    void performTagActions(String usbTag, ILocationCollector.ILocation alternativeLocation, String deviceId);

    HistoryItem getHistoryAlertByGroupAlarmId(String alarmId);

    File getFileByGuid(String guid);

    ArrayList<File> getLogs(LogFileType logFileType);

    void initiateCall(String number);

    boolean isNotificationTypeIntense(IncommingAlert.NotificationType type);

    /**
     * isUploadSupported and isAttachmentPreambleSupported are the queries that go with the upload
     * calls below.
     */
    boolean isUploadSupported(AttachmentType type);

    boolean isAttachmentPreambleSupported(byte preamble);

    /**
     * Declares a plain Exception and takes the file, its guid and its attachment type.
     */
    void uploadInBackground(File file, String guid, AttachmentType attachmentType) throws Exception;

    void sendAttachmentUploadNotSupported();

    void changeUserData(String email, String password, String phone, boolean login, boolean sendTestAlarm);

    /**
     * Returns a boolean for the start; stopPushToTalkStream is its counterpart.
     */
    boolean startPushToTalkStream(IPttServiceListener listener);

    void stopPushToTalkStream();

    String getCurrentPTTMessageID();

    /**
     * Returns an IPTTPlaybackEngine for the URL and reports through the given progress.
     */
    IPTTPlaybackEngine playbackPushToTalkMessage(String url, IPlaybackEngineProgress progress);

    /**
     * The abort flag is an AtomicBoolean, so a caller on another thread can set it and the change
     * is visible across threads.
     */
    void downloadHttpFile(Attachment attachment, File tmpFile, IProgress progress, AtomicBoolean isAborted) throws Exception;

    void downloadLocalization(LocalizationRequest localizationRequest, IProgress progress) throws Exception;

    void downloadAlertAttachment(Attachment attachment, File tmpFile, IProgress fp) throws Exception;

    void changeLanguage(String languageCode);

    void currentlyTalkingPTTUsersChanged(List<ChatUser> chatUsers);

    /**
     * Takes the image as an InputStream together with its size in a long.
     */
    RouteActionResult addRouteReport(String routeUUID, String comment, InputStream imageStream, long size);

    /**
     * Reports through an IBulkFileDownloader; uploadFileBulk reports through an
     * IStoppableProgress.
     */
    void startDownloadBulk(String guid, IBulkFileDownloader downloader, AttachmentType attachmentType);

    void uploadRouteReportImage(RouteReport eventReport, InputStream imageStream, long size);

    void uploadFileBulk(InputStream originalStream, String guid, IStoppableProgress progress, AttachmentType attachmentType);

    /**
     * The final modifier on the listener parameter has no effect on implementers or callers.
     */
    void sendPttCall(ChatChannel channel, final IPttCallListener listener);

    boolean getBtAlertButtonActivated();

    RoutesUIState getRoutesState();

    /**
     * Looks the file state up by guid.
     */
    FileController.FileState getFileState(String guid);
}
