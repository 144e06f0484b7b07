package ch.welvemex.mobile.controller;
import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.GPSLocation;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.BeaconLocationUtil;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.LocalisationController;
import ch.welvemex.mobile.domain.ActiveGroup;
import ch.welvemex.mobile.domain.AlertTriggering;
import ch.welvemex.mobile.domain.Attachment;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the alert, macro and group lists, passes events on to listeners, and triggers alerts with
 * scan-on-alert localisation and retries.
 */
public abstract class BackgroundService implements IBackgroundService {

    private static final Logger log = LoggerFactory.getLogger(BackgroundService.class);

    protected List<BackgroundEventListener> listeners;

    private MessageProvider msg;
    protected List<IncommingAlert> pendingAlerts;
    protected List<TriggerableAlert> triggerableAlerts;
    // Contains the direct alerts
    protected List<TriggerableAlert> triggerableDirectAlerts;

    private final Object directAlertsLock = new Object();
    protected List<ContinuingAlert> continuingAlerts;
    protected List<Macro> runnableMacros;
    private ArrayList<ActiveGroup> activeGroupsList = new ArrayList<>();
    protected boolean serverDegraded = false;
    protected ServerDegradationSeverity serverDegradationSeverity = ServerDegradationSeverity.INFO;
    protected String serverDegradationMessage = "";

    protected ICommunicationController com;
    protected StatisticsCollector statisticsCollector;
    private Configuration config;
    private boolean shutdown;
    private final FileController fileController;

    private LocalisationController localisationController;

    @Deprecated
    private SelfTriggeredAlert lastSelfTriggeredAlert;

    /**
     * Returns null when persistence is unsupported. Uses the other loader when there is no binary
     * file or reading it fails. A binary file that loads is also written out as Json.
     */
    private <T> List<T> unpersistList(String bname, PersistanceUtilities.EmptyPersistableCreator<T> creator, Class<T> cls) {
        if (!PersistanceManager.persistanceIsSupported()) {
            return null;
        }
        if (!PersistanceManager.binFileExists(bname)) {
            return unpersistList(bname, cls);
        }
        log.debug("Persistence: Load Bin file of type " + cls.getName());
        try {
            DataInputStream in = PersistanceManager.openForRead(bname);
            List<T> list = PersistanceUtilities.unpersistList(in, creator);
            in.close();
            try {
                // A failed Json write is only logged; the loaded list is still returned.
                PersistanceManager.writeTosJson(bname, list);
            } catch (Exception e) {
                log.error("Persistence: Failed to write '" + cls.getName() + "' to Json! " + e.getMessage(), e);
            }
            return list;

        } catch (Throwable e) {
            // Catches Throwable, so any failure while reading the binary file falls back to the
            // other loader.
            return unpersistList(bname, cls);
        }
    }

    protected IConnectionMonitor createConnectionMonitor(Configuration config, ICommunicationController com) {
        return new ConnectionMonitor(config, com);
    }

    protected ICommunicationController createCommunicationController(Configuration config, CommunicationListener communicationListener) {
        return new CommunicationController(config, communicationListener, statisticsCollector);
    }


    @Override
    public List<TriggerableAlert> getTriggerableAlerts() {
        // Regular alerts are copied outside the lock; only the direct alerts are read under
        // directAlertsLock.
        List<TriggerableAlert> triggerableList = new ArrayList<>(triggerableAlerts);
        synchronized (directAlertsLock) {
            // Without direct alerts, the list is returned unsorted, in stored order.
            if (triggerableDirectAlerts.size() > 0) {
                triggerableList.addAll(triggerableDirectAlerts);
                // Direct alerts come before other alerts at the same position
                Collections.sort(triggerableList, (o1, o2) -> {
                    // Sorted by ascending position. Collections.sort is stable, so alerts of the
                    // same position and kind keep their current order.
                    int positionComparison = Integer.compare(o1.getPosition(), o2.getPosition());
                    if (positionComparison == 0) {
                        if (o1.isDirectAlert() && !o2.isDirectAlert()) return -1;
                        if (o2.isDirectAlert() && !o1.isDirectAlert()) return 1;
                    }
                    return positionComparison;
                });
            }
            return triggerableList;
        }
    }

    @Override
    public List<Macro> getRunnableMacros() {
        return new ArrayList<>(runnableMacros);
    }

