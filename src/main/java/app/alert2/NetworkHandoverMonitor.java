/*
 * Watches the device's Wi-Fi and cellular networks through ConnectivityManager callbacks and keeps
 * each current Network and its link addresses under one lock. It also hands out TLS sockets bound
 * to a chosen network. The constructor registers the callbacks. When proactive handover or
 * connection debugging is on, it also starts a repeating check that reads Wi-Fi RSSI and cell info
 * and reports them to the EventListener. If proactive handover is enabled and both networks are
 * present, configured expressions are evaluated into votes, and the consecutive-vote counts are
 * passed to NetworkSettings.configureSockets. connect() applies the wifi-only and known-SSID
 * rules, and static fields hold certificate data and the pending client-certificate selection.
 */
package app.alert2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.ProxyInfo;
import android.net.RouteInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.security.KeyChain;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Pair;

import ch.welvemex.novaalert.util.ConfigFileHelper;

import app.alert.AlertApplication;
import app.config.AppConfig;
import connection.EventListener;
import connection.NetworkSettings;
import connection.SocketProviderHolder;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.NetworkListener;
import app.diagnostics.NetworkType;
import app.diagnostics.Timing2;
import app.diagnostics.ValueHolder;
import org.mariuszgromada.math.mxparser.Argument;
import org.mariuszgromada.math.mxparser.PrimitiveElement;
import org.mariuszgromada.math.mxparser.Expression;
import net.io.SocketConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

/**
 * Serves as the SocketProvider, so socket creation for the connection layer goes through connect
 * and connectWithFactory. The Network fields and link-address lists are written by system
 * callbacks and read by the periodic check and by connect, which is why every access copies them
 * under lock.
 */
public class NetworkHandoverMonitor implements SocketProviderHolder.SocketProvider {

    /**
     * Structure to deliver state information about the network
     */
    private static class CellSnapshot {
        /**
         * Age reported to the listener; it is 0 when analyze() found a registered cell and
         * otherwise keeps the value passed to the constructor.
         */
        private long timeMs;
        /**
         * Signal strength in dBm of the last registered cell seen by analyze().
         */
        private int dbm;
        private String cellId;
        private String plmn;
        private int level;
        /**
         * Caller-owned list that receives one NetworkInfo2 entry for every cell in cells, whether
         * or not that cell is registered.
         */
        private List results;
        private String networkType;

        /**
         * Caller-owned map of Double values keyed by names such as "cellDbm" or "cellRsrp",
         * written only for registered cells. These keys later become argument names in the
         * handover expressions.
         */
        private Map cellExtras;
        /**
         * Raw CellInfo list from TelephonyManager.getAllCellInfo(). A null list makes analyze()
         * throw, and readCellState catches that.
         */
        private List cells;
        /**
         * Stays null unless a registered cell is found, while networkType keeps its constructor
         * value in that case.
         */
        private String registeredType;

        /**
         * cellExtras and scanResults are filled in place by analyze(), so the caller reads its
         * own references afterwards instead of copies.
         */
        public CellSnapshot(String networkType, Map cellExtras, List cells, long timeMs, int dbm, String cellId, String plmn, String registeredType, int level, List scanResults) {
            this.networkType = networkType;
            this.cellExtras = cellExtras;
            this.cells = cells;
            this.timeMs = timeMs;
            this.dbm = dbm;
            this.cellId = cellId;
            this.plmn = plmn;
            this.registeredType = registeredType;
            this.level = level;
            this.results = scanResults;
        }

