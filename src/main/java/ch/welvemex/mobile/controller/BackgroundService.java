/*
 * Holds the client's alert, macro and history state in memory and on disk, and turns server
 * callbacks into listener events. The constructor restores the persisted lists first. It then
 * builds the communication controller, connection monitor and the localisation, route, chat and
 * file collaborators that later calls go through. Server events arrive through
 * InternalCommunicationListener, which updates the shared lists and notifies a copy of the
 * listener list. Self-triggered alerts are kept in a timestamp-keyed map and in history, and are
 * retried until success, denial, abort or shutdown. Timers drive statistics upload, location
 * sends, answer timeouts and beacon loss checks, and subclasses supply the platform actions.
 */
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
import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.BeaconLocationUtil;
import ch.welvemex.mobile.domain.Attachment;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;
import ch.welvemex.mobile.controller.valviRo.DGUV112_139Conformity;
import ch.welvemex.mobile.controller.valviRo.DGUV112_139ConformityChecker;
import ch.welvemex.mobile.controller.valviRo.WelvemexValviroConformity;
import ch.welvemex.mobile.controller.valviRo.VDE0825_11Conformity;
import ch.welvemex.mobile.controller.valviRo.VDE0825_11ConformityChecker;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.AnsweredAlert;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.domain.AlarmReport;
import ch.welvemex.mobile.domain.MacroResult;
import java.net.InetAddress;
import java.util.Arrays;
import javax.net.SocketFactory;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.mobile.controller.localisation.ManualLocation;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.routeControl.RouteReport;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import ch.welvemex.mobile.domain.AlertListSearchResult;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteActionResult;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.mobile.com.xml.entities.IndAlarm;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.controller.localisation.IBluetoothDevice;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.mobile.domain.LogFileType;
import ch.welvemex.mobile.com.xml.entities.IndServerStatus;
import ch.welvemex.mobile.com.xml.entities.RouteAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;
import ch.welvemex.mobile.common.AssertUtils;
import ch.welvemex.mobile.common.LogLevelRestrictingProvider;
import ch.welvemex.mobile.controller.routeControl.IRouteBackgroundService;
import connection.TimedException;
import connection.AlarmKind;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;

/**
 * Keeps the alert, macro and group lists, passes events on to listeners, and triggers alerts with
 * scan-on-alert localisation and retries.
 * <p>
 * Abstract base for the background service. It keeps the pending, continuing and direct alerts and
 * the history, persists the alert lists, and forwards state changes to the registered listeners.
 * <p>
 * Base for the client's background logic. It owns the pending, continuing and history alert lists,
 * turns connection failures into resolvable errors, and shuts the collaborators down.
 * <p>
 * Base for the platform background service. It keeps pending alerts, history, local alarms and the
 * state of the Bluetooth loss-detection beacon, and hands location and chat calls on to their
 * controllers.
 * <p>
 * Base for the platform services: keeps alert, history, Bluetooth button and pending-trigger state
 * here and leaves calls, notifications, lone worker and device checks to subclasses.
 */
public abstract class BackgroundService implements IBackgroundService {

	/** The log. */
    private static final Logger log = LoggerFactory.getLogger( BackgroundService.class );

    /**
     * Created in the constructor by createCommunicationController; every server request, reconnect
     * and attachment capability check in this class goes through it.
     */
    protected ICommunicationController com;
    /**
     * Apart from clearContinuingAlerts, every change replaces this reference with a copy re-sorted
     * by updateContinuingAlerts, so readers see the configured order. Later writers hold
     * continuingAlertsLock.
     */
    protected List<ContinuingAlert> continuingAlerts;
	/** Alerts that are waiting for an answer */
    protected List<IncommingAlert> pendingAlerts;
    /**
     * Holds the newest listener first, because addBackgroundListener inserts at index 0. Fan-outs
     * iterate over the copy returned by getBackgroundEventListeners.
     */
    protected List<BackgroundEventListener> listeners;
    protected StatisticsCollector statisticsCollector;
    protected IConnectionMonitor monitor;
    // Contains the direct alerts
    protected List<TriggerableAlert> triggerableDirectAlerts;
    protected MovementDetectionService movementDetectionService;
	/** List of runnable macros for current user */
    protected List<Macro> runnableMacros;
    /**
     * Replaced wholesale by the server's list in
     * InternalCommunicationListener.triggerableAlertsChanged. Direct alerts are merged in only
     * when the list is read through getTriggerableAlerts.
     */
    protected List<TriggerableAlert> triggerableAlerts;
	/**
	 * Various data
	 */
    protected List<HistoryItem> historyItems = new ArrayList<>();

    /**
     * Guards triggerableDirectAlerts, which updateDirectAlerts rebuilds on every config update
     * while getTriggerableAlerts may be merging it on another thread.
     */
    private final Object directAlertsLock = new Object();
    /**
     * Starts as UNKNOWN and is overwritten only by the communication listener's stateChanged
     * callback. getConnectionStatus returns it as stored.
     */
    private ConnectionStatus currentConnectionState;
    private MessageProvider msg;
    private Configuration config;
	/*
	 * =================================================================================================================
	 * Localisation
	 * =================================================================================================================
	 */
    private LocalisationController localisationController;
    /**
     * Guards the continuingAlerts reference and its contents while it is sorted, added to or
     * pruned. Listener notification happens outside this lock.
     */
    private final Object continuingAlertsLock = new Object();
	/** List of known active groups */
    private ArrayList<ActiveGroup> activeGroupsList = new ArrayList<>();
    private RouteService routeService;
    private NotConnectedNotificator notConnectedNotificator;
    /**
     * Errors waiting for a listener that can handle them, synchronized on the list itself. An
     * entry leaves only once canFindErrorResolver finds a listener that accepts it.
     */
    private List<ResolvableError> openErrors;
    private ValviRoState lastValviRoState;
    /**
     * Interval in minutes that the current statistics task was built with.
     * updateStatisticsCollectionTask compares it with the configured value on the next config
     * update.
     */
    private int statisticsCollectionInterval;
    /**
     * Start of the time window that the next collectStatistics snapshot covers. It is moved to the
     * snapshot's end each time.
     */
    private long lastStatisticsCollected;
    private Timing.Task statisticsCollectionTask;
    /**
     * Snapshots waiting for upload, guarded by collectedStatisticsLock. The list is persisted
     * after every change, so it survives restarts until a send succeeds.
     */
    private List<PersistableMeasuredValue> collectedStatisticsReadyToSend = new ArrayList<>();
    private Timing.Task lossDetectiontask;
    /**
     * Wall-clock end of the loss detection test window. Zero or a time in the past means test mode
     * is off.
     */
    private long testBtLossDetectionTill;
    /// Beacon Stuff ///
    private Beacon registeredLossDetection;
    /**
     * User switch for loss detection events. registerLossDetection and deregisterLossDetection set
     * it back to true.
     */
    boolean lossDetectionActivated = true;

    private BtLeButton registeredBtAlertButton;

    /**
     * The last sighting time, signal strength and battery level from updateLossDetection. The
     * battery level stays -1 until a beacon reports a non-negative value.
     */
    private long lastSeenLossDetectionBeacon = 0;
    private int lastSeenLossDetectionSignalStrength = 0;
    private int lastSeenLossDetectionBatteryLevel = -1;
    /**
     * Set first in shutdown. The trigger retry loop and sendLocationDataToNovaAlert check it and
     * stop once it is true.
     */
    private boolean shutdown;
    /**
     * Stored and handed back as the same map object; this class only sets and returns it.
     */
    private HashMap<String, Long> progressingButtons = new HashMap<>();
    private List<Beacon> registeredButtons;
    private List<BtLeButton> lastVisibleButtons = new ArrayList<>();
    private final Object collectedStatisticsLock = new Object();
    private long lastStatisticsSent;
    /**
     * When true, getLastBeaconLocation returns beacon data even when beacon scanning is disabled
     * in the configuration.
     */
    private boolean overrideBtScan = false;
    /**
     * These three values are set by newServerStatus and replayed to every listener added later.
     */
    protected boolean serverDegraded = false;
    protected ServerDegradationSeverity serverDegradationSeverity = ServerDegradationSeverity.INFO;
    protected String serverDegradationMessage = "";
	/** History of the server degradation states */
    private List<ServerDegradation> serverDegradations = new ArrayList<>();
	/**
	 * This list holds all alerts that are suppressed because of focus. This
	 * alarms can be "aborted" from other client-instances of the same user.
	 */
    protected List<IncommingAlert> suppressedAlerts = new ArrayList<>();
    /**
     * Guards suppressedAlerts against concurrent parking in handleIncommingAlert, replay in
     * setShortcutVoiceRecordActive and removal in abortAlarmReceived.
     */
    private final Object suppressedAlertsLock = new Object();
	/**
	 * Hash of the last received config options, used to detect changes
	 *
	 * @see #getConfigHash
	 */
    private int lastConfigHash;
    /**
     * The periodic location timer. updateLocationInfoTask cancels and replaces it, and shutdown
     * and resetConfiguration cancel it.
     */
    private Timing.Task locationInfoTask;
    /**
     * Alerts still being triggered, keyed by their trigger timestamp, so two triggerings with the
     * same timestamp share one entry. The map is persisted on every add and remove, so start-up
     * can retry what was left.
     */
    private final Map<Long, AlertTriggering> notYetTriggeredAlerts = new HashMap<>();
    private final Object notYetTriggeredAlertsLock = new Object();
    private final ChatController chatController;
    private final FileController fileController;

    /**
     * While true, handleIncommingAlert parks visible incoming alerts in suppressedAlerts instead
     * of adding them to the pending list.
     */
    private boolean isShortcutVoiceRecordActive;
    @Deprecated
    private SelfTriggeredAlert lastSelfTriggeredAlert;
    private LocalizationRequest lastLocalizationRequest;

    /**
     * The order of steps matters here. The statistics collector must exist before
     * createCommunicationController, which hands it to the default controller. The not-connected
     * notificator must exist before onValviroRoutesStateChanged uses it.
     */
    public BackgroundService(Configuration configuration, MessageProvider messageProvider, List<ILocationCollector> locationColletors) {
        msg = messageProvider;
        config = configuration;
        // Debug connection samples from the collector are passed straight on to the listeners.
        statisticsCollector = new StatisticsCollector(new IDebugConnectionDataListener() {
            @Override
            public void onNewData(DebugConnectionData dataToSend) {
                fireOnNewDebugConnectionData(dataToSend);
            }
        });
        currentConnectionState = ConnectionStatus.UNKNOWN;

        // This runs while com, monitor, listeners and localisationController are still null, so
        // the timers it starts must not reach them straight away.
        loadPersistedObject();
        listeners = new ArrayList<>();

        // The InternalCommunicationListener passed here receives every server event. Its
        // stateChanged checks monitor and notConnectedNotificator for null because they are
        // assigned after this call.
        com = createCommunicationController(configuration, new InternalCommunicationListener());
        // The monitor watches com and handles pause, resume and reconnectNow for the rest of the
        // class.
        monitor = createConnectionMonitor( configuration, com );
        openErrors = new ArrayList<>();

        // The callback lets the platform subclass replace the GPS collector through
        // updateGpsLocationCollector.
        localisationController = new LocalisationController(this, config, locationColletors, statisticsCollector, new ILocationCollectorUpdate() {
            @Override
            public ILocationCollector updateGpsCollector(ILocationCollector collector) {
                return updateGpsLocationCollector(collector);
            }
        });
        // Builds the direct alerts from the stored configuration, so getTriggerableAlerts has them
        // before the first config update arrives.
        updateDirectAlerts();

        // Marks the app as first launched exactly when demo mode is active.
        config.setFirstLaunch(config.isDemoModeActive());
        // RouteService gets the small InternalRouteBackgroundService adapter rather than this
        // object.
        routeService = new RouteService(new InternalRouteBackgroundService(), com, config, localisationController, msg);
        notConnectedNotificator = new NotConnectedNotificator(this);
        // Needs the notificator created just above. The call loads the acoustic notification
        // config and builds the location info timer.
        onValviroRoutesStateChanged(false);
        // The route service is removed again as an enabler in shutdown.
        notConnectedNotificator.addNotificationEnabler(routeService);
        updateLocationInfoTask(false);
        lastValviRoState = null;
        chatController = new ChatController(configuration, this, com);
        // Attachment sockets come from this creator, not from the main connection held by com.
        ConnectionCreator attachmentConnectionCreator = new ConnectionCreator(configuration, false);
        fileController = new FileController(new FileStreamService(new FileStreamService.ISocketProvider() {
            @Override
            public ISocket getSocket() throws TimeoutException, IOException, FileStreamService.UnsupportedServerVersionException {
                // Refuses before any socket is opened when the connected server lacks in-band
                // attachment support; the caller then gets UnsupportedServerVersionException.
                if (!com.isInbandAttachmentSupported()) {
                    throw new FileStreamService.UnsupportedServerVersionException("Server does not support attachment uploads.");
                }
                ConnectionInformation connectionInformation = com.getConnectionInformation();
                // Uses the network type of the current main connection, or null when no connection
                // information exists yet.
                return attachmentConnectionCreator.createConnection(connectionInformation != null ? connectionInformation.getNetworkType() : null);
            }

            @Override
            public boolean isAttachmentPreambleSupported(byte protocolVersion) {
                return BackgroundService.this.isAttachmentPreambleSupported(protocolVersion);
            }
        }));

        // Starting the clock now means an upload waits a full send interval after launch before
        // either age rule in sendStatisticsToServer is met.
        lastStatisticsSent = Timing.currentMillisSinceJanuary1970();
        updateStatisticsCollectionTask();

        // Seeded from the stored hash, so the first config update after a restart counts as
        // changed only when its content differs.
        lastConfigHash = config.getLastConfigHash();

        try {
            // Read "AlertTriggering" instances from persistence, if existent:
            List<AlertTriggering> unTriggeredAlerts = unpersistList(NOT_YET_TRIGGERED_ALERTS_ID, AlertTriggering.class);
            // Alerts that had not been triggered when the last session ended are retried at
            // start-up, once com, the listeners and the localisation controller are set.
            tryToTriggerAlerts(unTriggeredAlerts);
        } catch (Exception e) {
            // A read failure only loses the start-up retries; construction still completes.
            log.debug("Failed to unpersist not yet triggered alerts");
        }
    }

