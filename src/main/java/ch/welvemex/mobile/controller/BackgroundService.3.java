package ch.welvemex.mobile.controller;
import ch.welvemex.mobile.com.xml.entities.GPSLocation;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.LocalisationController;
import ch.welvemex.mobile.controller.valviRo.DGUV112_139Conformity;
import ch.welvemex.mobile.controller.valviRo.DGUV112_139ConformityChecker;
import ch.welvemex.mobile.controller.valviRo.WelvemexValviroConformity;
import ch.welvemex.mobile.controller.valviRo.VDE0825_11Conformity;
import ch.welvemex.mobile.controller.valviRo.VDE0825_11ConformityChecker;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.AnsweredAlert;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.TriggerableAlert;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base for the background service. It keeps the pending, continuing and direct alerts and
 * the history, persists the alert lists, and forwards state changes to the registered listeners.
 */
public abstract class BackgroundService implements IBackgroundService {

    /**
     * These are the ids under which the pending and continuing alert lists are persisted.
     */
    protected final static String   PENDING_ALERTS_PERSISTENCE_ID                   = "pending_alerts";
    protected final static String   CONTINUING_ALERTS_PERSISTENCE_ID                = "continuing_alerts";

    private static final Logger     log                                             = LoggerFactory.getLogger(BackgroundService.class);

    protected List<ContinuingAlert> continuingAlerts;
    protected List<IncommingAlert>  pendingAlerts;

    protected List<TriggerableAlert> triggerableDirectAlerts;
    private final Object            directAlertsLock                                = new Object();

    protected List<HistoryItem>     historyItems                                    = new ArrayList<HistoryItem>();

    private final Object            continuingAlertsLock                            = new Object();

    private MessageProvider         msg;
    private Configuration           config;

    protected StatisticsCollector   statisticsCollector;
    private LocalisationController  localisationController;
    private NotConnectedNotificator notConnectedNotificator;
    private final ChatController    chatController;
    private final FileController    fileController;

    private void addHistoryItem(HistoryItem item) {
        // Adding and re-sorting happen under the list's monitor, while listeners are notified
        // after it is released.
        synchronized (historyItems) {
            historyItems.add(item);
            updateHistoryItemList();
        }
        fireHistoryItemsChanged();
    }

    private void updateHistoryItemList() {
        // The field is replaced by the trimmed, sorted and grouped list and then persisted. Code
        // that holds a reference to the old list does not see later changes.
        List<HistoryItem> orderedList = getTrimmedSortedAndGroupedHistory(historyItems);
        historyItems = orderedList;
        saveHistoryItems();
    }

    /**
     * @param answered
     *            History to add
     * 
     */
    private void addToHistory(AnsweredAlert answered) {
        HistoryItem historyItem = new HistoryItem(answered);
        addHistoryItem(historyItem);
    }

    /**
     * @param selfTriggered
     *            History to add
     * 
     */
    private void addToHistory(SelfTriggeredAlert selfTriggered) {
        HistoryItem historyItem = new HistoryItem(selfTriggered);
        addHistoryItem(historyItem);
    }