        /**
         * Walks every cell, appends a summary to results and, for each registered cell, overwrites
         * the snapshot fields and writes extras. With several registered cells the last one wins
         * for the scalar fields. In cellExtras its keys overwrite earlier ones, but keys written
         * only by an earlier cell remain in the map.
         */
        public CellSnapshot analyze() {
            for (Iterator i = cells.iterator(); i.hasNext(); ) {
                CellInfo cell = (CellInfo) i.next();
                // Per-cell defaults. An unrecognised subclass keeps them and is still added to
                // results as type "UNKNOWN" with 0 dBm and null id and operator.
                int dd = 0;
                int lev = 0;
                String cid = null;
                String networkType = "UNKNOWN";
                String plmn = null;

                if (cell instanceof CellInfoCdma) {
                    // For 3G CDMA networks
                    CellInfoCdma cdmaCell = (CellInfoCdma) cell;
                    dd = cdmaCell.getCellSignalStrength().getDbm();
                    lev = cdmaCell.getCellSignalStrength().getLevel();
                    // The CDMA id joins base station and network id with no separator, so base 12
                    // and network 3 give "base=12netw=3".
                    cid = "base=" + cdmaCell.getCellIdentity().getBasestationId() + "netw=" + cdmaCell.getCellIdentity().getNetworkId();
                    networkType = "CDMA";
                    // The operator-name getter is used only from API 28. Older devices and a null
                    // name both give "unknown".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        final CharSequence operatorName = cdmaCell.getCellIdentity().getOperatorAlphaLong();
                        plmn = (operatorName != null) ? operatorName.toString() : "unknown";
                    } else {
                        plmn = "unknown";
                    }
                    if (cell.isRegistered()) {
                        // For CDMA, "cellDbm" is taken from getCdmaDbm, the same reading stored
                        // under "cellCdmaDbm", so expressions written against "cellDbm" work for
                        // every cell type.
                        cellExtras.put("cellDbm", (double) cdmaCell.getCellSignalStrength().getCdmaDbm());
                        cellExtras.put("cellAsuLevel", (double) cdmaCell.getCellSignalStrength().getAsuLevel());
                        cellExtras.put("cellCdmaDbm", (double) cdmaCell.getCellSignalStrength().getCdmaDbm());
                        cellExtras.put("cellCdmaEcio", (double) cdmaCell.getCellSignalStrength().getCdmaEcio());
                        cellExtras.put("cellCdmaLevel", (double) cdmaCell.getCellSignalStrength().getCdmaLevel());
                        cellExtras.put("cellEvdoDbm", (double) cdmaCell.getCellSignalStrength().getEvdoDbm());
                        cellExtras.put("cellEvdoLevel", (double) cdmaCell.getCellSignalStrength().getEvdoLevel());
                        cellExtras.put("cellEvdoSnr", (double) cdmaCell.getCellSignalStrength().getEvdoSnr());
                        cellExtras.put("cellLevel", (double) cdmaCell.getCellSignalStrength().getLevel());
                    }

                } else if (cell instanceof CellInfoLte) {
                    // For 4G LTE networks
                    CellInfoLte lteCell = (CellInfoLte) cell;
                    dd = lteCell.getCellSignalStrength().getDbm();
                    lev = lteCell.getCellSignalStrength().getLevel();
                    // The LTE cell identity is the CI value written as a decimal string.
                    cid = "" + lteCell.getCellIdentity().getCi();
                    networkType = "LTE";
                    plmn = "mnc=" + lteCell.getCellIdentity().getMnc() + " mcc=" + lteCell.getCellIdentity().getMcc();

                    if (cell.isRegistered()) {
                        cellExtras.put("cellDbm", (double) lteCell.getCellSignalStrength().getDbm());
                        cellExtras.put("cellLevel", (double) lteCell.getCellSignalStrength().getLevel());
                        cellExtras.put("cellAsuLevel", (double) lteCell.getCellSignalStrength().getAsuLevel());

                        // These LTE getters exist only from API 26. On older devices the keys are
                        // missing from cellExtras, so expressions cannot rely on them there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            cellExtras.put("cellCqi", (double) lteCell.getCellSignalStrength().getCqi());
                            cellExtras.put("cellRsrp", (double) lteCell.getCellSignalStrength().getRsrp());
                            cellExtras.put("cellRsrq", (double) lteCell.getCellSignalStrength().getRsrq());
                            cellExtras.put("cellRssnr", (double) lteCell.getCellSignalStrength().getRssnr());
                        }
                        // Timing advance is recorded for LTE at every API level, unlike GSM below.
                        cellExtras.put("cellTimingAdvance", (double) lteCell.getCellSignalStrength().getTimingAdvance());
                    }

                } else if (cell instanceof CellInfoGsm) {
                    // For 2G GSM networks
                    CellInfoGsm gsmCell = (CellInfoGsm) cell;
                    dd = gsmCell.getCellSignalStrength().getDbm();
                    lev = gsmCell.getCellSignalStrength().getLevel();
                    // The SDK level is read once here for the timing-advance check further down.
                    int sdk = Build.VERSION.SDK_INT;
                    // The GSM id combines location area, cell id and base station identity code
                    // into one string.
                    cid = "lac=" + gsmCell.getCellIdentity().getLac() + " cid=" + gsmCell.getCellIdentity().getCid() + " bsic=" + gsmCell.getCellIdentity().getBsic();
                    networkType = "GSM";
                    plmn = "mnc=" + gsmCell.getCellIdentity().getMnc() + " mcc=" + gsmCell.getCellIdentity().getMcc();

                    if (cell.isRegistered()) {
                        cellExtras.put("cellDbm", (double) gsmCell.getCellSignalStrength().getDbm());
                        cellExtras.put("cellLevel", (double) gsmCell.getCellSignalStrength().getLevel());
                        cellExtras.put("cellAsuLevel", (double) gsmCell.getCellSignalStrength().getAsuLevel());
                        // GSM timing advance is available only from API 26, so older devices
                        // produce no "cellTimingAdvance" key.
                        if (sdk >= Build.VERSION_CODES.O) {
                            cellExtras.put("cellTimingAdvance", (double) gsmCell.getCellSignalStrength().getTimingAdvance());
                        }
                    }

                } else if (cell instanceof CellInfoWcdma) {
                    // For 3G WCDMA
                    CellInfoWcdma wcdma = (CellInfoWcdma) cell;
                    dd = wcdma.getCellSignalStrength().getDbm();
                    lev = wcdma.getCellSignalStrength().getLevel();
                    // WCDMA uses location area and cell id, and registered cells contribute only
                    // dBm, level and ASU.
                    cid = "lac=" + wcdma.getCellIdentity().getLac() + " cid=" + wcdma.getCellIdentity().getCid();
                    networkType = "WCDMA";
                    plmn = "mnc=" + wcdma.getCellIdentity().getMnc() + " mcc=" + wcdma.getCellIdentity().getMcc();
                    if (cell.isRegistered()) {
                        cellExtras.put("cellDbm", (double) wcdma.getCellSignalStrength().getDbm());
                        cellExtras.put("cellLevel", (double) wcdma.getCellSignalStrength().getLevel());
                        cellExtras.put("cellAsuLevel", (double) wcdma.getCellSignalStrength().getAsuLevel());
                    }

                } else {
                    // Other CellInfo subclasses are only logged. The loop still adds a default
                    // entry for them below.
                    log.error("Unknown CellInfo Subclass: " + cell.getClass().getSimpleName());
                }

                // Every cell is listed here, so the scan list sent to the listener includes
                // neighbouring cells as well as the serving one.
                results.add(new NetworkListener.NetworkInfo2(cid, plmn, networkType, dd));