    /**
     * Rebuilds the statistics timer from the configured interval in minutes. A positive interval
     * restarts collection with a fresh window and a repeating task. A zero or negative interval
     * keeps the collector on only for connection debugging, and otherwise switches it off.
     * Example: interval 5 gives 5 * 1000 * 60 = 300000 ms between collectStatistics runs.
     */
    private void updateStatisticsCollectionTask() {
        int interval = config.getStatisticsCollectionInterval();

        // The old task is cancelled when the interval changed or whenever the new interval is
        // positive. A positive interval therefore always gets a new task and a new window.
        if (statisticsCollectionTask != null &&
                (statisticsCollectionInterval != interval || interval > 0)) {
            statisticsCollectionTask.cancel();
            statisticsCollectionTask = null;
        }

        if (interval > 0) {
            lastStatisticsCollected = Timing.currentMillisSinceJanuary1970();
            statisticsCollector.reset();
            statisticsCollector.setEnabled(1, config.getConnectionDebugHistoryInSecs());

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

    /**
     * Closes the window from lastStatisticsCollected to now, queues the snapshot, trims the queue,
     * persists it and tries an upload. All of this runs under collectedStatisticsLock, so a
     * concurrent send cannot clear a half-updated list.
     */
    private void collectStatistics() {
        synchronized (collectedStatisticsLock) {
            long from = lastStatisticsCollected;
            long to = Timing.currentMillisSinceJanuary1970();
            Map<String, String> collectedStatistics =  statisticsCollector.resetAndGetValues();
            lastStatisticsCollected = to;
            PersistableMeasuredValue value = new PersistableMeasuredValue(collectedStatistics, from, to);

            collectedStatisticsReadyToSend.add(value);
            // Drops the oldest snapshots first. With a maximum of 3, adding a fourth removes index
            // 0.
            while (collectedStatisticsReadyToSend.size() > config.getMaxStatisticsToKeep()) { // just in case...
                collectedStatisticsReadyToSend.remove(0);
            }

            persistCollectedStatisticsReadyToSend();

            // Passing false means only the immediate-send age rule applies here, not the
            // opportunistic one.
            sendStatisticsToServer(false);
        }
    }

    private void persistCollectedStatisticsReadyToSend() {
        synchronized (collectedStatisticsLock) {
            persistList(STATISTICS_TO_SEND_PERSISTENT_ID, collectedStatisticsReadyToSend);
        }
    }

    /**
     * Uploads the queued snapshots when an age rule is met and the monitor reports a connection.
     * Config values are in minutes, and a value of zero or less disables its rule. Example: with
     * immediate-after 60, a last send 61 minutes ago triggers an upload and 59 minutes ago does
     * not. The opportunistic rule is consulted only when the caller passes true, which the config
     * update path does when no reconnect is needed.
     */
    private void sendStatisticsToServer(boolean onStartForOpportunisticCall) {
        synchronized (collectedStatisticsLock) {
            if (collectedStatisticsReadyToSend.isEmpty()) {
                // nothing to send:
                return;
            }

            long sendOpportunisticMillis = config.getStatisticsSendOpportunisticAfter() * 1000 * 60;
            long sendImmediateeMillis = config.getStatisticsSendImmediateAfter() * 1000 * 60;

            if ((onStartForOpportunisticCall && sendOpportunisticMillis > 0 && (lastStatisticsSent + sendOpportunisticMillis) < Timing.currentMillisSinceJanuary1970()) ||
                    (sendImmediateeMillis > 0 && (lastStatisticsSent + sendImmediateeMillis) < Timing.currentMillisSinceJanuary1970())) {
                if (isConnected()) {
                    try {
                        // A copy of the queue is sent. A false reply or an exception keeps the
                        // snapshots for the next attempt.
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

    /**
     * Replaces the periodic location timer. It runs while a lone worker session or route is
     * active, or in ALWAYS localization mode with a positive interval in seconds. Example: in
     * ALWAYS mode with interval 0 and nothing active, no task is created. initialAllowed chooses
     * the timer's second argument: msInterval when true, 0 when false.
     */
    private void updateLocationInfoTask(boolean initialAllowed) {
        if (locationInfoTask != null) {
            locationInfoTask.cancel();
            locationInfoTask = null;
        }

        int interval = config.getLocationInfoInterval();

        boolean isActive = isValviRoRunning() || isRouteActive();
        if (isActive || ("ALWAYS".equals(config.getLocalizationMode()) && interval > 0)) {
            // Example: with a route running and interval 0, the interval becomes 180 s, so
            // msInterval is 180000.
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

    /**
     * Sends the latest location of each kind in one message. Each getter returns null for a source
     * that is disabled, so only enabled sources carry data. Nothing is sent after shutdown or
     * while disconnected, and a communication failure is logged, not thrown.
     */
    protected void sendLocationDataToNovaAlert(LocationUpdateReason locationUpdateReason) {
        if (shutdown) {
            log.debug("LocationData:  Already stopped, no more sending of location");
            return;
        }

        log.debug("LocationData: Sending LocationData (" + locationUpdateReason.name() + ")...");

        try {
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
     * Returns a new list sorted newest first by sort date. The list is cut to the configured
     * maximum before grouping, with a negative maximum counting as 0, so the oldest items go even
     * when they belong to a process that stays. Continuing items of the same alert process are
     * then pulled up directly behind the first item of that process. Example: A (process p1,
     * newest), B (p2), C (p1, continuing) becomes A, C, B. The input list is left unchanged.
     */
    private List<HistoryItem> getTrimmedSortedAndGroupedHistory(List<HistoryItem> historyItems) {
        if (historyItems == null) {
            return new ArrayList<>();
        }

        List<HistoryItem> sortedTrimmedHistoryItems = new ArrayList<>(historyItems);
        Collections.sort(sortedTrimmedHistoryItems, new Comparator<HistoryItem>() {
            @Override
            public int compare(HistoryItem lhs, HistoryItem rhs) {
                return rhs.getSortDate().compareTo(lhs.getSortDate()); // reversed:
            }
        });

        // trim down to size
        while (sortedTrimmedHistoryItems.size() > Math.max(0, config.getMaxHistoryItems())) {
            sortedTrimmedHistoryItems.remove(sortedTrimmedHistoryItems.size() - 1);
        }

        // now group continuing items of the same alert process behind their first item:
        List<HistoryItem> returnedList = new ArrayList<>();
        while (!sortedTrimmedHistoryItems.isEmpty()) {
            HistoryItem current = sortedTrimmedHistoryItems.remove(0);

            returnedList.add(current);

            // Only continuing items are pulled up; a non-continuing item of the same process keeps
            // its own place in date order.
            String currentAlertProcessId = current.getCurrentAlertProcessID();

            List<HistoryItem> alreadyAdded = new ArrayList<>();
            for (HistoryItem outer : sortedTrimmedHistoryItems) {
                if (outer.isContinuing() && currentAlertProcessId.equals(outer.getCurrentAlertProcessID())) {
                    alreadyAdded.add(outer);
                    returnedList.add(outer);
                }
            }
            sortedTrimmedHistoryItems.removeAll(alreadyAdded);
        }

        return returnedList;
    }

    /**
     * Matches both the server GUID and the self-triggered flag, so a self-triggered item and an
     * answered item with the same GUID are told apart.
     */
    @Override
    public HistoryItem getHistoryItem(String serverGuid, boolean isSelfTriggered) {
        for (HistoryItem item : historyItems) {
            if (isSelfTriggered == item.isSelfTriggered() && item.getServerGUID().equals(serverGuid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Self-triggered items are found by the timestamp that serves as their local id.
     */
    @Override
    public HistoryItem getSelfTriggeredHistoryItem(long selfTriggeredId) {
        for (HistoryItem item : historyItems) {
            if (item.isSelfTriggered() && item.getTimestamp() == selfTriggeredId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Restores the previous session before any collaborator exists. Triggerable, direct and macro
     * lists start empty and are filled later by server and config callbacks. Each restored list
     * falls back to empty when persistence is unsupported or nothing was stored.
     */
    private void loadPersistedObject() {
        triggerableAlerts = new ArrayList<>();
        triggerableDirectAlerts = new ArrayList<>();
        runnableMacros = new ArrayList<>();

        // load stuff saved by previous session
         historyItems = getTrimmedSortedAndGroupedHistory(loadHistoryItems());

        // unpersistList returns null when the platform has no persistence; that case also gets an
        // empty pending list.
        List<IncommingAlert> pendingAlerts = unpersistList(PENDING_ALERTS_PERSISTENT_ID, IncommingAlert.EMPTY_ELEMENT_CREATOR, IncommingAlert.class);
        if (pendingAlerts != null) {
            this.pendingAlerts = pendingAlerts;
            // Restarts the answer timers of restored pending alerts, since timers do not survive a
            // restart.
            startNotTimedOutPendingAlertTimers();
        } else {
            this.pendingAlerts = new ArrayList<>();
        }

        // updateContinuingAlerts turns a null result into an empty list and applies the configured
        // sort.
        continuingAlerts = updateContinuingAlerts(unpersistList(CONTINUING_ALERTS_PERSISTENT_ID, ContinuingAlert.EMPTPY_ELEMENT_CREATOR, ContinuingAlert.class));

        // read bt buttons from persistence
        try {
            registeredButtons  = unpersistList(REGISTERED_BT_BUTTONS_PERSISTENT_ID, Beacon.EMPTY_CREATOR, Beacon.class);
        } catch (Exception e) {
            log.debug("Failed to unpersist registered bt buttons");
        }

        // read the registered active bt alert button from persistence, if existent
        List<BtLeButton> buttons = unpersistList(REGISTERED_ACTIVE_BT_BUTTON_ID, BtLeButton.EMPTY_CREATOR, BtLeButton.class);
        // Only the first stored button is used. registerBtAlertButton writes a one-element list
        // and unRegisterBtAlertButton an empty one.
        registeredBtAlertButton = buttons != null && !buttons.isEmpty() ? buttons.get(0) : null;
        if(registeredBtAlertButton!=null) {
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

        synchronized (collectedStatisticsLock) {
            if (collectedStatisticsReadyToSend == null) {
                // init to empty
                collectedStatisticsReadyToSend = new ArrayList<>();
            }
        }

        try {
            // Read registered bt loss detection from persistence, if existent:
            List<Beacon> btLossDetection = unpersistList(REGISTERED_BT_LOSS_DETECTION_PERSISTENT_ID, Beacon.EMPTY_CREATOR, Beacon.class);
            registeredLossDetection = btLossDetection != null && !btLossDetection.isEmpty() ? btLossDetection.get(0) : null;
            // Starts the loss detection check at once when a beacon was stored. With none stored
            // it only cancels any existing check.
            updateLossDetectionTask();
        } catch (Exception e) {
            log.debug("Failed to unpersist loss detection");
        }
    }

    /**
     * Any read failure yields an empty history, so start-up is not stopped by a damaged file.
     */
    private List<HistoryItem> loadHistoryItems() {
        try {
            return unpersistList(HISTORY_ITEMS_PERSISTENT_ID, HistoryItem.EMPTY_ELEMENT_CREATOR, HistoryItem.class);
        } catch (Exception e) {}

        return new ArrayList<>();
    }

    /**
     * Alerts whose answer time is still ahead get a normal timeout task. Already timed-out ones go
     * straight to the pending alerts timeout that moves them to history.
     */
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
     * Reads a list stored as JSON. A failure is logged and yields an empty list, while a null from
     * the reader is passed on unchanged.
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

    /**
     * Local alarm GUIDs are one of these ids followed by the creation time in milliseconds, which
     * is why getLocalAlert matches by prefix.
     */
    public static final String APP_UPDATE_REQUIRED_ALARM = "__APP_UPDATE_REQUIRED_ALARM__";

    public static final String BT_BUTTON_LOW_BATTERY_LOCAL_ALARM = "__BT_BUTTON_LOW_BATTERY_LOCAL_ALARM__";

    public static final String BT_BUTTON_NO_CONNECTION_LOCAL_ALARM = "__BT_BUTTON_NO_CONNECTION_LOCAL_ALARM__";

    public static final String LOW_BATTERY_LOCAL_ALARM = "__LOW_BATTERY_LOCAL_ALARM__";

    public static final String NOT_CONNECTED_LOCAL_ALARM = "__NOT_CONNECTED_LOCAL_ALARM__";

    public static final String SMS_LOCAL_ALARM = "__SMS_LOCAL_ALARM__";

    /**
     * Persistence ids. Literals used elsewhere in this class, such as history_items,
     * registrated_bt_buttons and not_yet_triggered_alerts, repeat these values, so both places
     * must change together.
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
    /**
     * Reads the older binary format when its file exists: the list is loaded with the given
     * creator, rewritten as JSON and returned. A failed JSON write still returns the list. A
     * missing binary file, or any failure while reading it, falls back to the JSON reader. Returns
     * null when the platform has no persistence.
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
            List<T> list;
            try (DataInputStream in = PersistanceManager.openForRead(bname)) {
                list = PersistanceUtilities.unpersistList(in, creator);
            }
            try {
                PersistanceManager.writeTosJson(bname, list);
            } catch (Exception e) {
                log.error("Persistence: Failed to write '" + cls.getName() + "' to Json! " + e.getMessage(), e);
            }
            return list;

        } catch (Throwable e) {
            return unpersistList(bname, cls);
        }
    }

    /**
     * Factory hook for subclasses. The default monitor works on the communication controller
     * passed in.
     */
    protected IConnectionMonitor createConnectionMonitor(Configuration config, ICommunicationController com) {
        return new ConnectionMonitor(config, com);
    }

    /**
     * Factory hook for subclasses. The default controller receives the shared statistics
     * collector, so that collector must already exist when this runs.
     */
    protected ICommunicationController createCommunicationController(Configuration config, CommunicationListener communicationListener) {
        return new CommunicationController(config, communicationListener, statisticsCollector);
    }


    /**
     * Returns a new list of server alerts plus direct alerts. Only when direct alerts exist is the
     * result sorted by position, with direct alerts first on ties; otherwise the server order is
     * kept. Example: a server alert and a direct alert both at position 2 come out with the direct
     * one first.
     */
    @Override
    public List<TriggerableAlert> getTriggerableAlerts() {
        List<TriggerableAlert> triggerableList = new ArrayList<>(triggerableAlerts);
        synchronized (directAlertsLock) {
            if (triggerableDirectAlerts.size() > 0) {
                triggerableList.addAll(triggerableDirectAlerts);
                // Direct alerts come before other alerts at the same position
                Collections.sort(triggerableList, (o1, o2) -> {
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

    /**
     * Returns the live list, not a copy. processAdditionalMacroData replaces it with a new object
     * when ACTIVE_GROUPS arrives, while macrosChanged clears it in place.
     */
    @Override
    public ArrayList<ActiveGroup> getActiveGroupsDefinition() {
        return activeGroupsList;
    }

    /**
     * Any known active group counts as manually triggerable, even when no macro allows manual
     * triggering.
     */
    @Override
    public boolean anyManuallyTriggerableMacro() {
        if (!activeGroupsList.isEmpty()) return true;
        if (runnableMacros == null || runnableMacros.isEmpty()) return false;
        for (Macro m : runnableMacros) {
            if (m.canTriggerMacroManually()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserting at index 0 puts the newest listener first in every fan-out and in the first-taker
     * searches of canFindErrorResolver and fireRequestPermissions.
     */
    @Override
    public void addBackgroundListener(BackgroundEventListener l) {
        // The new listener immediately gets the current history, pending, triggerable, continuing
        // and degradation state, so it needs no separate query.
        listeners.add(0, l);
        l.historyItemsChanged(getHistoryItems());
        l.pendingAlertsChanged(getPendingAlerts());
        l.triggerableAlertsChanged(getTriggerableAlerts());
        l.continuingAlertsChanged(getContinuingAlerts());
        l.updateServerDegradation(serverDegraded, serverDegradationSeverity, serverDegradationMessage);

        // Queued errors get another chance, because the new listener may be able to handle them.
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

    /**
     * Runs a blocking scan-on-alert localisation before an alert is sent. A duration of -1, or an
     * alert whose id is configured to ignore localization, skips it. With ALL configured, a
     * good-enough beacon or GPS position skips scanning, and otherwise GPS, beacon and Wi-Fi are
     * scanned.
     */
    public void updateLocationOnAlert(int duration, TriggerableAlert ta, long timeStamp) {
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
            // Outside ALL, each configured type is added to the scan. A good-enough GPS position
            // returns without scanning, and so does a good-enough beacon position, unless beacon
            // is the only type.
            boolean hasBlueTooth = types.contains(ILocationCollector.ScanOnAlertType.BTLE);
            // A beacon-only configuration skips the good-enough check and always goes on, which
            // lets the running-collector shortcut below apply.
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

            // With beacon as the only type and its collector enabled and running, the method only
            // sleeps the scan duration instead of starting a scan. Example: duration 10 sleeps
            // 10000 ms.
            if (sarray.length == 1 && sarray[0] == ILocationCollector.LocationType.BTLE) {
                final ILocationCollector collector = localisationController.getLocationCollector(ILocationCollector.LocationType.BTLE);
                if (collector != null && collector.isEnabled() && collector.isRunningSet()) {
                    Thread.sleep(duration * 1000);
                    return;
                }
            }

            // The duration is passed in milliseconds. Exceptions are logged, so the trigger that
            // called this still goes on.
            localisationController.scanForImmediateLocation(LocationUpdateReason.ALERT_TRIGGERED, duration * 1000, sarray);
        } catch (Exception e) {
            log.error("ScanOnAlert: Unexpected exception while scan on alert" + e.getMessage(), e);
        }
    }

    /**
     * A new GPS fix is needed when there is none, when the last one is at least
     * scanOnAlertDuration seconds old, or when its accuracy value is 10 or more. Example: a fix 5
     * s old with duration 10 and accuracy 8 needs no scan; with accuracy 12 it does.
     */
    private boolean newGpsScanRequired() {
        GpsLocation loc = getLastGPSLocation();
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
     * Only a negative GPS-BT threshold enables the beacon check. Otherwise, and on any exception,
     * a scan is required.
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
                // Example: with threshold -70 and a last beacon power of -60, -60 > -70 so no scan
                // is needed; at -75 a scan is required.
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

    /**
     * Starts one asynchronous retry loop per stashed triggering, without report, retry callback or
     * state listener. Null or empty input does nothing.
     */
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
     * Blocks until the triggering succeeds, is denied, is aborted or the service shuts down. The
     * triggering is first registered in notYetTriggeredAlerts and in history, and each pass checks
     * that it is still registered, so abortAlerting ends the loop at the next check. Any other
     * result pauses two seconds and retries; an exception also forces a reconnect first. The retry
     * callback is told retryCount + 2, so it receives 2 after the first failed try.
     */
    public TriggerResponse ensureAlertIsTriggered(AlertTriggering alertTriggering, boolean openAlarmReport, Reference<String> triggeredAlertIdOut, RetryCallback retryCallback, ITriggerStateListener stateListener) {
        log.debug("TriggerAlert: Start alert triggering - " + alertTriggering);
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
                if (!isInNotYetTriggeredAlerts(timestamp)) {
                    log.debug("TriggerAlert: Stop alert triggering - " + alertTriggering);
                    if (stateListener != null) {
                        stateListener.onTriggerStateChanged(TriggerState.ABORTED);
                    }
                    return TriggerResponse.ABORTED;
                }
                log.debug("TriggerAlert: Try to trigger alert. " + alertTriggering);
                // The wrapper forwards every state to the caller's listener and records it on the
                // triggering. Only TRIGGERED carries a server GUID, read from triggeredAlertIdOut,
                // which triggerAlert fills before it reports TRIGGERED.
                ret = triggerAlert(alertTriggering, triggeredAlertIdOut,
                        triggerState -> {
                            if (stateListener != null) {
                                stateListener.onTriggerStateChanged(triggerState);
                            }
                            final String serverGuid = triggerState == TriggerState.TRIGGERED ?
                                    (triggeredAlertIdOut != null ? triggeredAlertIdOut.get() : "") : "";
                            alertTriggering.updateTriggerState(triggerState, serverGuid);
                        });

                // ensure retry if no Connection:
                if (ret.equals(TriggerResponse.SUCCESS) || ret.equals(TriggerResponse.ACCESS_DENIED)) {
                    log.debug("TriggerAlert: Got response " + ret + " for " + alertTriggering);
                    updateTriggeringAlertNotification(alertTriggering.getAlert(), timestamp, ret);
                } else {
                    ret = null;
                }
            } catch (Exception e) {
                log.error("TriggerAlert: Failed to trigger alert " + alertTriggering);
                // A thrown exception also restarts the connection before the next try.
                com.reconnect(LogoutReason.AUTOMATIC_RECONNECT);
                ret = null;
            }

            if (ret != null) {
                // The removal reports the final state to the listener and persists the smaller
                // map.
                removeFromNotYetTriggeredAlerts(alertTriggering, ret, stateListener);
                return ret;
            }

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Fire retry callback
            if (retryCallback != null) {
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

        TriggerableAlert alertToTrigger = alertTriggering.getAlert();
        String message = alertTriggering.getMessage();
        long timeStamp = alertTriggering.getTimestamp();
        List<TriggerableAlertAttachment> attachments = alertTriggering.getAttachments();
        List<String> groupsDefinition = alertTriggering.getAlertListExtensions();

        try {
            // The state listener must not be null, since it is called without checks. Localisation
            // runs only when the triggering asks for scan on alert under the current
            // configuration.
            if (alertTriggering.shouldScanOnAlert(config)) {
                stateListener.onTriggerStateChanged(TriggerState.LOCALIZATION);
                int duration = config.getScanOnAlertDuration();
                // Hardware cord, panic and SOS triggers may find a scan already running. If it has
                // at most scanOnAlertDuration seconds left, the method waits for it instead of
                // scanning; -1 starts a normal scan; a longer remaining time skips both. Example:
                // 4 s left with duration 10 sleeps 4000 ms.
                if (alertToTrigger.getBackgroundTriggerSourceType() == AlarmKind.CORD
                        || alertToTrigger.getBackgroundTriggerSourceType() == AlarmKind.PANIC_BUTTON_HARDWARE
                        || alertToTrigger.getBackgroundTriggerSourceType() == AlarmKind.SOS_BUTTON_HARDWARE) {
                    // we have to check if already a localization update is running and wait for that
                    int remainingScanTime = getRemainingScanTime();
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
                // An abort during the blocking scan is noticed here, because abortAlerting removes
                // the entry from notYetTriggeredAlerts.
                if (!isInNotYetTriggeredAlerts(alertTriggering.getTimestamp())) {
                    log.debug("Alert was aborted while localization update");
                    return TriggerResponse.ABORTED;
                }
            }
        } catch (Exception e) {
            // A localisation failure is only logged, and the alert is still sent with whatever
            // locations are known.
            log.error("Error while updating location " + e.getMessage(), e);
        }


        // The notification is shown only after localisation, right before the request goes out.
        showTriggeringAlertNotification(alertToTrigger, timeStamp);
        stateListener.onTriggerStateChanged(TriggerState.TRIGGERING);

        final ICommunicationController.ITriggeredAlarmParams params;

        // Continuing alerts use a separate request that carries the process id, action and
        // behaviour; all others use the plain request.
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
            // Beacon-visible triggers send their process id in this field, other background
            // sources send their kind's code, and manual triggers send null.
            String cordRopePulledNumber = null;
            if (alertToTrigger.getBackgroundTriggerSourceType() != null) {
                if (AlarmKind.BEACON_VISIBLE.equals(alertToTrigger.getBackgroundTriggerSourceType())) {
                    cordRopePulledNumber = alertToTrigger.getContinuingProcessID();
                } else {
                    cordRopePulledNumber = alertToTrigger.getBackgroundTriggerSourceType().getCode();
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

        // The server signals denial by returning the enum name ACCESS_DENIED as the GUID; no alert
        // record is created then.
        if (TriggerResponse.ACCESS_DENIED.name().equals(params.getServerGUID())) {
            log.warn("Access to alarm was denied; ServerGUID was ACCESS_DENIED!");
            stateListener.onTriggerStateChanged(TriggerState.ACCESS_DENIED);
            return TriggerResponse.ACCESS_DENIED;
        }

        // Hidden continuing alerts leave triggeredAlertIdOut unset and create no
        // SelfTriggeredAlert.
        if (alertToTrigger.isContinuingAlert() && alertToTrigger.getContinuingBehaviour() == AlarmBehaviour.HIDDEN) {
            log.info("Not adding triggeration to alarm history because the behaiour is hidden.");
        } else {
            // A continuing alert without a process id adopts the server GUID as its id, so later
            // triggerings of this alert object send it.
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
        // The remove flag drops the process from the continuing list once the trigger went
        // through.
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

    /**
     * Same string as PENDING_ALERTS_PERSISTENT_ID, so pending alerts written through this id are
     * what loadPersistedObject reads back. The continuing alerts id below matches its counterpart
     * the same way.
     */
    protected final static String   PENDING_ALERTS_PERSISTENCE_ID                   = "pending_alerts";

    protected final static String   CONTINUING_ALERTS_PERSISTENCE_ID                = "continuing_alerts";

    /**
     * Adds, re-sorts, trims and saves while holding the current list's monitor, then notifies
     * outside it. updateHistoryItemList swaps historyItems for a new list, so the lock object
     * changes after every add.
     */
    private void addHistoryItem(HistoryItem item) {
        synchronized (historyItems) {
            historyItems.add(item);
            updateHistoryItemList();
        }
        fireHistoryItemsChanged();
    }

    /**
     * The new list replaces the field before it is saved, so readers never see a half-sorted list.
     */
    private void updateHistoryItemList() {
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
        if (!PersistanceManager.persistanceIsSupported()) {
            log.info("Persistance is not supported!");
            return;
        }

        // A null list is skipped, which leaves the previous file in place; write errors are only
        // logged.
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

    /**
     * Returns the last GPS fix when GPS is enabled or used as a fallback without beacons,
     * otherwise null. A non-GPS location from the controller also yields null.
     */
    @Override
    public GpsLocation getLastGPSLocation() {
        if (config.isGPSEnabled() || config.isGPSOnlyIfNoBeacon()) {
            ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.GPS);
            GpsLocation gpsLocation;
            if (location instanceof GpsLocation) {
                gpsLocation = (GpsLocation)location;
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

    /**
     * Only asks the listeners for accurate locations in the given time window; nothing is scanned
     * here.
     */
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

    /**
     * Persists the pending list before notifying, so every change the listeners see is also on
     * disk.
     */
    private void firePendingAlertsChanged() {
        persistList(PENDING_ALERTS_PERSISTENCE_ID, pendingAlerts);

        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.pendingAlertsChanged(getPendingAlerts());
        }

    }

    private void fireContinuingAlertsChanged() {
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
        // Listeners may set alertCleared; the subclass hook alertTimedOut runs after all of them.
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.alertTimeoutElapsed(alert, alertCleared);
        }
        this.alertTimedOut(alert);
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
            // Each listener is wrapped in its own try, so one failing listener does not stop the
            // others.
            try {
                listener.configChanged(conentChanged, pwdChanged, userConfigChanged);
            }
            catch (Exception e) {
                log.fatal("Unexpected Exception in config-changed Listener:_" + listener + " Exception: " + e, e);
            }
        }
        // A password change also re-sorts the continuing alerts and points file transfers at the
        // current master URI.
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
        // An empty request returns at once. Otherwise listeners are asked in order until one sets
        // permissionsRequested.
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

    /**
     * Schedules the answer timeout of a pending alert from its absolute elapse time. Example: an
     * elapse time 30000 ms ahead gives a 30000 ms task, and one already past is clamped to 1 ms so
     * it still fires.
     */
    private void createTimeoutTask(final IncommingAlert alert) {
        long currentTime = Timing.currentMillisSinceJanuary1970();
        int timeout = (int)(alert.getElapsedAtfer() - currentTime);

        if (timeout <= 0) {
            log.debug("AlertTimeout: Alarm " + alert.getServerGUID() + " timed out since " + timeout + "ms");
            timeout = 1;
        }
        else {
            log.debug("AlertTimeout: Creating timeout task for alarm " + alert.getServerGUID() + " - Timeout: " + timeout + "ms");
        }

        Timing.createOnetimeTask(timeout, new Runnable() {
            @Override
            public void run() {
                // The task acts only while the alert is still pending, because an earlier answer
                // removes it from the list.
                if (pendingAlerts.contains(alert)) {
                    log.debug("Timeout elapsed for " + alert.getServerGUID());
                    AtomicBoolean answerDone = new AtomicBoolean(false);
                    fireAlertTimeoutElapsed(alert, answerDone);
                    // Alerts needing a response are answered as USER_TIMEOUT, which keeps them
                    // pending but marked as timed out. A send failure still refreshes the pending
                    // list.
                    if (alert.isResponseRequired()) {
                        try {
                            answerAlert(alert, AlertReaction.USER_TIMEOUT, false);
                        }
                        catch (CommunicationException e) {
                            log.error("Could not answer alert with timeout!", e);
                            firePendingAlertsChanged();
                        }
                    }
                    muteNotification(alert);
                    // When pending alerts are not visible to the user, the alert is closed at once
                    // unless a listener already cleared it.
                    if (!config.canSeePendingAlerts()) {
                        if (!answerDone.get()) {
                            BackgroundService.this.answerAndCloseAlert(alert);
                        }
                    }
                    // Also starts the longer pending alerts timeout that later moves the alert to
                    // history.
                    answerAndCloseAfterTimeout(alert);
                    firePendingAlertsChanged();
                }
            }
        }, true);
    }

    /**
     * Moves a timed-out alert to history once pendingAlertsTimeout seconds have passed after its
     * elapse time; a negative setting disables this. When that moment is already past the timer
     * runs 2000 ms, otherwise it runs the full timeout from now. Example: timeout 60 s, elapsed 10
     * s ago: the event lies 50 s ahead, elapsedTimeout is -50, so the timer runs 60000 ms.
     */
    private void answerAndCloseAfterTimeout(IncommingAlert alert) {
        int pendingAlertsTimeOut = config.getPendingAlertsTimeout();
        if (pendingAlertsTimeOut < 0) {
            log.debug("PendingAlertsTimeOut: Not set");
            return;
        }

        log.debug("PendingAlertsTimeOut: Try to start " + pendingAlertsTimeOut + "s timer for " + alert.getServerGUID());

        final int timeOutInMillis = pendingAlertsTimeOut * 1000;
        long elapsedAfter = alert.getElapsedAtfer();
        long currentMillis = Timing.currentMillisSinceJanuary1970();
        long eventmillis = elapsedAfter + timeOutInMillis;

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

                if (!alertStillPending) {
                    log.debug("PendingAlertsTimeOut: Timer elapsed. " + alert.getServerGUID() + " is already moved to history");
                    return;
                }

                log.debug("PendingAlertsTimeOut: Timer elapsed - try to move alert " + alert.getServerGUID() + " to history");
                AtomicBoolean isInForeground = new AtomicBoolean();
                checkIfAlertIsInForeground(alert, isInForeground);
                // An alert that a listener reports as in the foreground is left alone here.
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
        // USER_NOTICED never notifies the server, as mustNotifyServer shows, but still moves the
        // alert to history. closeTimedOutAlert runs even when answering fails.
        try {
            answerAlert(alert, AlertReaction.USER_NOTICED, false);
        }
        catch (CommunicationException e) {
            log.error("Could not answer alert with timeout automatically!", e);
        }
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
        // Removal relies on HistoryItem equality; the remaining items are re-sorted and saved.
        historyItems.removeAll(historyItemsToRemove);
        updateHistoryItemList();

        fireHistoryItemsChanged();
    }

    @Override
    public void changeLanguage(String language) {
        // Only an actual change is stored and reported, flagged as both a content and a password
        // change.
        if (config.getLanguage().equals(language)) {
            return;
        }
        config.setLanguage(language);
        fireConfigChanged(true, true, false);
    }

    @Override
    public void changeUserData(String masterURI, String userName, String password, boolean useMDMData,
                               boolean certificateUriChanged) {
        // Empty or unchanged values are ignored. Any real change to URI, user or password
        // reconnects, with a reason that tells manual changes from MDM changes. A certificate
        // change alone also reconnects. Outside the demo master URI, onUserDataChanged runs and
        // the welcome screen is turned off, which calls startApp.
        boolean configChanged = false;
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
            // The log shows the password only when it is null or empty; any real password appears
            // as ****.
            log.info("Change user data - MasterURI: " + masterURI + ", UserName: " + userName + ", Password: "
                    + (StringUtilities.isNullOrEmpty(password) ? password : "****") + ", IsFromMDM:" + useMDMData);
            boolean isDemo = config.isDemoMasterUri();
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

        // Fires stateChanged with the current, unchanged status after the identity is stored.
        ConnectionStatus status = getConnectionStatus();
        fireStateChanged(status);
    }

    /**
     * This and the chat, push-to-talk and toolbar fire methods below pass their arguments
     * unchanged to every listener, newest listener first.
     */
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

    /**
     * Builds an order-independent hash of the config map by sorting the keys first. Three keys are
     * left out, so changes to them alone never count as a change, and null values count as empty.
     */
    private int getConfigHash(Map<String, String> configParameters) {
        List<String> keys = new ArrayList<>(configParameters.keySet());
        Collections.sort(keys);
        int hash = 0;
        for (String key : keys) {
            if (!key.equals("__MOBILE_IDENTITY__") && !key.equals("__VALVIRO_STATE__")
                    && !key.equals("INTERNAL_RSPMD_OVER_TLS_HOSTS")) {
                String value = configParameters.get(key);
                if (StringUtilities.isNullOrEmpty(value)) {
                    value = "";
                }
                // Example: keys A=x and B= give 0 * 31 + 120 + 65 = 185 after A, then 185 * 31 + 0
                // + 66 = 5801 after B.
                hash = hash * 31 + value.hashCode() + key.hashCode();
            }
        }
        return hash;
    }

    /**
     * Chooses the conformity rules from the configuration. DGUV112_139, or the STRICT_BGR mode,
     * use one checker and VDE0825_11 uses another; both store violations and the current
     * conformity. Any other value stores only the default conformity and leaves earlier violations
     * in place.
     */
    private void checkForValviroConformity() {
        if ("DGUV112_139".equals(config.getValviRoConformity()) || "STRICT_BGR".equals(config.getValviRoMode())) {
            config.setValviroConfirmityViolations(new DGUV112_139ConformityChecker(msg).checkConfiguration(config));
            config.setValviRoCurrentConformity(new DGUV112_139Conformity(config));
        }
        else if ("VDE0825_11".equals(config.getValviRoConformity())) {
            config.setValviroConfirmityViolations(new VDE0825_11ConformityChecker(msg).checkConfiguration(config));
            config.setValviRoCurrentConformity(new VDE0825_11Conformity(config));
        }
        else {
            config.setValviRoCurrentConformity(new WelvemexValviroConformity(config));
        }
    }

    /**
     * Parses the configured direct alerts. Entries are separated by '¦', their fields by ';':
     * [defaultId];[triggerable text];[image id (optional)];[custom label (optional)];[custom position (optional)];[shortcut flag (optional)]
     */
    private void updateDirectAlerts() {
        // Rebuilds the direct alerts from scratch under directAlertsLock on each call. Fields 0
        // and 1 are read without a length check, and later fields only when present. Bad numbers
        // are logged and leave 0 for the image and -1 for the position.
        synchronized (directAlertsLock) {
            triggerableDirectAlerts = new ArrayList<TriggerableAlert>();
            String directAlertsString = config.getDirectAlerts();
            if (!StringUtilities.isNullOrEmpty(directAlertsString)) {
                String[] directAlertItems = directAlertsString.split("¦");

                for (String directAlertsItem : directAlertItems) {
                    String[] split = directAlertsItem.split(";");
                    // Removes each two-character backslash-n sequence. Example: the entry
                    // id7;Help\nnow;3;Label;2;true gives message Helpnow, image 3, label Label,
                    // position 2 and shortcut true.
                    String directAlertMessage = split[1].replaceAll("\\\\n", "");
                    String defaultId = split[0];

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

                    // Boolean.parseBoolean does not throw: any text other than true, in any case,
                    // gives false.
                    boolean isShortcutDirectAlert = false;
                    if (split.length >= 6 && !StringUtilities.isNullOrEmpty(split[5])) {
                        try {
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

	
	private void errorServerCertificateNotTrusted() {
		// The monitor stays paused until a listener resolves or dismisses the error. Resolving
		// reconnects at once, while dismissing only resumes the monitor.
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

	/**
	 * Same pattern as above, but the reconnect after resolution uses AUTH_ERROR as the reason.
	 */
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

	/**
	 * Same pause, resolve and dismiss pattern for a rejected client certificate.
	 */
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

	/**
	 * Same pause, resolve and dismiss pattern for other TLS errors.
	 */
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
	 * Runs macros handled on the device. The result starts as failed and carries the last known
	 * locations. The six lone worker ids go to the subclass's executeValviRoMacro, and any other
	 * id stays failed as unknown.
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
			// Config data is applied before the switch, so ACTIVE_GROUPS and panic button values
			// take effect even for unknown ids.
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
	 * Only an alert the user accepted raises a concurrent-response error, whose handlers do
	 * nothing. Every alert gets the responder list.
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
	 * The work runs in a zero-delay one-time task rather than inline. The notification is
	 * cancelled even when answering fails, but the pending list is refreshed only on success.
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

	/**
	 * Removal relies on ContinuingAlert equality; the rest is re-sorted under the lock before
	 * listeners hear of it.
	 */
	@Override
	public void removeContinuingAlerts(List<ContinuingAlert> continuingAlerts) {
		synchronized (continuingAlertsLock) {
			this.continuingAlerts.removeAll(continuingAlerts);
			this.continuingAlerts = updateContinuingAlerts(this.continuingAlerts);
		}
		fireContinuingAlertsChanged();
	}

	/**
	 * Removes every entry of the process, since there may be several, compares ids
	 * case-sensitively, re-sorts, and notifies only when asked.
	 */
	public void removeContinuingAlert(String agroupAlarmID, boolean notify) {
		synchronized (continuingAlertsLock) {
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
	 * Replaces any entry of the process and puts the new one first before re-sorting. With notify
	 * set, listeners hear twice: after the removal and after the add.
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
	 * Case-insensitive title order on a copy; null gives an empty list.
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
	 * Returns a sorted copy; null gives an empty list. Title sorts case-sensitively, but only when
	 * titles differ ignoring case. Priority puts lower values first, or higher values first when
	 * inverted. Otherwise, and on ties, the newest update comes first, or the oldest when
	 * inverted.
	 */
	private List<ContinuingAlert> updateContinuingAlerts(List<ContinuingAlert> pAlerts) {
		if (pAlerts == null) {
			return new ArrayList<>();
		} else {
			List<ContinuingAlert> aAlerts = new ArrayList<>(pAlerts);
			Collections.sort(aAlerts, new Comparator<ContinuingAlert>() {
				@Override
				public int compare(ContinuingAlert one, ContinuingAlert two) {

					// The sort settings are read again on every comparison, so they are taken from
					// the config as it is during this sort.
					boolean inverted = config.sortAlertsInverted();
					String sortDescription = config.getAlertSortDescription();

					switch (sortDescription) {
						case "Title":
							if (!one.getSubject().equalsIgnoreCase(two.getSubject())) {
								return inverted ? two.getSubject().compareTo(one.getSubject()) : one.getSubject().compareTo(two.getSubject());
							}
							break;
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
	 * Answers AUTO in a one-time task. A hidden continuing alert with HIDDEN_LOGGED_OUT behaviour
	 * is answered USER_LOGGED_OUT instead. A send failure is logged, and this method does not
	 * retry.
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
	 * Checks for duplicates in the pending list only, so alerts already in history or parked as
	 * suppressed are not found.
	 */
	private boolean hasAlreadyReceivedAlarm(IncommingAlert pAlert) {
		for (IncommingAlert incommingAlert : pendingAlerts) {
			if (pAlert.getServerGUID().equals(incommingAlert.getServerGUID())) {
				return true;
			}
		}
		return false;
	}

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
	 * The new error and all older open ones are offered to the listeners at once; errors nobody
	 * claims stay in openErrors.
	 */
	@Override
	public void newErrorOccured(ResolvableError pError) {
		synchronized (openErrors) {
			openErrors.add(pError);
			tryToResolveErrors();
		}
	}


	/**
	 * Answers in three steps: notify the server when needed, then move the alert to history or
	 * mark it timed out, then notify listeners unless it is hidden.
	 */
	@Override
	public void answerAlert(final IncommingAlert alert, final AlertReaction reaction, final boolean isHidden) throws CommunicationException {
		log.debug("Answering alert " + alert.getServerGUID() + " with reaction " + reaction);

		statisticsCollector.reportAnswerAlert(alert, reaction);

		// alreadySent is set before the request and reset on failure, so an alert is not answered
		// to the server twice but a failed answer can be retried. The exception still reaches the
		// caller.
		if (alert.isResponseRequired() && mustNotifyServer(reaction)) {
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

		// USER_TIMEOUT keeps the alert in the pending list, only marked as timed out; every other
		// reaction removes it.
		if (canMoveToAnswered(reaction)) {
			moveToAnswered(alert, reaction, isHidden);
		} else {
			alert.markAsTimedOut();
		}

		// For hidden answers no listener is told, and the pending list is not persisted again
		// here.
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

	/**
	 * Removes the alert from pending, then adds at most one history entry per server GUID; hidden
	 * alerts get none.
	 */
	private void moveToAnswered(IncommingAlert alert, AlertReaction reaction, boolean isHidden) {

		String serverGUID = alert.getServerGUID();
		log.debug("Try to move alert " + serverGUID + " to history with " + reaction);

		synchronized (pendingAlerts) {
			pendingAlerts.remove(alert);
		}

		if (isHidden) {
			log.info("Not creating entry for " + serverGUID
					+ " in history for just answered alert because this is a hidden alert!");
			return;
		}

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

		// The stored reaction is rewritten: silent continuing alerts and alerts needing no
		// response become AUTO, and timed-out alerts needing a response become USER_TIMEOUT.
		// Example: USER_NOTICED on a timed-out alert that required a response is stored as
		// USER_TIMEOUT.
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
	 * Nothing happens while the welcome screen is shown. Otherwise the monitor is resumed before
	 * reconnectNow is called.
	 */
	@Override
	public boolean reconnect(LogoutReason reason) {

		if (showWelcomeScreen()) {
			return false;
		}

		resumeConnectionMonitor();
		return monitor.reconnectNow(reason);
	}

	/**
	 * Chooses a network to hand the connection over to. The connection's real network type
	 * overrides the one passed in. With both networks and both factories available, the configured
	 * default is preferred. Otherwise the connection moves to the other network when its factory
	 * exists and that network is possible. Example: on Wi-Fi with Wi-Fi not the default and both
	 * possible, it hands over to cellular.
	 */
	@Override
	public void maybeHandover(NetworkType networkType,
							  SocketFactory socketFactoryMobile,
							  SocketFactory socketFactoryWifi,
							  boolean networkTypeWifiPossible,
							  boolean networkTypeMobilePossible) {

		ConnectionInformation cif = com.getConnectionInformation();
		if (cif != null && cif.getNetworkType() != null && networkType != cif.getNetworkType()) {
			networkType = cif.getNetworkType();
		}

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

	@Override
	public void shutdown(LogoutReason clientDisconnectReason) {
		log.info("Shutting down BackgroundService...");
		// The flag is set first, so the trigger retry loops and location sends stop while the
		// collaborators are being stopped.
		shutdown = true;

		// Each collaborator is stopped in its own try, so one failure does not skip the rest.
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

	@Override
	public boolean isLocalizationSupported() {
		return com.isLocalizationSupported();
	}

	@Override
	public boolean isAttachmentPreambleSupported(byte preamble) {
		return com.isAttachmentPreambleSupported(preamble);
	}

	/**
	 * Looks up the preamble for the attachment type and asks the server connection whether it is
	 * supported.
	 */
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
		// Errors claimed by a listener are removed; the rest wait for the next call, which comes
		// with each new error and each added listener.
		List<ResolvableError> solved = new ArrayList<ResolvableError>();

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
		// Stops at the first listener that accepts, newest listener first.
		for (BackgroundEventListener listener : getBackgroundEventListeners()) {
			if (listener.canHandleError(error)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a copy, so listeners can add or remove themselves during a callback without
	 * disturbing the loop.
	 */
	protected List<BackgroundEventListener> getBackgroundEventListeners() {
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
	public List<TimedException> getLastConnectFailureReasons() {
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
		// While the welcome screen is shown the monitor stays paused.
		if (showWelcomeScreen()) {
			return;
		}
		log.debug("resuming connectionMonitor");
		monitor.resume();
	}

	/**
	 * Records a failed trigger as a self-triggered history item, with an id made from the current
	 * time and the error text as its message.
	 */
	@Override
	public void addUnsucessfulTriggeration(TriggerableAlert alert, String error) {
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

	/**
	 * Checks each runnable macro against the new location on a background thread. A macro whose
	 * check matches is run on the server with the map passed to that check. A failure becomes an
	 * async info error plus a user notice, and a success gives a success notice.
	 */
	@Override
	public void triggerMacroOnLocation(final ILocationCollector.LocationType type, final ILocationCollector.ILocation location) {
		Threading.executeAsync("triggerMacroOnLocation", new Runnable() {
			@Override
			public void run() {
				// Iterates whatever list runnableMacros refers to when the task starts;
				// macrosChanged replaces the reference rather than editing it.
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
		return new ArrayList<HistoryItem>(historyItems);
	}

	@Override
	public void clearHistoryItems() {
		synchronized (historyItems) {
			historyItems.clear();
		}
		saveHistoryItems();
		fireHistoryItemsChanged();
	}

	/**
	 * Writes under the same id as HISTORY_ITEMS_PERSISTENT_ID, so start-up reads this file back.
	 */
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

	/**
	 * Shutdown counts as safe only while no lone worker session and no route are running.
	 */
	@Override
	public boolean canShutdownSafely() {
		return !isValviRoRunning() && !this.routeService.isRunning();
	}

	@Override
	public boolean isRouteActive() {
		return routeService.isRunning();
	}

	/**
	 * Sends only the given location in its slot, and null or NO_LOCATION sends all the last
	 * locations. Other kinds, such as GPS or Wi-Fi, return false without sending, as do a missing
	 * connection and a communication failure.
	 */
	@Override
	public boolean sendLocationImmediatelly(ILocationCollector.ILocation location, LocationUpdateReason reason) {
		log.debug("Sending LocationData...");
		try {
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

		// Builds a new alert for the background type. The source type maps to AlarmKind by
		// constant name, so both enums need matching names or valueOf throws
		// IllegalArgumentException.
		TriggerableAlert alert = getTriggerableAlertForBackgroundAlert(type, specificID);
		alert.setBackgroundTriggerSourceType(sourceType == null ? null : AlarmKind.valueOf(sourceType.name()));

		String message = config.getAlertMessageForBackgroundAlert(type, specificID);

		triggerBackgroundAlert(alert, type, message, timeOfTriggeration, listener);

	}

	@Override
	public void triggerBackgroundAlert(final TriggerableAlert alert, final BackgroundAlertType type, final String message, long timeOfTriggeration, final ITriggerStateListener listener) {
		// The trigger time is also the key in notYetTriggeredAlerts and the id of the triggering
		// notification; zero or less takes the current time.
		final long startTrigger = timeOfTriggeration > 0L ? timeOfTriggeration : Timing.currentMilliseconds();
		final AlertTriggering alertTriggering = new AlertTriggering(alert, message, startTrigger, null, null);

		Threading.executeAsync("Trigger background alert", () -> {
			AtomicBoolean alertDispatched = new AtomicBoolean(false);

			// Null when no SMS fallback is available. Otherwise the callback is invoked per retry
			// with the number of the next try: while that is within config.getMaxResendTries() it
			// only cancels the notification keyed by startTrigger. Once all tries have failed it
			// sends the SMS fallback. With max 3 tries, the callbacks after tries 1 and 2 (told 2
			// and 3) cancel and the one after try 3 (told 4) sends the SMS. The maxRetries
			// argument is not consulted.
			IBackgroundService.RetryCallback sendSMSCallback = !isSMSFallbackAvailable() ? null : (currentRetry, maxRetries) -> {
				if (alertDispatched.get()) {
					return;
				}
				if (currentRetry <= config.getMaxResendTries()) {
					cancelNotification(startTrigger);
				} else if (BackgroundService.this.sendSMSFallback(alert, startTrigger, message) != TriggerResponse.ERROR) {
					alertDispatched.set(true);
					BackgroundService.this.abortAlerting(alertTriggering.getSelfTriggeredAlert(), listener);
				}
			};

			TriggerResponse response = ensureAlertIsTriggered(alertTriggering, false, new Reference<String>(), sendSMSCallback, listener);

			// SUCCESS has no break, so it updates the notification and then falls into the
			// ACCESS_DENIED branch, which updates it again with the same response.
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

	/**
	 * Every incoming alert passes through here, whether from the server, a missed-alert sync or a
	 * local alarm. A GUID already pending is dropped. Station mode with USB power answers STATION,
	 * and alerts without a timeout are answered automatically. Continuing alerts whose process is
	 * already stopped are aborted, and the rest get a timeout task and, if visible, are shown.
	 */
	private void handleIncommingAlert(final IncommingAlert incommingAlert, final boolean isHidden) {
		statisticsCollector.reportIncommingAlert(incommingAlert);
		if (hasAlreadyReceivedAlarm(incommingAlert)) {
			log.info("Already received Alert with GUID " + incommingAlert.getServerGUID() + ", ignoring incommingAlert");
			return;
		}

		if (!isHidden) {
			// Check if active voice message recording was started by alert shortcut
			if (isShortcutVoiceRecordActive) {

				// check if alert is already in suppressed alert list
				synchronized (suppressedAlertsLock) {
					for (IncommingAlert suppressedAlert : suppressedAlerts) {
						if (incommingAlert.getServerGUID().equals(suppressedAlert.getServerGUID())) {
							return;
						}
					}

					// add alert to suppressed alerts
					log.debug("AlertShortcut: Voice recording is active - suppress incoming alert " + incommingAlert.getServerGUID());
					// Parked alerts are replayed through this method when recording stops, or
					// answered ABORTED by abortAlarmReceived.
					incommingAlert.initElapsedAfter();
					suppressedAlerts.add(incommingAlert);
				}
				// do not initiate auto answer procedure
				return;
			}

			// Added before the auto-answer checks, so even alerts answered at once sit in pending
			// until answerAlert removes them.
			pendingAlerts.add(0, incommingAlert);
		}

		// Station mode answers in a one-time task, so the alert is already pending when the answer
		// removes it.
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
					// A continuing history item of the same process that carries a stop action
					// aborts this alert before it is shown.
					for (HistoryItem item : historyItems) {
						// only continuing alerts
						if (item.isSelfTriggered() || !item.isContinuing()) {
							continue;
						}
						// abort alert
						if (shouldAbortContinuingAlert(incommingAlert, item.getIncommingAlert().getExtContinuingAlert(), false)) {
							return;
						}
					}
					// Other pending continuing alerts are checked the same way; the alert itself
					// is skipped by comparing GUIDs ignoring case.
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

				// The timeout task is created only on this path; auto-answered and station-mode
				// alerts have none.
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
	 * Aborts answeringAlert when continuingAlert belongs to the same process, with ids compared
	 * ignoring case, and is stopped, or whenever forceUpdate is true. Returns whether it aborted;
	 * the abort itself runs later through abortPendingAlert's timer task.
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

	/**
	 * A communication failure becomes an unsuccessful result whose only entry is the exception
	 * message.
	 */
	@Override
	public AlertListSearchResult runAlertListSearchResult(String searchName) {
		try {
			ICommunicationController.IAlertListSearchResult result = com.runAlertListSearchResult(searchName);
			return new AlertListSearchResult(result.getSearchText(), result.wasSuccess(), result.getUserMessage(), result.getSearchListResults());
		} catch (CommunicationException e) {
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
			// Group macros are tagged with a TYPE entry in the caller's map, which is changed in
			// place.
			if (macro.isGroupMacro()) {
				params.put("TYPE", Macro.MacroTypes.Group.toString());
			}

			ICommunicationController.IMacroRunResult result = com.runMacro(macro.getId(), params, getLastGPSLocation(), getLastWIFILocation(), getLastBeaconLocation(), getLastManualLocation(), getLastNfcLocation(), getLastQRCodeLocation());

			// The server's result carries no locations; only the failure result below includes the
			// last known ones.
			MacroResult macroResult = new MacroResult(result.wasSuccess(), result.getUserMessage(), result.getAdditionalData(), null, null, null, null, null, null);
			// Keeps the macro's logged-in flag in step with the server: a reply of true in any
			// case is stored as true, and anything else as false.
			if (macro.getConfigData().containsKey("IS_USER_LOGGED_IN") && macroResult.getAdditionalData().containsKey("IS_USER_LOGGED_IN")) {
				macro.getConfigData().put("IS_USER_LOGGED_IN", macroResult.getAdditionalData().get("IS_USER_LOGGED_IN").toUpperCase().equals("TRUE") + "");
			}

			processAdditionalMacroData(macroResult.getAdditionalData(), macro);

			return macroResult;
		} catch (CommunicationException e) {

			Map<String, String> args = new HashMap<String, String>();
			args.put("INTERNAL_EXCEPTION_MESSAGE", e.getMessage());

			return new MacroResult(false, msg.getComunicationErrorTitle(), args, getLastGPSLocation(), getLastWIFILocation(), getLastBeaconLocation(), getLastManualLocation(), getLastNfcLocation(), getLastQRCodeLocation());
		}
	}

	/**
	 * Applies the settings that macros carry. A present, non-empty IS_PANIC_BUTTON_ENABLED counts
	 * as true only for true in any case. Listeners and the warning log hear only of an actual
	 * change.
	 */
	private void processAdditionalMacroData(Map<String, String> data, Macro macro) {
		if (data != null && !data.isEmpty()) {

			// ACTIVE_GROUPS replaces the group list with a new list built from ¦-separated entries
			// of exactly two ;-separated fields; other entries are dropped. Example: a;A¦b;B¦bad
			// gives two groups.
			if (data.containsKey("ACTIVE_GROUPS")) {
				String paramValue = data.get("ACTIVE_GROUPS");
				this.activeGroupsList = new ArrayList<ActiveGroup>();
				if (paramValue != null) {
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
		this.lastValviRoState = state;
		fireValviRoStateChanged();
	}

	public Runnable startRTTMonitor(int interval, int threshold) {
		return com.startRTTMonitor(interval, threshold);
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

    /**
     * Scans all enabled collectors on a background thread, sets the optional event when the scan
     * returns, then sends all the last locations. The returned set is the one being scanned and
     * comes back at once, before the scan ends.
     */
    @Override
    public EnumSet<ILocationCollector.LocationType> initiateScansForNewLocations(boolean isReferenceLocation,
                                                                        final ManualResetEvent immediateLocationScanDoneEvent,
                                                                        final LocationUpdateReason updateReason) {
        log.info("LocationData: Scanning for LocationNow (" + updateReason.name() + ")...");
        final EnumSet<ILocationCollector.LocationType> configuredLocationProviders = config.getEnabledLocationCollectors();
        Threading.executeAsync("initiateScansForNewLocations", new Runnable() {
            @Override
            public void run() {
                log.info("LocationData: Start scanning with : " + configuredLocationProviders);
                long start = Timing.currentMilliseconds();
                Map<ILocationCollector.LocationType, ILocationCollector.ILocation> locations = localisationController.scanForImmediateLocation(updateReason, configuredLocationProviders.toArray(new ILocationCollector.LocationType[0]));
                log.info("LocationData: Got result for " + updateReason.name() + " after " + (Timing.currentMilliseconds() - start) + "ms : " + locations.values());
                if (immediateLocationScanDoneEvent != null) {
                    immediateLocationScanDoneEvent.set();
                }
                sendLocationDataToNovaAlert(updateReason);

            }
        });
        return configuredLocationProviders;
    }




    @Override
    public WifiLocation getLastWIFILocation() {
        if (!config.isWifiScanEnabled()) {
            return null;
        }
        ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.WIFI);
        return (location instanceof WifiLocation) ? (WifiLocation) location : null;
    }

    /**
     * Manual locations count only when one of the three manual entry modes is configured.
     */
    @Override
    public ManualLocation getLastManualLocation() {
        if (!(config.hasManualLocationEntry("ANYTIME") || config.hasManualLocationEntry("IF_VALVIRO") || config.hasManualLocationEntry("BEFORE_UNSUPERVISED"))) {
            return null;
        }

        ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.MANUAL);
        return (location instanceof ManualLocation) ? (ManualLocation) location : null;

    }

    @Override
    public NfcLocation getLastNfcLocation() {
        if (!config.isNfcScanEnabled()) {
            return null;
        }
        ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.NFC);
        return (location instanceof NfcLocation) ? (NfcLocation) location : null;
    }

    @Override
    public QRCodeLocation getLastQRCodeLocation() {
        if (!config.isQRCodeLocalisationEnabled()) {
            return null;
        }
        ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.QRCODE);
        return (location instanceof QRCodeLocation) ? (QRCodeLocation) location : null;
    }

    @Override
    public BeaconLocation getLastBeaconLocation() {
        // The override flag from setOverrideBluetoothLocationScan lets beacon data through even
        // with beacon scanning disabled.
        if (!config.isBTScanEnabled() && !overrideBtScan) {
            log.debug("Not returning a location because we are inactive");
            return null;
        }
        ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.BTLE);
        return (location instanceof BeaconLocation) ? (BeaconLocation) location : null;
    }


    @Override
    public SelfTriggeredAlert getLastSelfTriggeredAlert() {
        return lastSelfTriggeredAlert;
    }



    @Override
    public String getCurrentNovaAlertAddress() {
        return com.getCurrentNovaAlertAddress();
    }

    @Override
    public ConnectionInformation getConnectionInformation() {
        return com.getConnectionInformation();
    }

    /**
     * Reloads the acoustic not-connected config and rebuilds the location timer, passing the flag
     * on as initialAllowed.
     */
    @Override
    public void onValviroRoutesStateChanged(boolean isRunningValviroRoute) {
        notConnectedNotificator.updateConfig(config.getAccusticNotificationConfig());
        updateLocationInfoTask(isRunningValviroRoute);
    }


    /**
     * Shows a device-generated alert through the normal incoming path. Its GUID is alarmID plus
     * the current milliseconds, so each call makes a new alert.
     */
    public void showLocalAlert(String alarmID, int sortID, String msg, String title, int timeout, IncommingAlert.NotificationType notificationType, int iconID, String iconColorHexARGB) {
        String user = this.msg.getThisDevice();
        // Except for SMS alarms, an older pending alarm with the same prefix is first answered
        // ABORTED as hidden, which removes it without a history entry. SMS alarms can pile up and
        // show SMS Add-On as their sender.
        if (!("__SMS_LOCAL_ALARM__".equals(alarmID))) {
            // Verify that any old local alarm by this name isnt still running.
            answerLocalAlert(true, getLocalAlert(alarmID));
        } else {
            user = "SMS Add-On";
        }

        IncommingAlert incommingAlert = new IncommingAlert(alarmID + Timing.currentMilliseconds(),
                sortID,
                msg,
                Timing.currentMilliseconds(),
                title,
                "",
                IncommingAlert.PINMode.NEVER,
                timeout,
                notificationType, iconID, false, user, iconColorHexARGB, "", new ArrayList<>(), config.isCallInMessageEnabled(), false, "");
        handleIncommingAlert(incommingAlert, false);
    }

    @Override
    public void ensureLocalNotConnectedAlarmNotifying(IncommingAlert.NotificationType type) {
        // Replaces any pending not-connected alarm with a new one built from the message
        // provider's texts.
        showLocalAlert(
                "__NOT_CONNECTED_LOCAL_ALARM__",
                -2,
                msg.getNoConnectionAlertMessage(),
                msg.getNoConnectionAlertTitle(),
                99999,
                type,
                -102, "FF0000");
    }

    @Override
    public void showSmsAlert(String sms, String sender) {
        showLocalAlert(
                "__SMS_LOCAL_ALARM__",
                -6,
                msg.getSmsFrom() + " " + sender + "\n" + msg.getSmsMessage() + " " + sms,
                config.getSmsAlertTitle(),
                config.getSmsAlertTimeout(),
                NotConnectedNotificator.getNotificationTypeForFile(config.getSmsAlertNotificationType()),
                config.getSmsAlertIcon(), config.getSmsAlertColor());
    }

    @Override
    public List<ServerDegradation> getServerDegradations() {
        return serverDegradations;
    }

    /**
     * Returns the first pending alert whose GUID starts with the prefix, searching a copy of the
     * pending list.
     */
    public IncommingAlert getLocalAlert(String localAlarmPrefix) {
        for (IncommingAlert incommingAlert : getPendingAlerts()) {
            if (!StringUtilities.isNullOrEmpty(incommingAlert.getServerGUID()) && incommingAlert.getServerGUID().startsWith(localAlarmPrefix)) {
                return incommingAlert;
            }
        }
        return null;
    }

    @Override
    public void sendDeviceErrorToServerForErrorProtocol(final String msg) {
        Threading.executeAsync("Sending IndDeviceError", new Runnable() {
            @Override
            public void run() {
                try {
                    com.sendDeviceErrorToServerForErrorProtocol(msg);
                } catch (Exception e) {
                    log.error("Error sending DeviceWarning: " + msg + " the error was " + e);
                }
            }
        });
    }

    @Override
    public void processIndAlarmFromPushNotification(IndAlarm indAlarm) {
        com.processIndAlarmFromPushNotification(indAlarm);
    }


    public boolean isServerStatusHistoryEnabled() {
        return config.isServerStatusHistoryEnabled();
    }


    @Override
    public void moveLocalAlarmToHistory(String localAlarmPrefix) {
        answerLocalAlert(false, getLocalAlert(localAlarmPrefix));
    }

    /**
     * The notify argument is passed to answerAlert as isHidden. True removes the alert without
     * history or listener events, and false moves it to history visibly, as
     * moveLocalAlarmToHistory does. A null alert is ignored, and a failure is only printed.
     */
    public void answerLocalAlert(boolean notify, IncommingAlert alert) {
        if (alert == null) {
            return;
        }
        try {
            answerAlert(alert, AlertReaction.ABORTED, notify);
        } catch (CommunicationException e) {
            e.printStackTrace();
        }
    }


    @Override
    public Map<ILocationCollector.LocationType, ILocationCollector.ILocation> getLastLocationsFor(EnumSet<ILocationCollector.LocationType> enabledLocationCollectors) {
        return localisationController.getLastLocationsFor(enabledLocationCollectors);
    }

    @Override
    public ILocationCollector.ILocation scanForNewLocation(ILocationCollector.LocationType locationType, LocationUpdateReason updateReason) {
        // Scans just the one type and returns its entry from the result map, or null when the scan
        // gave none.
        return localisationController.scanForImmediateLocation(updateReason, new ILocationCollector.LocationType[]{locationType}).get(locationType);
    }

    @Override
    public ILocationCollector getLocationCollector(ILocationCollector.LocationType type) {
        return localisationController.getLocationCollector(type);
    }


    @Override
    public IncommingAlert getIncommingAlertByServerGuid(String serverGuid) {
        for (IncommingAlert alert : pendingAlerts) {
            log.debug("alert " + alert.getServerGUID());
            if (alert.getServerGUID() != null && alert.getServerGUID().equals(serverGuid)) {
                return alert;
            }
        }
        log.warn("Did not find alarm with guid " + serverGuid);

        return null;
    }

    @Override
    public IncommingAlert getIncommingAlertByGroupAlarmId(String identForReport) {
        for (IncommingAlert alert : pendingAlerts) {
            log.debug("alert " + alert.getGroupAlarmID());
            if (alert.getGroupAlarmID() != null && alert.getGroupAlarmID().equals(identForReport)) {
                return alert;
            }
        }
        log.warn("Did not find alarm with groupAlarmId " + identForReport);

        return null;
    }

    /**
     * Only answered items are searched, matching the report id ignoring case.
     */
    @Override
    public HistoryItem getHistoryAlertByGroupAlarmId(String groupAlarmId) {
        for (HistoryItem historyItem : historyItems) {
            if (historyItem.isSelfTriggered() == false)
                if (historyItem.getIDForReport() != null && historyItem.getIDForReport().equalsIgnoreCase(groupAlarmId))
                    return historyItem;
        }
        return null;
    }


    @Override
    public void onLocationChanged() {
        fireLocationChanged();
    }



    private void fireLocationChanged() {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.locationChanged();
        }
    }


    @Override
    public boolean canEnterManualLocation() {
        // ANYTIME always allows entry. IF_VALVIRO and BEFORE_UNSUPERVISED allow it only while a
        // lone-worker route is running.
        return config.hasManualLocationEntry("ANYTIME") || (config.hasManualLocationEntry("IF_VALVIRO") && isValviRoRunning() || (config.hasManualLocationEntry("BEFORE_UNSUPERVISED") && isValviRoRunning()));
    }

    @Override
    public List<ChatChannel> getChatChannels() {
        return chatController.getChatChannels();
    }

    @Override
    public List<ChatChannel> getPttChannels() {
        return chatController.getPttChannels();
    }

    @Override
    public ChatChannel getChatChannel(int id) {
        return chatController.getChatChannel(id);
    }

    @Override
    public ChatUser getChatUser(int id) {
        return chatController.getChatUser(id);
    }

    @Override
    public List<ChatUser> getChatUsers() {
        return chatController.getChatUsers();
    }

    @Override
    public void clearAndRefreshChat() throws CommunicationException {
        chatController.clearAndRefreshChat();
    }

    @Override
    public void createChannel(String name, ChatChannelType type) throws CommunicationException {
        // The chat controller receives name and type joined by ¦ in one string.
        chatController.createChannel(name + "¦" + type.toString());
    }

    @Override
    public void muteChannel(ChatChannel channel, Date date) throws CommunicationException {
        chatController.muteChannel(channel, date);
    }

    @Override
    public void leaveChannel(ChatChannel channel) throws CommunicationException {
        chatController.leaveChannel(channel);
    }

    @Override
    public void inviteUsersToChannel(ChatChannel channel, List<ChatUser> selectedUsers) throws CommunicationException {
        chatController.inviteUsersToChannel(channel, selectedUsers);
    }

    @Override
    public void postMessage(ChatChannel channel, String newMsg, ChatMessageType messageType) throws CommunicationException {
        chatController.postMessage(channel, newMsg, messageType);
    }

    @Override
    public void postMediaMessage(ChatChannel channel, String attachment, TriggerableAlertAttachment alertAttachment) {
        chatController.postMediaMessage(channel, attachment, alertAttachment);
    }

    @Override
    public void reSendMediaMessage(ChatChannel channel, ChatMessage tempMessage, TriggerableAlertAttachment alertAttachment) {
        chatController.reSendMediaMessage(channel, tempMessage, alertAttachment);
    }

    @Override
    public void removeTempMessage(ChatChannel channel, ChatMessage tempMessage) {
        chatController.removeTempMessage(channel, tempMessage);
    }

    @Override
    public void reSendMessage(ChatChannel channel, ChatMessage errorMessage) throws CommunicationException {
        chatController.reSendMessage(channel, errorMessage);
    }

    @Override
    public void deleteTempChat(ChatChannel channel) {
        chatController.deleteTempChat(channel);
    }

    @Override
    public void acknowledgeMessage(ChatChannel channel, int msgId) throws CommunicationException {
        // Only logs; acknowledging a message sends nothing.
        log.error("Tried to ack a message, ackmesages are not supported!");
    }

    @Override
    public void markLastMessagesAsRead(ChatChannel channel) {
        chatController.markLastMessagesAsRead(channel);
    }

    @Override
    public void renameChat(ChatChannel channel, String name) {
        chatController.renameChat(channel, name);
    }

    @Override
    public ChatChannel getAlertChat(String serverGUID) {
        return chatController.getAlertChat(serverGUID);
    }

    @Override
    public void removeMembers(ChatChannel channelToRemoveFrom, ArrayList<ChatUser> removedUser) {
        chatController.removeMembers(channelToRemoveFrom, removedUser);
    }

    @Override
    public Map<ChatChannel, List<ChatMessage>> getAllUnreadMessages() {
        return chatController.getAllUnreadMessages();
    }

    @Override
    public Map<ChatChannel, List<ChatMessage>> getAllPttCalls() {
        return chatController.getAllPttCalls();
    }


    @Override
    public Beacon getRegisteredLossDetection() {
        return registeredLossDetection;
    }


    @Override
    public List<Beacon> getRegisteredButtons() {
        if(registeredButtons==null)
            registeredButtons = new ArrayList<>();
        return registeredButtons;
    }

    @Override
    public BtLeButton getRegisteredBtAlertButton() {
        return registeredBtAlertButton;
    }

    /**
     * Registering the same device address again is ignored. A new beacon resets the last-seen
     * values, re-enables detection, persists a one-element list and restarts the check task.
     */
    @Override
    public void registerLossDetection(Beacon beacon) {
        if (this.registeredLossDetection != null && this.registeredLossDetection.getDeviceAddress().equals(beacon.getDeviceAddress())) {
            return;
        }
        lastSeenLossDetectionSignalStrength = 0;
        lastSeenLossDetectionBeacon = 0;
        lossDetectionActivated = true;
        this.registeredLossDetection = beacon;
        persistList("registered_bt_loss-Detection", new ArrayList<Beacon>() {{
            add(registeredLossDetection);
        }});

        updateLossDetectionTask();
    }

    @Override
    public void startBtLossDetectionTest() {
        // Opens a test window of 30 s from now.
        testBtLossDetectionTill = Timing.currentMillisSinceJanuary1970() + 30 * 1000;
    }

    @Override
    public void stopBtLossDetectionTest() {
        testBtLossDetectionTill = 0;
    }

    /**
     * Example: a test started 10 s ago returns 20000 ms; after expiry or stop it returns 0.
     */
    @Override
    public long getBtLossDetectionTestTimeLeft() {
        long left = testBtLossDetectionTill - Timing.currentMillisSinceJanuary1970();
        if (left <= 0) return 0;
        return left;
    }

    @Override
    public int getLastBtLossDetectionBatteryLvl() {
        return lastSeenLossDetectionBatteryLevel;
    }


    /**
     * Cancels the old check and, when a beacon is registered, starts a repeating one with the
     * configured threshold and loss time in milliseconds.
     */
    private void updateLossDetectionTask() {
        if (lossDetectiontask != null) {
            lossDetectiontask.cancel();
        }
        if (registeredLossDetection == null)
            return;
        final int threshold = config.getBTLossDetectionThreshold();
        final int lossTime = config.getBTLossDetectionTime();
        log.debug("LossDetection: Start task with Threshold: " + threshold + ", Time: " + lossTime);
        lossDetectiontask = Timing.createRepetitiveTask(1000, lossTime, new Runnable() {
            @Override
            public void run() {
                long amountOfTimeSinceTheLastDetection = Timing.currentMillisSinceJanuary1970() - lastSeenLossDetectionBeacon;
                // Loss is raised when the beacon was unseen for longer than lossTime, or the clock
                // went backwards, or its last signal is below the threshold. Example: lossTime
                // 30000 and a last sighting 31000 ms ago raises loss; otherwise the state is
                // cleared.
                if (amountOfTimeSinceTheLastDetection < 0 || amountOfTimeSinceTheLastDetection > lossTime) {
                    fireLossDetectionChanged(true, "LossDetection: Haven't seen beacon since " + amountOfTimeSinceTheLastDetection + " ms");
                } else if (lastSeenLossDetectionSignalStrength < threshold) {
                    fireLossDetectionChanged(true, "LossDetection: Beacon is to far away " + lastSeenLossDetectionSignalStrength);
                } else {
                    fireLossDetectionChanged(false, "");
                }
            }
        }, true);
    }

    /**
     * Does nothing while the user has disabled detection. During the test window, only raised
     * losses reach listeners, as test events. Outside it, every result, raised or cleared, goes to
     * lossDetectionChanged.
     */
    private void fireLossDetectionChanged(boolean nowActive, String logMessage) {
        if (!lossDetectionActivated) {
            return;
        }
        if (getBtLossDetectionTestTimeLeft() > 0) {
            log.debug("LossDetection: Is in test mode");
            if (nowActive) {
                btLossDetectionChangedInTestMode();
            }
        } else {
            if (nowActive) {
                log.warn(logMessage);
            }
            lossDetectionChanged(nowActive);
        }
    }

    /**
     * Called for each sighting of the registered beacon, which must exist because its fields are
     * updated directly. A negative battery level keeps the previous value.
     */
    @Override
    public void updateLossDetection(Beacon beacon) {
        lastSeenLossDetectionBeacon = Timing.currentMillisSinceJanuary1970();
        lastSeenLossDetectionSignalStrength = beacon.getReadSignalStrenght();
        if (beacon.getBatteryLevel() >= 0) {
            lastSeenLossDetectionBatteryLevel = beacon.getBatteryLevel();
            registeredLossDetection.setBatteryLevel(lastSeenLossDetectionBatteryLevel);
        }
        registeredLossDetection.setReadSignalStrenght(lastSeenLossDetectionSignalStrength);
        for (BackgroundEventListener eventListener : getBackgroundEventListeners()) {
            eventListener.updateBtLossDetection(beacon);
        }
    }

    @Override
    public void setBtLossDetectionActivated(boolean activated) {
        this.lossDetectionActivated = activated;
        if (!lossDetectionActivated) {
            log.warn("LossDetection: Disabled by user");
        } else {
            log.debug("LossDetection: Enabled by user");
        }
    }

    @Override
    public boolean isLossDetectionActivated() {
        return lossDetectionActivated;
    }

    /**
     * Clears all loss detection state whatever beacon is passed. An empty list is persisted, so
     * start-up finds no beacon, and the check task is cancelled.
     */
    @Override
    public void deregisterLossDetection(Beacon beacon) {
        registeredLossDetection = null;
        lossDetectionActivated = true;
        lastSeenLossDetectionBeacon = 0;
        lastSeenLossDetectionSignalStrength = 0;
        lastSeenLossDetectionBatteryLevel = -1;
        persistList("registered_bt_loss-Detection", new ArrayList<Beacon>());
        updateLossDetectionTask();
    }

    /**
     * A button whose device address is already registered is ignored.
     */
    @Override
    public void registerButton(Beacon btButton) {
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
        this.progressingButtons = activeButtonTiming;
    }

    @Override
    public HashMap<String, Long> getProgressingButtons() {
        return this.progressingButtons;
    }

    @Override
    public void setLastVisibleButtons(List<BtLeButton> visibleButtons) {
        this.lastVisibleButtons = visibleButtons;
    }

    @Override
    public List<BtLeButton> getLastVisibleButtons() {
        return new ArrayList<>(this.lastVisibleButtons);
    }

    /**
     * Removal relies on Beacon equality; nothing is persisted when the button is not registered.
     */
    @Override
    public void deregisterButton(Beacon btButton) {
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

    /**
     * The button manager is stopped before the buttons are swapped and restarted afterwards, with
     * the new one-element list persisted in between.
     */
    @Override
    public void registerBtAlertButton(BtLeButton btLeButton) {
        stopBtAlertButtonManager();
        this.registeredBtAlertButton = btLeButton;
        this.registeredBtAlertButton.setActivated(true);
        List<BtLeButton> serializableList = new ArrayList<>();
        serializableList.add(btLeButton);
        persistList("registered_active_bt_button", serializableList);
        startBtAlertButtonManager();
    }

    @Override
    public void unRegisterBtAlertButton() {
        this.registeredBtAlertButton = null;
        persistList("registered_active_bt_button", new ArrayList<BtLeButton>());
        stopBtAlertButtonManager();
    }

    @Override
    public void updateRegisteredBtAlertButtonBatteryLevel(int batteryLevel, long timestamp) {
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

    /**
     * Tells the localisation controller to re-read its settings so the override takes effect.
     */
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

    /**
     * Turning the welcome screen off starts the app through the subclass before the listeners are
     * told.
     */
    @Override
    public void setWelcomeScreenActivated(boolean isActivated) {
        if (!isActivated) {
            startApp();
        }

        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.welcomeScreenActivatedChanged(isActivated);
        }
    }

    /**
     * Stops the connection the way shutdown does, then wipes all configuration under its change
     * lock and clears the identity. The shutdown flag stays false.
     */
    @Override
    public void resetConfiguration() {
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
        synchronized (config.getChangeLock()) {
            config.resetAll();
        }
        config.setMobileIdentity("");

        if (locationInfoTask != null) {
            locationInfoTask.cancel();
            locationInfoTask = null;
        }

        localisationController.notifyConfigChanged();

        notConnectedNotificator.shutdown();
    }

    /**
     * Turning recording off replays all alerts parked meanwhile through handleIncommingAlert after
     * 2000 ms.
     */
    @Override
    public void setShortcutVoiceRecordActive(boolean isShortcutVoiceRecordActive) {
        if (this.isShortcutVoiceRecordActive == isShortcutVoiceRecordActive) {
            return;
        }

        log.debug("AlertShortcut: Shortcut voice record state changed to " + isShortcutVoiceRecordActive);

        this.isShortcutVoiceRecordActive = isShortcutVoiceRecordActive;
        final List<IncommingAlert> suppressedAlertsToHandle;

        synchronized (suppressedAlertsLock) {
            // The list is copied and cleared under its lock, so an alert parked concurrently is
            // neither lost nor replayed twice.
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

    /**
     * Null counts as empty. A new client certificate also clears the stored alias. The return
     * value tells the caller whether anything changed; no reconnect happens here.
     */
    @Override
    public boolean changeCertificates(String clientCert, String serverCert) {
        clientCert = clientCert != null ? clientCert : "";
        serverCert = serverCert != null ? serverCert : "";
        boolean certificateChanged = false;
        if (!config.getClientCertificate().equals(clientCert)) {
            log.debug("Client certificate changed to: " + clientCert);
            config.setClientCertificate(clientCert);
            config.setInternalClientCertificateAlias("");
            certificateChanged = true;
        }
        if (!config.getServerCertificate().equals(serverCert)) {
            log.debug("Server certificate changed to: " + serverCert);
            config.setServerCertificate(serverCert);
            certificateChanged = true;
        }
        return certificateChanged;
    }

    /**
     * Registers a triggering under its timestamp and persists the map, then links it to the
     * history item with that timestamp, creating one when none exists.
     */
    public void addToNotYetTriggeredAlerts(AlertTriggering triggering) {
        synchronized (notYetTriggeredAlertsLock) {
            log.debug("NotYetTriggeredAlerts: Add alert - " + triggering);
            notYetTriggeredAlerts.put(triggering.getTimestamp(), triggering);
            persistList("not_yet_triggered_alerts", Arrays.asList(notYetTriggeredAlerts.values().toArray()));
        }

        // On a start-up retry the persisted history already holds the item, so it is reused and no
        // duplicate entry is added.
        for (HistoryItem historyItem : new ArrayList<>(historyItems)) {
            if (historyItem.isSelfTriggered() && historyItem.getSelfTriggeredAlert().getTimestamp() == triggering.getTimestamp()) {
                triggering.setSelfTriggeredAlert(historyItem.getSelfTriggeredAlert());
                return;
            }
        }

        log.debug("NotYetTriggeredAlerts: Add to history - " + triggering);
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

    /**
     * Unregisters the triggering, records the final state for SUCCESS, ACCESS_DENIED or ABORTED,
     * and persists history and the map. Other responses change no state.
     */
    public void removeFromNotYetTriggeredAlerts(AlertTriggering triggering, TriggerResponse response, ITriggerStateListener triggerStateListener) {
        synchronized (notYetTriggeredAlertsLock) {
            log.debug("NotYetTriggeredAlerts: Remove alert by " + response + " - " + triggering);
            notYetTriggeredAlerts.remove(triggering.getTimestamp());

            switch (response) {
                case SUCCESS:
                    triggering.updateTriggerState(TriggerState.TRIGGERED, "");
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
            persistHistoryAsync();

            persistList("not_yet_triggered_alerts", Arrays.asList(notYetTriggeredAlerts.values().toArray()));
        }
    }

    public boolean isInNotYetTriggeredAlerts(long alertTriggeringTimestamp) {
        synchronized (notYetTriggeredAlertsLock) {
            return notYetTriggeredAlerts.containsKey(alertTriggeringTimestamp);
        }
    }

    /**
     * When the alert is no longer being triggered it is only marked ABORTED. Otherwise removing
     * its entry makes the retry loop return ABORTED at its next check, and the notification is
     * updated.
     */
    @Override
    public void abortAlerting(SelfTriggeredAlert sta, ITriggerStateListener triggerStateListener) {
        final AlertTriggering triggering;
        synchronized (notYetTriggeredAlertsLock) {
            if (notYetTriggeredAlerts.containsKey(sta.getTimestamp())) {
                triggering = notYetTriggeredAlerts.get(sta.getTimestamp());
            } else {
                triggering = null;
            }
        }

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
     * Persists a copy of the history on a background thread, so the caller does not wait for the
     * write.
     */
    public void persistHistoryAsync() {
        Threading.executeAsync("Persist History", () -> persistList("history_items", new ArrayList<>(historyItems)));
    }

    /**
     * Receives every callback from the communication controller, some of them during construction,
     * and maps each onto the service's lists, timers and errors.
     */
    private class InternalCommunicationListener implements CommunicationListener {


        @Override
        public void triggerableAlertsChanged(List<TriggerableAlert> alerts) {
            triggerableAlerts = alerts;
            fireTriggerableAlertsChanged();
        }

        @Override
        public void reportRoundTripTimeStats(long roundTripTime, long timeSent, int unansweredHeartbeats) {
            statisticsCollector.reportRoundTripTimeStats(roundTripTime, timeSent, unansweredHeartbeats);
        }

        @Override
        public void stateChanged(ConnectionStatus status) {
            // Stored before anything is forwarded, so listeners that read getConnectionStatus see
            // the new value.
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
         * Returns true when a missed alert is already known, first as pending and then in history.
         * Its data is merged into the known alert unless either side came from a push
         * notification.
         */
        private boolean mergeMissedAlert(IncommingAlert alert) {
            boolean callInMessageEnabled = config.isCallInMessageEnabled();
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

		/**
		 * Handles the missed alerts received from the server: still valid
		 * alerts are handled as incoming alerts, the others are moved to the
		 * history.
		 */
		@Override
		public void handleMissedAlerts(boolean hidden, List<IncommingAlert> missed) {
			List<IncommingAlert> abortedAlerts = new ArrayList<>();
			// Counts expired alerts for the missed notice: new ones unless hidden or silent, and
			// known ones, which reach that point only when neither hidden nor silent.
			int nonSilentCountedAlerts = 0;
			for (IncommingAlert alert : missed) {

				// Known hidden or silent alerts need nothing more.
				boolean alreadyInPendingAlerts = mergeMissedAlert(alert);
				if (alreadyInPendingAlerts && alert.isHiddenOrSilent()) {
					continue;
				}
				/*
				 * the alert got already timed out or answered therefore it
				 * needs to be added to the completed alerts.
				 */
				if (alert.isAlreadyTimedOut() || alert.isAlreadyAnswered()) {
					// Already known expired alerts stay where they are; only new ones are moved to
					// history below.
					if (!alreadyInPendingAlerts) {
						abortedAlerts.add(alert);
						if (!alert.isHiddenOrSilent())
							nonSilentCountedAlerts++;
					} else {
						nonSilentCountedAlerts++;
					}
					continue;
				}

				// An alert with a positive timeout whose elapse time is already past is treated
				// like an expired one.
				if (alert.getTimeout() > 0) {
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
					continue;
				}

				log.debug("Handle missed alert " + alert.getGroupAlarmID() + " as incomming alert. From push: " + hidden);

				if (alert.isContinuingAlert()) {
					/*
					 * a continuing alert that does not behave normally must
					 * not time out
					 */
					if (!AlarmBehaviour.NORMAL.equals(alert.getExtContinuingAlert().getAlarmBehaviour())) {
						if (alert.getTimeout() > 0) {
							log.debug("Continuing missed alert with alarm-behaviour " + alert.getExtContinuingAlert().getAlarmBehaviour() + " needs to have timeout set to zero.");
							alert.setTimeout(0);
						}
					}

					// Continuing alerts go through the action handling before the normal incoming
					// path.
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
				return;
			}

			log.debug("Move " + abortedAlerts.size() + " missed alert to history");

			// The whole loop holds the history lock. Continuing actions are handled with
			// notification off, so listeners hear once after the loop.
			boolean continuingAlarmEnded = false;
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
						// Unanswered alerts that needed a response go to history as USER_TIMEOUT,
						// and all others as AUTO; the list is re-sorted and saved once after the
						// loop.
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

			// When hidden is true the count is not reported to listeners.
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
			// Non-stop actions are dropped when the known state is newer or a stop for the process
			// is already pending or in history. Otherwise ALERT and UPDATE store the alert, and
			// stops remove it and force-abort every pending alert of the process.
			String procID = cal.getProcessID();
			ContinuingAlarmAction action = cal.getAlarmAction();
			/*
			 * filter out alerts that need no handling
			 */
			if (!isStopAction(action)) {
				log.info("Received ContinuingAlarm with ServerGUID " + al.getServerGUID() + ", procesID " + procID + " and AlarmAction " + action.name());
				ContinuingAlert currentCA = getContinuingAlert(procID);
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
					shouldAbortContinuingAlert(pa, cal, true);
				}
			}
		}

		@Override
		public void incommingContinuingAlert(IncommingAlert al, ContinuingAlert cal) {
			// Hidden behaviours zero the timeout, which makes handleIncommingAlert answer at once,
			// and keep the alert out of the pending list.
			handleContinuingAlertAction(al, cal, true);

			/*
			 * Handle alert like a regular alert
			 */
			boolean hidden = false;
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
			// The update runs in a one-time task rather than in the callback itself.
			Timing.createOnetimeTask(1, new Runnable() {

				@Override
				public void run() {
					doUpdateConfig(configuration);
				}
			}, false);
		}

		/**
		 * Hashes are taken before the new values are applied, so GUI and connection changes can be
		 * detected afterwards. The log level is updated only when the content hash changed.
		 */
		private void doUpdateConfig(Map<String, String> data) {
			int hashCode = getConfigHash(data);
			boolean hashChanged = hashCode != lastConfigHash;
			lastConfigHash = hashCode;

			int gui = config.getGUIHashCode();
			int connection = config.getConnectionHashCode();
			log.debug("ConfigUpdate: Update config. Keys: " + data.size());
			synchronized (config.getChangeLock()) {
				config.updateConfig(data, hashCode);
			}
			if (hashChanged) {
				LogLevelRestrictingProvider.updateLogLevel(config.getLogLevels());
			}
			// Conformity and direct alerts are rebuilt from the new values before listeners hear
			// of the change. The third flag passed to them is true when the last reconnect was
			// less than configUpdateTimeout seconds ago. Example: timeout 30 and a reconnect 12000
			// ms ago give true.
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

			// A change to connection-relevant keys reconnects. Otherwise this is where the
			// opportunistic statistics rule gets its chance.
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
			// Maps server error codes to handlers: 210 and 211 mark the connection timed out, and
			// 430 to 433 go to the chat controller. The named codes raise their resolvable errors,
			// and any other code becomes a generic error that reconnects when resolved.
			switch (errorCode) {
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
			// The degradation flags are updated and sent to listeners every time. Severity maps by
			// enum constant name.
			serverDegraded = serverStatus.getMeaning() == IndServerStatus.ServerHealth.DEGRADED;
			serverDegradationSeverity = ServerDegradationSeverity.valueOf(serverStatus.getSeverity().name());
			serverDegradationMessage = serverStatus.getMessage();
			fireServerDegradationChanged();
			if (config.isDemoModeActive())
				return;
			/*
			 * Track Degradation changes
			 */
			ServerDegradation serverDegradation = new ServerDegradation(serverStatus, new Date().getTime(), -1L);
			// Outside demo mode, the list is sent only when its two newest entries differ in
			// degradation, message or severity.
			serverDegradations = serverDegradation.getHistory();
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
				// Self-triggered items are skipped; answered items of this group get the
				// responders, and accepted ones also raise a concurrent-response error.
				if (item.isSelfTriggered())
					continue;
				AnsweredAlert aa = item.getAnsweredAlert();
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
				// Parked alerts of the group are answered ABORTED in timer tasks and dropped from
				// the list at once.
				List<IncommingAlert> alertsToBeRemoved = new ArrayList<>();
				for (IncommingAlert alert : suppressedAlerts) {
					if (alert.getGroupAlarmID().equals(alertGuid)) {
						alert.setAlsoRespondedBy(alsoRespondedBy);
						alertsToBeRemoved.add(alert);
					}
				}
				for (final IncommingAlert alert : alertsToBeRemoved) {
					log.debug("AlertShortcut: Abort suppressed alert - " + alert.getServerGUID());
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
			// Sorting applies only when configured. The active groups are cleared before each
			// macro's config data is applied, which may rebuild them through ACTIVE_GROUPS.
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
			// Macros that the server asks the device to run are handled by executeMacroLocal.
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
     * Returns true in this class; subclasses may override it.
     */
    public boolean handleIndAlarmWithContinuingAlert(IncommingAlert alert) {
        return true;
    }

    /**
     * The abstract platform hooks below are implemented by subclasses. startApp is called when the
     * welcome screen is turned off.
     */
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

    /**
     * Called after all listeners have seen the timeout in fireAlertTimeoutElapsed.
     */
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

	/**
	 * Adapter handed to RouteService so it can reach this service's listeners, lone worker
	 * control, uploads and macros.
	 */
	private class InternalRouteBackgroundService implements IRouteBackgroundService {

		@Override
		public void fireRoutesStateChanged(RoutesUIState state) {
			// The state argument is not used; listeners get the current getRoutesState result
			// instead.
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
