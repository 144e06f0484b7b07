package ch.welvemex.mobile.controller;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.controller.localisation.IBluetoothDevice;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.LocalisationController;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.mobile.domain.AlertTriggering;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.LogFileType;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for the platform services: keeps alert, history, Bluetooth button and pending-trigger state
 * here and leaves calls, notifications, lone worker and device checks to subclasses.
 */
public abstract class BackgroundService implements IBackgroundService {
    private static final Logger log = LoggerFactory.getLogger(BackgroundService.class);

    protected List<IncommingAlert> pendingAlerts;
    protected List<HistoryItem> historyItems = new ArrayList<>();
    private BtLeButton registeredBtAlertButton;
    private List<Beacon> registeredButtons;
    private HashMap<String, Long> progressingButtons = new HashMap<>();
    private List<BtLeButton> lastVisibleButtons = new ArrayList<>();
    private boolean overrideBtScan = false;
    protected List<TriggerableAlert> triggerableAlerts;
    protected List<IncommingAlert> suppressedAlerts = new ArrayList<>();
    private final Object suppressedAlertsLock = new Object();

    private final Map<Long, AlertTriggering> notYetTriggeredAlerts = new HashMap<>();
    private final Object notYetTriggeredAlertsLock = new Object();

    private MessageProvider msg;
    private LocalizationRequest lastLocalizationRequest;
    private Configuration config;
    protected StatisticsCollector statisticsCollector;

    private ConnectionStatus currentConnectionState;
    protected ICommunicationController com;
    protected IConnectionMonitor monitor;
    private Timing.Task locationInfoTask;
    private LocalisationController localisationController;
    private NotConnectedNotificator notConnectedNotificator;
    private final FileController fileController;
    private boolean shutdown;
    private boolean isShortcutVoiceRecordActive;

    @Override
    public void registerButton(Beacon btButton) {
        // Duplicates are detected by device address, not object equality; a button whose address
        // is already registered is ignored and nothing is persisted.
        for (IBluetoothDevice btButtonDevice : registeredButtons) {
            if (btButtonDevice.getDeviceAddress().equals(btButton.getDeviceAddress())) {
                return;
            }
        }
        registeredButtons.add(btButton);
        persistList("registrated_bt_buttons", registeredButtons);
    }

    @Override
    public void setProgressingButtons(HashMap<String, Long> activeButtonTiming) {
        // The map is kept by reference, so the caller's later changes show up here and in
        // getProgressingButtons.
        this.progressingButtons = activeButtonTiming;
    }

    @Override
    public HashMap<String, Long> getProgressingButtons() {
        return this.progressingButtons;
    }

    @Override
    public void setLastVisibleButtons(List<BtLeButton> visibleButtons) {
        // Kept by reference; getLastVisibleButtons hands out a copy so readers cannot change this
        // list.
        this.lastVisibleButtons = visibleButtons;
    }

    @Override
    public List<BtLeButton> getLastVisibleButtons() {
        return new ArrayList<>(this.lastVisibleButtons);
    }

    @Override
    public void deregisterButton(Beacon btButton) {
        // Removal matches by the list's equals, not by device address as in registerButton; an
        // unknown button leaves the stored list untouched.
        if (registeredButtons.contains(btButton)) {
            registeredButtons.remove(btButton);
            persistList("registrated_bt_buttons", registeredButtons);
        }
    }

    @Override
    public void registeredButtonPressedInTestMode(IBluetoothDevice btDevice, boolean isPushed) {
        for (BackgroundEventListener bgl : this.getBackgroundEventListeners()) {
            bgl.fireRegisteredBtButtonPressed(btDevice, isPushed);
            persistList("registrated_bt_buttons", registeredButtons);
        }
    }

    @Override
    public void btLossDetectionChangedInTestMode() {
        for (BackgroundEventListener bgl : this.getBackgroundEventListeners()) {
            bgl.btLossDetectionFired();
        }
    }

    @Override
    public File getFileByGuid(String guid) {
        return fileController.getFileByGUID(guid);
    }

    @Override
    public void reportManualReconnect() {
        statisticsCollector.reportManualReconnect();
    }