    private void fireHistoryItemsChanged() {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.historyItemsChanged(getHistoryItems());
        }
    }

    /**
     * Persists the given list to the device
     * 
     * @param id
     *            ID to persist the list with
     * @param list
     *            List to persist
     * 
     */
    private <T> void persistList(String id, List<T> list) {
        // Persistence is best effort. When it is unsupported, when the list is null, or when
        // writing fails, the in-memory list is left as it is and nothing is thrown.
        if (!PersistanceManager.persistanceIsSupported()) {
            log.info("Persistance is not supported!");
            return;
        }

        if (list == null) {
            return;
        }
        try {
            log.debug("Persistence: Write " + list.size() + " items of id " + id);
            PersistanceManager.writeTosJson(id, list);
        }
        catch (Exception e) {
            log.error("Persistence: Failed to write files with id " + id + "! " + e.getMessage(), e);
        }
    }

    @Override
    public GPSLocation getLastGPSLocation() {
        // This returns null when neither GPS setting is enabled, and also when the last GPS-type
        // location is missing or is not a GPSLocation.
        if (config.isGPSEnabled() || config.isGPSOnlyIfNoBeacon()) {
            ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.GPS);
            GPSLocation gpsLocation;
            if (location instanceof GPSLocation) {
                gpsLocation = (GPSLocation)location;
            }
            else {
                gpsLocation = null;
            }
            return gpsLocation;
        }
        return null;
    }

    private void fireTriggerableAlertsChanged() {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.triggerableAlertsChanged(getTriggerableAlerts());
        }
    }

    @Override
    public void triggerGPSSCan(long startingTimeTimestampMillis, long endingTimeTimestampMillis) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.triggerAccurateLocations(startingTimeTimestampMillis, endingTimeTimestampMillis);
        }

    }

    private void fireRunnableMacrosChanged() {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.runnableMacrosChanged(getRunnableMacros());
        }
    }

    private void fireStateChanged(ConnectionStatus status) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.stateChanged(status);
        }
    }

    private void fireIncommingAlert(IncommingAlert alert) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.incommingAlert(alert);
        }
    }

    /**
     * Notify the listeners about missed alerts
     * 
     * @param missedAlerts
     *            Number of missed alerts
     */
    private void fireMissedAlerts(int missedAlerts) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.missedAlerts(missedAlerts);
        }
    }

    private void firePendingAlertsChanged() {
        // The list is written before listeners are notified, so a listener that reads the stored
        // state sees the new list.
        persistList(PENDING_ALERTS_PERSISTENCE_ID, pendingAlerts);

        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.pendingAlertsChanged(getPendingAlerts());
        }

    }

    private void fireContinuingAlertsChanged() {
        // Only the write happens under the lock; listeners are called outside it so their
        // callbacks do not run while the lock is held.
        synchronized (continuingAlertsLock) {
            persistList(CONTINUING_ALERTS_PERSISTENCE_ID, continuingAlerts);
        }

        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.continuingAlertsChanged(getContinuingAlerts());
        }
    }

    /**
     * Notify the listeners that an answer timeout occurred for the given alert
     * 
     * @param alert
     *            Alert the timeout occurred for
     * @param alertCleared
     *            Alert cleared event has to be set in this wrapper if needed
     */
    private void fireAlertTimeoutElapsed(IncommingAlert alert, AtomicBoolean alertCleared) {
        // Each listener gets its own call and may set alertCleared; the flag is shared across all
        // listeners.
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.alertTimeoutElapsed(alert, alertCleared);
            this.alertTimedOut(alert);
        }
    }

    /**
     * Check if one of the listeners currently holds the given alert.
     * 
     * @param alert
     *            Alert to check
     * @param alertInForeground
     *            Result container
     */
    private void checkIfAlertIsInForeground(IncommingAlert alert, AtomicBoolean alertInForeground) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.isAlertInForeground(alert, alertInForeground);
        }
    }

    /**
     * Notifies all listeners about a config change
     * 
     * @param conentChanged
     *            If the config content has changed
     * @param pwdChanged
     *            If a password has changed
     * @param userConfigChanged
     *            If the user configuration has changed
     */
    protected void fireConfigChanged(boolean conentChanged, boolean pwdChanged, boolean userConfigChanged) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            // A listener that throws is logged and skipped, so the remaining listeners are still
            // notified.
            try {
                listener.configChanged(conentChanged, pwdChanged, userConfigChanged);
            }
            catch (Exception e) {
                log.fatal("Unexpected Exception in config-changed Listener:_" + listener + " Exception: " + e, e);
            }
        }
        // A password change also rebuilds the continuing alerts and passes the current master URI
        // to the file controller. changeLanguage sets this flag too.
        if (pwdChanged) {
            synchronized (continuingAlertsLock) {
                continuingAlerts = updateContinuingAlerts(continuingAlerts);
            }
            fileController.masterURIChanged(config.getMasterURI());
        }

    }

    /**
     * Notifies the listeners that the given permissions are required.
     * 
     * @param neededPermissions
     *            Permissions to require
     * @param permissionsRequested
     *            Set by a listener once it has handled the request
     */
    public void fireRequestPermissions(List<String> neededPermissions, AtomicBoolean permissionsRequested) {
        // An empty permission list notifies no listener.
        if (neededPermissions.size() == 0) {
            return;
        }

        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            try {
                listener.ensurePermissions(neededPermissions, permissionsRequested);

                // Stop at the first listener that handled the permission request
                if (permissionsRequested.get()) {
                    return;
                }
            }
            catch (Exception e) {
                log.fatal("Unexpected Exception in ensure permission Listener:_" + listener + " Exception: " + e, e);
            }
        }
    }

    private void createTimeoutTask(final IncommingAlert alert) {
        long currentTime = Timing.currentMillisSinceJanuary1970();
        // This is the time left until the alert expires. For example, getElapsedAtfer() = now +
        // 10,000 ms gives a 10,000 ms timer. An alert that has already expired gets 1 ms, so its
        // timeout handling still runs, just almost immediately.
        int timeout = (int)(alert.getElapsedAtfer() - currentTime);

        if (timeout <= 0) {
            log.debug("AlertTimeout: Alarm " + alert.getServerGUID() + " timed out since " + timeout + "ms");
            timeout = 1;
        }
        else {
            log.debug("AlertTimeout: Creating timeout task for alarm " + alert.getServerGUID() + " - Timeout: " + timeout + "ms");
        }

        // The timer callback can run after the alert was already answered or removed, so
        // everything below is done only while the alert is still pending.
        Timing.createOnetimeTask(timeout, new Runnable() {
            @Override
            public void run() {
                if (pendingAlerts.contains(alert)) {
                    log.debug("Timeout elapsed for " + alert.getServerGUID());
                    AtomicBoolean answerDone = new AtomicBoolean(false);
                    // Listeners are told first so that one of them can set answerDone; the
                    // automatic close further down depends on that flag.
                    fireAlertTimeoutElapsed(alert, answerDone);
                    if (alert.isResponseRequired()) {
                        try {
                            answerAlert(alert, AlertReaction.USER_TIMEOUT, false);
                        }
                        catch (CommunicationException e) {
                            log.error("Could not answer alert with timeout!", e);
                            // The answer did not reach the server, but the pending list is still
                            // persisted and listeners are refreshed so the alert stays visible.
                            firePendingAlertsChanged();
                        }
                    }
                    muteNotification(alert);
                    // When the user cannot see pending alerts, the alert is answered and closed
                    // right away unless a listener already handled it. Otherwise it stays pending
                    // until the pending-alerts timeout below moves it.
                    if (!config.canSeePendingAlerts()) {
                        if (!answerDone.get()) {
                            BackgroundService.this.answerAndCloseAlert(alert);
                        }
                    }
                    answerAndCloseAfterTimeout(alert);
                    firePendingAlertsChanged();
                }
            }
        }, true);
    }

    private void answerAndCloseAfterTimeout(IncommingAlert alert) {
        int pendingAlertsTimeOut = config.getPendingAlertsTimeout();
        // A negative pending-alerts timeout means the feature is off. The value is in seconds and
        // is converted to milliseconds below.
        if (pendingAlertsTimeOut < 0) {
            log.debug("PendingAlertsTimeOut: Not set");
            return;
        }

        log.debug("PendingAlertsTimeOut: Try to start " + pendingAlertsTimeOut + "s timer for " + alert.getServerGUID());

        final int timeOutInMillis = pendingAlertsTimeOut * 1000;
        long elapsedAfter = alert.getElapsedAtfer();
        long currentMillis = Timing.currentMillisSinceJanuary1970();
        long eventmillis = elapsedAfter + timeOutInMillis;

        // Integer division truncates, so this is positive only when the move is overdue by at
        // least a full second. With a 60 s timeout and an alert that expired 90 s ago, eventmillis
        // is 30 s in the past, elapsedTimeout is 30 and the timer becomes 2000 ms. If the alert
        // expired 30 s ago, elapsedTimeout is -30 and the full 60,000 ms is used from now, not the
        // remaining 30 s.
        int elapsedTimeout = (int)((currentMillis - eventmillis) / 1000);
        int timeoutTime = timeOutInMillis;
        if (elapsedTimeout > 0) {
            log.debug("PendingAlertsTimeOut: PendingAlertsTimeOut for " + alert.getServerGUID() + " is elapsed since " + elapsedTimeout + "s - Try to move alert immediately");
            timeoutTime = 2000;
        }

        log.debug("PendingAlertsTimeOut: Start " + timeoutTime + "ms timer for " + alert.getServerGUID());

        Timing.createOnetimeTask(timeoutTime, new Runnable() {
            @Override
            public void run() {
                boolean alertStillPending;
                synchronized (pendingAlerts) {
                    alertStillPending = pendingAlerts != null && pendingAlerts.contains(alert);
                }

                // The alert may have been answered or moved to history between scheduling and
                // firing, so nothing is done in that case.
                if (!alertStillPending) {
                    log.debug("PendingAlertsTimeOut: Timer elapsed. " + alert.getServerGUID() + " is already moved to history");
                    return;
                }

                log.debug("PendingAlertsTimeOut: Timer elapsed - try to move alert " + alert.getServerGUID() + " to history");
                AtomicBoolean isInForeground = new AtomicBoolean();
                checkIfAlertIsInForeground(alert, isInForeground);
                // An alert that a listener currently shows in the foreground is not closed here.
                // It is left for the listener to move when it is closed.
                if (!isInForeground.get()) {
                    log.debug("PendingAlertsTimeOut: Try to answer and close " + alert.getServerGUID());
                    BackgroundService.this.answerAndCloseAlert(alert);
                }
                else {
                    log.debug("PendingAlertsTimeOut: Alert " + alert.getServerGUID() + " is in foreground - move alert on close");
                }
            }
        }, true);

    }

    /**
     * Answers and closes the given alert
     */
    private void answerAndCloseAlert(IncommingAlert alert) {
        try {
            answerAlert(alert, AlertReaction.USER_NOTICED, false);
        }
        catch (CommunicationException e) {
            log.error("Could not answer alert with timeout automatically!", e);
        }
        // The alert is closed even when the answer could not be sent, so it always leaves the
        // pending list.
        closeTimedOutAlert(alert);
    }

    @Override
    public void addNotConnectedNotificationEnabler(NotConnectedNotificationEnabler enabler) {
        notConnectedNotificator.addNotificationEnabler(enabler);
    }

    @Override
    public void removeNotConnectedNotificationEnabler(NotConnectedNotificationEnabler enabler) {
        notConnectedNotificator.removeNotificationEnabler(enabler);
    }

    @Override
    public void pauseNotConnectedNotification() {
        notConnectedNotificator.setPaused();
    }

    @Override
    public void resumeNotConnectedNotification() {
        notConnectedNotificator.resume();
    }

    @Override
    public void removeHistoryItems(List<HistoryItem> historyItemsToRemove) {
        historyItems.removeAll(historyItemsToRemove);
        updateHistoryItemList();

        fireHistoryItemsChanged();
    }

    @Override
    public void changeLanguage(String language) {
        if (config.getLanguage().equals(language)) {
            return;
        }
        config.setLanguage(language);
        fireConfigChanged(true, true, false);
    }

    @Override
    public void changeUserData(String masterURI, String userName, String password, boolean useMDMData,
                               boolean certificateUriChanged) {
        boolean configChanged = false;
        // Null or empty arguments mean "keep the current value"; only values that differ mark the
        // configuration as changed.
        if (!StringUtilities.isNullOrEmpty(masterURI) && !masterURI.equals(config.getMasterURI())) {
            config.setMasterURI(masterURI);
            configChanged = true;
        }
        if (!StringUtilities.isNullOrEmpty(userName) && !userName.equals(config.getServerUsername())) {
            config.setServerUsername(userName);
            configChanged = true;
        }
        if (!StringUtilities.isNullOrEmpty(password) && !password.equals(config.getServerPassword())) {
            config.setServerPassword(password);
            configChanged = true;
        }

        if (configChanged) {
            // The password is masked only when it is non-empty; a null or empty one is printed as
            // is.
            log.info("Change user data - MasterURI: " + masterURI + ", UserName: " + userName + ", Password: "
                    + (StringUtilities.isNullOrEmpty(password) ? password : "****") + ", IsFromMDM:" + useMDMData);
            boolean isDemo = config.isDemoMasterUri();
            // With the demo master URI, the user-data change handling and the welcome-screen reset
            // are skipped, but the reconnect below still happens.
            if (!isDemo) {
                onUserDataChanged(false);
                setWelcomeScreenActivated(false);
            }
            reconnect(useMDMData ? LogoutReason.CREDENTIALS_CHANGED_BY_MDM : LogoutReason.CREDENTIALS_MANUALLY_CHANGED);
            fireConfigChanged(false, true, false);
        }
        else if (certificateUriChanged) {
            log.debug("Reconnection required due to certificate change");
            reconnect(
                    useMDMData ? LogoutReason.CREDENTIALS_CHANGED_BY_MDM : LogoutReason.CREDENTIALS_MANUALLY_CHANGED);
            fireConfigChanged(false, true, false);
        }
    }

    @Override
    public void changeDnDRestriction(boolean canBreakThroughDnD) {
        // The configuration is written only when the value actually differs.
        if (canBreakThroughDnD != config.canBreakThroughDnD()) {
            log.debug("DnD restriction changed. Break through DnD: " + canBreakThroughDnD);
            config.setBreakThroughDnD(canBreakThroughDnD);
        }
    }

    @Override
    public void changeWhitelistAutoRevokePermissionsRestriction(boolean canWhitelistAutoRevokePermissions) {
        if (canWhitelistAutoRevokePermissions != config.canWhitelistAutoRevokePermissions()) {
            log.debug("Can whitelist auto revoke permissions restriction changed to: " + " "
                    + canWhitelistAutoRevokePermissions);
            config.setCanWhitelistAutoRevokePermissions(canWhitelistAutoRevokePermissions);
        }
    }

    /**
     * Sets the mobile identity for the current device
     *
     * @param identity
     *            Mobile identity
     */
    public void setIdentity(String identity) {
        config.setMobileIdentity(identity);

        // Listeners are sent the current connection status so they learn about the new identity.
        ConnectionStatus status = getConnectionStatus();
        fireStateChanged(status);
    }

    void fireChatUsersChanged(List<ChatUser> chatUsers) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.chatUsersChanged(chatUsers);
        }
    }

    public void fireChatChannelsChanged(List<ChatChannel> chatChannels) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.chatChannelsContentChanged(chatChannels);
        }
    }

    public void firePttChannelsChanged(List<ChatChannel> chatChannels) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.pttChannelsContentChanged(chatChannels);
        }
    }

    public void fireChatChannelIdChanged(int oldId, int newId) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.chatChannelIdChanged(oldId, newId);
        }
    }

    public void fireChatChannelsMetadataChanged(List<ChatChannel> chatChannels) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.chatChannelsMetadataChanged(chatChannels);
        }
    }

    public void firePttChannelChanged(ChatChannel pttChannel) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.pttChannelChanged(pttChannel);
        }
    }

    public void firePttChannelsMetadataChanged(List<ChatChannel> pttChannels) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.pttChannelsMetadataChanged(pttChannels);
        }
    }

    public void fireUnreadMessagesCountChanged(boolean hasUnreadMessages) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.unreadMessagesChanged(hasUnreadMessages);
        }
    }

    public void firePttCall() {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.incomingPttCall();
        }
    }

    @Override
    public void currentlyTalkingPTTUsersChanged(List<ChatUser> currentlyTalkingUsers) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.currentlyTalkingPTTUsersChanged(currentlyTalkingUsers);
        }
    }

    public FileController getFileController() {
        return fileController;
    }

    public void reportBatteryStatistics(float batteryLevel, int batteryLevelScale, int batteryVoltage) {
        statisticsCollector.reportBatteryStatistics(batteryLevel, batteryLevelScale, batteryVoltage);
    }

    /**
     * Notify all registered listeners that the external power state changed.
     *
     * @param poweredViaCord
     *            Whether the phone is powered via cord or not
     */
    public void fireCordUpdate(boolean poweredViaCord) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.fireCordStateChanged(poweredViaCord);
        }
    }

    /**
     * @return Returns the number of unread chat messages
     */
    public int getUnreadChatMessageCount() {
        return chatController.getUnreadChatMessageCount();
    }

    /**
     * Lets the listeners start blinking the toolbar
     *
     * @param numBlinks
     *            Number of times the button should blink
     * @param lengthBlink
     *            Length of one blink
     */
    public void startToolbarBlinking(int numBlinks, int lengthBlink) {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.startToolbarBlinking(numBlinks, lengthBlink);
        }
    }

    /**
     * Stops potential toolbar blinking
     */
    public void stopToolbarBlinking() {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.stopToolbarBlinking();
        }
    }

    private int getConfigHash(Map<String, String> configParameters) {
        List<String> keys = new ArrayList<>(configParameters.keySet());
        // Keys are sorted so the hash does not depend on the map's iteration order.
        Collections.sort(keys);
        int hash = 0;
        for (String key : keys) {
            // These keys are left out, so a change in them alone never changes the hash.
            if (!key.equals("__MOBILE_IDENTITY__") && !key.equals("__VALVIRO_STATE__")
                    && !key.equals("INTERNAL_RSPMD_OVER_TLS_HOSTS")) {
                String value = configParameters.get(key);
                // A null value is hashed the same as an empty string.
                if (StringUtilities.isNullOrEmpty(value)) {
                    value = "";
                }
                // The int arithmetic wraps on overflow. As an example, a single key "a" with a
                // null or empty value gives 0 * 31 + 0 + 97 = 97.
                hash = hash * 31 + value.hashCode() + key.hashCode();
            }
        }
        return hash;
    }

    private void checkForValviroConformity() {
        // DGUV 112-139 rules apply when they are configured as the conformity or when the
        // lone-worker mode is STRICT_BGR. They take precedence over VDE 0825-11.
        if ("DGUV112_139".equals(config.getValviRoConformity()) || "STRICT_BGR".equals(config.getValviRoMode())) {
            config.setValviroConfirmityViolations(new DGUV112_139ConformityChecker(msg).checkConfiguration(config));
            config.setValviRoCurrentConformity(new DGUV112_139Conformity(config));
        }
        else if ("VDE0825_11".equals(config.getValviRoConformity())) {
            config.setValviroConfirmityViolations(new VDE0825_11ConformityChecker(msg).checkConfiguration(config));
            config.setValviRoCurrentConformity(new VDE0825_11Conformity(config));
        }
        else {
            // No checker runs on this path, so the stored violations are left as they were.
            config.setValviRoCurrentConformity(new WelvemexValviroConformity(config));
        }
    }

    /**
     * Parses the configured direct alerts. Entries are separated by '¦', their fields by ';':
     * [defaultId];[triggerable text];[image id (optional)];[custom label (optional)];[custom position (optional)];[shortcut flag (optional)]
     */
    private void updateDirectAlerts() {
        synchronized (directAlertsLock) {
            // The list is rebuilt from scratch under the lock, so entries removed from the
            // configuration do not survive.
            triggerableDirectAlerts = new ArrayList<TriggerableAlert>();
            String directAlertsString = config.getDirectAlerts();
            if (!StringUtilities.isNullOrEmpty(directAlertsString)) {
                // Java's split drops trailing empty strings. For example, "7;Help;;" gives only
                // two fields, so every optional field below keeps its default.
                String[] directAlertItems = directAlertsString.split("¦");

                for (String directAlertsItem : directAlertItems) {
                    String[] split = directAlertsItem.split(";");
                    // Every entry needs at least a default id and a text, because index 1 is read
                    // unconditionally. A literal backslash followed by 'n' is removed from the
                    // text, not turned into a line break.
                    String directAlertMessage = split[1].replaceAll("\\\\n", "");
                    String defaultId = split[0];

                    // 0 is used when the image id is absent or is not a number; a parse failure is
                    // only logged.
                    int imageId = 0;
                    if (split.length >= 3) {
                        String imageIdString = split[2];
                        if (!StringUtilities.isNullOrEmpty(imageIdString)) {
                            try {
                                imageId = Integer.parseInt(imageIdString);
                            }
                            catch (Exception e) {
                                log.error("Failed to parse direct alert image id " + imageIdString);
                            }
                        }
                    }

                    String customItemLabel = "";
                    if (split.length >= 4) {
                        customItemLabel = split[3];
                    }

                    // -1 stands for "no custom position" and is kept when the field is absent or
                    // unparsable.
                    int customElementPosition = -1;
                    if (split.length >= 5) {
                        String customElementPositionString = split[4];
                        if (!StringUtilities.isNullOrEmpty(customElementPositionString)) {
                            try {
                                customElementPosition = Integer.parseInt(customElementPositionString);
                            }
                            catch (Exception e) {
                                log.error("Failed to parse direct alert position" + customElementPosition);
                                e.printStackTrace();
                            }
                        }
                    }

                    boolean isShortcutDirectAlert = false;
                    if (split.length >= 6 && !StringUtilities.isNullOrEmpty(split[5])) {
                        try {
                            // Boolean.parseBoolean does not throw. Anything other than "true" in
                            // any case yields false.
                            isShortcutDirectAlert = Boolean.parseBoolean(split[5]);
                        }
                        catch (Exception e) {
                            log.error("Failed to parse direct alert shortcut identifier");
                        }
                    }
                    TriggerableAlert directAlert = new TriggerableAlert(directAlertMessage, imageId, defaultId,
                            customItemLabel, isShortcutDirectAlert, customElementPosition);

                    triggerableDirectAlerts.add(directAlert);
                }
            }
        }
    }
}
