package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.FileStreamService;
import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.common.ConnectionInformation;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.TimeoutException;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.ILocationCollectorUpdate;
import ch.welvemex.mobile.controller.localisation.LocalisationController;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.movementDetection.MovementDetectionService;
import ch.welvemex.mobile.controller.routeControl.RouteService;
import ch.welvemex.mobile.domain.ActiveGroup;
import ch.welvemex.mobile.domain.AlertTriggering;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.ServerDegradation;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import ch.welvemex.mobile.domain.TriggerableAlert;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BackgroundService implements IBackgroundService {

    private static final Logger log = LoggerFactory.getLogger( BackgroundService.class );

    protected ICommunicationController com;
    protected List<ContinuingAlert> continuingAlerts;
    protected List<IncommingAlert> pendingAlerts;
    protected List<BackgroundEventListener> listeners;
    protected StatisticsCollector statisticsCollector;
    protected IConnectionMonitor monitor;
    protected List<TriggerableAlert> triggerableDirectAlerts;
    protected MovementDetectionService movementDetectionService;
    protected List<Macro> runnableMacros;
    protected List<TriggerableAlert> triggerableAlerts;
    protected List<HistoryItem> historyItems = new ArrayList<>();

    private final Object directAlertsLock = new Object();
    private ConnectionStatus currentConnectionState;
    private MessageProvider msg;
    private Configuration config;
    private LocalisationController localisationController;
    private final Object continuingAlertsLock = new Object();
    private ArrayList<ActiveGroup> activeGroupsList = new ArrayList<>();
    private RouteService routeService;
    private NotConnectedNotificator notConnectedNotificator;
    private List<ResolvableError> openErrors;
    private ValviRoState lastValviRoState;
    private int statisticsCollectionInterval;
    private long lastStatisticsCollected;
    private Timing.Task statisticsCollectionTask;
    private List<PersistableMeasuredValue> collectedStatisticsReadyToSend = new ArrayList<>();
    private Timing.Task lossDetectiontask;
    private long testBtLossDetectionTill;
    private Beacon registeredLossDetection;
    boolean lossDetectionActivated = true;

    private BtLeButton registeredBtAlertButton;

    private long lastSeenLossDetectionBeacon = 0;
    private int lastSeenLossDetectionSignalStrength = 0;
    private int lastSeenLossDetectionBatteryLevel = -1;
    private boolean shutdown;
    private HashMap<String, Long> progressingButtons = new HashMap<>();
    private List<Beacon> registeredButtons;
    private List<BtLeButton> lastVisibleButtons = new ArrayList<>();
    private final Object collectedStatisticsLock = new Object();
    private long lastStatisticsSent;
    private boolean overrideBtScan = false;
    protected boolean serverDegraded = false;
    protected ServerDegradationSeverity serverDegradationSeverity = ServerDegradationSeverity.INFO;
    protected String serverDegradationMessage = "";
    private List<ServerDegradation> serverDegradations = new ArrayList<>();
    protected List<IncommingAlert> suppressedAlerts = new ArrayList<>();
    private final Object suppressedAlertsLock = new Object();
    private int lastConfigHash;
    private Timing.Task locationInfoTask;
    private final Map<Long, AlertTriggering> notYetTriggeredAlerts = new HashMap<>();
    private final Object notYetTriggeredAlertsLock = new Object();
    private final ChatController chatController;
    private final FileController fileController;

    private boolean isShortcutVoiceRecordActive;
    @Deprecated
    private SelfTriggeredAlert lastSelfTriggeredAlert;
    private LocalizationRequest lastLocalizationRequest;

    public BackgroundService(Configuration configuration, MessageProvider messageProvider, List<ILocationCollector> locationColletors) {
        msg = messageProvider;
        config = configuration;
        statisticsCollector = new StatisticsCollector(new IDebugConnectionDataListener() {
            @Override
            public void onNewData(DebugConnectionData dataToSend) {
                fireOnNewDebugConnectionData(dataToSend);
            }
        });
        currentConnectionState = ConnectionStatus.UNKNOWN;

        // This runs while com, monitor, listeners and localisationController are still null, so
        // the timers and triggering it starts must not reach them straight away.
        loadPersistedObject();
        listeners = new ArrayList<>();

        com = createCommunicationController(configuration, new InternalCommunicationListener());
        monitor = createConnectionMonitor( configuration, com );
        openErrors = new ArrayList<>();

        localisationController = new LocalisationController(this, config, locationColletors, statisticsCollector, new ILocationCollectorUpdate() {
            @Override
            public ILocationCollector updateGpsCollector(ILocationCollector collector) {
                return updateGpsLocationCollector(collector);
            }
        });
        updateDirectAlerts();

        // The first-launch flag is set to whether demo mode is active.
        config.setFirstLaunch(config.isDemoModeActive());
        routeService = new RouteService(new InternalRouteBackgroundService(), com, config, localisationController, msg);
        notConnectedNotificator = new NotConnectedNotificator(this);
        // This needs routeService and notConnectedNotificator, so it must stay after both are
        // created.
        onValviroRoutesStateChanged(false);
        notConnectedNotificator.addNotificationEnabler(routeService);
        // This reads lone-worker and route state, so it must stay after routeService exists.
        updateLocationInfoTask(false);
        lastValviRoState = null;
        chatController = new ChatController(configuration, this, com);
        ConnectionCreator attachmentConnectionCreator = new ConnectionCreator(configuration, false);
        fileController = new FileController(new FileStreamService(new FileStreamService.ISocketProvider() {
            @Override
            public ISocket getSocket() throws TimeoutException, IOException, FileStreamService.UnsupportedServerVersionException {
                // The check happens before any socket is opened, so older servers fail fast
                // without a connection attempt.
                if (!com.isInbandAttachmentSupported()) {
                    throw new FileStreamService.UnsupportedServerVersionException("Server does not support attachment uploads.");
                }
                ConnectionInformation connectionInformation = com.getConnectionInformation();
                // Without connection information, a null network type is passed on.
                return attachmentConnectionCreator.createConnection(connectionInformation != null ? connectionInformation.getNetworkType() : null);
            }

            @Override
            public boolean isAttachmentPreambleSupported(byte protocolVersion) {
                return BackgroundService.this.isAttachmentPreambleSupported(protocolVersion);
            }
        }));

        // Starting the clock now means the immediate send waits at least one full interval after
        // start-up.
        lastStatisticsSent = Timing.currentMillisSinceJanuary1970();
        updateStatisticsCollectionTask();

        lastConfigHash = config.getLastConfigHash();
    }

    /**
     * This applies the configured collection interval. A positive interval starts periodic
     * collection. Zero falls back to connection-debug collection if that is enabled, or disables
     * the collector.
     */
    private void updateStatisticsCollectionTask() {
        int interval = config.getStatisticsCollectionInterval();

        // Any existing task is cancelled whenever the new interval is positive, even if unchanged,
        // so repeated calls restart the timer instead of stacking a second one.
        if (statisticsCollectionTask != null &&
                (statisticsCollectionInterval != interval || interval > 0)) {
            statisticsCollectionTask.cancel();
            statisticsCollectionTask = null;
        }

        if (interval > 0) {
            lastStatisticsCollected = Timing.currentMillisSinceJanuary1970();
            statisticsCollector.reset();
            statisticsCollector.setEnabled(1, config.getConnectionDebugHistoryInSecs());

            // The configured interval is in minutes, e.g. 5 gives 300000 ms. In int arithmetic
            // this holds only up to 35791 minutes.
            int msInterval = interval * 1000 * 60;
            statisticsCollectionTask = Timing.createRepetitiveTask(msInterval, msInterval, new Runnable() {
                @Override
                public void run() {
                    collectStatistics();
                }
            }, true);
        // no periodic statistics: only collect for connection debugging, if enabled
        } else if (config.isConnectionDebugEnabled()) {
            statisticsCollector.reset();
            statisticsCollector.setEnabled(1, config.getConnectionDebugHistoryInSecs());
        } else {
            statisticsCollector.setEnabled(0, 0);
        }

        statisticsCollectionInterval = interval;
    }

    private void collectStatistics() {
        // Collecting, persisting and sending share one lock, so the persisted list always matches
        // what may be sent.
        synchronized (collectedStatisticsLock) {
            long from = lastStatisticsCollected;
            long to = Timing.currentMillisSinceJanuary1970();
            Map<String, String> collectedStatistics =  statisticsCollector.resetAndGetValues();
            // The next period starts exactly where this one ends, so periods neither overlap nor
            // leave gaps.
            lastStatisticsCollected = to;
            PersistableMeasuredValue value = new PersistableMeasuredValue(collectedStatistics, from, to);

            collectedStatisticsReadyToSend.add(value);
            // The oldest entries are dropped first, so the newest getMaxStatisticsToKeep() values
            // are kept.
            while (collectedStatisticsReadyToSend.size() > config.getMaxStatisticsToKeep()) { // just in case...
                collectedStatisticsReadyToSend.remove(0);
            }

            persistCollectedStatisticsReadyToSend();

            sendStatisticsToServer(false);
        }
    }

    private void persistCollectedStatisticsReadyToSend() {
        synchronized (collectedStatisticsLock) {
            persistList(STATISTICS_TO_SEND_PERSISTENT_ID, collectedStatisticsReadyToSend);
        }
    }

    /**
     * This sends the queued statistics when a threshold is due. The queue is cleared only after
     * the server accepts it, so failed sends are retried later.
     */
    private void sendStatisticsToServer(boolean onStartForOpportunisticCall) {
        synchronized (collectedStatisticsLock) {
            if (collectedStatisticsReadyToSend.isEmpty()) {
                // nothing to send:
                return;
            }

            // Both thresholds are in minutes, e.g. 10 gives 600000 ms. A value of 0 disables that
            // trigger.
            long sendOpportunisticMillis = config.getStatisticsSendOpportunisticAfter() * 1000 * 60;
            long sendImmediateeMillis = config.getStatisticsSendImmediateAfter() * 1000 * 60;

            // The opportunistic threshold counts only on the start-up call. The immediate
            // threshold counts on every call. Both are measured from the last successful send.
            if ((onStartForOpportunisticCall && sendOpportunisticMillis > 0 && (lastStatisticsSent + sendOpportunisticMillis) < Timing.currentMillisSinceJanuary1970()) ||
                    (sendImmediateeMillis > 0 && (lastStatisticsSent + sendImmediateeMillis) < Timing.currentMillisSinceJanuary1970())) {
                if (isConnected()) {
                    try {
                        // A copy is handed over, so clearing the list below cannot change what was
                        // passed to the send call.
                        if (com.sendStoreStatistics(new ArrayList<>(collectedStatisticsReadyToSend))) {
                            lastStatisticsSent = Timing.currentMillisSinceJanuary1970();

                            // be sure to clear only, if we could send statistics to the server
                            collectedStatisticsReadyToSend.clear();
                            persistCollectedStatisticsReadyToSend();
                        } else {
                            log.info("Could not send statistics to server");
                        }
                    } catch (CommunicationException e) {
                        log.error("Could not send statistics: " + e);
                    }
                } else {
                    log.debug("Not sending statistics because we are currently not connected");
                }
            }
        }
    }

    @Override
    public void reportUserInteraction() {
        statisticsCollector.reportUserInteraction();
    }

    private void updateLocationInfoTask(boolean initialAllowed) {
        // The old task is cancelled first, so a call made while nothing is active stops all
        // periodic updates.
        if (locationInfoTask != null) {
            locationInfoTask.cancel();
            locationInfoTask = null;
        }

        int interval = config.getLocationInfoInterval();

        boolean isActive = isValviRoRunning() || isRouteActive();
        // While a lone worker or route is active, updates always run. Otherwise they run only in
        // ALWAYS mode with a positive interval.
        if (isActive || ("ALWAYS".equals(config.getLocalizationMode()) && interval > 0)) {
            // Here the interval is in seconds, so the fallback of 180 becomes 180000 ms below.
            if (isActive && interval == 0) {
                // if we currently have an active lone worker, but not interval has been set...
                // then, we should still send position updates every 3 minutes
                interval = 3 * 60;
            }
            int msInterval = interval * 1000;
            locationInfoTask = Timing.createRepetitiveTask(msInterval, initialAllowed? msInterval : 0, new Runnable() {
                @Override
                public void run() {
                    log.debug("LocationData: LocationInfoInterval Timer elapsed.");

                    if (config.getEnabledLocationCollectors().size() == 0 && StringUtilities.isNullOrEmpty(config.getManualLocations())) {
                        // nothing to scan: only send a lifecheck
                        sendLocationDataToNovaAlert(LocationUpdateReason.LIFECHECK);
                    } else if (config.isLocationInfoIntervalRefresh()) {
                        // scan for fresh locations before sending them
                        initiateScansForNewLocations(false, null, LocationUpdateReason.PERIODIC_UPDATE);
                    } else {
                        sendLocationDataToNovaAlert(LocationUpdateReason.PERIODIC_UPDATE);
                    }
                }
            }, true);
        }
    }

    protected void sendLocationDataToNovaAlert(LocationUpdateReason locationUpdateReason) {
        // Once shut down, no location data is sent at all.
        if (shutdown) {
            log.debug("LocationData:  Already stopped, no more sending of location");
            return;
        }

        log.debug("LocationData: Sending LocationData (" + locationUpdateReason.name() + ")...");

        try {
            // When not connected, the update is dropped rather than queued.
            if (isConnected()) {
                com.sendLocationData(getLastGPSLocation(),
                        getLastWIFILocation(),
                        getLastBeaconLocation(),
                        getLastManualLocation(),
                        getLastNfcLocation(),
                        getLastQRCodeLocation(),
                        locationUpdateReason);
            } else {
                log.warn("LocationData: Could not send LocationData because we are currently not connected...");
            }
        } catch (CommunicationException e) {
            log.error("LocationData: Could not send LocationData!", e);
        }
    }

    @Override
    public boolean isServerDegraded() {
        return serverDegraded;
    }

    @Override
    public ServerDegradationSeverity getServerDegradationSeverity() {
        return serverDegradationSeverity;
    }

    @Override
    public String getServerDegradationMessage() {
        return serverDegradationMessage;
    }



    /**
     * This returns a new list sorted newest first, cut to getMaxHistoryItems(), with continuing
     * items grouped. A null input gives an empty list.
     */
    private List<HistoryItem> getTrimmedSortedAndGroupedHistory(List<HistoryItem> historyItems) {
        if (historyItems == null) {
            return new ArrayList<>();
        }

        List<HistoryItem> sortedTrimmedHistoryItems = new ArrayList<>(historyItems);
        Collections.sort(sortedTrimmedHistoryItems, new Comparator<HistoryItem>() {
            @Override
            public int compare(HistoryItem lhs, HistoryItem rhs) {
                // The arguments are swapped to get newest first.
                return rhs.getSortDate().compareTo(lhs.getSortDate()); // reversed:
            }
        });

        // trim down to size
        while (sortedTrimmedHistoryItems.size() > Math.max(0, config.getMaxHistoryItems())) {
            sortedTrimmedHistoryItems.remove(sortedTrimmedHistoryItems.size() - 1);
        }

        // now group continuing items of the same alert process behind their first item:
        List<HistoryItem> returnedList = new ArrayList<>();
        // Each item is followed by the later continuing items that share its alert process ID. Any
        // item taken as a group head must have a non-null process ID, or equals throws.
        while (!sortedTrimmedHistoryItems.isEmpty()) {
            HistoryItem current = sortedTrimmedHistoryItems.remove(0);

            returnedList.add(current);

            String currentAlertProcessId = current.getCurrentAlertProcessID();

            List<HistoryItem> alreadyAdded = new ArrayList<>();
            for (HistoryItem outer : sortedTrimmedHistoryItems) {
                if (outer.isContinuing() && currentAlertProcessId.equals(outer.getCurrentAlertProcessID())) {
                    alreadyAdded.add(outer);
                    returnedList.add(outer);
                }
            }
            // Items already placed in a group are removed so they are never emitted a second time.
            sortedTrimmedHistoryItems.removeAll(alreadyAdded);
        }

        return returnedList;
    }

    @Override
    public HistoryItem getHistoryItem(String serverGuid, boolean isSelfTriggered) {
        for (HistoryItem item : historyItems) {
            // Every history item must have a non-null server GUID, since equals is called on it.
            if (isSelfTriggered == item.isSelfTriggered() && item.getServerGUID().equals(serverGuid)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public HistoryItem getSelfTriggeredHistoryItem(long selfTriggeredId) {
        for (HistoryItem item : historyItems) {
            // A self-triggered item is identified by its timestamp.
            if (item.isSelfTriggered() && item.getTimestamp() == selfTriggeredId) {
                return item;
            }
        }
        return null;
    }

    private void loadPersistedObject() {
        triggerableAlerts = new ArrayList<>();
        triggerableDirectAlerts = new ArrayList<>();
        runnableMacros = new ArrayList<>();

        // load stuff saved by previous session
         historyItems = getTrimmedSortedAndGroupedHistory(loadHistoryItems());

        // Restored pending alerts get their timeout timers again. Alerts already timed out are
        // answered straight away.
        List<IncommingAlert> pendingAlerts = unpersistList(PENDING_ALERTS_PERSISTENT_ID, IncommingAlert.EMPTY_ELEMENT_CREATOR, IncommingAlert.class);
        if (pendingAlerts != null) {
            this.pendingAlerts = pendingAlerts;
            startNotTimedOutPendingAlertTimers();
        } else {
            this.pendingAlerts = new ArrayList<>();
        }

        continuingAlerts = updateContinuingAlerts(unpersistList(CONTINUING_ALERTS_PERSISTENT_ID, ContinuingAlert.EMPTPY_ELEMENT_CREATOR, ContinuingAlert.class));

        // read bt buttons from persistence
        try {
            registeredButtons  = unpersistList(REGISTERED_BT_BUTTONS_PERSISTENT_ID, Beacon.EMPTY_CREATOR, Beacon.class);
        } catch (Exception e) {
            log.debug("Failed to unpersist registered bt buttons");
        }

        // read the registered active bt alert button from persistence, if existent
        List<BtLeButton> buttons = unpersistList(REGISTERED_ACTIVE_BT_BUTTON_ID, BtLeButton.EMPTY_CREATOR, BtLeButton.class);
        // Only the first persisted entry is used as the active button.
        registeredBtAlertButton = buttons != null && !buttons.isEmpty() ? buttons.get(0) : null;
        if(registeredBtAlertButton!=null) {
            // A restored button is marked activated again.
            registeredBtAlertButton.setActivated(true);
        }

        if (registeredButtons == null) {
            registeredButtons = new ArrayList<>();
        }

        try {
            // do it in synced block to not lose data being added during unpersisting:
            synchronized (collectedStatisticsLock) {
                collectedStatisticsReadyToSend = unpersistList(STATISTICS_TO_SEND_PERSISTENT_ID, new PersistanceUtilities.EmptyPersistableCreator<PersistableMeasuredValue>() {
                    @Override
                    public PersistableMeasuredValue createEmptyPersistable() {
                        return new PersistableMeasuredValue();
                    }
                }, PersistableMeasuredValue.class);
            }
        } catch (Exception e) {
            log.debug("Error loading");
        }

        // A null or failed read is replaced by an empty list, so later code can add to it without
        // null checks.
        synchronized (collectedStatisticsLock) {
            if (collectedStatisticsReadyToSend == null) {
                // init to empty
                collectedStatisticsReadyToSend = new ArrayList<>();
            }
        }

        try {
            // Read registered bt loss detection from persistence, if existent:
            List<Beacon> btLossDetection = unpersistList(REGISTERED_BT_LOSS_DETECTION_PERSISTENT_ID, Beacon.EMPTY_CREATOR, Beacon.class);
            // Only the first persisted beacon is used for loss detection.
            registeredLossDetection = btLossDetection != null && !btLossDetection.isEmpty() ? btLossDetection.get(0) : null;
            updateLossDetectionTask();
        } catch (Exception e) {
            log.debug("Failed to unpersist loss detection");
        }

        try {
            // Read "AlertTriggering" instances from persistence, if existent:
            List<AlertTriggering> unTriggeredAlerts = unpersistList(NOT_YET_TRIGGERED_ALERTS_ID, AlertTriggering.class);
            // Alerts that had not been triggered when the last session ended are retried at
            // start-up.
            tryToTriggerAlerts(unTriggeredAlerts);
        } catch (Exception e) {
            log.debug("Failed to unpersist not yet triggered alerts");
        }
    }

    private List<HistoryItem> loadHistoryItems() {
        try {
            return unpersistList(HISTORY_ITEMS_PERSISTENT_ID, HistoryItem.EMPTY_ELEMENT_CREATOR, HistoryItem.class);
        } catch (Exception e) {}

        return new ArrayList<>();
    }

    private void startNotTimedOutPendingAlertTimers() {
        for (IncommingAlert pendingAlert : pendingAlerts) {
            if (!pendingAlert.isTimedOut()) {
                createTimeoutTask(pendingAlert);
            } else {
                // answer at timeout time:
                answerAndCloseAfterTimeout(pendingAlert);
            }
        }
    }

    /**
     * A read failure yields an empty list. A missing entry can still come back as null, which
     * callers must handle.
     */
    private <T> List<T> unpersistList(String listId, Class<T> expectedClass) {
        log.debug("Persistence: Try to read items of type '"  + expectedClass.getName() + "'");

        ArrayList<T> list;
        try {
            list = PersistanceManager.readListFromJson(listId, expectedClass);

            if (list != null) {
                log.debug("Persistence: Read " + list.size() + " entries of type  " + expectedClass.getName());
            }

        } catch (Exception e) {
            log.error("Persistence: Failed to read '"  + expectedClass.getName() + "' from Json! " + e.getMessage(), e);
            list = new ArrayList<>();
        }

        return list;
    }

    public static final String APP_UPDATE_REQUIRED_ALARM = "__APP_UPDATE_REQUIRED_ALARM__";

    public static final String BT_BUTTON_LOW_BATTERY_LOCAL_ALARM = "__BT_BUTTON_LOW_BATTERY_LOCAL_ALARM__";

    public static final String BT_BUTTON_NO_CONNECTION_LOCAL_ALARM = "__BT_BUTTON_NO_CONNECTION_LOCAL_ALARM__";

    public static final String LOW_BATTERY_LOCAL_ALARM = "__LOW_BATTERY_LOCAL_ALARM__";

    public static final String NOT_CONNECTED_LOCAL_ALARM = "__NOT_CONNECTED_LOCAL_ALARM__";

    public static final String SMS_LOCAL_ALARM = "__SMS_LOCAL_ALARM__";

    /**
     * These keys name stored data. Renaming one means data already stored under the old key is no
     * longer loaded.
     */
    private static final String PENDING_ALERTS_PERSISTENT_ID = "pending_alerts";
    private static final String HISTORY_ITEMS_PERSISTENT_ID = "history_items";
    private static final String CONTINUING_ALERTS_PERSISTENT_ID = "continuing_alerts";
    private static final String REGISTERED_BT_BUTTONS_PERSISTENT_ID = "registrated_bt_buttons";
    private static final String REGISTERED_ACTIVE_BT_BUTTON_ID = "registered_active_bt_button";

    private static final String STATISTICS_TO_SEND_PERSISTENT_ID = "statistics_to_send";

    private static final String REGISTERED_BT_LOSS_DETECTION_PERSISTENT_ID = "registered_bt_loss-Detection";
    private static final String SERVER_DEGRADATION_LIST_ID = "server_degradation_list";

    private static final String NOT_YET_TRIGGERED_ALERTS_ID = "not_yet_triggered_alerts";
}