    @Override
    public void registerBtAlertButton(BtLeButton btLeButton) {
        // The manager is stopped before the button is swapped and restarted only after persisting,
        // so it never runs against the previous button.
        stopBtAlertButtonManager();
        this.registeredBtAlertButton = btLeButton;
        this.registeredBtAlertButton.setActivated(true);
        List<BtLeButton> serializableList = new ArrayList<>();
        serializableList.add(btLeButton);
        // Only one active button exists; it is stored as a one-element list under its own key.
        persistList("registered_active_bt_button", serializableList);
        startBtAlertButtonManager();
    }

    @Override
    public void unRegisterBtAlertButton() {
        this.registeredBtAlertButton = null;
        // An empty list is persisted so that loading after a restart finds no active button.
        persistList("registered_active_bt_button", new ArrayList<BtLeButton>());
        stopBtAlertButtonManager();
    }

    @Override
    public void updateRegisteredBtAlertButtonBatteryLevel(int batteryLevel, long timestamp) {
        // Without an active button, battery and connection updates are dropped and no listener is
        // notified.
        if (registeredBtAlertButton != null) {
            registeredBtAlertButton.setBatteryLevel(batteryLevel);
            registeredBtAlertButton.setTimestamp(timestamp);
            for (BackgroundEventListener bgl : getBackgroundEventListeners()) {
                bgl.fireRegisteredBtButtonStatusChange(registeredBtAlertButton);
            }
            persistList("registrated_bt_buttons", registeredButtons);
        }
    }

    @Override
    public void updateRegisteredBtAlertButtonConnectionState(boolean isConnected) {
        if (registeredBtAlertButton != null) {
            registeredBtAlertButton.setConnected(isConnected);
            fireRegisteredBtAlertButtonStatusChanged();
            persistList("registrated_bt_buttons", registeredButtons);
        }
    }

    public void fireRegisteredBtAlertButtonStatusChanged() {
        for (BackgroundEventListener bgl : getBackgroundEventListeners()) {
            bgl.fireRegisteredBtButtonStatusChange(registeredBtAlertButton);
        }
    }

    @Override
    public void setOverrideBluetoothLocationScan(boolean overrideBtScan) {
        this.overrideBtScan = overrideBtScan;
        localisationController.notifyConfigChanged();
    }

    @Override
    public boolean getOverrideBluetoothLocationScan() {
        return this.overrideBtScan;
    }

    @Override
    public List<DebugConnectionData> getDebugConnectionData() {
        return statisticsCollector.getDebugConnectionData();
    }

    @Override
    public IStatisticsReporter getStatisticsReporter() {
        return statisticsCollector;
    }

    @Override
    public LocalizationRequest getLastLocalizationRequest() {
        return lastLocalizationRequest;
    }

    @Override
    public void updateLastLocalizationRequest(LocalizationRequest request) {
        lastLocalizationRequest = request;
    }

    @Override
    public abstract boolean executeValviRoMacro(String macroName, Map<String, String> args) throws Exception;