                // Copies a registered cell into the snapshot fields. Setting timeMs to 0 marks the
                // data as current.
                if (cell.isRegistered()) {
                    this.timeMs = 0;
                    this.dbm = dd;
                    this.cellId = cid;
                    this.plmn = plmn;
                    this.registeredType = networkType;
                    this.networkType = networkType;
                    this.level = lev;
                }
            }
            // Returns this so that construction and analysis can be chained, as readCellState
            // does.
            return this;
        }

        public String getNetworkType() {
            return networkType;
        }

        public String getPlmn() {
            return plmn;
        }

        public int getDbm2() {
            return dbm;
        }

        public String getCellId() {
            return cellId;
        }

        public int getLevel2() {
            return level;
        }

        public String getRegisteredType() {
            return registeredType;
        }

        public long getAgeMillis() {
            return timeMs;
        }
    }

    private static final Logger2 log = LoggerFactory2.getLogger(NetworkHandoverMonitor.class);

    /***
     * Network that handles the WiFi stuff
     */

    private Network wifiNetwork;
    /**
     * Addresses of the Wi-Fi link captured in onAvailable. classifyAddress uses them to map a
     * local address to a transport, and they are null after onLost.
     */
    private List<LinkAddress> wifiLinkAddresses;

    /**
     * Network that handles the Cellular stuff
     */
    private Network cellNetwork;
    /**
     * Cellular counterpart of wifiLinkAddresses, with the same lifecycle.
     */
    private List<LinkAddress> cellLinkAddresses;

    private final TelephonyManager telephonyManager;

    private ConnectivityManager connectivityManager;

    /**
     * acts as mutex for cellNetwork and wifiNetwork
     */
    private final Object lock = new Object();

    /**
     * Created with the no-argument Handler constructor, so it uses the constructing thread's
     * Looper, which must exist. It only schedules the registration retry.
     */
    private Handler handler;

    private final EventListener listener;

    /**
     * Counts of consecutive positive votes, reset to 0 by any non-positive vote. With threshold 3,
     * the votes 1, 1, 0, 1 give counts 1, 2, 0, 1, so the threshold is not reached.
     */
    private int wifiCount;
    private int cellularCount;

    private WifiManager wifiManager;

    private final Context context;

    private AppConfig settings;

    /**
     * Latest round-trip time from setCurrentRtt. It stays -1 until the first call and is passed to
     * the expressions as "rtt".
     */
    private long lastRtt = -1;

    /**
     * Static, so the value is shared by all instances. buildConfigEntries copies it out when the
     * requested alias equals this name.
     */
    static String serverName = null;
    static Certificate serverCertificate = null;

    static String clientName = null;
    static Certificate clientCertificate = null;

    /**
     * Holder that onClientCertificateSelected fills with the selection result. Null means no
     * selection is waiting.
     */
    public static ValueHolder pendingCertificateCallback = null;

    private final NetworkSettings socketManager;

    /**
     * Stores the collaborators, creates the handler and then registers the callbacks. Any
     * registration failure is logged rather than thrown, so construction always completes.
     */
    public NetworkHandoverMonitor(final Context context, final WifiManager wifiManager, final ConnectivityManager connectivityManager, TelephonyManager telephonyManager,

    final AppConfig settings, final EventListener listener, final NetworkSettings socketManager) {

        this.wifiManager = wifiManager;

        this.telephonyManager = telephonyManager;
        this.settings = settings;

        this.connectivityManager = connectivityManager;
        this.context = context;
        this.listener = listener;
        this.socketManager = socketManager;
        // The handler must exist before registerNetworkCallbacks runs, because its failure path
        // posts the retry on it.
        handler = new Handler();

        try {
            registerNetworkCallbacks();
        } catch (Throwable t) {
            log.error("Error initializing network event listener: " + t);
        }
    }

    /**
     * Requests the cellular network first and then Wi-Fi, so a failure on the Wi-Fi request leaves
     * only the cellular callback to release.
     */
    private void registerNetworkCallbacks() {
        // The periodic check also reports signal quality, so it runs in connection-debug mode even when the
        // handover decision itself is skipped.
        final boolean isProactiveHandover = settings.isProactiveHandoverEnabled() || settings.isConnectionDebugEnabled();

        // These stay null until the matching requestNetwork call succeeds, which tells the failure
        // path which callbacks to unregister.
        ConnectivityManager.NetworkCallback cellCallback = null;
        ConnectivityManager.NetworkCallback wifiCallback = null;
        try {
            final ConnectivityManager.NetworkCallback cellRequest = createNetworkCallback(NetworkType.Cellular);
            // requestNetwork asks the system to bring up and keep a network with this transport,
            // so a cellular Network is available even while Wi-Fi is the default.
            connectivityManager.requestNetwork(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(), cellRequest);
            cellCallback = cellRequest;

            final ConnectivityManager.NetworkCallback wifiRequest = createNetworkCallback(NetworkType.Wifi);
            connectivityManager.requestNetwork(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), wifiRequest);
            wifiCallback = wifiRequest;
            // The periodic check starts only after both requests succeeded. A successful retry
            // starts it at that point.
            if (isProactiveHandover) {
                checkProactiveHandover();
            }
        } catch (Exception e) {
            // On any failure both transports are reported Disabled before a retry is considered.
            log.error("Error starting network-monitoring: ");
            listener.onSignalQualityChanged(NetworkType.Cellular, NetworkListener.SignalQuality.Disabled);
            listener.onSignalQualityChanged(NetworkType.Wifi, NetworkListener.SignalQuality.Disabled);
            // The retry happens only in proactive-handover or debug mode; otherwise monitoring
            // stays off after a failure.
            if (isProactiveHandover) {
                // Release what was already registered, since the retry registers it again.
                if (cellCallback != null) {
                    connectivityManager.unregisterNetworkCallback(cellCallback);
                }
                if (wifiCallback != null) {
                    connectivityManager.unregisterNetworkCallback(wifiCallback);
                }
                // retry the registration later
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each failed attempt posts another retry 5 seconds later, so retries
                        // continue until one registration succeeds.
                        registerNetworkCallbacks();
                    }
                }, 5000);
            }
        }
    }

    /**
     * if both a wifi and cellular connection is present, check the signal strength every few cycles
     * and make a decision if we want to use the WIFI or Cell
     */
    private void checkProactiveHandover() {
        // Mutable holder shared between the repeating task and readWifiState. It starts at the
        // current time, so the first debug scan waits 30 seconds.
        final ValueHolder lastScanTime = new ValueHolder();
        lastScanTime.setValue(Timing2.currentTimeMillis());

        final Runnable check = new Runnable() {
            @Override
            public void run() {
                // Stays null when the server address is unavailable or throws. classifyAddress
                // returns Unknown when no link address matches.
                NetworkType connectedType = null;
                try {
                    final InetAddress addr = socketManager.getServerAddress();
                    if (addr != null) {
                        connectedType = classifyAddress(addr);
                    }
                } catch (Exception e) {
                    // the connected type stays unknown
                }
                try {
                    // Thresholds are read from settings on every round, so configuration changes
                    // take effect at the next check.
                    final int wifiCountThreshold = settings.getProactiveWifiCount();
                    final int cellCountThreshold = settings.getProactiveHandoverCellCount();

                    // An RSSI of 0 means no reading was obtained, and the code below treats it as
                    // Wi-Fi being absent.
                    final int wifiStrength = NetworkHandoverMonitor.readWifiState(lastScanTime, wifiManager, settings, listener);

                    // first is the registered cell type string, and second is the map of extras
                    // for that registered cell, which is empty when none is registered.
                    Pair cellStrength = readCellState(telephonyManager, listener);
                    // Both conditions are chosen by the registered cell type, for example "LTE",
                    // so the Wi-Fi rule can differ per radio type.
                    final String strengthCalcCell = settings.getProactiveCellCondition((String) cellStrength.first);
                    final String strengthCalcWifi = settings.getProactiveWifiCondition((String) cellStrength.first);

                    log.info("Checking for better connection wifiStrength=" + wifiStrength + "dBm cellStrength=" + cellStrength);

                    Network lwifiNetwork, lcellNetwork;
                    // Copies both networks under lock. The null checks and getSocketFactory calls
                    // below then see the same objects, even if a callback clears the fields
                    // meanwhile.
                    synchronized (lock) {
                        lcellNetwork = cellNetwork;
                        lwifiNetwork = wifiNetwork;
                    }

                    if (wifiStrength != 0)
                        listener.onWifiDbm(wifiStrength);

                    // "cellDbm" exists only when a registered cell was found. Its Double value is
                    // truncated to int for the listener.
                    if (((Map) cellStrength.second).containsKey("cellDbm")) {
                        int cellDbm = ((Double) ((Map) cellStrength.second).get("cellDbm")).intValue();
                        listener.onCellDbm(cellDbm);
                    }

                    // Cellular counts as Good only when registered-cell data exists and the
                    // cellular Network is present. Wi-Fi needs a nonzero RSSI and a present
                    // Network.
                    listener.onSignalQualityChanged(NetworkType.Cellular, (!((Map) cellStrength.second).isEmpty() && lcellNetwork != null) ? NetworkListener.SignalQuality.Good : NetworkListener.SignalQuality.Unavailable);
                    listener.onSignalQualityChanged(NetworkType.Wifi, (wifiStrength != 0 && lwifiNetwork != null) ? NetworkListener.SignalQuality.Good : NetworkListener.SignalQuality.Unavailable);

                    // Signal quality is reported above in every mode. Voting only happens while
                    // proactive handover is enabled.
                    if (!settings.isProactiveHandoverEnabled())
                        return;

                    // prevent NPE if the network is not available anymore
                    if (wifiStrength == 0 || ((Map) cellStrength.second).isEmpty() || lcellNetwork == null || lwifiNetwork == null) {
                        // The vote counters are left untouched on this path, so a streak continues
                        // once both networks are available again.
                        log.debug("Not checking for proactive handover because not both networks are available at the moment wifi=" + ((lwifiNetwork != null) ? "OK" : "NOK") + " " + wifiStrength + "dBm cell=" + ((lcellNetwork != null) ? "OK" : "NOK") + " " + cellStrength + "dBm");
                        return;
                    }

                    // Each vote evaluates its expression with the arguments rtt, wifiDbm and every
                    // extras key. For example, "cellDbm > wifiDbm" with -85 and -70 yields 0,
                    // which resets cellularCount.
                    final double cellVote = evaluateExpression(strengthCalcCell, buildExpressionInputs(lastRtt, wifiStrength, (Map) cellStrength.second));
                    final double wifiVote = evaluateExpression(strengthCalcWifi, buildExpressionInputs(lastRtt, wifiStrength, (Map) cellStrength.second));

                    // A NaN result counts as a non-positive vote, because NaN > 0 is false in
                    // Java.
                    if (cellVote > 0) {
                        cellularCount++;
                    } else {
                        cellularCount = 0;
                    }

                    if (wifiVote > 0) {
                        wifiCount++;
                    } else {
                        wifiCount = 0;
                    }

                    // Uses a copy, so adding rtt and wifiDbm for the statistics does not alter the
                    // map that was used for the vote arguments.
                    Map cellExtendedStrength = new HashMap((Map) cellStrength.second);
                    cellExtendedStrength.put("rtt", (double) lastRtt);
                    cellExtendedStrength.put("wifiDbm", (double) wifiStrength);

                    // Reports the current counts together with the expressions that produced them.
                    // The cell dBm falls back to 0 when "cellDbm" is absent.
                    listener.onProactiveHandoverStats(connectedType, ((Map) cellStrength.second).containsKey("cellDbm") ? ((Double) ((Map) cellStrength.second).get("cellDbm")).intValue() : 0, wifiStrength, cellularCount, wifiCount, strengthCalcCell, strengthCalcWifi, cellExtendedStrength);

                    // Passes both network socket factories and whether each streak reached its
                    // threshold. For example, a Wi-Fi threshold of 3 needs three positive Wi-Fi
                    // votes in a row.
                    socketManager.configureSockets(connectedType, lcellNetwork.getSocketFactory(), lwifiNetwork.getSocketFactory(), (wifiCount >= wifiCountThreshold), (cellularCount >= cellCountThreshold));

                } catch (Exception e) {
                    // An exception ends only this round. The counters keep the values they had
                    // reached.
                    log.error("Unexpected error while checking for proactive handover: " + e);
                }
            }
        };
        // Runs the check now and then every getProactiveHandoverCheckMs milliseconds.
        Timing2.runRepeatingNow(settings.getProactiveHandoverCheckMs(), check, false);
    }

    /**
     * Warns only when the two SSIDs differ just by letter case. Exact matches never reach this
     * method, because the caller returns first.
     */
    private void logSsidMismatch(String activeSsid, String knownSsid) {
        if (knownSsid.equalsIgnoreCase(activeSsid)) {
            log.warn("There is a matching SSID but not case equal ssid is <" + activeSsid + "> Match clause for <" + knownSsid + ">");
        }
    }

    /**
     * Reads the wifiStrength in the API level / android way.
     */
    private static int readWifiState(final ValueHolder lastScanTime, final WifiManager wifiManager, final AppConfig settings, final EventListener listener) {
        // Returns 0 whenever the connection info cannot be read.
        int ret = 0;

        try {
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ret = wifiInfo.getRssi();

            // Scanning and per-network statistics are gathered only in connection-debug mode,
            // while the RSSI is returned in every mode.
            if (settings.isConnectionDebugEnabled()) {
                // scan only if regular scanning is disabled and the last scan is older than 30 seconds
                try {
                    // Without an application instance no scan is started, but the cached results
                    // below are still reported.
                    if (AlertApplication.getInstance() != null) {
                        // Scans only when the app's regular scanning is off and more than 30 s
                        // have passed. A last scan at 10000 ms and a current time of 41000 ms
                        // gives 40000 < 41000, so a scan starts.
                        if (!AlertApplication.getInstance().getAppSettings().isWifiScanEnabled())
                            if ((Long) lastScanTime.getValue() + 30000 < Timing2.currentTimeMillis()) {
                                log.info("starting wifi scan because it is not enabled but we need to debug connection and the last scan was more than 30 seconds ago");
                                wifiManager.startScan();
                                // The timestamp is updated right after the request, so a failing
                                // scan is not retried on every round.
                                lastScanTime.setValue(Timing2.currentTimeMillis());
                            }
                    }
                } catch (Exception e) {
                    log.info("Error starting wifi scan!");
                }
                try {
                    // Reports the scan results currently held by WifiManager, which may come from
                    // an earlier scan.
                    final List<ScanResult> results = wifiManager.getScanResults();
                    final String active = wifiInfo.getSSID();

                    final List scanResults = new ArrayList();
                    for (ScanResult r : results) {
                        NetworkListener.ScanResult2 s = new NetworkListener.ScanResult2();
                        s.ssid = r.SSID;
                        s.bssid = r.BSSID;
                        s.frequency = r.frequency;
                        s.centerFreq0 = r.centerFreq0;
                        s.centerFreq1 = r.centerFreq1;
                        // Converts the platform channel-width code into the listener's own enum.
                        s.channelWidth = NetworkListener.ChannelWidth.fromCode(r.channelWidth);
                        s.rssi = r.level;
                        scanResults.add(s);
                    }
                    listener.onWifiStats(wifiInfo.getSSID(), wifiInfo.getBSSID(), wifiInfo.getRssi(), wifiInfo.getFrequency(), scanResults);
                } catch (Throwable tt) {
                    // Errors while building the scan report are logged here so the RSSI already
                    // read is still returned.
                    log.error("Error getting wifi state: " + tt);
                }
            }
        } catch (Exception e) {
            log.error("Error getting wifi state: " + e);
        }

        return ret;
    }

    /**
     * Reads the cell state and reports it to the listener.
     *
     * @return the registered network type and the values of the registered cell
     */
    private Pair readCellState(final TelephonyManager tm, final EventListener listener) {
        // If anything below fails, the result is "UNKNOWN" together with whatever extras were
        // written before the failure.
        String networkType = "UNKNOWN";
        final Map<String, Double> extraState = new HashMap<String, Double>();

        try {
            final List ll = tm.getAllCellInfo();
            final List scanResults = new ArrayList();
            // Starts from zero and null values. When no cell is registered, the snapshot keeps
            // them, so the type stays "UNKNOWN" and the id and registered type stay null.
            final CellSnapshot state = new CellSnapshot(networkType, extraState, ll, 0, 0, null, null, null, 0, scanResults).analyze();
            networkType = state.getNetworkType();

            // Sends the full cell list, including non-registered cells, through scanResults, which
            // analyze() filled in place.
            listener.onCellStatus(state.getAgeMillis(), state.getCellId(), state.getDbm2(), state.getLevel2(), state.getPlmn(), state.getRegisteredType(), scanResults);

            log.debug("There are " + ((ll != null) ? ll.size() : "0") + " cells ");
        } catch (Throwable tt) {
            log.error("Error getting celular stats");
        }
        // Callers read first as the type String and second as a Map of String to Double.
        return new Pair(networkType, extraState);
    }

    /**
     * Build the expression inputs that can be used.
     *
     * @param cellState
     * @param scanWifiStrength
     * @param lastRTT
     */
    private PrimitiveElement[] buildExpressionInputs(final long lastRTT, final long scanWifiStrength, final Map cellState) {
        // The array holds two fixed arguments plus one per extras entry. For example, three cell
        // extras give five arguments, with rtt and wifiDbm first.
        int n = 0;
        final PrimitiveElement[] ret = new PrimitiveElement[2 + cellState.size()];
        // parameters General
        ret[n++] = new Argument("rtt", lastRTT);
        ret[n++] = new Argument("wifiDbm", scanWifiStrength);
        for (Iterator i = cellState.entrySet().iterator(); i.hasNext(); ) {
            final Map.Entry entry = (Map.Entry) i.next();
            // Each map value must be a Double, otherwise the cast throws out of this method.
            ret[n++] = new Argument((String) entry.getKey(), (Double) entry.getValue());
        }
        return ret;
    }

    /**
     * Expression with value comparison for selecting the network.
     *
     * @param expr the expression
     * @param params the arguments of the expression
     * @return the value of the expression, 0 if it cannot be evaluated
     */
    protected static double evaluateExpression(final String expr, final PrimitiveElement[] params) {
        // Parses and evaluates the expression with the given arguments. A thrown exception is
        // logged and the method returns 0, which counts as a negative vote.
        try {
            final Expression e = new Expression(expr, params);
            return e.calculate();
        } catch (Exception e) {
            log.error("Error evaluating Expression " + expr + " " + e);
        }
        return 0;
    }

    /**
     * Returns zero, one or two certificate holders, with the server entry first. A null alias, or
     * one that differs from the stored name, adds nothing.
     */
    public static List buildConfigEntries(final String serverAlias, final String clientAlias) {

        final List ret = new ArrayList();

        // copy the keys being currently used into the settings
        if (serverAlias != null && serverAlias.equals(serverName)) {
            ConfigFileHelper.CertificateHolder value = new ConfigFileHelper.CertificateHolder();
            // The thumbprint field carries a fixed role label rather than a digest of the
            // certificate.
            value.setThumbprint("Server");
            value.setCertificate(NetworkHandoverMonitor.serverCertificate);
            value.setAlias(NetworkHandoverMonitor.serverName);
            ret.add(value);
        }
        if (clientAlias != null && clientAlias.equals(clientName)) {
            ConfigFileHelper.CertificateHolder value = new ConfigFileHelper.CertificateHolder();
            value.setThumbprint("Client");
            value.setCertificate(clientCertificate);
            value.setAlias(clientName);
            ret.add(value);
        }
        return ret;
    }

    /**
     * Builds one callback per transport. The captured connectionType decides which pair of fields
     * each event updates.
     */
    private ConnectivityManager.NetworkCallback createNetworkCallback(final NetworkType connectionType) {

        return new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network theNetwork) {

                log.info("ConnectivityManager.Network onAvailable " + connectionType + " (" + theNetwork.getClass().getSimpleName() + ")");
                listener.onSignalQualityChanged(connectionType, NetworkListener.SignalQuality.Good);

                // The network and its addresses are stored together under lock, so classifyAddress
                // sees a matching pair. If no link properties are returned, the address list keeps
                // its previous value.
                if (connectionType == NetworkType.Cellular) {
                    synchronized (lock) {
                        cellNetwork = theNetwork;
                        final LinkProperties prop = connectivityManager.getLinkProperties(theNetwork);
                        if (prop != null) {
                            cellLinkAddresses = prop.getLinkAddresses();
                            for (LinkAddress prop2 : cellLinkAddresses) {
                                log.info("ConnectivityManager.Network CellLinkAddress " + prop2.toString() + " " + prop.getInterfaceName());
                            }
                        }
                    }
                }
                // Wi-Fi counterpart of the cellular branch above, using the same lock.
                if (connectionType == NetworkType.Wifi) {
                    synchronized (lock) {
                        wifiNetwork = theNetwork;
                        final LinkProperties prop = connectivityManager.getLinkProperties(theNetwork);
                        if (prop != null) {
                            wifiLinkAddresses = prop.getLinkAddresses();
                            for (LinkAddress prop2 : wifiLinkAddresses) {
                                log.info("ConnectivityManager.Network WifiLinkAddress " + prop2.toString() + " " + prop.getInterfaceName());
                            }
                        }
                    }
                }
            }

            @Override
            public void onLost(Network theNetwork) {
                // Clears both the network and its addresses, so new connections on this transport
                // fail and classifyAddress stops matching it.
                log.info("ConnectivityManager.Network onLost " + connectionType + " (" + theNetwork.getClass().getSimpleName() + ")");
                listener.onSignalQualityChanged(connectionType, NetworkListener.SignalQuality.Lost);

                if (connectionType == NetworkType.Cellular) {
                    synchronized (lock) {
                        cellNetwork = null;
                        cellLinkAddresses = null;
                    }
                }
                if (connectionType == NetworkType.Wifi) {
                    synchronized (lock) {
                        wifiNetwork = null;
                        wifiLinkAddresses = null;
                    }
                }
            }

            @Override
            public void onUnavailable() {
                // Called when the request could not be satisfied; only the network reference is
                // cleared here.
                log.info("ConnectivityManager.Network onUnavailable " + connectionType + " (" + connectivityManager.getClass().getSimpleName() + ")");
                listener.onSignalQualityChanged(connectionType, NetworkListener.SignalQuality.Unavailable);

                if (connectionType == NetworkType.Cellular) {
                    synchronized (lock) {
                        cellNetwork = null;
                    }
                }
                if (connectionType == NetworkType.Wifi) {
                    synchronized (lock) {
                        wifiNetwork = null;
                    }
                }
            }

            @Override
            public void onLosing(Network theNetwork, int maxMsToLive) {
                log.info("ConnectivityManager.Network onLosing " + connectionType + " (" + theNetwork.getClass().getSimpleName() + ")");
                // The network is expected to disconnect soon, which is reported as VeryBad while
                // the network fields stay set.
                listener.onSignalQualityChanged(connectionType, NetworkListener.SignalQuality.VeryBad);
            }

            @Override
            public void onLinkPropertiesChanged(Network theNetwork, LinkProperties properties) {
                // Only logs the new properties. The addresses used by classifyAddress are captured
                // only in onAvailable.
                StringBuilder build = new StringBuilder();
                try {
                    build.append("Name=" + properties.getInterfaceName());
                    // The DHCP server getter needs API 30 and the MTU getter below needs API 29,
                    // so both are skipped on older devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && properties.getDhcpServerAddress() != null) {
                        build.append(" DHCP-Address=" + properties.getDhcpServerAddress().toString());
                    }
                    build.append(" Domains=" + properties.getDomains());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        build.append(" Mtu=" + properties.getMtu());
                    }
                    final ProxyInfo proxy = properties.getHttpProxy();
                    if (proxy != null) {
                        build.append(" Proxy=" + proxy.getHost() + ":" + proxy.getPort());
                    }

                    for (InetAddress addr : properties.getDnsServers()) {
                        build.append(" DNS=" + addr.toString());
                    }
                    for (LinkAddress net : properties.getLinkAddresses()) {
                        build.append(" LinkAddr=" + net.getAddress().toString());
                    }
                    for (RouteInfo r : properties.getRoutes()) {
                        build.append(" Route=" + r.getDestination() + "@" + r.getInterface());
                    }
                } catch (Exception e) {
                    // A failure partway through keeps the text built so far and appends the error.
                    build.append(" Error:" + e);
                }
                log.info("ConnectivityManager.Network onLinkPropertiesChanged " + connectionType + " (" + theNetwork.getClass().getSimpleName() + ") " + build.toString());
            }

            @Override
            public void onCapabilitiesChanged(Network theNetwork, final NetworkCapabilities capabilities) {

                // add all kind of capabilities here:
                final StringBuilder build = new StringBuilder();
                build.append("Capabilities:: ");
                try {
                    // Maps each capability constant to its label. Constants from newer API levels
                    // are added only on devices that define them.
                    HashMap<Integer, String> knownCaps = new HashMap<Integer, String>();

                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_MMS, "MMS");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_SUPL, "SUPL");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_DUN, "DUN");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_FOTA, "FOTA");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_IA, "IA");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_IMS, "IMS");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_CBS, "CBS");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P, "WIFI_P2P");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_XCAP, "XCAP");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_EIMS, "EIMS");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_RCS, "RCS");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL, "CAPTIVE_PORTAL");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_NOT_VPN, "NOT_VPN");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_INTERNET, "INTERNET");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_NOT_METERED, "NOT_METERED");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, "NOT_RESTRICTED");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_TRUSTED, "TRUSTED");
                    knownCaps.put(NetworkCapabilities.NET_CAPABILITY_VALIDATED, "VALIDATED");

                    // Known Capabilities on API 28+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_FOREGROUND, "FOREGROUND");
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, "NOT_CONGESTED");
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, "NOT_ROAMING");
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, "NOT_SUSPENDED");
                    }

                    // Known Capabilities on API 29+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_MCX, "MCX");
                    }
                    // Known Capabilities on API 30+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED, "TEMPORARILY_NOT_METERED");
                    }
                    // Known Capabilities on API 31+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_ENTERPRISE, "ENTERPRISE");
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_HEAD_UNIT, "HEAD_UNIT");
                    }
                    // Known Capabilities on API 33+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_MMTEL, "MMTEL");
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_PRIORITIZE_BANDWIDTH, "PRIORITIZE_BANDWIDTH");
                        knownCaps.put(NetworkCapabilities.NET_CAPABILITY_PRIORITIZE_LATENCY, "PRIORITIZE_LATENCY");
                    }

                    // HashMap iteration order is not fixed, so the order of capabilities in the
                    // log can vary.
                    final Iterator it = knownCaps.entrySet().iterator();
                    while (it.hasNext()) {
                        final Map.Entry pair = (Map.Entry) it.next();
                        // A failure on one capability is recorded inline and the loop goes on with
                        // the rest.
                        try {
                            build.append((String) pair.getValue());
                            build.append("=");
                            build.append(capabilities.hasCapability((Integer) pair.getKey()));
                            build.append("  ");
                        } catch (Exception e) {
                            build.append((String) pair.getValue());
                            build.append("=Error:");
                            build.append(e.getMessage());
                            build.append("  ");
                        }
                    }
                    build.append("Transports:: ");
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        build.append("CELLULAR,");
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        build.append("WIFI,");
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
                        build.append("BLUETOOTH,");

                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        build.append("ETHERNET,");
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                        build.append("VPN,");
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
                        build.append("WIFI_AWARE,");
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN))
                        build.append("WIFI_LOWPAN,");
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_USB))
                        build.append("WIFI_USB,");

                    // Bandwidth figures are estimates reported by the system, in kbps.
                    build.append(" DownBandwidthKbps=" + capabilities.getLinkDownstreamBandwidthKbps());
                    build.append(" UpBandwidthKbps=" + capabilities.getLinkUpstreamBandwidthKbps());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        build.append(" SignalStrength=" + capabilities.getSignalStrength());
                    }
                } catch (Exception e) {
                    build.append("Error: ");
                    build.append(e.toString());
                }

                log.info("ConnectivityManager.Network onCapabilitiesChanged " + connectionType + " (" + theNetwork.getClass().getSimpleName() + ") " + build.toString());

                // The listener takes upstream bandwidth before downstream.
                listener.onNetworkCapabilities(connectionType, capabilities.getLinkUpstreamBandwidthKbps(), capabilities.getLinkDownstreamBandwidthKbps());
            }
        };
    }

    /**
     * Finds the network a local address belongs to.
     */
    NetworkType classifyAddress(final InetAddress theAddress) {
        // Compares raw address bytes against each link address, checking cellular first, so an
        // address present on both lists counts as Cellular. Addresses of different lengths, such
        // as 4-byte and 16-byte forms, never match.
        if (theAddress == null)
            return NetworkType.Unknown;

        final List<LinkAddress> lcellAddresses, lwifiAddresses;
        // Only the list references are copied under lock; the lists themselves are iterated after
        // the lock is released.
        synchronized (lock) {
            lcellAddresses = cellLinkAddresses;
            lwifiAddresses = wifiLinkAddresses;
        }

        if (lcellAddresses != null)
            for (LinkAddress prop2 : lcellAddresses) {
                final byte[] one = prop2.getAddress().getAddress();
                final byte[] other = theAddress.getAddress();
                if (Arrays.equals(one, other))
                    return NetworkType.Cellular;
            }
        if (lwifiAddresses != null)
            for (LinkAddress prop2 : lwifiAddresses) {
                final byte[] one = prop2.getAddress().getAddress();
                final byte[] other = theAddress.getAddress();
                if (Arrays.equals(one, other))
                    return NetworkType.Wifi;
            }
        return NetworkType.Unknown;
    }

    @Override
    public void setCurrentRtt(final long rtt) {
        // Stored for the next periodic check, where it becomes the "rtt" argument.
        this.lastRtt = rtt;
    }

    /**
     * Socket factory creation.
     */
    @Override
    public SocketConnection connectWithFactory(final String host, final int port, final SocketFactory socketFactory, final NetworkType currentNetwork, final String connectionUri) throws IOException {
        // Builds the socket through the supplied factory, which binds it to the network that
        // factory came from.
        return new TlsSocket(this, context, settings, host, port, socketFactory, connectionUri, currentNetwork);
    }

    /**
     * Socket creation using default network selection strategy
     */
    @Override
    public SocketConnection connect(final String host, final int port, final NetworkType currentNetwork, final String connectionUri) throws IOException {
        log.info("createSocket " + host + " " + currentNetwork + " ");
        // An explicit Cellular or Wifi request must use that network's own factory. If the network
        // is not present, SocketProviderException is thrown rather than falling back.
        if (currentNetwork == NetworkType.Cellular || currentNetwork == NetworkType.Wifi) {
            final SocketFactory fwifi, fcell;
            // Both factories are taken under lock so the choice below uses one consistent view of
            // the networks.
            synchronized (lock) {
                fwifi = (wifiNetwork != null) ? wifiNetwork.getSocketFactory() : null;
                fcell = (cellNetwork != null) ? cellNetwork.getSocketFactory() : null;
            }
            if (currentNetwork == NetworkType.Cellular) {
                if (fcell == null) {
                    log.info("Cannot create cellular connection to " + host + " because the network is not active");
                    throw new SocketProviderHolder.SocketProviderException("Required Cellular Network is currently not active");
                } else {
                    log.info("createSocketWithFactory " + host + " CELL");
                    return connectWithFactory(host, port, fcell, currentNetwork, connectionUri);
                }
            } else if (currentNetwork == NetworkType.Wifi) {
                if (fwifi == null) {
                    log.info("Cannot create wifi connection to " + host + " because the network is not active");
                    throw new SocketProviderHolder.SocketProviderException("Required Wifi Network is currently not active");
                } else {
                    log.info("createSocketWithFactory " + host + " WIFI");
                    return connectWithFactory(host, port, fwifi, currentNetwork, connectionUri);
                }
            }
        }

        // Reached for Unknown or any other requested type; the system's default routing is used
        // from here on.
        log.debug("Creating Socket " + host + ":" + port);

        // May be null when no network is active. The wifi-only branch then fails with "Network is
        // not available".
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (!settings.isWifiOnly()) {

            // Labels the socket Wifi or Cellular from the active network type, and Unknown for any
            // other type or no network.
            NetworkType useNetwork = NetworkType.Unknown;
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    useNetwork = NetworkType.Wifi;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    useNetwork = NetworkType.Cellular;
                }
            }

            log.debug("wifi only is turned off!");
            final TlsSocket channelSocket = new TlsSocket(this, context, settings, host, port, connectionUri, useNetwork);

            // check the detected network by IP:
            final NetworkType realNet = classifyAddress(channelSocket.getAddress());
            if (realNet != useNetwork && realNet != NetworkType.Unknown) {
                log.info("Changing from guessed network-type " + useNetwork + " to calculated " + realNet);
            }
            return channelSocket;
        } else {
            // In wifi-only mode the checks run in order: an active network, then that network
            // being Wi-Fi, then an SSID, and each failure throws an IOException.
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            log.debug("only connect to wifi networks.");

            if (activeNetwork == null || !activeNetwork.isAvailable()) {
                throw new IOException("Network is not available...");
            }
            if (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
                throw new IOException("Connection type is not WIFI, but Wifi is required. Current connection type is: " + " " + activeNetwork.getTypeName());
            }
            if (wifiInfo == null || wifiInfo.getSSID() == null) {
                throw new IOException("Cannot connect because there is no Wifi-Connection and Wifi-Only Config Option is enabled.");
            }

            final String activeSsid = wifiInfo.getSSID();
            // Without the known-SSID restriction any Wi-Fi network is accepted.
            if (!settings.isWifiKnownOnly()) {
                log.debug("Don't care about wifi network, using " + activeSsid);
                return new TlsSocket(this, context, settings, host, port, connectionUri, NetworkType.Wifi);
            } else {
                // The setting is a comma-separated list, and each entry is trimmed before
                // comparison.
                final String knownSsid = settings.getWifiKnownSsids().trim();
                String cmp = activeSsid;
                // Android reports the SSID in double quotes
                if (activeSsid.length() >= 2 && activeSsid.startsWith("\"") && activeSsid.endsWith("\""))
                    cmp = activeSsid.substring(1, activeSsid.length() - 1);

                // For example, a reported SSID of "\"Office\"" becomes Office, and the setting
                // "Home, Office" matches on its second entry. A connected "office" only logs a
                // case-mismatch warning and then throws.
                for (String ssid : knownSsid.split(",")) {
                    if (ssid.trim().equals(cmp))
                        return new TlsSocket(this, context, settings, host, port, connectionUri, NetworkType.Wifi);
                    else
                        logSsidMismatch(cmp, ssid); // log apparent mismatches caused by case
                }

                // Reached when no entry matched, including when the setting is empty.
                throw new IOException("Cannot connect because wifi " + wifiInfo.getSSID() + " is not in " + knownSsid);
            }
        }
    }

    /**
     * Handles the alias returned by the client certificate selection.
     */
    public static void onClientCertificateSelected(final String alias, final Context context) {
        // Reads the static holder once, so a concurrent change does not affect this call. Null
        // means nobody is waiting for the result.
        final ValueHolder callback = pendingCertificateCallback;
        if (callback == null) {
            log.error("Client certificate selection returned " + alias + " but the selection is already gone!");
            return;
        }
        // A null alias, a denied selection and any KeyChain failure all set the holder to null, so
        // the waiting side sees one failure value.
        if (alias == null) {
            log.error("Client Certificate selection returned null");
            callback.setValue(null);
            return;
        }

        if ("android:alias-selection-denied".equals(alias)) {
            log.error("Client Certificate denied by MDM!");
            callback.setValue(null);
            return;
        }

        try {
            // Loads the key and chain for the chosen alias; either may be null, which the log line
            // below allows for.
            final PrivateKey key = KeyChain.getPrivateKey(context, alias);
            final X509Certificate[] chain = KeyChain.getCertificateChain(context, alias);

            log.debug("Selected private Key alias " + alias + " returned " + ((key != null) ? key.getAlgorithm() : null) + " with chain length " + ((chain != null) ? chain.length : -1));
            // The stored value is a Pair of (alias, key) with the certificate chain as its second
            // element.
            callback.setValue(Pair.create(Pair.create(alias, key), chain));
        } catch (Exception e) {
            log.error("Client Certificate Error: " + e);
            callback.setValue(null);
        }
    }

}