    @Override
    public ArrayList<ActiveGroup> getActiveGroupsDefinition() {
        // Returns the live list, not a copy like the other getters.
        return activeGroupsList;
    }

    @Override
    public boolean anyManuallyTriggerableMacro() {
        // Any active group counts as manually triggerable, whatever the macros allow.
        if (!activeGroupsList.isEmpty()) return true;
        if (runnableMacros == null || runnableMacros.isEmpty()) return false;
        for (Macro m : runnableMacros) {
            if (m.canTriggerMacroManually()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addBackgroundListener(BackgroundEventListener l) {
        // New listeners go to the front and are sent the current state at once, so they do not
        // wait for the next change event.
        listeners.add(0, l);
        l.historyItemsChanged(getHistoryItems());
        l.pendingAlertsChanged(getPendingAlerts());
        l.triggerableAlertsChanged(getTriggerableAlerts());
        l.continuingAlertsChanged(getContinuingAlerts());
        l.updateServerDegradation(serverDegraded, serverDegradationSeverity, serverDegradationMessage);

        tryToResolveErrors();
    }

    @Override
    public List<ContinuingAlert> getContinuingAlerts() {
        return new ArrayList<>(continuingAlerts);
    }

    @Override
    public void removeBackgroundListener(BackgroundEventListener l) {
        listeners.remove(l);
    }


    @Override
    public List<IncommingAlert> getPendingAlerts() {
        return new ArrayList<>(pendingAlerts);
    }

    private void firestartScanOnAlert(long timeStamp) {
        for (BackgroundEventListener l : getBackgroundEventListeners()) {
            l.startScanOnAlert(timeStamp);
        }

    }

    private void fireOnNewDebugConnectionData(DebugConnectionData data) {
        for (BackgroundEventListener l : getBackgroundEventListeners()) {
            l.newDebugConnectionData(data);
        }
    }

    public void fireChatMessageChanged(ChatMessage msg) {
        for (BackgroundEventListener l : getBackgroundEventListeners()) {
            l.chatMessageUpdated(msg);
        }
    }

    @Override
    public void chatMessageUpdate(ChatMessage msg) {
        fireChatMessageChanged(msg);
    }

    @Override
    public boolean getFileMustBeUploaded(String uuid) {
        return fileController.getFileMustBeUploaded(uuid);
    }

    public void updateLocationOnAlert(int duration, TriggerableAlert ta, long timeStamp) {
        // A duration of -1 disables scan on alert.
        if (duration == -1) return;
        if (ta != null) {
            if (config.ignoreLocalization(ta.getId())) {
                log.warn("ScanOnAlert: Ignore scan on alert - localization should be ignored for alert " + ta.getId());
                return;
            }
        }
        log.debug("ScanOnAlert: Try to start scan on alert");
        List<ILocationCollector.LocationType> scanTypes = new ArrayList<>();

        final EnumSet<ILocationCollector.ScanOnAlertType> types = config.GetScanOnAlertTypes();
        // With ALL, a position that is good enough from either beacons or GPS skips scanning
        // entirely.
        if (types.contains(ILocationCollector.ScanOnAlertType.ALL)) {
            // First check whether the known position is already good enough
            if (!newBTScanRequired()) {
                log.debug("ScanOnAlert: No scan needed - beacon position is already good enough");
                return;
            }
            if (!newGpsScanRequired()) {
                log.debug("ScanOnAlert: No scan needed - gps position is already good enough");
                return;
            }

            scanTypes.add(ILocationCollector.LocationType.GPS);
            scanTypes.add(ILocationCollector.LocationType.BTLE);
            scanTypes.add(ILocationCollector.LocationType.WIFI);
        } else {
            boolean hasBlueTooth = types.contains(ILocationCollector.ScanOnAlertType.BTLE);
            // With BTLE as the only type the beacon check is skipped, so a beacon scan or wait
            // always happens.
            if (!(types.size() == 1 && hasBlueTooth)) {
                if (hasBlueTooth) {
                    // First check whether the known position is already good enough
                    if (!newBTScanRequired()) {
                        log.debug("ScanOnAlert: No scan needed - beacon position is already good enough");
                        return;
                    }
                }
            }

            if (hasBlueTooth) {
                scanTypes.add(ILocationCollector.LocationType.BTLE);
            }
            // A recent, accurate GPS fix returns here, even though BTLE may already have been
            // added to the scan types.
            if (types.contains(ILocationCollector.ScanOnAlertType.GPS)) {
                if (!newGpsScanRequired()) {
                    log.debug("ScanOnAlert: No scan needed - gps position is already good enough");
                    return;
                }
                scanTypes.add(ILocationCollector.LocationType.GPS);
            }

            if (types.contains(ILocationCollector.ScanOnAlertType.WIFI)) {
                scanTypes.add(ILocationCollector.LocationType.WIFI);
            }
        }

        // Reached when the configured set contains none of ALL, BTLE, GPS or WIFI.
        if (scanTypes.size() == 0) {
            log.error("ScanOnAlert: No types defined");
            return;
        }

        // There have to be at least one Type because of check for scanTypes.size()
        try {
            if (ta != null) {
                showNotificationScanOnAlert(ta, timeStamp);
            }
            ILocationCollector.LocationType[] sarray = scanTypes.toArray(new ILocationCollector.LocationType[scanTypes.size()]);
            Timing.currentMilliseconds();
            firestartScanOnAlert(Timing.currentMilliseconds());
            log.debug("ScanOnAlert: Start location updates");

            // When only BTLE is wanted and its collector is already running, this just waits the
            // duration and lets the running scan deliver positions instead of requesting a new
            // one.
            if (sarray.length == 1 && sarray[0] == ILocationCollector.LocationType.BTLE) {
                final ILocationCollector collector = localisationController.getLocationCollector(ILocationCollector.LocationType.BTLE);
                if (collector != null && collector.isEnabled() && collector.isRunningSet()) {
                    Thread.sleep(duration * 1000);
                    return;
                }
            }

            // The duration is in seconds, so 10 becomes 10000 ms.
            localisationController.scanForImmediateLocation(LocationUpdateReason.ALERT_TRIGGERED, duration * 1000, sarray);
        } catch (Exception e) {
            log.error("ScanOnAlert: Unexpected exception while scan on alert" + e.getMessage(), e);
        }
    }

    /**
     * A scan is needed when there is no fix, when the fix is at least the scan-on-alert duration
     * old in whole seconds, or when its accuracy is 10 or more. Example: with a duration of 15, a
     * fix 14999 ms old counts as 14 s, so it is still fresh if its accuracy is 8.
     */
    private boolean newGpsScanRequired() {
        GPSLocation loc = getLastGPSLocation();
        if (loc == null) {
            return true;
        }

        long secondsOfAge = (Timing.currentMillisSinceJanuary1970() - loc.getTimestamp()) / 1000;
        if (secondsOfAge >= config.getScanOnAlertDuration()) {
            return true;
        }
        return loc.getAccuracy() >= 10;
    }


    /**
     * Beacons are checked only for a negative threshold; a threshold of 0 or more, or any
     * exception, always asks for a scan. The power must be strictly above the threshold: with
     * threshold -70, a power of -65 skips the scan and -70 requires one.
     */
    private boolean newBTScanRequired() {
        try {
            int gpsBtThreshold = config.getGpsBtThreshold();
            if (gpsBtThreshold < 0) {
                BeaconLocation btLocation = getLastBeaconLocation();
                if (btLocation == null || btLocation.getVisibleBeacons().size() == 0 ||
                        !BeaconLocationUtil.hasValidLocation(btLocation, config, config.getScanOnAlertDuration())) {
                    // no usable beacon scan: a new localisation is required
                    log.debug("ScanOnAlert: New Localisation required - no valid beacon found");
                    return true;
                }
                int maxBtPower = BeaconLocationUtil.getLastBeaconPower(btLocation);
                if (maxBtPower > gpsBtThreshold) {
                    log.debug("ScanOnAlert: No Localisation required. Threshold: " + gpsBtThreshold + " - Last scanned beacon power: " + maxBtPower);
                    return false;
                }
                log.debug("ScanOnAlert: New Localisation required. Threshold: " + gpsBtThreshold + " - Last scanned beacon power: " + maxBtPower);
            }
        } catch (Exception e) {
            log.error("ScanOnAlert: Error while GPS-BT Threshold " + e.getMessage(), e);
        }
        return true;
    }

    private void tryToTriggerAlerts(List<AlertTriggering> stashedTriggeringAlerts) {
        if (stashedTriggeringAlerts == null || stashedTriggeringAlerts.size() == 0) {
            return;
        }
        log.debug("TriggerAlert: Try to trigger " + stashedTriggeringAlerts.size() + " alerts");

        for (AlertTriggering at : stashedTriggeringAlerts) {
            // Trigger each alert asynchronously
            Threading.executeAsync("TryTrigger", () -> ensureAlertIsTriggered(at, false, new Reference<>(), null, null));
        }
    }

    /**
     * Runs trigger attempts until one ends in SUCCESS or ACCESS_DENIED, the triggering is removed
     * from the not-yet-triggered alerts, or shutdown is set. Every other outcome, including an
     * exception, is retried after 2 seconds with no upper limit; getMaxResendTries is only passed
     * on to the retry callback.
     */
    public TriggerResponse ensureAlertIsTriggered(AlertTriggering alertTriggering, boolean openAlarmReport, Reference<String> triggeredAlertIdOut, RetryCallback retryCallback, ITriggerStateListener stateListener) {
        log.debug("TriggerAlert: Start alert triggering - " + alertTriggering);
        // Must come before the loop, because the first attempt aborts when the timestamp is not in
        // the not-yet-triggered alerts.
        addToNotYetTriggeredAlerts(alertTriggering);

        if (openAlarmReport) {
            openAlarmReportFor(alertTriggering.getSelfTriggeredAlert());
        }
        long timestamp = alertTriggering.getTimestamp();
        alertTriggering.updateTriggerState(TriggerState.TRIGGERING, "");
        if (stateListener != null) {
            stateListener.onTriggerStateChanged(TriggerState.TRIGGERING);
        }
        int retryCount = 0;
        while (!shutdown) {
            TriggerResponse ret = null;
            try {
                // Removing the timestamp from the not-yet-triggered alerts from elsewhere is what
                // cancels a running triggering; this is checked before every attempt.
                if (!isInNotYetTriggeredAlerts(timestamp)) {
                    log.debug("TriggerAlert: Stop alert triggering - " + alertTriggering);
                    if (stateListener != null) {
                        stateListener.onTriggerStateChanged(TriggerState.ABORTED);
                    }
                    return TriggerResponse.ABORTED;
                }
                log.debug("TriggerAlert: Try to trigger alert. " + alertTriggering);
                ret = triggerAlert(alertTriggering, triggeredAlertIdOut,
                        triggerState -> {
                            if (stateListener != null) {
                                stateListener.onTriggerStateChanged(triggerState);
                            }
                            // The server GUID is passed on only for TRIGGERED; triggerAlert fills
                            // triggeredAlertIdOut before it reports TRIGGERED, except for hidden
                            // continuing alerts, which never set it.
                            final String serverGuid = triggerState == TriggerState.TRIGGERED ?
                                    (triggeredAlertIdOut != null ? triggeredAlertIdOut.get() : "") : "";
                            alertTriggering.updateTriggerState(triggerState, serverGuid);
                        });

                // ensure retry if no Connection:
                if (ret.equals(TriggerResponse.SUCCESS) || ret.equals(TriggerResponse.ACCESS_DENIED)) {
                    log.debug("TriggerAlert: Got response " + ret + " for " + alertTriggering);
                    updateTriggeringAlertNotification(alertTriggering.getAlert(), timestamp, ret);
                } else {
                    // Any other response, such as ABORTED from triggerAlert, is retried; the next
                    // pass returns ABORTED if the alert was cancelled.
                    ret = null;
                }
            } catch (Exception e) {
                log.error("TriggerAlert: Failed to trigger alert " + alertTriggering);
                // A failed attempt forces a reconnect before the next retry.
                com.reconnect(LogoutReason.AUTOMATIC_RECONNECT);
                ret = null;
            }

            if (ret != null) {
                removeFromNotYetTriggeredAlerts(alertTriggering, ret, stateListener);
                return ret;
            }

            try {
                // An interrupt does not end the loop; only shutdown or cancellation does.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Fire retry callback
            if (retryCallback != null) {
                // Attempts are counted from 1, so the first retry reports 2, the second reports 3,
                // and so on.
                retryCallback.onRetry(retryCount + 2, config.getMaxResendTries());
            }
            retryCount++;


        }
        log.debug("TriggerAlert: Stop alerting - app is about to shutdown! " + alertTriggering);
        if (stateListener != null) {
            stateListener.onTriggerStateChanged(TriggerState.ABORTED);
        }
        return TriggerResponse.ABORTED;
    }


    /**
     * This function starts or triggers an alarm on the server.<br>
     * It creates the Object {@link SelfTriggeredAlert} if the server responses with OK and<br>
     * stores it as {@link #lastSelfTriggeredAlert}.<br>
     *
     * @param alertTriggering The alert to trigger
     * @return {@link TriggerResponse}
     * @throws CommunicationException If the communication with the server fails.
     */
    public TriggerResponse triggerAlert(AlertTriggering alertTriggering, Reference<String> triggeredAlertIdOut,
                                        ITriggerStateListener stateListener) throws CommunicationException {

        // stateListener is used without a null check, so callers must pass a listener;
        // ensureAlertIsTriggered always passes one.
        TriggerableAlert alertToTrigger = alertTriggering.getAlert();
        String message = alertTriggering.getMessage();
        long timeStamp = alertTriggering.getTimestamp();
        List<TriggerableAlertAttachment> attachments = alertTriggering.getAttachments();
        List<String> groupsDefinition = alertTriggering.getAlertListExtensions();

        // Any failure during localisation is only logged, and the alert is still sent with
        // whatever locations are known.
        try {
            if (alertTriggering.shouldScanOnAlert(config)) {
                stateListener.onTriggerStateChanged(TriggerState.LOCALIZATION);
                int duration = config.getScanOnAlertDuration();
                if (alertToTrigger.getBackgroundTriggerSourceType() == BackgroundTriggerSourceType.CORD
                        || alertToTrigger.getBackgroundTriggerSourceType() == BackgroundTriggerSourceType.PANIC_BUTTON_HARDWARE
                        || alertToTrigger.getBackgroundTriggerSourceType() == BackgroundTriggerSourceType.SOS_BUTTON_HARDWARE) {
                    // we have to check if already a localization update is running and wait for that
                    int remainingScanTime = getRemainingScanTime();
                    // For cord and hardware buttons, a scan that is already running is awaited
                    // only if its remaining seconds fit within the scan-on-alert duration. If more
                    // time remains, the alert is sent without waiting and without a new scan.
                    if (remainingScanTime > -1 && remainingScanTime <= config.getScanOnAlertDuration()) {
                        showNotificationScanOnAlert(alertToTrigger, timeStamp);
                        Thread.sleep(remainingScanTime * 1000);
                    } else if (remainingScanTime == -1) {
                        // no localization update was running so we start a normal on alert scan
                        updateLocationOnAlert(duration, alertToTrigger, timeStamp);
                    }
                } else {
                    updateLocationOnAlert(duration, alertToTrigger, timeStamp);
                }
                // Localisation can take the whole duration, during which the alert may have been
                // cancelled.
                if (!isInNotYetTriggeredAlerts(alertTriggering.getTimestamp())) {
                    log.debug("Alert was aborted while localization update");
                    return TriggerResponse.ABORTED;
                }
            }
        } catch (Exception e) {
            log.error("Error while updating location " + e.getMessage(), e);
        }


        showTriggeringAlertNotification(alertToTrigger, timeStamp);
        stateListener.onTriggerStateChanged(TriggerState.TRIGGERING);

        final ICommunicationController.ITriggeredAlarmParams params;

        if (alertToTrigger.isContinuingAlert()) {
            params = com.triggerContinuingAlert(alertToTrigger.getId(),
                    message,
                    timeStamp,
                    getLastGPSLocation(),
                    getLastWIFILocation(),
                    getLastBeaconLocation(),
                    getLastManualLocation(),
                    getLastNfcLocation(),
                    getLastQRCodeLocation(),
                    alertToTrigger.getContinuingAlarmAction(),
                    alertToTrigger.getContinuingBehaviour(),
                    alertToTrigger.getContinuingProcessID(),
                    TriggerableAlertAttachment.toWire(attachments),
                    groupsDefinition,
                    alertToTrigger.getAdditionalInfo()
            );
        } else {
            // For BEACON_VISIBLE this sends the continuing process ID, for any other source its
            // identifier, and null when there is no source type.
            String cordRopePulledNumber = null;
            if (alertToTrigger.getBackgroundTriggerSourceType() != null) {
                if (BackgroundTriggerSourceType.BEACON_VISIBLE.equals(alertToTrigger.getBackgroundTriggerSourceType())) {
                    cordRopePulledNumber = alertToTrigger.getContinuingProcessID();
                } else {
                    cordRopePulledNumber = alertToTrigger.getBackgroundTriggerSourceType().identifier();
                }
            }
            params = com.triggerAlert(alertToTrigger.getId(),
                    message,
                    timeStamp,
                    getLastGPSLocation(),
                    getLastWIFILocation(),
                    getLastBeaconLocation(),
                    getLastManualLocation(),
                    getLastNfcLocation(),
                    getLastQRCodeLocation(),
                    alertToTrigger.isValviRoAlert(),
                    cordRopePulledNumber,
                    TriggerableAlertAttachment.toWire(attachments),
                    groupsDefinition
            );
        }

        // Denial is signalled by a server GUID equal to the text "ACCESS_DENIED", not by an
        // exception.
        if (TriggerResponse.ACCESS_DENIED.name().equals(params.getServerGUID())) {
            log.warn("Access to alarm was denied; ServerGUID was ACCESS_DENIED!");
            stateListener.onTriggerStateChanged(TriggerState.ACCESS_DENIED);
            return TriggerResponse.ACCESS_DENIED;
        }

        // Hidden continuing alerts create no SelfTriggeredAlert and leave triggeredAlertIdOut
        // untouched.
        if (alertToTrigger.isContinuingAlert() && alertToTrigger.getContinuingBehaviour() == AlarmBehaviour.HIDDEN) {
            log.info("Not adding triggeration to alarm history because the behaiour is hidden.");
        } else {
            // The first trigger of a continuing alert adopts the server GUID as its process ID, so
            // later triggers refer to the same process.
            if (alertToTrigger.isContinuingAlert() && (alertToTrigger.getContinuingProcessID() == null || "".equals(alertToTrigger.getContinuingProcessID()))) {
                alertToTrigger.setContinuingProcessID(params.getServerGUID());
            }
            SelfTriggeredAlert selfTriggeredAlert = new SelfTriggeredAlert(params.getServerGUID(),
                    alertToTrigger,
                    params.getTimestamp(),
                    new Date(params.getTimestamp()),
                    message, true, TriggerableAlertAttachment.toLocalAttachments(attachments, msg), "");
            if (triggeredAlertIdOut != null) {
                triggeredAlertIdOut.set(params.getServerGUID());
            }
            lastSelfTriggeredAlert = selfTriggeredAlert;
        }
        // This runs for hidden continuing alerts as well.
        if (alertToTrigger.isContinuingAlert() && alertToTrigger.shouldRemoveFromContinuingList()) {
            log.debug("Remove Flag was set, so we remove continuing alert with id " + alertToTrigger.getContinuingProcessID() + " from the list.");
            removeContinuingAlert(alertToTrigger.getContinuingProcessID());
        }
        stateListener.onTriggerStateChanged(TriggerState.TRIGGERED);
        return TriggerResponse.SUCCESS;
    }

    @Override
    public void uploadFileBulk(InputStream stream, String parentGuid, IStoppableProgress progress, AttachmentType type) {
        fileController.uploadFileBulk(stream, parentGuid, progress, type);
    }

    @Override
    public void startDownloadBulk(String parentGuid, IBulkFileDownloader downloader, AttachmentType type) {
        fileController.startBulkDownload(parentGuid, downloader, type);
    }

    @Override
    public void registerFileListener(String guid, IProgress callback) {
        fileController.registerProgressListenerForGuid(guid, callback);
    }

    @Override
    public FileController.FileState getFileState(String guid) {
        return fileController.getStateForGuid(guid);
    }

    @Override
    public File downloadFile(String guid, IProgress progress, AttachmentType type) throws CommunicationException {
        return fileController.downloadFile(guid, progress, type);
    }

    @Override
    public void downloadAlertAttachment(Attachment attachment, File target, IProgress callback) throws Exception {
        fileController.downloadAlertAttachment(attachment, target, callback);
    }

    @Override
    public void downloadLocalization(LocalizationRequest request, IProgress progress) throws Exception {
        fileController.downloadLocalization(request, progress);
    }

    @Override
    public void downloadHttpFile(Attachment attachment, File target, IProgress messageCallback, AtomicBoolean aborted) throws Exception {
        com.downloadHttpFile(attachment, target, messageCallback, aborted);
    }
}