    public void flic2ButtonChanged() {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.flic2ButtonChanged();
        }
    }

    @Override
    public void setWelcomeScreenActivated(boolean isActivated) {
        // Leaving the welcome screen starts the app before listeners hear of the change.
        if (!isActivated) {
            startApp();
        }

        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.welcomeScreenActivatedChanged(isActivated);
        }
    }

    @Override
    public void resetConfiguration() {
        // Each shutdown step has its own try so one failure cannot stop the later steps; the
        // configuration reset below always runs. The monitor is stopped before disconnecting.
        try {
            log.debug("stopping connection monitor");
            monitor.shutdown();
            log.debug("stopped connection monitor");
        } catch (Exception e) {
            log.error("Unexpected Exception while stopping monitor", e);
        }
        try {
            log.debug("Disconnecting CommunicationController");
            com.disconnect(LogoutReason.CONFIG_RESET);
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
        // Reset under the configuration's change lock so it does not interleave with other guarded
        // configuration edits.
        synchronized (config.getChangeLock()) {
            config.resetAll();
        }
        config.setMobileIdentity("");

        // Nulling the task marks it as gone, so a later null check does not cancel it twice.
        if (locationInfoTask != null) {
            locationInfoTask.cancel();
            locationInfoTask = null;
        }

        // Told only after the reset so the localisation controller reads the reset values.
        localisationController.notifyConfigChanged();

        notConnectedNotificator.shutdown();
    }

    @Override
    public void setShortcutVoiceRecordActive(boolean isShortcutVoiceRecordActive) {
        // Setting the same state again does nothing, so suppressed alerts are never replayed
        // twice.
        if (this.isShortcutVoiceRecordActive == isShortcutVoiceRecordActive) {
            return;
        }

        log.debug("AlertShortcut: Shortcut voice record state changed to " + isShortcutVoiceRecordActive);

        this.isShortcutVoiceRecordActive = isShortcutVoiceRecordActive;
        final List<IncommingAlert> suppressedAlertsToHandle;

        // Alerts are taken out and the list cleared under the lock only when recording stops and
        // something was suppressed; handling happens outside the lock.
        synchronized (suppressedAlertsLock) {
            suppressedAlertsToHandle = !isShortcutVoiceRecordActive && suppressedAlerts.size() > 0 ? new ArrayList<>(suppressedAlerts) : null;
            if (suppressedAlertsToHandle != null) {
                suppressedAlerts.clear();
            }
        }
        if (suppressedAlertsToHandle == null) {
            return;
        }
        // Handle the alerts suppressed during the recording after a short delay
        Timing.createOnetimeTask(2000, () -> {
            log.debug("AlertShortcut: Suppressed " + suppressedAlertsToHandle.size() + " alerts while recording");
            for (IncommingAlert suppressedAlert : suppressedAlertsToHandle) {
                log.debug("AlertShortcut: Handle suppressed alert with guid " + suppressedAlert.getServerGUID() + " as incoming alert");
                handleIncommingAlert(suppressedAlert, false);
            }
        }, true);
    }

    @Override
    public void sendAttachmentUploadNotSupported() {
        sendDeviceErrorToServerForErrorProtocol("Attachment upload is not supported!");
    }

    @Override
    public boolean changeCertificates(String clientCert, String serverCert) {
        // Null is treated as empty, so null and empty count as the same certificate and the equals
        // calls get a non-null argument.
        clientCert = clientCert != null ? clientCert : "";
        serverCert = serverCert != null ? serverCert : "";
        boolean certificateChanged = false;
        if (!config.getClientCertificate().equals(clientCert)) {
            log.debug("Client certificate changed to: " + clientCert);
            config.setClientCertificate(clientCert);
            // The internal client certificate alias is cleared whenever the client certificate
            // changes.
            config.setInternalClientCertificateAlias("");
            certificateChanged = true;
        }
        if (!config.getServerCertificate().equals(serverCert)) {
            log.debug("Server certificate changed to: " + serverCert);
            config.setServerCertificate(serverCert);
            certificateChanged = true;
        }
        // True if either certificate changed.
        return certificateChanged;
    }

    /**
     * Triggerings are keyed by timestamp, so a second one with the same timestamp replaces the
     * first. The map is persisted inside the lock so the stored list matches it.
     */
    public void addToNotYetTriggeredAlerts(AlertTriggering triggering) {
        synchronized (notYetTriggeredAlertsLock) {
            log.debug("NotYetTriggeredAlerts: Add alert - " + triggering);
            notYetTriggeredAlerts.put(triggering.getTimestamp(), triggering);
            persistList("not_yet_triggered_alerts", Arrays.asList(notYetTriggeredAlerts.values().toArray()));
        }

        // Iterates a copy of the history. If a self-triggered entry with the same timestamp
        // exists, it is reused and no second history entry is added.
        for (HistoryItem historyItem : new ArrayList<>(historyItems)) {
            if (historyItem.isSelfTriggered() && historyItem.getSelfTriggeredAlert().getTimestamp() == triggering.getTimestamp()) {
                triggering.setSelfTriggeredAlert(historyItem.getSelfTriggeredAlert());
                return;
            }
        }

        log.debug("NotYetTriggeredAlerts: Add to history - " + triggering);
        // The timestamp doubles as the alert id, e.g. timestamp 42 gives id "42".
        SelfTriggeredAlert sta = new SelfTriggeredAlert(
                triggering.getTimestamp() + "",
                triggering.getAlert(),
                triggering.getTimestamp(),
                new Date(triggering.getTimestamp()),
                triggering.getMessage(),
                false,
                TriggerableAlertAttachment.toLocalAttachments(triggering.getAttachments(), msg),
                "");
        triggering.setSelfTriggeredAlert(sta);
        addToHistory(sta);
    }

    public void removeFromNotYetTriggeredAlerts(AlertTriggering triggering, TriggerResponse response, ITriggerStateListener triggerStateListener) {
        synchronized (notYetTriggeredAlertsLock) {
            log.debug("NotYetTriggeredAlerts: Remove alert by " + response + " - " + triggering);
            // The triggering is removed whatever the response; response values other than the
            // three below change no trigger state.
            notYetTriggeredAlerts.remove(triggering.getTimestamp());

            switch (response) {
                case SUCCESS:
                    triggering.updateTriggerState(TriggerState.TRIGGERED, "");
                    // The listener is optional and may be null.
                    if (triggerStateListener != null) {
                        triggerStateListener.onTriggerStateChanged(TriggerState.TRIGGERED);
                    }
                    break;
                case ACCESS_DENIED:
                    triggering.updateTriggerState(TriggerState.ACCESS_DENIED, "");
                    if (triggerStateListener != null) {
                        triggerStateListener.onTriggerStateChanged(TriggerState.ACCESS_DENIED);
                    }
                    break;
                case ABORTED:
                    triggering.updateTriggerState(TriggerState.ABORTED, "");
                    if (triggerStateListener != null) {
                        triggerStateListener.onTriggerStateChanged(TriggerState.ABORTED);
                    }
                    break;
            }
            // The trigger state of the history entry changed, so history is saved again.
            persistHistoryAsync();

            persistList("not_yet_triggered_alerts", Arrays.asList(notYetTriggeredAlerts.values().toArray()));
        }
    }

    public boolean isInNotYetTriggeredAlerts(long alertTriggeringTimestamp) {
        synchronized (notYetTriggeredAlertsLock) {
            return notYetTriggeredAlerts.containsKey(alertTriggeringTimestamp);
        }
    }

    @Override
    public void abortAlerting(SelfTriggeredAlert sta, ITriggerStateListener triggerStateListener) {
        final AlertTriggering triggering;
        // Only the lookup is done under the lock; removal takes the lock again itself.
        synchronized (notYetTriggeredAlertsLock) {
            if (notYetTriggeredAlerts.containsKey(sta.getTimestamp())) {
                triggering = notYetTriggeredAlerts.get(sta.getTimestamp());
            } else {
                triggering = null;
            }
        }

        // Not pending any more: the alert is only marked aborted locally, with no notification
        // update.
        if (triggering == null) {
            sta.setTriggerState(TriggerState.ABORTED, "");
            return;
        }

        removeFromNotYetTriggeredAlerts(triggering, TriggerResponse.ABORTED, triggerStateListener);
        persistHistoryAsync();
        updateTriggeringAlertNotification(triggering.getAlert(), sta.getTimestamp(), TriggerResponse.ABORTED);
    }

    @Override
    public boolean isAlerting(SelfTriggeredAlert sta) {
        synchronized (notYetTriggeredAlertsLock) {
            return notYetTriggeredAlerts.containsKey(sta.getTimestamp());
        }
    }

    /**
     * The copy of the history is made when the background task runs, not at call time.
     */
    public void persistHistoryAsync() {
        Threading.executeAsync("Persist History", () -> persistList("history_items", new ArrayList<>(historyItems)));
    }

    private class InternalCommunicationListener implements CommunicationListener {


        @Override
        public void triggerableAlertsChanged(List<TriggerableAlert> alerts) {
            // The list is stored by reference before listeners are told.
            triggerableAlerts = alerts;
            fireTriggerableAlertsChanged();
        }

        @Override
        public void reportRoundTripTimeStats(long sequenceNumber, long responseTime, int rtt) {
            statisticsCollector.reportRoundTripTimeStats(sequenceNumber, responseTime, rtt);
        }

        @Override
        public void stateChanged(ConnectionStatus status) {
            // The state is recorded before forwarding. Monitor and notificator are null-checked;
            // the statistics collector is assumed present.
            currentConnectionState = status;
            if (monitor != null) {
                monitor.stateChanged(status);
            }
            if (notConnectedNotificator != null) {
                notConnectedNotificator.stateChanged(status);
            }
            statisticsCollector.reportStateChanged(status);

            fireStateChanged(status);
        }

        @Override
        public void incommingAlert(IncommingAlert alert) {
            handleIncommingAlert(alert, false);
        }



        /**
         * Returns true when an alert with the same server GUID is already pending or in history,
         * so it is not handled as new. Pending alerts are searched first; history only when none
         * matches. Contents are merged only when neither side came from a push notification, yet
         * the match still returns true.
         */
        private boolean mergeMissedAlert(IncommingAlert alert) {
            boolean callInMessageEnabled = config.isCallInMessageEnabled();
            // Synchronizes on the list objects themselves, so other code touching these lists must
            // lock the same objects.
            synchronized (pendingAlerts) {
                for (IncommingAlert pendingAlert : pendingAlerts) {
                    if (pendingAlert.getServerGUID().equals(alert.getServerGUID())) {
                        log.debug("MergeMissedAlert: Missed alert is already pending");
                        if (pendingAlert.isFromPushNotification()) {
                            log.info("MergeMissedAlert: Not merging, because the original IndAlarm was deserialized from a PushNotification");
                        } else if (alert.isFromPushNotification()) {
                            log.info("MergeMissedAlert: Not merging, because the updated IndAlarm was deserialized from a PushNotification");
                        } else {
                            pendingAlert.merge(alert, callInMessageEnabled);
                        }
                        return true;
                    }
                }
            }
            synchronized (historyItems) {
                for (HistoryItem historyItem : historyItems) {
                    if (historyItem.getServerGUID().equals(alert.getServerGUID())) {
                        if (alert.isFromPushNotification()) {
                            log.info("MergeMissedAlert: Not need to update history-item, because the updated IndAlarm was deserialized from a PushNotification");
                        } else if (historyItem.isSelfTriggered()) {
                            log.debug("MergeMissedAlert: Missed alert is already added as self triggered alert to history");
                            historyItem.getSelfTriggeredAlert().merge(alert);
                        } else if (historyItem.getAnsweredAlert().getAlert().isFromPushNotification()) {
                            log.info("MergeMissedAlert: Not need to update history-item, because the original IndAlarm was deserialized from a PushNotification");
                        } else {
                            log.debug("MergeMissedAlert: Missed alert is already added as answered alert to history");
                            historyItem.getAnsweredAlert().merge(alert, callInMessageEnabled);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Default accepts every alert; subclasses may override.
     */
    public boolean handleIndAlarmWithContinuingAlert(IncommingAlert alert) {
        return true;
    }

    public abstract void startApp();

    @Override
    public abstract void cancelNotification(IncommingAlert ia);

    @Override
    public abstract void muteNotification(IncommingAlert ia);

    @Override
    public abstract void openInstallPanicButtonAddOnDialog();

    @Override
    public abstract boolean hasOngoingCall();

    @Override
    public abstract boolean hasActiveCall();

    @Override
    public abstract void initiateCall(String number);

    public abstract void onUserDataChanged(boolean hasAssignedIdentity);

    @Override
    public abstract ILocationCollector updateGpsLocationCollector(ILocationCollector gpsLocationCollector);

    @Override
    public abstract boolean muteRoutesLocalisationTone();

    @Override
    public abstract void ensureGPSEnabled();

    @Override
    public abstract void ensureNFCEnabled();

    @Override
    public abstract void performTagActions(String tagUid, ILocationCollector.ILocation tagDataPosition, String tagData);

    public abstract void chatPushToTalkMessageReceived(ChatMessage captured, int unreadMessages);

    @Override
    public abstract boolean isPanicButtonAddOnInstalled();

    @Override
    public abstract ArrayList<File> getLogs(LogFileType logFileType);

    @Override
    public abstract boolean isRouteCheckpointPrewarnPlaying();

    @Override
    public abstract void muteRouteCheckpointPrewarn();

    @Override
    public abstract void alertTimedOut(IncommingAlert alert);

    @Override
    public abstract void triggerDirectAlert(TriggerableAlert triggerableAlert);

    @Override
    public abstract void openAlarmReportFor(SelfTriggeredAlert selfTriggered);

    // Lone worker
    @Override
    public abstract void ensureValviRoSupervisionStarted(ValviroStartReason startReason, boolean callAllowed);

    @Override
    public abstract void makeValviRoCall();

    @Override
    public abstract boolean isValviRoRunning();

    @Override
    public abstract boolean isValviRoAlarmActive();

    @Override
    public abstract void stopValviRoSupervision();

    @Override
    public abstract void notifyUserMacroSuccess(String macroName);

    @Override
    public abstract void notifyUserMacroFailed();

}
