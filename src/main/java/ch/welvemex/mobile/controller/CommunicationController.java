/*
 * Keeps one client connection to an alerting server that exchanges XML messages. It opens a
 * socket, negotiates encryption if configured, authenticates, then sends requests and turns
 * incoming messages into domain objects for a CommunicationListener. A request method sends a
 * message and then blocks until a receive-side handler fills a shared field or a map entry keyed
 * by run ID, GUID or search text; map entries are removed afterwards. Incoming events reach the
 * inner listener, which dispatches by message type. Each state change in this class goes through
 * changeState, and reconnect, disconnect and handover each guard against concurrent runs.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.com.InvalidClientCertificateException;
import ch.welvemex.mobile.com.ServerCertificateInvalidException;
import ch.welvemex.mobile.com.UnknownSSLErrorException;
import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import ch.welvemex.mobile.com.xml.IXMLMessageSocket;
import app.xml.MessageType;
import ch.welvemex.mobile.com.xml.XMLCommunicationListener;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLMessageSocket;
import ch.welvemex.mobile.com.xml.entities.Acknowledgement;
import ch.welvemex.mobile.com.xml.entities.AcknowledgementState;
import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.AlarmControlAction;
import ch.welvemex.mobile.com.xml.entities.BtleBeacon;
import ch.welvemex.mobile.com.xml.entities.ConfigurationInfo;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarm;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmParams;
import ch.welvemex.mobile.com.xml.entities.BtleLocation;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.com.xml.entities.DeviceType;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.mobile.com.xml.entities.ExtContinuingAlarm;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.IndAbortAlarm;
import ch.welvemex.mobile.com.xml.entities.IndAlarm;
import ch.welvemex.mobile.com.xml.entities.IndAlarmDescription;
import ch.welvemex.mobile.com.xml.entities.IndConfig;
import ch.welvemex.mobile.com.xml.entities.IndDeviceWarning;
import ch.welvemex.mobile.com.xml.entities.IndEncryptionParams;
import ch.welvemex.mobile.com.xml.entities.IndError;
import ch.welvemex.mobile.com.xml.entities.IndLocationData;
import ch.welvemex.mobile.com.xml.entities.IndLogout;
import ch.welvemex.mobile.com.xml.entities.IndMacroDescription;
import ch.welvemex.mobile.com.xml.entities.IndMissedAlerts;
import ch.welvemex.mobile.com.xml.entities.IndRouteCheckpointReached;
import ch.welvemex.mobile.com.xml.entities.IndRouteDescription;
import ch.welvemex.mobile.com.xml.entities.IndServerStatus;
import ch.welvemex.mobile.com.xml.entities.IndShutdown;
import ch.welvemex.mobile.com.xml.entities.ChannelState;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.com.xml.entities.MeasuredValue;
import ch.welvemex.mobile.com.xml.entities.MeasuredValueSet;
import ch.welvemex.mobile.com.xml.entities.MissedAlert;
import ch.welvemex.mobile.com.xml.entities.TagSighting;
import ch.welvemex.mobile.com.xml.entities.LocationFix;
import ch.welvemex.mobile.com.xml.entities.TimestampedCode;
import ch.welvemex.mobile.com.xml.entities.WifiScanResult;
import ch.welvemex.mobile.com.xml.entities.PINMode;
import ch.welvemex.mobile.com.xml.entities.PossibleContinuingAlarmAction;
import ch.welvemex.mobile.com.xml.entities.ReqAlarmReport;
import ch.welvemex.mobile.com.xml.entities.ReqAlertListSearchResult;
import ch.welvemex.mobile.com.xml.entities.ReqAuthentification;
import ch.welvemex.mobile.com.xml.entities.ReqEncryption;
import ch.welvemex.mobile.com.xml.entities.ReqLocationScan;
import ch.welvemex.mobile.com.xml.entities.ReqNewRouteCheckpoint;
import ch.welvemex.mobile.com.xml.entities.ReqRouteAction;
import ch.welvemex.mobile.com.xml.entities.ReqRunMacro;
import ch.welvemex.mobile.com.xml.entities.ReqStoreStatistics;
import ch.welvemex.mobile.com.xml.entities.ReqUserAlarm;
import ch.welvemex.mobile.com.xml.entities.RouteAction;
import ch.welvemex.mobile.com.xml.entities.RspAlarm;
import ch.welvemex.mobile.com.xml.entities.RspAlarmReport;
import ch.welvemex.mobile.com.xml.entities.RspAlertListSearchResult;
import ch.welvemex.mobile.com.xml.entities.RspAuthentification;
import ch.welvemex.mobile.com.xml.entities.RspEncryption;
import ch.welvemex.mobile.com.xml.entities.RspNewRouteCheckpoint;
import ch.welvemex.mobile.com.xml.entities.RspRouteAction;
import ch.welvemex.mobile.com.xml.entities.RspRunMacro;
import ch.welvemex.mobile.com.xml.entities.RspStoreStatistics;
import ch.welvemex.mobile.com.xml.entities.RspUserAlarm;
import ch.welvemex.mobile.com.xml.entities.StartTriggerType;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import ch.welvemex.mobile.com.xml.entities.AlarmEntry;
import ch.welvemex.mobile.com.xml.entities.WifiAccessPoint;
import ch.welvemex.mobile.com.xml.entities.WithLocation;
import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ReqChatStatus;
import ch.welvemex.mobile.common.ConnectionInformation;
import ch.welvemex.mobile.common.EncryptionManager;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.TimeoutException;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.ManualLocation;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.domain.AlarmReport;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.Attachment;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.ContinuingAlertAction;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.mobile.domain.RouteCheckpointType;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.TriggerableAlert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import connection.TimedException;

public class CommunicationController implements ICommunicationController
{
    private static final Logger log = LoggerFactory.getLogger(CommunicationController.class);

    /**
     * Read for timeouts, credentials, device data and feature switches throughout; also passed to
     * the XML socket as its connection configuration.
     */
    protected Configuration conf;
    /**
     * Receives every state change and all converted server messages; it is also asked to run route
     * actions, macros and checkpoint decisions.
     */
    protected CommunicationListener listener;
    private final IStatisticsReporter statisticsReporter;

    /**
     * Serialises doTriggerAlert, whose response lands in the single rspUserAlarm field; without it
     * two triggers could read each other's answer.
     */
    protected Object alertTriggerLock;

    /**
     * Last RspUserAlarm received. doTriggerAlert clears it to null before sending, and
     * waitForRspUserAlarm polls until handleRspUserAlarm sets it again.
     */
    protected RspUserAlarm rspUserAlarm;

    /**
     * Pending alarm-report requests by server GUID. A null value marks a request in flight,
     * handleRspAlarmReport stores the answer, and getAlarmReport removes the entry when done.
     */
    protected Map<String, RspAlarmReport> alarmReports;

    /**
     * Chooses and opens the underlying connections and is told about authentication success,
     * failure and protocol errors so it can rank addresses.
     */
    protected IConnectionCreator connectionCreator;

    /**
     * Replaced by doConnect on each successful socket creation and kept after a disconnect until
     * the next one.
     */
    private ConnectionInformation connectionInformation;

    /**
     * Set by handleRspEncryption after any TLS switch; switchToEncryptedCommunication clears it
     * before asking and waits for it.
     */
    private RspEncryption rspEncryption;

    /**
     * URIs that have authenticated at least once. A URI not in this list is announced as a first
     * connect in ReqAuthentification; entries are only ever added in this class.
     */
    protected List<String> succesfullConnections;

    /**
     * Macro runs in flight keyed by run ID, with null until handleRspRunMacro stores the reply.
     */
    protected Map<String, RspRunMacro> macroResults;
    /**
     * Search requests keyed by search text; every access to it here happens under synchronizeLock.
     */
    protected final Map<String, RspAlertListSearchResult> alertListSearchResults;

    /**
     * Guards the reconnecting flag so only one reconnect runs at a time.
     */
    private Object reconnectLock = new Object();
    /**
     * Guards disconnecting and disconnetingThread, which together decide who performs a disconnect
     * and who waits.
     */
    private Object disconnectLock = new Object();

    /**
     * Last statistics response; sendStoreStatistics clears it before sending and polls until it is
     * set again.
     */
    protected RspStoreStatistics rspStoreStatistics;

    /**
     * Cap on beacons sent in one location report; convertToBTLELocation keeps only the newest ones
     * beyond this.
     */
    public static final int MAX_BEACONS = 50;


    /**
     * Counter mixed into macro run IDs so runs of the same macro in the same millisecond still
     * differ.
     */
    private long nextMacroID = 0;
    /**
     * Route-action replies keyed by run ID, with null marking a request still waiting.
     */
    protected Map<String, RspRouteAction> routeActionResponses;
    /**
     * Socket already opened by a handover or priority check; the next doConnect takes it and
     * clears the field so it is used once.
     */
    private ISocket preestablishedSocketForConnect = null;

    // state
    private boolean reconnecting;
    /**
     * Starts at construction time and is refreshed on every reconnect call, including calls that
     * only wait for a running one.
     */
    private long lastReconnectTime = Timing.currentMilliseconds();
    private Timing.Task connectionPrioCheckTask;
    /**
     * Outcome of the most recent reconnect, handed back to callers that waited on a concurrent
     * one.
     */
    private boolean lastResult;
    /**
     * True while one thread performs a disconnect; other callers wait on it instead of closing a
     * second time.
     */
    private boolean disconnecting;
    /**
     * Thread that owns the current disconnect, used to spot a reentrant call on that same thread.
     */
    private Thread disconnetingThread;
    /**
     * Lets only one tryHandover run; it is set by compareAndSet and cleared in finally.
     */
    private final AtomicBoolean isCurrentlyInHandover = new AtomicBoolean(false);
    /**
     * Written only in changeState; many methods branch on it, and the wait conditions poll it.
     */
    protected ConnectionStatus state;
    /**
     * Null while no connection is open. connect refuses to run unless it is null, and disconnect
     * and shutdown reset it.
     */
    protected IXMLMessageSocket socket;

    /**
     * Lock shared by the search-result handler, the waiting condition and the cleanup, so their
     * map accesses do not interleave.
     */
    private final Object synchronizeLock = new Object();

    /**
     * Network type of the last successful socket, passed as the preference the next time a
     * connection is created.
     */
    private NetworkType lastNetworkType;

    /**
     * Fields are set in dependency order: listener before changeState, which notifies it, and conf
     * before createConnectionCreator and updateConnectionPrioTask, which read it.
     */
    protected CommunicationController(Configuration conf, CommunicationListener listener, IStatisticsReporter statisticsReporter)
    {
        this.conf = conf;
        this.listener = listener;
        this.statisticsReporter = statisticsReporter;
        this.alertTriggerLock = new Object();
        this.alarmReports = new HashMap<>();
        this.connectionCreator = createConnectionCreator(conf);
        this.succesfullConnections = new ArrayList<>();
        // The listener therefore sees UNKNOWN already during construction.
        changeState(ConnectionStatus.UNKNOWN);

        this.nextMacroID = 0;
        this.macroResults = new HashMap<>();
        this.alertListSearchResults = new HashMap<>();
        this.routeActionResponses = new HashMap<>();

        // Starts the periodic priority check; the task itself only acts while the state is
        // CONNECTED.
        updateConnectionPrioTask();
    }


    /**
     * Replaces any running priority-check task with one built from the current configuration, so
     * it can be called again after the interval changes. The interval is in seconds: 30 becomes
     * 30000 ms for both the first delay and the repeat. An interval of zero or less leaves no task
     * running.
     */
    @Override
    public void updateConnectionPrioTask()
    {
        int connectionPrioCheckInterval = conf.getConnectionPrioCheckInterval();
        // Reads the field into a local so the null check and the cancel act on the same task
        // instance.
        Timing.Task currentTask = connectionPrioCheckTask;
        if (currentTask != null)
        {
            currentTask.cancel();
            connectionPrioCheckTask = null;
        }
        if (connectionPrioCheckInterval > 0)
        {
            int interval = connectionPrioCheckInterval * 1000;
            connectionPrioCheckTask = Timing.createRepetitiveTask(interval, interval, new Runnable()
            {
                @Override
                public void run()
                {
                    checkAndSwitchToHigherPrioritisedConnection();
                }
            }, true);
        }
    }

    /**
     * Runs on the timer. Only while CONNECTED does it ask the connection creator for a better
     * connection. A returned socket is parked in preestablishedSocketForConnect, and reconnect
     * then disconnects and reopens; doConnect picks up that socket instead of creating a new one.
     */
    private void checkAndSwitchToHigherPrioritisedConnection()
    {
        if (state != ConnectionStatus.CONNECTED)
        {
            log.debug("Since we are not currently connected but " + state + ", there is no need to look for a connection with higher priority");
            return;
        }
        log.debug("Looking for higher prioritised connection...");
        ISocket socket = connectionCreator.checkForHigherConnectionPrio();
        if (socket != null)
        {
            log.info("Got a higher connection prio " + socket.getHostAddress() + ". switching...");
            preestablishedSocketForConnect = socket;
            reconnect(LogoutReason.HIGHER_CONNECTION_PRIO_FOUND);
        }
        else
        {
            log.debug("Did not find a connection with a higher priority");
        }
    }

    /**
     * Hook called from the constructor while later fields such as the maps are still null;
     * subclasses may return another IConnectionCreator.
     */
    protected IConnectionCreator createConnectionCreator(Configuration configuration)
    {
        return new ConnectionCreator(configuration, true);
    }

    /**
     * The only place state is written. Each change, repeated values included, is reported to the
     * listener on the calling thread.
     */
    protected void changeState(ConnectionStatus state)
    {
        this.state = state;
        listener.stateChanged(state);
    }

    /**
     * Requires that no socket is open, otherwise it throws RuntimeException. It moves to
     * CONNECTING and to UNREACHABLE if doConnect fails. On success the state stays CONNECTING
     * until authenticate changes it.
     */
    protected boolean connect() throws IOException
    {
        if (socket != null)
        {
            throw new RuntimeException("Cannot open a socket, there is already an open socket!");
        }
        changeState(ConnectionStatus.CONNECTING);
        // EncryptionManager is static, so this clears symmetric encryption left over from a
        // previous session before the new socket exchanges any message.
        EncryptionManager.setEncrypting(false);
        if (!doConnect())
        {
            changeState(ConnectionStatus.UNREACHABLE);
            return false;
        }
        return true;
    }

    /**
     * Takes the parked socket once by clearing the field before use; otherwise it creates a new
     * connection that prefers lastNetworkType. Timeouts and IOExceptions are counted in statistics
     * and become false; other runtime exceptions propagate to the caller.
     */
    private boolean doConnect()
    {
        statisticsReporter.reportConnectionAttempt();
        log.debug("Initiated a reconnect in Thread " + Thread.currentThread());
        try
        {
            ISocket socket = preestablishedSocketForConnect;
            preestablishedSocketForConnect = null;
            if (socket != null)
            {
                log.info("using existing socket for connect: Host is " + socket.getHostAddress());
            }
            else
            {
                socket = connectionCreator.createConnection(lastNetworkType);
            }

            this.socket = createXMLSocket(socket, new InternalXMLCommunicationListener(), conf);
            // Remembered so that the next createConnection call can prefer the same network type.
            lastNetworkType = socket.getNetworkType();
            this.connectionInformation = new ConnectionInformation(socket.getConnectionUri(), socket.getNetworkType());
            statisticsReporter.reportConnectionAttemptsTcpOk(socket.getConnectionUri());
            statisticsReporter.reportConnectionWay(socket.getNetworkType(), true);
            return true;
        }
        catch (TimeoutException e)
        {
            statisticsReporter.reportConnectionAttemptFailedTimeout();
            log.info("TimedOut while trying to connect!");
        }
        catch (IOException e)
        {
            statisticsReporter.reportConnectionAttemptFailed();
            log.error("IOException while trying to connect", e);
        }
        return false;
    }

    /**
     * Sends ReqAuthentification and waits until handleRspAuthentification moves the state out of
     * AUTHENTICATING. CONNECTED means success: the URI is recorded and the creator is notified.
     * Any other state, such as WRONG_CREDENTIALS, disconnects with AUTH_ERROR and returns false.
     * An exception, including a timed-out wait, sends error 401 or 402, disconnects, reports a
     * protocol error and ends in UNREACHABLE.
     */
    protected boolean authenticate()
    {
        changeState(ConnectionStatus.AUTHENTICATING);

        log.debug("creating authentification object");
        String connectionUri = socket.getConnectionUri();
        // Computed before sending, so the flag reflects the history before this attempt; the URI
        // is only added after success.
        boolean firstConnectToURI = isFirstConnectTo(connectionUri);

        String pushToken = conf.getPushToken();
        // Uses the push token when one is set, otherwise the device ID.
        String notificationIdentifier = StringUtilities.isNullOrEmpty(pushToken) ? conf.getDeviceID() : pushToken;

        // Third login field: the user name followed by @ and, when the socket can report it, the
        // local host address; with no address it ends in a bare @.
        String username = conf.getServerUsername() + "@";
        InetAddress currentConnectedLocalInetAddress = getCurrentConnectedLocalInetAddress();
        if (currentConnectedLocalInetAddress != null)
        {
            username += currentConnectedLocalInetAddress.getHostAddress();
        }

        ReqAuthentification authentification = new ReqAuthentification(firstConnectToURI, conf.getServerUsername(), conf.getServerPassword(), username, conf.getDeviceType(), notificationIdentifier, conf.getVersion(), conf.getCurrentDeviceLanguageCode(), createSupportedMessagesString(), false);
        try
        {
            log.debug("sending authentification" + authentification + " message with socket " + socket);
            socket.sendMessage(authentification);
            log.debug("waiting for answer");
            // A timeout throws here and goes to the catch, which reports error 401.
            waitForRspAuthenticating();
            if (state == ConnectionStatus.CONNECTED)
            {
                if (firstConnectToURI)
                {
                    succesfullConnections.add(connectionUri);
                }
                connectionCreator.authenticated();
                return true;
            }
            else
            {
                log.debug("Could not authenticate, current state is: " + state);
                if (state.equals(ConnectionStatus.WRONG_CREDENTIALS))
                {
                    // Only a refusal gets listener error 606; other non-CONNECTED states just
                    // fail.
                    listener.errorDetected(606, "Invalid Credentials!", -1);
                }

                // The reason names the state that refused the log-in, not the one the disconnect leaves.
                Exception reason = new Exception("Could not authenticate, last state is " + state);
                disconnect(LogoutReason.AUTH_ERROR);
                connectionCreator.couldNotAuthenticate(reason);
                return false;
            }
        }
        catch (Exception e)
        {
            log.warn("Error during authenticating", e);
            if (e instanceof TimeoutException)
            {
                statisticsReporter.reportAuthenticationTimeout();
                trySendError(401, "Got no Acknowledge for ReqAuthentification");
            }
            else
            {
                statisticsReporter.reportAuthenticationError();
                trySendError(402, "Unknown error during authentification: " + e);
            }
            disconnect(LogoutReason.AUTH_ERROR);
            connectionCreator.protocollError(e);
            // Set after disconnect, which ends in CLOSED, so callers observe UNREACHABLE.
            changeState(ConnectionStatus.UNREACHABLE);
        }

        return false;
    }


    /**
     * Builds the capability list sent at login: every MessageType name except UNKNOWN, each
     * followed by a semicolon, then LRSPMD, PTT and HIDDEN_LOGGED_OUT. With only types A and B the
     * result is A;B;LRSPMD;PTT;HIDDEN_LOGGED_OUT, with no separator after the last token.
     */
    protected String createSupportedMessagesString()
    {
        MessageType[] values = MessageType.values();
        String supported = "";
        for (MessageType messageType : values)
        {
            if (messageType != MessageType.UNKNOWN)
            {
                supported += messageType.getName();
                supported += ";";
            }
        }

        supported += "LRSPMD";
        supported += ";PTT";
        supported += ";" + AlarmBehaviour.HIDDEN_LOGGED_OUT.name();
        return supported;
    }

    private boolean isFirstConnectTo(String connectionUri)
    {
        boolean contains = succesfullConnections.contains(connectionUri);
        return !contains;
    }

    /**
     * Polls for the response timeout, configured in seconds (10 becomes 10000 ms), until any state
     * other than AUTHENTICATING is set. It declares TimeoutException, which authenticate reports
     * as error 401.
     */
    protected void waitForRspAuthenticating() throws TimeoutException
    {
        Timing.blockUntilOrTimeout(conf.getResponseTimeout() * 1000, new Timing.Condition()
        {
            @Override
            public boolean shouldResume()
            {
                return state != ConnectionStatus.AUTHENTICATING;
            }
        });
    }

    /**
     * Hook that wraps the raw socket; the listener passed in is the one whose callbacks drive this
     * controller.
     */
    protected IXMLMessageSocket createXMLSocket(ISocket socket, XMLCommunicationListener xmlListener, ConnectionConfig conf)
        throws IOException
    {
        return new XMLMessageSocket(socket, xmlListener, conf, statisticsReporter);
    }


    /**
     * Hands the update to the listener through a zero-delay one-time Timing task instead of
     * calling it inline from the receive callback.
     */
    private void handleChatUpdate(final IndChatUpdate msg)
    {
        Timing.createOnetimeTask(0, new Runnable()
        {
            @Override
            public void run()
            {
                listener.chatUpdate(msg);
            }
        }, false);
    }

    /**
     * Runs a server-requested route action through the listener on a zero-delay task and answers
     * with RspRouteAction carrying the same run ID so the server can match it. A listener
     * exception becomes an unsuccessful response with the exception text. If building or sending
     * fails, a failure RspNewRouteCheckpoint with the route and checkpoint IDs is sent instead,
     * and an error there is only logged.
     */
    private void handleReqRouteAction(final ReqRouteAction msg)
    {
        Timing.createOnetimeTask(0, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    RspRouteAction response = new RspRouteAction();
                    response.setRunId(msg.getRunId());
                    try
                    {
                        // Maps the protocol action to the domain enum by constant name; a name
                        // with no match throws IllegalArgumentException and ends up as an
                        // unsuccessful response.
                        IRouteActionResult runRouteAction = listener.runRouteAction(RouteAction.valueOf(msg.getAction().name()), msg.getRouteId(), msg.getCheckpointId(), msg.getValue());
                        response.setSuccess(runRouteAction.wasSuccess());
                        response.setErrorMessage(runRouteAction.getMessage());
                        response.setValue(runRouteAction.getValue());
                    }
                    catch (Exception e)
                    {
                        response.setSuccess(false);
                        response.setErrorMessage("Internal Clientside Error: " + e.toString());
                    }

                    socket.sendMessage(response);
                }
                catch (Exception ex)
                {
                    try
                    {
                        socket.sendMessage(new RspNewRouteCheckpoint(msg.getRouteId(), msg.getCheckpointId(), false, "Unexpected Error: " + ex.toString()));
                    }
                    catch (Exception e)
                    {
                        log.error("Could not send RspNewRouteCheckpoint: " + e.toString());
                    }
                }
            }
        }, false);
    }

    /**
     * Builds the domain checkpoint on the receive path, then asks the listener on a zero-delay
     * task whether to accept it. The reply is RspNewRouteCheckpoint with the listener's success
     * flag and message. The prewarn time comes from local configuration, not from the message. Any
     * exception while asking or replying becomes a failure reply with the exception text.
     */
    private void handleReqNewRouteCheckpoint(final ReqNewRouteCheckpoint msg)
    {
        final RouteCheckpoint cp = new RouteCheckpoint(new Route(msg.getRouteId(), msg.getRouteDescription()), msg.getCheckpointId(), msg.getCheckpointDescription(),
            msg.getTimeToReach(), msg.getMaxTimeToExtend(), convertSocketRouteCheckpointType(msg.getCheckpointType()), msg.getCheckpointValue(),
            convertSocketRouteCheckpointType(msg.getAdditionalCheckpointType()), msg.getAdditionalCheckpointValue(),
            msg.isAllowConnectionLoss(), conf.getRoutePrewarnTime());
        Timing.createOnetimeTask(0, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    CommunicationListener.CheckpointReceivedResult nextCheckpointReceived = listener.nextCheckpointReceived(cp);
                    socket.sendMessage(new RspNewRouteCheckpoint(msg.getRouteId(), msg.getCheckpointId(), nextCheckpointReceived.wasSuccessful(), nextCheckpointReceived.getErrorMessage()));
                }
                catch (Exception e)
                {
                    try
                    {
                        socket.sendMessage(new RspNewRouteCheckpoint(msg.getRouteId(), msg.getCheckpointId(), false, "Unexpected Error: " + e.toString()));
                    }
                    catch (Exception ex)
                    {
                        log.error("Could not send RspNewRouteCheckpoint: " + ex.toString());
                    }
                }
            }
        }, false);
    }

    /**
     * Maps by identical constant names; NONE and any constant not listed yield null, which the
     * route and checkpoint constructors receive as is.
     */
    private RouteCheckpointType convertSocketRouteCheckpointType(StartTriggerType type)
    {
        switch (type)
        {
            case BTLE_BEACON:
                return RouteCheckpointType.BTLE_BEACON;
            case BUTTON_PRESS:
                return RouteCheckpointType.BUTTON_PRESS;
            case NFC_TAG:
                return RouteCheckpointType.NFC_TAG;
            case PIN:
                return RouteCheckpointType.PIN;
            case QR_CODE:
                return RouteCheckpointType.QR_CODE;
            case WIFI_ACCESS_POINT:
                return RouteCheckpointType.WIFI_ACCESS_POINT;
            case NONE:
                return null;
        }
        return null;
    }

    /**
     * Fills the slot that runRouteAction reserved under this run ID, which ends its wait. A reply
     * with no reservation is still stored.
     */
    private void handleRspRouteAction(RspRouteAction msg)
    {
        this.routeActionResponses.put(msg.getRunId(), msg);
    }

    /**
     * Counts the error in statistics, then sends an IndError as a best effort. Any failure,
     * including having no socket, is only logged, so error paths can go on to disconnect.
     */
    protected void trySendError(int errorID, String message)
    {
        try
        {
            statisticsReporter.reportSendError(errorID, message);
            sendError(errorID, message);
        }
        catch (Exception e)
        {
            log.debug("Could not send Error Indication:", e);
        }
    }

    /**
     * Runs a server-requested macro locally on a zero-delay task and answers with RspRunMacro
     * under the same run ID, attaching the locations the macro reported. The macro title is fixed
     * to Local Macro. Only building or sending the reply is caught here; an exception from
     * listener.runMacro itself is not.
     */
    public void handleReqRunMacro(final ReqRunMacro msg)
    {
        Timing.createOnetimeTask(0, new Runnable()
        {
            @Override
            public void run()
            {
                Macro macro = new Macro(msg.getId(), "Local Macro", msg.getAdditionalData());
                MacroResult result = listener.runMacro(macro);
                try
                {
                    RspRunMacro response = new RspRunMacro(msg.getRunId(), result.wasSuccessful(), result.getUserMessage(), result.getAdditionalData());
                    setLocationData(response, result.getGpsLocation(), result.getWifiLocation(), result.getBeaconLocation(), result.getManualLocation(), result.getNFCLocation(), result.getQRCodeLocation());
                    socket.sendMessage(response);
                }
                catch (Exception e)
                {
                    log.error("Could not send Response to Macro: " + msg.getId() + ". Reason: " + e.toString());
                }
            }
        }, false);
    }

    /**
     * Replaces the listener's macro list with one Macro per configuration entry, in message order,
     * taking ID, title and properties.
     */
    public void handleIndMacroDescription(IndMacroDescription msg)
    {
        List<Macro> macros = new ArrayList<>();
        for (ConfigurationInfo macro : (List<ConfigurationInfo>) msg.getMacros())
        {
            macros.add(new Macro(macro.getId(), macro.getTitle(), (Map<String, String>) macro.getProperties()));
        }


        listener.macrosChanged(macros);
    }

    /**
     * A route has a list start exactly when its list start type is anything but NONE; its
     * additional start type goes through convertSocketRouteCheckpointType.
     */
    public void handleIndRouteDescription(IndRouteDescription msg)
    {
        List<Route> routes = new ArrayList<>();
        for (ch.welvemex.mobile.com.xml.entities.Route route : (List<ch.welvemex.mobile.com.xml.entities.Route>) msg.getRoutes())
        {
            routes.add(new Route(route.getId(), route.getDescription(), !StartTriggerType.NONE.equals(route.getListStartType()), route.getListStartValue(), convertSocketRouteCheckpointType(route.getAdditionalStartType()), route.getAdditionalStartValue()));
        }
        listener.routesChanged(routes);
    }

    /**
     * Stores the reply under its run ID, which ends waitForRunMacroResponse.
     */
    public void handleRspRunMacro(RspRunMacro msg)
    {
        macroResults.put(msg.getRunId(), msg);
    }

    /**
     * Stored under the lock that the waiting condition and the caller's removal also use, so their
     * map accesses never interleave with the put.
     */
    public void handleRspAlertListSearchResult(RspAlertListSearchResult msg)
    {
        synchronized (synchronizeLock)
        {
            alertListSearchResults.put(msg.getSearchText(), msg);
        }
    }

    /**
     * The responder field is split on the broken-bar character, and the resulting names go to the
     * listener with the group alarm ID.
     */
    public void handleIndAbortAlarm(IndAbortAlarm message)
    {
        log.info("Alarm " + message.getGroupAlarmId() + " was already answered by " + message.getRespondedBy());
        String[] respondedBy = StringUtilities.split(message.getRespondedBy(), "¦");
        listener.abortAlarmReceived(message.getGroupAlarmId(), respondedBy);
    }

    /**
     * The server's filter flag is passed through, and the reason is fixed to
     * SERVER_INITIATED_SCAN.
     */
    public void handleReqLocationScan(ReqLocationScan msg)
    {
        listener.scanForLocationNow(msg.getApplyFilters(), LocationUpdateReason.SERVER_INITIATED_SCAN);
    }

    public void handleIndServerStatus(IndServerStatus message)
    {
        listener.newServerStatus(message);
    }

    /**
     * A public key of exactly TLS means the server wants TLS instead of a key exchange, so the
     * socket is switched here on the receive path, asking for a client certificate if the response
     * requires one. Certificate and SSL failures become listener errors 607, 608 and 609. The
     * response is stored only afterwards because storing it ends the wait in
     * switchToEncryptedCommunication, which then checks isOnTls.
     */
    protected void handleRspEncryption(RspEncryption rspEncryption)
    {
        if ("TLS".equals(rspEncryption.getPublicKey()))
        {
            try
            {
                socket.switchToTLS(rspEncryption.isRequireClientCertificate());
            }
            catch (ServerCertificateInvalidException e)
            {
                listener.errorDetected(607, "Server Certificate not trusted", -1);
            }
            catch (InvalidClientCertificateException e)
            {
                listener.errorDetected(608, "Client Certificate not trusted", -1);
            }
            catch (UnknownSSLErrorException e)
            {
                listener.errorDetected(609, "Unknown ssl error", -1);
            }
        }
        this.rspEncryption = rspEncryption;
    }

    /**
     * Passes a server-reported error to the listener together with its correlation ID.
     */
    public void handleIndError(IndError message)
    {
        listener.errorDetected(message.getErrorId(), message.getMessage(), message.getCorrelationId());
    }

    /**
     * Applies server-pushed properties through the listener; a failure is answered with error 510
     * instead of escaping into the receive path.
     */
    public void handleIndConfig(IndConfig msg)
    {
        try
        {
            listener.updateConfig(msg.getProperties());
        }
        catch (Exception e)
        {
            trySendError(510, "Error while applying config: " + e.toString());
        }
    }


    /**
     * Posts without waiting for an acknowledgement. Unlike trySendError it lets failures reach the
     * caller.
     */
    protected void sendError(int errorID, String message) throws XMLException
    {
        IndError indError = new IndError(errorID, message);
        socket.postUnacknowledgedMessage(indError);
    }

    /**
     * Tears the connection down once even when several callers ask. The first caller claims the
     * disconnecting flag under disconnectLock and records its thread. A reentrant call on that
     * thread returns at once; callers on other threads poll until the flag clears or 30 seconds
     * pass. The owner sends IndLogout, closes the socket, nulls it and sets CLOSED, with each step
     * in finally so the flag is released even when a step throws.
     */
    @Override
    public void disconnect(LogoutReason reason)
    {
        // Counted for every call, including the ones that return early.
        statisticsReporter.reportDisconnect(reason.toString());
        boolean currentlyDisconnecting = false;
        synchronized (disconnectLock)
        {
            if (disconnecting == true)
            {
                currentlyDisconnecting = true;
            }
            else
            {
                disconnecting = true;
                disconnetingThread = Thread.currentThread();
            }
        }
        if (currentlyDisconnecting == true)
        {
            if (disconnetingThread == Thread.currentThread())
            {
                log.warn("There is already a disconnect in the current Thread. Just return because we would get stuck otherwise.");
                return;
            }

            log.warn("There is already a disconnect in progress, attaching to this one");
            final long startedAt = Timing.currentMilliseconds();
            // 30000 ms cap on waiting for another thread's disconnect; after that the caller
            // returns without it having finished.
            final int maxTime = 30 * 1000;
            while (disconnecting == true)
            {
                Timing.yield();
                if (startedAt + maxTime < Timing.currentMilliseconds())
                {
                    log.error("Could not disconnect in 30 seconds, we force continuation to avoid getting stuck.");
                    return;
                }
            }
            log.debug("Disconnected");
            return;

        }

        try
        {
            changeState(ConnectionStatus.DISCONNECTING);
            // Maps the local reason to the wire reason by constant name. A name with no matching
            // DisconnectReason throws, which is logged, and the socket is still closed.
            socket.postUnacknowledgedMessage(new IndLogout(DisconnectReason.valueOf(reason.name())));
        }
        catch (Exception e)
        {
            log.warn("Exceptiong while disconnecting: ", e);
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (Exception e)
            {
                log.warn("Exceptiong while closing the socket!", e);
            }
            finally
            {
                // Cleared even if close failed, which lets connect open a new socket afterwards.
                socket = null;
                try
                {
                    changeState(ConnectionStatus.CLOSED);
                }
                finally
                {
                    synchronized (disconnectLock)
                    {
                        this.disconnecting = false;
                        this.disconnetingThread = null;
                    }
                }
            }
        }
    }

    /**
     * Handles an alarm that arrived by push rather than over the socket. It becomes an
     * IncommingAlert with its elapsed time initialised and, if already past its timeout, is marked
     * as timed out. The listener gets it as a one-element missed list with the flag true, while
     * handleIndMissedAlerts passes false.
     */
    @Override
    public void processIndAlarmFromPushNotification(IndAlarm indAlarm)
    {
        IncommingAlert incomingAlert = toDomainObject(indAlarm);
        incomingAlert.initElapsedAfter();
        log.info("preserialized " + incomingAlert.isTimedOut() + " " + incomingAlert.getElapsedAtfer() + " " + (Timing.currentMillisSinceJanuary1970() > incomingAlert.getElapsedAtfer()));
        if (incomingAlert.isTimedOut())
        {
            incomingAlert.setAlreadyTimedOut();
        }
        incomingAlert.setFromPushNotification();
        List<IncommingAlert> alerts = new ArrayList<>();
        alerts.add(incomingAlert);
        listener.handleMissedAlerts(true, alerts);
    }

    /**
     * Routes an incoming alarm. One flagged to be handled as triggering is first recorded as
     * self-triggered history; without a continuing extension that is all. With one it goes on with
     * timeout -1 and HIDDEN behaviour. Any continuing alarm whose behaviour is not NORMAL and
     * whose timeout is positive gets timeout 0. The result then goes to incommingContinuingAlert
     * or incommingAlert.
     */
    public void handleIndAlarm(final IndAlarm indAlarm)
    {
        boolean extCont = indAlarm.getExtContinuingAlarm() != null && indAlarm.getExtContinuingAlarm().isContinuingAlarm();

        if (indAlarm.isHandleAsAlarmTriggering())
        {
            // A TriggerableAlert built only for the history entry, with the alarm's subject, PIN,
            // image and colour and empty lists.
            TriggerableAlert triggerableAlert = new TriggerableAlert(indAlarm.getAlarmID(), indAlarm.getSubject(),
                indAlarm.getPIN(), false, indAlarm.getImageID(), indAlarm.getColor(), extCont, new ArrayList(), false, false);

            SelfTriggeredAlert alertHistoryItem = new SelfTriggeredAlert(indAlarm.getGroupAlarmID(), triggerableAlert, indAlarm.getTimestamp(), new Date(indAlarm.getTimestamp()),
                indAlarm.getMessage(), true, new ArrayList(), indAlarm.getFormattedMessage());

            // Copies the continuing parameters so the history entry shows the same action,
            // behaviour, info and process ID; the title is left empty.
            if (extCont)
            {
                ExtContinuingAlarm extContinuingAlarm = indAlarm.getExtContinuingAlarm();
                triggerableAlert.setContinuingAlarmAction(extContinuingAlarm.getContinuingAlarmAction());
                triggerableAlert.setContinuingBehaviour(extContinuingAlarm.getAlarmBehaviour());
                triggerableAlert.setAdditionalInfo(extContinuingAlarm.getAdditionalInfo());
                triggerableAlert.setContinuingProcessID(extContinuingAlarm.getContinuingProcessID());
                triggerableAlert.setContinuingAlertTitle("");
            }
            listener.incommingAlertHandleAsTriggering(alertHistoryItem);
            log.debug("Handled incommingAlert with no ExtContinuingAlert. just added it to the triggered history.");

            if (!extCont)
            {
                return;
            }
            else
            {
                log.debug("Need to process incomming alarm with HandleAsTriggered because there might be extContinuingAlerts. Force Hidden handling and timeout = -1");
                // -1 is not positive, so the clamp below leaves it alone, and HIDDEN is the
                // behaviour the continuing path then sees.
                indAlarm.setTimeout(-1);
                indAlarm.getExtContinuingAlarm().setAlarmBehaviour(AlarmBehaviour.HIDDEN);
            }
        }

        // Example: a continuing alarm with behaviour HIDDEN and timeout 60 goes on with timeout 0;
        // the same alarm with NORMAL keeps 60.
        if (extCont && !AlarmBehaviour.NORMAL.equals(indAlarm.getExtContinuingAlarm().getAlarmBehaviour()))
        {
            if (indAlarm.getTimeout() > 0)
            {
                log.debug("Continuing Alert with alarm-behaviour " + indAlarm.getExtContinuingAlarm().getAlarmBehaviour() + " needs to have timeout set to zero.");
                indAlarm.setTimeout(0);
            }
        }

        // Converted after the adjustments above, so the domain object carries the changed timeout
        // and behaviour.
        IncommingAlert incomingAlert = toDomainObject(indAlarm);

        if (extCont)
        {
            log.info("Incomming alert with ContinuingExtension: " + incomingAlert.getSubject() + " GUID: " + incomingAlert.getServerGUID() + " ProcessID: " + incomingAlert.getExtContinuingAlert().getProcessID());
            listener.incommingContinuingAlert(incomingAlert, incomingAlert.getExtContinuingAlert());
        }
        else
        {
            log.info("Incomming alert!" + incomingAlert.getSubject() + " GUID: " + incomingAlert.getServerGUID());
            listener.incommingAlert(incomingAlert);
        }
    }

    /**
     * Converts each missed alarm, copies who already answered when that list is non-empty, and
     * initialises its elapsed time. The batch goes to the listener with the push flag false, and
     * an empty batch never reaches the listener.
     */
    public void handleIndMissedAlerts(IndMissedAlerts indMissedAlert)
    {
        final List<MissedAlert> missedAlerts = indMissedAlert.getMissedAlerts();
        List<IncommingAlert> incomingAlerts = new ArrayList<>();
        for (MissedAlert missedAlert : missedAlerts)
        {
            IndAlarm alarm = missedAlert.getAlarm();
            IncommingAlert incomingAlert = toDomainObject(alarm);
            if (!missedAlert.getAlreadyAnsweredBy().isEmpty())
            {
                incomingAlert.setAlsoRespondedBy(missedAlert.getAlreadyAnsweredBy().toArray(new String[]{}));
            }
            incomingAlerts.add(incomingAlert);
            incomingAlert.initElapsedAfter();
        }
        if (incomingAlerts.isEmpty())
        {
            return;
        }
        this.listener.handleMissedAlerts(false, incomingAlerts);
    }

    /**
     * Main mapping from a wire alarm to IncommingAlert. A response is required unless the PIN mode
     * is NO_RESPONSE_REQUIRED, and a location is set only when the message has one. For a
     * continuing alarm, a ContinuingAlert is built from the same fields plus the extension's
     * action, behaviour, process ID, info and possible actions, and is attached to the result.
     */
    private IncommingAlert toDomainObject(IndAlarm alarm)
    {
        boolean extCont = alarm.getExtContinuingAlarm() != null && alarm.getExtContinuingAlarm().isContinuingAlarm();
        IncommingAlert result = new IncommingAlert(alarm.getServerGUID(), alarm.getAlarmID(), alarm.getMessage(),
            alarm.getTimestamp(), alarm.getSubject(), alarm.getPIN(), translatePINMode(alarm), alarm.getTimeout(),
            translateNotificationType(alarm), alarm.getImageID(), !alarm.getPINMode().equals(PINMode.NO_RESPONSE_REQUIRED),
            alarm.getTriggeredBy(), alarm.getColor(), alarm.getGroupAlarmID(), convertAttachments(alarm.getAttachments()), conf.isCallInMessageEnabled(), alarm.isAlarmChatEnabled(), alarm.getFormattedMessage());

        if (alarm.hasLocation())
        {
            result.setLocation(alarm.getLatitude(), alarm.getLongitude());
        }

        result.setPriority(alarm.getPriority());
        result.setTimeoutAfter(alarm.getTimeoutAfter());

        ExtContinuingAlarm con = alarm.getExtContinuingAlarm();
        if (extCont)
        {
            ContinuingAlert contAlert = new ContinuingAlert();
            contAlert.setAlarmAction(con.getContinuingAlarmAction());
            contAlert.setAlarmBehaviour(con.getAlarmBehaviour());
            contAlert.setDetail(alarm.getMessage());
            contAlert.setFormattedDetail(alarm.getFormattedMessage());
            contAlert.setImageID(alarm.getImageID());
            // Taken from the result's timestamp, so last-updated equals the alarm's own time.
            contAlert.setLastUpdated(new Date(result.getTimestamp()));
            contAlert.setProcessID(con.getContinuingProcessID());
            contAlert.setSubject(alarm.getSubject());
            contAlert.setAlarmColor(alarm.getColor());
            contAlert.setPossibleActions(convertPossibleActions(con.getPossibleActions(), alarm.getImageID()));
            contAlert.setAttachments(convertAttachments(alarm.getAttachments()));
            contAlert.setAlarmChatEnabled(alarm.isAlarmChatEnabled());
            contAlert.setTriggeredBy(alarm.getTriggeredBy());

            if (alarm.hasLocation())
            {
                contAlert.setLocation(alarm.getLatitude(), alarm.getLongitude());
            }
            contAlert.setPriority(alarm.getPriority());

            contAlert.setAdditionalInfo(con.getAdditionalInfo());
            result.setExtContinuingAlert(contAlert);
        }
        return result;
    }


    /**
     * One Attachment per map, keeping the order; a null list would throw.
     */
    public List<Attachment> convertAttachments(List<Map<String, String>> attachments)
    {
        List<Attachment> result = new ArrayList<>();
        for (Map<String, String> line : attachments)
        {
            result.add(new Attachment(line));
        }
        return result;
    }

    /**
     * Turns each action's string parameters into a ContinuingAlertAction, with a default for every
     * missing key. The image defaults to that of the alarm offering the action. Enum keys must
     * hold a valid constant name and numeric keys a valid integer, or valueOf and parseInt throw.
     */
    private List<ContinuingAlertAction> convertPossibleActions(List<PossibleContinuingAlarmAction> list, int alarmImage)
    {
        List<ContinuingAlertAction> result = new ArrayList<>();
        for (PossibleContinuingAlarmAction action : list)
        {
            ContinuingAlertAction item = new ContinuingAlertAction();
            Map<String, String> params = action.getParams();

            item.setTitle(getParamsStringOrDefault(params, "TITLE", ""));
            // -4234534 is only the value used when ALARM_ID_TO_TRIGGER is absent.
            item.setAlarmID(getParamsIntOrDefault(params, "ALARM_ID_TO_TRIGGER", -4234534));
            item.setPredefinedMessage(getParamsStringOrDefault(params, "PREDEFINED_MESSAGE", ""));
            item.setPrependPredefinedMessage(getParamsBooleanOrDefault(params, "PREPEND_PREDEFINED_MESSAGE", false));
            item.setMayEditMessage(getParamsBooleanOrDefault(params, "MAY_EDIT_MESSAGE", true));
            item.setPin(getParamsStringOrDefault(params, "PIN", ""));
            item.setRemoveFromContinuingList(getParamsBooleanOrDefault(params, "REMOVE_FROM_LIST", false));
            item.setAlarmAction(ContinuingAlarmAction.valueOf(getParamsStringOrDefault(params, "ALARM_ACTION", ContinuingAlarmAction.ALERT.name())));
            item.setAlarmBehaviour(AlarmBehaviour.valueOf(getParamsStringOrDefault(params, "ALARM_BEHAVIOUR", AlarmBehaviour.NORMAL.name())));
            item.setAlarmColor(getParamsStringOrDefault(params, "ALARM_COLOR", ""));
            item.setMessageTemplates(getParamsStringOrDefault(params, "EXT_MESSAGE_TEMPLATES", ""));
            item.setAlarmName(getParamsStringOrDefault(params, "ALARM_NAME_TO_TRIGGER", ""));
            item.setAlarmImage(getParamsIntOrDefault(params, "ALARM_IMAGE", alarmImage));
            result.add(item);
        }
        return result;
    }

    /**
     * Returns true when the upper-cased value is a suffix of TRUE: true or True give true and
     * false gives false. A missing key uses the default's text, so a default of true yields true.
     */
    private boolean getParamsBooleanOrDefault(Map<String, String> params, String key, boolean defaultValue)
    {
        return new Boolean(true).toString().toUpperCase().endsWith(getParamsStringOrDefault(params, key, "" + defaultValue).toUpperCase());
    }

    /**
     * A missing key parses the default's own text, so the default comes back unchanged; a
     * non-numeric stored value throws NumberFormatException.
     */
    private int getParamsIntOrDefault(Map<String, String> params, String key, int defaultValue)
    {
        return Integer.parseInt(getParamsStringOrDefault(params, key, "" + defaultValue));
    }

    /**
     * Concatenation turns a key that is present but mapped to null into the four-letter text null.
     */
    private String getParamsStringOrDefault(Map<String, String> params, String key, String defaultValue)
    {
        if (params.containsKey(key))
        {
            return "" + params.get(key);
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * Maps by constant name; a name with no counterpart throws IllegalArgumentException.
     */
    protected IncommingAlert.NotificationType translateNotificationType(IndAlarm alarm)
    {
        return IncommingAlert.NotificationType.valueOf(alarm.getNotificationType().name());
    }

    /**
     * NO_RESPONSE_REQUIRED becomes NEVER, and every other mode maps by identical name.
     */
    protected IncommingAlert.PINMode translatePINMode(IndAlarm alarm)
    {
        if (alarm.getPINMode().equals(PINMode.NO_RESPONSE_REQUIRED))
        {
            return IncommingAlert.PINMode.NEVER;
        }
        return IncommingAlert.PINMode.valueOf(alarm.getPINMode().name());
    }

    /**
     * Fills the slot reserved by getAlarmReport, which ends waitForAlarmReport.
     */
    protected void handleRspAlarmReport(RspAlarmReport rspAlarmReport)
    {
        this.alarmReports.put(rspAlarmReport.getServerGuid(), rspAlarmReport);
    }

    /**
     * Setting this non-null ends waitForRspUserAlarm in doTriggerAlert.
     */
    protected void handleRspUserAlarm(RspUserAlarm rspUserAlarm)
    {
        this.rspUserAlarm = rspUserAlarm;
    }

    protected void handleRspStoreStatistics(RspStoreStatistics rspStoreStatistics)
    {
        this.rspStoreStatistics = rspStoreStatistics;
    }

    /**
     * Disconnects first, which ends in CLOSED, then sets SERVER_SHUTDOWN so that is the state the
     * listener is left with.
     */
    protected void handleIndShutdown(IndShutdown indShutdown)
    {
        log.info("Server sent Shutdown");
        disconnect(LogoutReason.SHUTDOWN_RECEIVED);
        changeState(ConnectionStatus.SERVER_SHUTDOWN);
    }

    /**
     * Publishes the alarms the user may trigger, numbered by position from 1 in message order.
     * Continuing alarms get neutral defaults: ALERT action, NORMAL behaviour, empty info, process
     * ID, predefined message and title, and no removal from the list.
     */
    protected void handleIndAlarmDescription(IndAlarmDescription msg)
    {
        List<TriggerableAlert> result = new ArrayList<>();
        int counter = 1;
        for (AlarmEntry alarm : (List<AlarmEntry>) msg.getUserAlarms())
        {
            TriggerableAlert alertInfo = new TriggerableAlert(alarm.getAlarmId(), alarm.getAlarmDescription(),
                alarm.getPin(), alarm.isUserTextPossible(), alarm.getImageId(), alarm.getTabColor(), alarm.isExtContinuingAlarm(), toMessageTemplateList(alarm.getExtMessageTemplates()), false, alarm.isAlertListExtensionEnabled());

            if (alarm.isExtContinuingAlarm())
            {
                alertInfo.setContinuingAlarmAction(ContinuingAlarmAction.ALERT);
                alertInfo.setContinuingBehaviour(AlarmBehaviour.NORMAL);
                alertInfo.setAdditionalInfo(new HashMap<String, String>());
                alertInfo.setContinuingProcessID("");
                alertInfo.setPredefinedMessage("");
                alertInfo.setRemoveContinuingFromList(false);
                alertInfo.setContinuingAlertTitle("");
            }
            alertInfo.setPosition(counter);
            result.add(alertInfo);
            counter++;
        }
        listener.triggerableAlertsChanged(result);
    }

    /**
     * Splits on the broken-bar character and drops entries that are blank after trimming, keeping
     * the others untrimmed.
     */
    public static List<String> toMessageTemplateList(String ext)
    {
        List<String> list = new ArrayList<>();
        for (String msgTemplate : StringUtilities.split(ext, "¦"))
        {
            if (!msgTemplate.trim().equals(""))
            {
                list.add(msgTemplate);
            }
        }

        return list;
    }

    /**
     * Acceptance sets CONNECTED, which ends waitForRspAuthenticating, and stores the server's
     * supported messages on the socket for the isMessageSupported checks. If the server lists
     * RSPMDoverTLS and a current address exists, that address is registered in the configuration.
     * Refusal sets WRONG_CREDENTIALS.
     */
    protected void handleRspAuthentification(RspAuthentification rspAuthentification)
    {
        if (rspAuthentification.isAccepted())
        {
            log.debug("Authenticated!");
            changeState(ConnectionStatus.CONNECTED);
            this.socket.setServerSupportedMessages(rspAuthentification.getSupportedMessages());
            String currentNovaAlertAddress = getCurrentNovaAlertAddress();
            if (rspAuthentification.getSupportedMessages().contains("RSPMDoverTLS") && !StringUtilities.isNullOrEmpty(currentNovaAlertAddress))
            {
                conf.ensureRspmdOverTlsHostRegistered(currentNovaAlertAddress);
            }
        }
        else
        {
            log.debug("Credentials wrong!");
            changeState(ConnectionStatus.WRONG_CREDENTIALS);
        }
    }

    /**
     * Logs the message as XML and answers with error 420; an exception while rendering it is only
     * logged.
     */
    protected void handleUnknownMessage(BaseXmlMessage xmlMessage)
    {
        try
        {
            log.warn("Received unimplemented message " + xmlMessage.getMessageType().toString() + "\n" + xmlMessage.toXml());

            trySendError(420, "Unimplemented message with type " + xmlMessage.getMessageType() + " could not be handled!");
        }
        catch (Exception e)
        {
            log.error("could not deserialize unknown message!", e);
        }
    }


    /**
     * Triggers an alarm within a continuing process. The extension is built from the action,
     * behaviour, process ID and extended info with no possible actions, with the action mapped to
     * AlarmAction by constant name. doTriggerAlert gets no separate process ID and no background
     * flag, so the extension is sent as built.
     */
    @Override
    public ITriggeredAlarmParams triggerContinuingAlert(int alarmID, String message, long utcTimestamp, GpsLocation gpsLoc,
                                        WifiLocation wifiLoc, BeaconLocation beaconLoc, ManualLocation manualLoc,
                                        NfcLocation nfcLoc, QRCodeLocation qrLoc, ContinuingAlarmAction continuingAction,
                                        AlarmBehaviour alarmBehaviour, String processID, List<Map<String, String>> attachments, List<String> alertListExtensions, Map<String, String> extendedInfo)
        throws CommunicationException
    {
        ContinuingAlarm con = new ContinuingAlarm();
        con.setContinuingAlarm(true);
        con.setBehaviour(alarmBehaviour);
        con.setAction(AlarmAction.valueOf(continuingAction.name()));
        con.setProcessId(processID);
        con.setPossibleActions(new ArrayList<ContinuingAlarmParams>());
        con.setAdditionalInfo(extendedInfo);
        return this.doTriggerAlert(alarmID, message, utcTimestamp, gpsLoc, con, wifiLoc, beaconLoc, manualLoc, nfcLoc, qrLoc, false, null, attachments, alertListExtensions);
    }

    @Override
    public ConnectionInformation getConnectionInformation()
    {
        return connectionInformation;
    }

    /**
     * Client-side route action. A null entry reserves the run ID, the request is sent, and the
     * caller blocks until handleRspRouteAction fills the entry or the response timeout passes. The
     * run ID joins action, route, checkpoint and current milliseconds, so route 3, checkpoint 7
     * gives ACTION-route-3-7-<ms>. The entry is removed in every case, and errors become
     * CommunicationException.
     */
    @Override
    public IRouteActionResult runRouteAction(RouteAction action, int routeID, int checkpointID, String value) throws CommunicationException
    {
        ReqRouteAction msg = new ReqRouteAction();
        msg.setAction(AlarmControlAction.valueOf(action.name()));
        msg.setRouteId(routeID);
        msg.setCheckpointId(checkpointID);
        // A null value is sent as an empty string.
        msg.setValue(value == null ? "" : value);
        final String runID = action + "-route-" + routeID + "-" + checkpointID + "-" + Timing.currentMilliseconds();
        msg.setRunId(runID);


        try
        {
            // Reserved before sending, so a fast reply cannot arrive first and then be overwritten
            // by the reservation.
            routeActionResponses.put(runID, null);
            socket.sendMessage(msg);
            waitForRspRouteAction(runID);
            final RspRouteAction rspRouteAction = routeActionResponses.get(runID);
            // The result reads from the captured response object, which stays usable after the map
            // entry is removed in finally.
            return new IRouteActionResult()
            {
                @Override
                public boolean wasSuccess()
                {
                    return rspRouteAction.isSuccess();
                }

                @Override
                public String getMessage()
                {
                    return rspRouteAction.getErrorMessage();
                }

                @Override
                public String getValue()
                {
                    return rspRouteAction.getValue();
                }
            };
        }
        catch (Exception e)
        {
            log.error("Error while Executing RouteAction: " + e.toString());
            e.printStackTrace();
            throw new CommunicationException(e.toString());
        }
        finally
        {
            this.routeActionResponses.remove(runID);
        }
    }

    @Override
    public Runnable startRTTMonitor(int interval, int threshold)
    {
        return socket.startRTTMonitor(interval, threshold);
    }

    /**
     * Tells the server a checkpoint was reached and whether the primary checkpoint was used; no
     * response is awaited.
     */
    @Override
    public void sendConfirmRouteCheckpoint(int routeID, int checkpointID, boolean primaryCheckpointUsed) throws CommunicationException
    {
        IndRouteCheckpointReached msg = new IndRouteCheckpointReached();
        msg.setRouteId(routeID);
        msg.setCheckpointId(checkpointID);
        msg.setPrimaryCheckpointUsed(primaryCheckpointUsed);
        try
        {
            socket.sendMessage(msg);
        }
        catch (Exception e)
        {
            log.error("Error while confirming Route Checkpoint received: " + e.toString());
            e.printStackTrace();
            throw new CommunicationException(e.toString());
        }
    }

    /**
     * Drops the socket without IndLogout and without any state change, unlike disconnect.
     */
    @Override
    public void shutdown()
    {
        if (socket != null)
        {
            socket.shutdown();
            socket = null;
        }
    }

    /**
     * Sends the locally known channel states; no response is awaited here.
     */
    @Override
    public void requestChatData(List<ChannelState> localChatChannels) throws CommunicationException
    {
        try
        {
            socket.sendMessage(new ReqChatStatus(localChatChannels));
        }
        catch (Exception e)
        {
            log.error("Exception during requesting chat status!", e);
            throw new CommunicationException(e.toString(), e);
        }
    }

    @Override
    public void sendChatAction(ChatAction action, int channelID, String messageContent, ChatMessageType chatMessageType, long timestamp) throws CommunicationException
    {
        try
        {
            socket.sendMessage(new IndChatAction(action, channelID, messageContent, chatMessageType, timestamp));
        }
        catch (Exception e)
        {
            log.error("Exception during sendChatAction!", e);
            throw new CommunicationException(e.toString(), e);
        }
    }

    /**
     * Same as the five-argument form with timestamp -1.
     */
    @Override
    public void sendChatAction(ChatAction action, int channelID, String messageContent, ChatMessageType chatMessageType) throws CommunicationException
    {
        try
        {
            socket.sendMessage(new IndChatAction(action, channelID, messageContent, chatMessageType, -1));
        }
        catch (Exception e)
        {
            log.error("Exception during sendChatAction!", e);
            throw new CommunicationException(e.toString(), e);
        }
    }

    /**
     * Sends every measured value as a set with its time range and waits up to the response timeout
     * for RspStoreStatistics. Returns true only if a response arrived and reports the values as
     * stored. Any exception while sending or waiting becomes CommunicationException.
     */
    @Override
    public boolean sendStoreStatistics(List<MeasuredValue> statistics) throws CommunicationException
    {
        try
        {
            // Cleared before sending so the wait cannot end on the previous call's response.
            rspStoreStatistics = null;
            ReqStoreStatistics reqStoreStatistics = new ReqStoreStatistics();
            List<MeasuredValueSet> measuredValues = new ArrayList<>();
            for (MeasuredValue value : statistics)
            {
                measuredValues.add(new MeasuredValueSet(value.getValues(), value.getFromTimestamp(), value.getToTimestamp()));
            }
            reqStoreStatistics.setMeasuredValues(measuredValues);
            socket.sendMessage(reqStoreStatistics);

            Timing.blockUntilOrTimeout(conf.getResponseTimeout() * 1000, new Timing.Condition()
            {
                @Override
                public boolean shouldResume()
                {
                    return rspStoreStatistics != null;
                }
            });
            return rspStoreStatistics != null && rspStoreStatistics.isSuccessfullyStored();
        }
        catch (Exception e)
        {
            log.error("Exception during sendStoreStatistics!", e);
            throw new CommunicationException(e.toString(), e);
        }
    }

    /**
     * False without an open socket; otherwise the socket is asked whether the server listed
     * InbandAttachments.
     */
    @Override
    public boolean isInbandAttachmentSupported()
    {
        return socket != null && socket.isMessageSupported("InbandAttachments");
    }

    @Override
    public boolean isLocalizationSupported()
    {
        return socket != null && socket.isMessageSupported("ReqLocalization");
    }

    @Override
    public boolean isAttachmentPreambleSupported(byte preamble)
    {
        return socket != null && socket.isAttachmentPreambleSupported(preamble);
    }

    /**
     * Moves a live connection to another network type. The atomic flag lets only one handover run,
     * and others return at once. When CONNECTED, a socket is created on the requested type with
     * the given factory; if one comes back it is parked and reconnect uses it. Exceptions and a
     * null socket count as failed handovers, and the flag is released in finally.
     */
    @Override
    public void tryHandover(NetworkType type, LogoutReason reason, javax.net.SocketFactory socketFactory)
    {
        if (!isCurrentlyInHandover.compareAndSet(false, true))
        {
            log.debug("Already trying to handover connection; ignoring handover Request to " + type + " " + reason);
            return;
        }
        try
        {
            if (state == ConnectionStatus.CONNECTED)
            {
                log.debug("Looking for handover to " + type + "...");
                ISocket socket = connectionCreator.createConnection(socketFactory, type, null);
                if (socket != null)
                {
                    log.info("Got a preferred connection using " + type + " at " + socket.getHostAddress() + ". switching...");
                    this.preestablishedSocketForConnect = socket;
                    reconnect(reason);
                }
                else
                {
                    statisticsReporter.reportHandoverAttemptFailed();
                    log.warn("Did not create a connection for handover to " + type);
                }
            }
            else
            {
                log.debug("Since we are not currently connected but " + state + ", there is nothing to do but wait for the regular reconnect to succeed");
            }
        }
        catch (Exception e)
        {
            statisticsReporter.reportHandoverAttemptFailed();
            log.info("Error while trying to handover connection to " + type + " " + e);
        }
        finally
        {
            isCurrentlyInHandover.set(false);
        }
    }

    private StartTriggerType convertToSocketCheckpointType(RouteCheckpointType t)
    {
        switch (t)
        {
            case BTLE_BEACON:
                return StartTriggerType.BTLE_BEACON;
            case BUTTON_PRESS:
                return StartTriggerType.BUTTON_PRESS;
            case NFC_TAG:
                return StartTriggerType.NFC_TAG;
            case PIN:
                return StartTriggerType.PIN;
            case QR_CODE:
                return StartTriggerType.QR_CODE;
            case WIFI_ACCESS_POINT:
                return StartTriggerType.WIFI_ACCESS_POINT;
            default:
                return StartTriggerType.NONE;
        }
    }

    /**
     * Resumes once the reserved entry holds a reply.
     */
    private void waitForRspRouteAction(final String id) throws TimeoutException
    {
        Timing.blockUntilOrTimeout(conf.getResponseTimeout() * 1000, new Timing.Condition()
        {
            @Override
            public boolean shouldResume()
            {
                return routeActionResponses.get(id) != null;
            }
        });
    }

    /**
     * Downloads an attachment over HttpURLConnection with 20-second connect and read timeouts. A
     * non-200 status deletes the destination, reports failure and throws. Otherwise optional
     * headers update the attachment, and the body is written in 1 MB chunks while runCallback
     * stays true; clearing it stops the loop and deletes the file.
     */
    @Override
    public void downloadHttpFile(Attachment attachment, File destinationFile, IProgress progress, AtomicBoolean runCallback) throws Exception
    {
        progress.start();
        // The absolute URL is built from the current server address, with device type ANDROID
        // passed to the attachment.
        String url = attachment.getAbsoluteURL(getCurrentNovaAlertAddress(), DeviceType.ANDROID.name());
        FileOutputStream dest = null;
        log.debug("DownloadFile: start download");
        URL u = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        connection.setReadTimeout(20000);
        connection.setConnectTimeout(20000);
        int responseCode = connection.getResponseCode();
        if(responseCode!= HttpURLConnection.HTTP_OK)
        {
            destinationFile.delete();
            progress.failed(connection.getResponseMessage() + "("+responseCode+")");
            throw new IOException(connection.getResponseMessage() + "("+responseCode+")");
        }
        // Created only after a 200 status, so a failed request never leaves an empty file behind.
        destinationFile.createNewFile();
        dest = new FileOutputStream(destinationFile);
        try
        {
            attachment.setContentTypeIfNotSet(connection.getContentType());

            String imageCenterTo = connection.getHeaderField("IMAGE_CENTER_TO");
            if(imageCenterTo!=null)
            {
                attachment.setImageCenterTo(imageCenterTo);
            }

            String locationDescription = connection.getHeaderField("LOCATION_DESCRIPTION");
            if(locationDescription!=null)
            {
                attachment.setLocationDescriptionTo(locationDescription);
            }

            String sizeText = connection.getHeaderField("content-length");
            // -1 stands for an unknown length when the header is missing or not a number.
            long size = -1;
            try
            {
                size = Long.parseLong(sizeText);
            }
            catch (Exception ex)
            {
                // silently ignor this
                // just assume we'll get data
            }
            long currentSize = 0;
            // Progress is reported only with a positive length: 524288 of 2097152 bytes gives
            // 524288*100/2097152 = 25.
            boolean sizeKnown = size > 0;
            try(InputStream src = connection.getInputStream())
            {
                byte[] buf = new byte[1* 1024 *1024];
                int nread = 0;
                // Stops on cancellation or when read returns 0 or -1.
                while(runCallback.get() && ((nread=src.read(buf))>0))
                {
                    dest.write(buf, 0, nread);
                    currentSize+=nread;
                    if (sizeKnown)
                    {
                        progress.setProgress((int) ((currentSize* 100) / size));
                    }
                }
                if (!runCallback.get())
                {
                    try
                    {
                        destinationFile.delete();
                    }
                    catch (Exception fex)
                    {
                        log.error("DownloadFile: failed to delete file");
                    }
                }
            }
            finally
            {
                try
                {
                    dest.flush();
                    dest.close();
                    // With a known length, success needs the byte count to match exactly;
                    // otherwise the file is deleted and failure reported. Without a length,
                    // success only means the download was not cancelled.
                    if (sizeKnown)
                    {
                        if (currentSize == size)
                        {
                            log.debug("DownloadFile: finished");
                            progress.setFinished();
                        } else
                        {
                            log.debug("DownloadFile: failed to download " + url);
                            try
                            {
                                destinationFile.delete();
                            }
                            catch (Exception fex)
                            {
                                log.error("DownloadFile: failed to delete file");
                            }
                            progress.failed("Download failed");
                        }
                    } else
                    {
                        if (runCallback.get())
                        {
                            progress.setFinished();
                        }
                        else
                        {
                            progress.failed("Download failed");
                        }
                    }
                }
                finally
                {
                    dest.close();
                }
            }

        }
        finally
        {
            dest.close();
        }
    }

    /**
     * Plain trigger without a continuing extension; doTriggerAlert still adds one for background
     * requests or a process ID.
     */
    @Override
    public ITriggeredAlarmParams triggerAlert(int alarmID, String message, long utcTimestamp, GpsLocation loc,
                                              WifiLocation wifiLoc, BeaconLocation beaconLoc, ManualLocation manualLoc,
                                              NfcLocation nfcLocation, QRCodeLocation qrLoc, boolean backgroundRequest, String processID, List<Map<String, String>> attachments, List<String> alertListExtensions) throws CommunicationException
    {
        return doTriggerAlert(alarmID, message, utcTimestamp, loc, null, wifiLoc, beaconLoc, manualLoc, nfcLocation, qrLoc, backgroundRequest, processID, attachments, alertListExtensions);
    }

    /**
     * Sends a ReqUserAlarm and waits for RspUserAlarm under alertTriggerLock, clearing the shared
     * field first so a stale answer is never read. Locations are attached unless the configuration
     * ignores localisation for this alarm ID. A background request replaces any given extension
     * with BGR_START; a process ID then creates an ALERT extension or is set on the existing one.
     * The result carries the server GUID and the normalised server timestamp.
     */
    public ITriggeredAlarmParams doTriggerAlert(int alarmID, String message, long utcTimestamp, GpsLocation loc, ContinuingAlarm con, WifiLocation wifiLoc, BeaconLocation beaconLoc, ManualLocation manualLoc, NfcLocation nfcLocation, QRCodeLocation qrLoc, boolean backgroundRequest, String processID, List<Map<String, String>> attachments, List<String> alertListExtensions) throws CommunicationException
    {
        synchronized (alertTriggerLock)
        {
            rspUserAlarm = null;
            ReqUserAlarm msg = new ReqUserAlarm(alarmID, message, utcTimestamp, this.conf.getServerUsername(), attachments, alertListExtensions, "");
            if (!this.conf.ignoreLocalization(alarmID))
            {
                msg.setGpsLocation(loc);
                msg.setWifiLocation(convertToWifiLocation(wifiLoc));
                msg.setBtleLocation(convertToBTLELocation(beaconLoc));
                msg.setManualLocation(convertToManualLocation(manualLoc));

                msg.setNfcLocation(convertToNfcLocation(nfcLocation));
                msg.setQrCodeLocation(convertToQRLocation(qrLoc));
            }
            else
            {
                log.warn("Ignore localization for alert " + alarmID);
            }

            if (backgroundRequest)
            {
                con = new ContinuingAlarm(false, "", AlarmAction.BGR_START, AlarmBehaviour.NORMAL, new ArrayList<ContinuingAlarmParams>());
            }

            if (processID != null)
            {
                if (con == null)
                {
                    con = new ContinuingAlarm(false, processID, AlarmAction.ALERT, AlarmBehaviour.NORMAL, new ArrayList<ContinuingAlarmParams>());
                }
                else
                {
                    con.setProcessId(processID);
                }
            }

            if (con != null)
            {
                msg.setContinuingAlarm(con);
            }
            try
            {
                socket.sendMessage(msg);

                waitForRspUserAlarm();
                // Copied into finals before returning, because the next trigger overwrites the
                // shared field.
                final String serverGUID = rspUserAlarm.getServerGuid();
                final long serverTimestamp = rspUserAlarm.normalizeTimestamp(rspUserAlarm.getTimestamp());
                return new ITriggeredAlarmParams()
                {
                    @Override
                    public long getTimestamp()
                    {
                        return serverTimestamp;
                    }

                    @Override
                    public String getServerGUID()
                    {
                        return serverGUID;
                    }
                };
            }
            catch (Exception e)
            {
                log.error("Exception during triggering an alert!", e);
                throw new CommunicationException(e.toString(), e);
            }
        }
    }

    /**
     * Converts at most MAX_BEACONS beacons. When more are visible, a copy is sorted newest first
     * and the first 50 are kept, so of 60 beacons the 10 oldest are dropped. Each kept beacon
     * carries its computed proximity.
     */
    private BtleLocation convertToBTLELocation(BeaconLocation beaconLoc)
    {
        if (beaconLoc == null)
        {
            return null;
        }
        List<Beacon> visibleBeacons = beaconLoc.getVisibleBeacons();
        List<BtleBeacon> visible = new ArrayList<>();
        if (visibleBeacons.size() > MAX_BEACONS)
        {
            List<Beacon> eldestBeacons = new ArrayList(beaconLoc.getVisibleBeacons());
            Collections.sort(eldestBeacons, new Comparator<Beacon>()
            {
                @Override
                public int compare(Beacon beacon, Beacon beacon2)
                {
                    // beacon2 minus beacon puts larger, newer timestamps first.
                    return (int) (beacon2.getTimestamp() - beacon.getTimestamp());
                }
            });
            log.debug("Remove eldest beacons because max size is reached");

            visibleBeacons = eldestBeacons.subList(0, MAX_BEACONS);
        }
        for (Beacon b : visibleBeacons)
        {
            visible.add(new BtleBeacon(b.getDeviceAddress(), b.getBeaconType(), b.getIdentifier(), b.getShortId(), b.getReadSignalStrenght(), b.calculateProximity(), b.getBatteryLevel()));
        }
        return new BtleLocation(beaconLoc.getTimestamp(), visible, beaconLoc.getAdvancedBeaconHistory());
    }

    protected void waitForRspUserAlarm() throws TimeoutException
    {
        Timing.blockUntilOrTimeout(conf.getResponseTimeout() * 1000, new Timing.Condition()
        {
            @Override
            public boolean shouldResume()
            {
                return rspUserAlarm != null;
            }
        });
    }

    /**
     * Reserves the GUID with null, sends ReqAlarmReport, waits until handleRspAlarmReport stores
     * the reply and converts it. The entry is removed in every case; the logged value on failure
     * shows whether a reply had arrived.
     */
    @Override
    public AlarmReport getAlarmReport(String serverAlertGUID) throws CommunicationException
    {
        ReqAlarmReport msg = new ReqAlarmReport(serverAlertGUID);
        try
        {
            alarmReports.put(serverAlertGUID, null);

            socket.sendMessage(msg);

            waitForAlarmReport(serverAlertGUID);

            return createAlarmReport(alarmReports.get(serverAlertGUID));
        }
        catch (Exception e)
        {
            log.error("Exception during getting an alarm report! AlarmReport was:" + alarmReports.get(serverAlertGUID), e);
            throw new CommunicationException(e.toString(), e);
        }
        finally
        {
            alarmReports.remove(serverAlertGUID);
        }
    }

    /**
     * Counts come straight from the response, and each acknowledgement becomes a named reaction.
     */
    protected AlarmReport createAlarmReport(RspAlarmReport rsp)
    {
        List<AlarmReport.AlarmReaction> reactions = new ArrayList<>();
        for (Acknowledgement reaction : (List<Acknowledgement>) rsp.getAcknowledgements())
        {
            reactions.add(new AlarmReport.AlarmReaction(reaction.getName(), translateAcknowledgementReactionToAlarmReaction(reaction)));
        }
        return new AlarmReport(rsp.getServerGuid(), rsp.getAcceptedCount(), rsp.getRejectedCount(), rsp.getTimeoutCount(), rsp.getPendingCount(), reactions);
    }

    /**
     * TIMEOUT maps to USER_TIMEOUT; any state other than ACCEPTED, REJECTED and TIMEOUT is logged
     * and yields null.
     */
    protected AlertReaction translateAcknowledgementReactionToAlarmReaction(Acknowledgement reaction)
    {
        AcknowledgementState state = reaction.getState();
        if (state.equals(AcknowledgementState.ACCEPTED))
        {
            return AlertReaction.ACCEPTED;
        }
        if (state.equals(AcknowledgementState.REJECTED))
        {
            return AlertReaction.REJECTED;
        }
        if (state.equals(AcknowledgementState.TIMEOUT))
        {
            return AlertReaction.USER_TIMEOUT;
        }
        log.warn("Unknown AcknowledgementState " + state);
        return null;
    }

    protected void waitForAlarmReport(final String serverAlertGUID) throws TimeoutException
    {
        Timing.blockUntilOrTimeout(conf.getResponseTimeout() * 1000, new Timing.Condition()
        {
            @Override
            public boolean shouldResume()
            {
                return alarmReports.get(serverAlertGUID) != null;
            }
        });
    }

    /**
     * Sends the user's answer to an alarm as RspAlarm without waiting for a reply.
     */
    @Override
    public void replyAlert(String serverGUID, AlertReaction acknowledgeState, String answerText, boolean internalReactionPossible) throws CommunicationException
    {
        RspAlarm msg = new RspAlarm(serverGUID, convertResponseToAcknowlegement(acknowledgeState), answerText, internalReactionPossible, null);
        try
        {
            socket.sendMessage(msg);
        }
        catch (Exception e)
        {
            log.error("Exception while replying to an alert!", e);
            throw new CommunicationException(e.toString());
        }
    }

    /**
     * USER_TIMEOUT becomes TIMEOUT and the others map by equal name; an unlisted reaction is
     * logged and sent as AUTO.
     */
    private AcknowledgementState convertResponseToAcknowlegement(AlertReaction response)
    {
        switch (response)
        {
            case ABORTED:
                return AcknowledgementState.ABORTED;
            case ACCEPTED:
                return AcknowledgementState.ACCEPTED;
            case AUTO:
                return AcknowledgementState.AUTO;
            case STATION:
                return AcknowledgementState.STATION;
            case REJECTED:
                return AcknowledgementState.REJECTED;
            case USER_TIMEOUT:
                return AcknowledgementState.TIMEOUT;
            case USER_LOGGED_OUT:
                return AcknowledgementState.USER_LOGGED_OUT;
        }
        log.error("Should never respond with " + response);
        return AcknowledgementState.AUTO;
    }

    /**
     * Full opening sequence: socket, then encryption if configured, then authentication.
     * Encryption is negotiated first, so ReqAuthentification goes out after the switch. A failed
     * switch returns false with the socket still open; the next reconnect disconnects it first.
     */
    protected boolean open() throws IOException
    {
        if (!connect())
        {
            return false;
        }

        if (conf.shouldEncryptCommunication() && !this.switchToEncryptedCommunication())
        {
            log.error("Could not switch to encrypted communication!");
            return false;
        }

        return authenticate();
    }

    /**
     * Returns false without an EncryptionManager and true if the socket already runs TLS.
     * Otherwise it sends ReqEncryption and waits for RspEncryption. For a key answer, the server's
     * public key is installed, the encrypted symmetric key is sent in IndEncryptionParams, and
     * only then is encryption enabled. Errors are added to the creator's failure reasons and
     * rethrown as IOException.
     */
    protected boolean switchToEncryptedCommunication() throws IOException
    {
        log.debug("Requesting encrypted communication!");
        if (!EncryptionManager.supportsEncryption())
        {
            log.error("No EncryptionManager installed!");
            return false;
        }

        if (socket.isOnTls())
        {
            log.info("We are already on TLS, no need to further encrypt!");
            return true;
        }

        try
        {
            // Cleared so the wait below ends only on this request's answer.
            rspEncryption = null;
            socket.sendMessage(new ReqEncryption(conf.getVersion(), true));
            waitForRspEncryption();
            // For a "TLS" answer the socket was already switched inside handleRspEncryption, so no
            // symmetric key is exchanged; a switch that failed there leaves the socket off TLS.
            if ("TLS".equals(rspEncryption.getPublicKey()))
            {
                log.info("We already switched to TLS!");
                return socket.isOnTls();
            }
            EncryptionManager.setEncryptingPublicKey(rspEncryption.getPublicKey());
            socket.sendMessage(createEncryptionParams());
            // Enabled only after the key message is sent, so that message goes out before
            // encryption is switched on.
            EncryptionManager.setEncrypting(true);
            return true;
        }
        catch (Exception e)
        {
            log.error("Could not switch to encrypted communication!", e);
            IOException ex = new IOException("Could not establish secure connection:\n" + e.toString());
            IConnectionCreator connCreator = connectionCreator;
            if (null != connCreator)
            {
                connCreator.addFailureReason(ex);
            }
            throw ex;
        }
    }

    /**
     * The symmetric key comes from EncryptionManager already encrypted with the server key
     * installed just before.
     */
    protected IndEncryptionParams createEncryptionParams() throws EncryptionManager.EncryptionException
    {
        IndEncryptionParams result = new IndEncryptionParams();
        result.setEncryptedKey(EncryptionManager.getEncryptedSymetricKey());
        return result;
    }

    private void waitForRspEncryption() throws TimeoutException
    {
        Timing.blockUntilOrTimeout(conf.getResponseTimeout() * 1000, new Timing.Condition()
        {
            @Override
            public boolean shouldResume()
            {
                return rspEncryption != null;
            }
        });

    }

    @Override
    public long getLastReconnectTime()
    {
        return lastReconnectTime;
    }

    /**
     * Disconnects with the given reason and runs open again, returning its success. A manual
     * credential change resets the connection URIs when there are any and a master URI is set.
     * Concurrent callers do not start another attempt; they spin until the running one ends and
     * return its result.
     */
    @Override
    public boolean reconnect(LogoutReason reason)
    {
        if(reason == LogoutReason.CREDENTIALS_MANUALLY_CHANGED)
        {
            String[] uris = conf.getConnectionURIs();
            if (uris != null && uris.length != 0)
            {
                if (!StringUtilities.isNullOrEmpty(conf.getMasterURI()))
                {
                    conf.resetConnectionURIs();
                }
            }
        }
        lastReconnectTime = Timing.currentMilliseconds();
        boolean alreadyReconnecting = false;
        synchronized (reconnectLock)
        {
            if (reconnecting == true)
            {
                alreadyReconnecting = true;
            }
            else
            {
                reconnecting = true;
            }
        }
        if (alreadyReconnecting == true)
        {
            log.debug("reconnect already in progress, waiting to finish and returning last result");
            while (this.reconnecting)
            {
                Timing.yield();
            }
            log.debug("Reconnect over with success=" + lastResult);
            return lastResult;
        }

        try
        {
            log.debug("Starting reconnect");
            disconnect(reason);
            // Exceptions from open, such as an IOException from the encryption step, count as
            // failure.
            lastResult = open();
            log.debug("Ended reconnect with success=" + lastResult);
        }
        catch (Exception e)
        {
            log.warn("An Exception was thrown while reconnecting: ", e);
            lastResult = false;
        }
        synchronized (reconnectLock)
        {
            reconnecting = false;
        }
        return lastResult;
    }

    @Override
    public List<TimedException> getLastConnectFailureReasons()
    {
        return connectionCreator.getLastConnectFailureReasons();
    }

    /**
     * Refuses to send unless CONNECTED, raising CommunicationException that names the current
     * state.
     */
    @Override
    public void sendLocationData(GpsLocation location,
        WifiLocation wifiLoc,
        BeaconLocation beaconLoc,
        ManualLocation manualLoc,
        NfcLocation nfcLocation,
        QRCodeLocation qrLoc,
        LocationUpdateReason reason)
        throws CommunicationException
    {
        if (state != ConnectionStatus.CONNECTED)
        {
            throw new CommunicationException("Cannot send locationData because we are currently not connected: " + state);
        }
        IndLocationData indLocationData = convertToIndLocationData(location, wifiLoc, beaconLoc, manualLoc, nfcLocation, qrLoc, reason);

        try
        {
            socket.sendMessage(indLocationData);
        }
        catch (Exception e)
        {
            log.error("Exception while sending location data!", e);
            throw new CommunicationException(e.toString());
        }
    }

    private IndLocationData convertToIndLocationData(GpsLocation location,
        WifiLocation wifiLoc,
        BeaconLocation beaconLoc,
        ManualLocation manualLoc,
        NfcLocation nfcLocation,
        QRCodeLocation qrLoc,
        LocationUpdateReason updateReason)
    {
        // The update reason maps to TriggerReason by constant name, and null stays null.
        IndLocationData result = new IndLocationData(updateReason == null ? null : TriggerReason.valueOf(updateReason.name()));
        setLocationData(result, location, wifiLoc, beaconLoc, manualLoc, nfcLocation, qrLoc);
        return result;
    }

    /**
     * Shared by location updates, macro requests and macro replies. Each source is converted
     * separately and may be null; the message timestamp is the current time, not the time of any
     * fix.
     */
    private void setLocationData(WithLocation indLocationData, GpsLocation location, WifiLocation wifiLoc, BeaconLocation beaconLoc, ManualLocation manualLoc, NfcLocation nfcLocation, QRCodeLocation qrLoc)
    {
        indLocationData.setGpsLocation(location);
        indLocationData.setWifiLocation(convertToWifiLocation(wifiLoc));
        indLocationData.setBtleLocation(convertToBTLELocation(beaconLoc));
        indLocationData.setManualLocation(convertToManualLocation(manualLoc));
        indLocationData.setNfcLocation(convertToNfcLocation(nfcLocation));
        indLocationData.setQrCodeLocation(convertToQRLocation(qrLoc));
        indLocationData.setTimestamp(Timing.currentMillisSinceJanuary1970());
    }

    /**
     * Like the converters below, returns null for null input so that setLocationData can pass
     * absent sources through.
     */
    private TimestampedCode convertToQRLocation(QRCodeLocation qrLoc)
    {
        if (qrLoc == null)
        {
            return null;
        }
        return new TimestampedCode(qrLoc.getTimestamp(), qrLoc.getCode(), qrLoc.getType());
    }

    private TagSighting convertToNfcLocation(NfcLocation nfcLocation)
    {
        if (nfcLocation == null)
        {
            return null;
        }
        return new TagSighting(nfcLocation.getTimestamp(), nfcLocation.getTagId(), nfcLocation.getLocation());
    }

    private LocationFix convertToManualLocation(ManualLocation manualLoc)
    {
        if (manualLoc == null)
        {
            return null;
        }
        return new LocationFix(manualLoc.getTimestamp(), manualLoc.getLocation());
    }

    /**
     * Copies the visible access points, accepting a null list, and sets the connected access point
     * only when there is one.
     */
    protected WifiScanResult convertToWifiLocation(WifiLocation loc)
    {
        if (loc == null)
        {
            return null;
        }
        List<WifiLocation.VisibleAccessPoint> accessPoints = loc.getVisibleAccessPoints();

        WifiScanResult result = new WifiScanResult(loc.getTimestamp(), null, new ArrayList<WifiAccessPoint>());
        if (accessPoints != null)
        {
            for (WifiLocation.VisibleAccessPoint accessPoint : accessPoints)
            {
                WifiAccessPoint xmlInstance = new WifiAccessPoint(accessPoint.getBssid(), accessPoint.getSsid(), accessPoint.getLevel(), accessPoint.getFrequency());
                result.getVisibleAccessPoints().add(xmlInstance);
            }
        }
        WifiLocation.VisibleAccessPoint connectedAccessPoint = loc.getConnectedAccessPoint();
        if (connectedAccessPoint !=null)
        {
            result.setConnectedAccessPoint(new WifiAccessPoint(connectedAccessPoint.getBssid(), connectedAccessPoint.getSsid(), connectedAccessPoint.getLevel(), connectedAccessPoint.getFrequency()));
        }
        return result;
    }

    /**
     * Keyed by search text: a null entry marks the request, the response handler fills it, and the
     * caller waits. Two concurrent searches for the same text share one entry. The entry is
     * removed under the lock before returning and again in finally.
     */
    @Override
    public IAlertListSearchResult runAlertListSearchResult(String searchText) throws CommunicationException
    {
        ReqAlertListSearchResult msg = new ReqAlertListSearchResult(searchText);
        synchronized (synchronizeLock)
        {
            alertListSearchResults.put(searchText, null);
        }

        try
        {
            socket.sendMessage(msg);
            final RspAlertListSearchResult alertListSearchResultResponse = waitForAlertListSearchResultResponse(searchText);
            IAlertListSearchResult result = new IAlertListSearchResult()
            {
                @Override
                public String getSearchText()
                {
                    return alertListSearchResultResponse.getSearchText();
                }

                @Override
                public boolean wasSuccess()
                {
                    return alertListSearchResultResponse.isSuccess();
                }

                @Override
                public String getUserMessage()
                {
                    return alertListSearchResultResponse.getUserMessage();
                }

                @Override
                public List<String> getSearchListResults()
                {
                    return alertListSearchResultResponse.getSearchResults();
                }
            };
            synchronized (synchronizeLock)
            {
                alertListSearchResults.remove(searchText);
                return result;
            }
        }
        catch (Exception e)
        {
            throw new CommunicationException("Exception while searching for AlertList: " + e.getMessage(), e);
        }
        finally
        {
            synchronized (synchronizeLock)
            {
                alertListSearchResults.remove(searchText);
            }
        }
    }

    /**
     * Resumes when a reply arrives or the entry has been removed; in the removed case null is
     * returned.
     */
    public RspAlertListSearchResult waitForAlertListSearchResultResponse(final String searchText) throws TimeoutException
    {
        Timing.blockUntilOrTimeout(conf.getResponseTimeout() * 1000, new Timing.Condition()
        {
            @Override
            public boolean shouldResume()
            {
                synchronized (synchronizeLock)
                {
                    return !alertListSearchResults.containsKey(searchText) || alertListSearchResults.get(searchText) != null;
                }
            }
        });
        return alertListSearchResults.get(searchText);
    }

    /**
     * A unique run ID lets several runs of the same macro be outstanding at once; the entry is
     * reserved before sending and removed in every case.
     */
    @Override
    public IMacroRunResult runMacro(String macroID, Map<String, String> macroParams, GpsLocation location, WifiLocation wifiLocation, BeaconLocation beaconLocation, ManualLocation manualLocation, NfcLocation nfcLocation, QRCodeLocation qrCodeLocation) throws CommunicationException
    {
        ReqRunMacro msg = new ReqRunMacro();
        msg.setAdditionalData(macroParams);
        msg.setId(macroID);
        String runID = generateNextMacroRunID(macroID);
        msg.setRunId(runID);
        setLocationData(msg, location, wifiLocation, beaconLocation, manualLocation, nfcLocation, qrCodeLocation);
        macroResults.put(runID, null);

        try
        {
            socket.sendMessage(msg);
            final RspRunMacro macroResult = waitForRunMacroResponse(runID);
            IMacroRunResult result = new IMacroRunResult()
            {

                @Override
                public boolean wasSuccess()
                {
                    return macroResult.isSuccess();
                }

                @Override
                public String getUserMessage()
                {
                    return macroResult.getUserMessage();
                }

                @Override
                public Map<String, String> getAdditionalData()
                {
                    return macroResult.getAdditionalData();
                }
            };
            return result;
        }
        catch (Exception e)
        {
            throw new CommunicationException("Exception while running macro: " + e.getMessage(), e);
        }
        finally
        {
            macroResults.remove(runID);
        }
    }

    private RspRunMacro waitForRunMacroResponse(final String runID) throws TimeoutException
    {
        Timing.blockUntilOrTimeout(conf.getResponseTimeout() * 1000, new Timing.Condition()
        {
            @Override
            public boolean shouldResume()
            {
                // Ends the wait on a reply or when the entry is gone; in the second case null is
                // returned.
                return !macroResults.containsKey(runID) || macroResults.get(runID) != null;
            }
        });
        return macroResults.get(runID);
    }

    /**
     * Joins the macro ID, a per-controller counter and the current milliseconds, so the first run
     * of m1 gives m1_0_<ms>.
     */
    private String generateNextMacroRunID(String macroID)
    {
        return macroID + "_" + (nextMacroID++) + "_" + Timing.currentMilliseconds();
    }

    @Override
    public String getCurrentNovaAlertAddress()
    {
        // Taken from the connection creator rather than from the socket.
        return connectionCreator.getCurrentAddress();
    }

    /**
     * Any failure, including having no open socket, yields null; authenticate then sends the user
     * name with a bare @.
     */
    @Override
    public InetAddress getCurrentConnectedLocalInetAddress()
    {
        try
        {
            return socket.getCurrentConnectedLocalInetAddress();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Forwards a device-side error text to the server as IndDeviceWarning; nothing is awaited.
     */
    @Override
    public void sendDeviceErrorToServerForErrorProtocol(String message) throws CommunicationException
    {
        try
        {
            socket.sendMessage(new IndDeviceWarning(message));
        }
        catch (Exception e)
        {
            throw new CommunicationException("Exception while running macro: " + e.getMessage(), e);
        }
    }


    /**
     * Receives the socket's events for the current connection. Every event except round-trip
     * statistics and heartbeat timeouts is ignored while DISCONNECTING, so a teardown in progress
     * does not start another. Each error event sends an error indication and disconnects with a
     * matching reason.
     */
    class InternalXMLCommunicationListener implements XMLCommunicationListener
    {
        public InternalXMLCommunicationListener()
        {
        }

        /**
         * An unexpected close sends error 410 and then disconnects with UNKNOWN_ERROR.
         */
        @Override
        public void connectionClosed()
        {
            if (state == ConnectionStatus.DISCONNECTING)
            {
                log.warn("Ignoring connectionClosed() because of current Diconnect!");
            }
            else
            {
                log.warn("Connection closed!");
                trySendError(410, "unexpected closing of connection!");
                disconnect(LogoutReason.UNKNOWN_ERROR);
            }
        }

        @Override
        public void detectedIOExceptionWhileRecieving(IOException e)
        {
            if (state == ConnectionStatus.DISCONNECTING)
            {
                log.warn("Ignoring detectedIOExceptionWhileRecieving() because of current Disconnect!");
            }
            else
            {
                log.warn("Error while Receiving ", e);
                statisticsReporter.reportReceivingError(e);
                trySendError(411, "Error while receiving " + e);
                disconnect(LogoutReason.UNKNOWN_ERROR);
            }
        }

        /**
         * Forwards the round-trip time to the listener and also to SocketFactory.setCurrentRtt.
         */
        @Override
        public void reportRoundTripTimeStats(long roundTripTime, long timeSent, int unansweredHeartbeats)
        {
            listener.reportRoundTripTimeStats(roundTripTime, timeSent, unansweredHeartbeats);
            SocketFactory.setCurrentRtt(roundTripTime);
        }

        @Override
        public void invalidByteSequenceDetected()
        {
            if (state == ConnectionStatus.DISCONNECTING)
            {
                log.warn("Ignoring invalidByteSequenceDetected() because of current Diconnect!");
            }
            else
            {
                log.warn("Invalid byte sequence");
                trySendError(412, "Invalid byte sequence received!");
                disconnect(LogoutReason.INVALID_START_BYTE);
            }
        }

        /**
         * Dispatches by message type to the handlers above on the socket's receive path; response
         * handlers fill the slots that request methods wait on. An unknown type is answered with
         * error 420.
         */
        @Override
        public void receivedMessage(BaseXmlMessage xmlMessage)
        {
            if (state == ConnectionStatus.DISCONNECTING)
            {
                log.warn("Ignoring receivedMessage() because of current Disconnect!");
            }
            else
            {
                MessageType messageType = (MessageType) xmlMessage.getMessageType();
                log.debug("Received Message: " + messageType);
                if (messageType.equals(MessageType.RSP_AUTHENTIFICATION))
                {
                    handleRspAuthentification((RspAuthentification) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_ALARM_DESCRIPTION))
                {
                    handleIndAlarmDescription((IndAlarmDescription) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_SHUTDOWN))
                {
                    handleIndShutdown((IndShutdown) xmlMessage);
                }
                else if (messageType.equals(MessageType.RSP_USER_ALARM))
                {
                    handleRspUserAlarm((RspUserAlarm) xmlMessage);
                }
                else if (messageType.equals(MessageType.RSP_ALARM_REPORT))
                {
                    handleRspAlarmReport((RspAlarmReport) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_ALARM))
                {
                    handleIndAlarm((IndAlarm) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_CONFIG))
                {
                    handleIndConfig((IndConfig) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_ERROR))
                {
                    handleIndError((IndError) xmlMessage);
                }
                else if (messageType.equals(MessageType.RSP_ENCRYPTION))
                {
                    handleRspEncryption((RspEncryption) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_SERVER_STATUS))
                {
                    handleIndServerStatus((IndServerStatus) xmlMessage);
                }
                else if (messageType.equals(MessageType.REQ_LOCATION_SCAN))
                {
                    handleReqLocationScan((ReqLocationScan) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_ABORT_ALARM))
                {
                    handleIndAbortAlarm((IndAbortAlarm) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_MACRO_DESCRIPTION))
                {
                    handleIndMacroDescription((IndMacroDescription) xmlMessage);
                }
                else if (messageType.equals(MessageType.RSP_RUN_MACRO))
                {
                    handleRspRunMacro((RspRunMacro) xmlMessage);
                }
                else if (messageType.equals(MessageType.REQ_RUN_MACRO))
                {
                    handleReqRunMacro((ReqRunMacro) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_ROUTE_DESCRIPTION))
                {
                    handleIndRouteDescription((IndRouteDescription) xmlMessage);
                }
                else if (messageType.equals(MessageType.RSP_ROUTE_ACTION))
                {
                    handleRspRouteAction((RspRouteAction) xmlMessage);
                }
                else if (messageType.equals(MessageType.REQ_ROUTE_ACTION))
                {
                    handleReqRouteAction((ReqRouteAction) xmlMessage);
                }
                else if (messageType.equals(MessageType.REQ_NEW_ROUTE_CHECKPOINT))
                {
                    handleReqNewRouteCheckpoint((ReqNewRouteCheckpoint) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_CHAT_UPDATE))
                {
                    handleChatUpdate((IndChatUpdate) xmlMessage);
                }
                else if (messageType.equals(MessageType.RSP_STORE_STATISTICS))
                {
                    handleRspStoreStatistics((RspStoreStatistics) xmlMessage);
                }
                else if (messageType.equals(MessageType.IND_MISSED_ALERTS))
                {
                    handleIndMissedAlerts((IndMissedAlerts) xmlMessage);
                }
                else if (messageType.equals(MessageType.RSP_ALERT_LIST_SEARCH_RESULT))
                {
                    handleRspAlertListSearchResult((RspAlertListSearchResult) xmlMessage);
                }
                else
                {
                    handleUnknownMessage(xmlMessage);
                }
            }
        }

        /**
         * Not guarded by DISCONNECTING. After the disconnect sets CLOSED, TIMED_OUT is set so the
         * listener ends on that state.
         */
        @Override
        public void heartbeatTimeoutDetected()
        {
            log.info("Heartbeat Timeout!");
            trySendError(210, "The Heartbeat was not answered within the timeout!");
            disconnect(LogoutReason.HEARTBEAT_TIMEOUT);
            changeState(ConnectionStatus.TIMED_OUT);
        }

        /**
         * Uses sendError, not trySendError, so if sending the error fails, the disconnect is
         * skipped and only the exception is logged.
         */
        @Override
        public void unparsableMessageReceived(String completeXMLString, Exception ex)
        {
            if (state == ConnectionStatus.DISCONNECTING)
            {
                log.warn("Ignoring unparsableMessageReceived() because of current Diconnect!");
            }
            else
            {
                log.warn("Unparsable Message received, closing socket!:\n" + completeXMLString, ex);
                try
                {
                    sendError(301, "Unparsable Message received!:\n" + ex.toString() + "\nfor xml:\n" + completeXMLString);
                    disconnect(LogoutReason.UNPARSABLE_MESSAGE_RECEIVED);
                }
                catch (Exception e)
                {
                    log.error("Exception while reconnecting after unparsable Message!", e);
                }
            }
        }
    }
}
