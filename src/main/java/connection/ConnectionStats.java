package connection;

import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.NetworkListener;
import app.diagnostics.NetworkListener.ScanResult2;
import app.diagnostics.NetworkListener.SignalQuality;
import app.diagnostics.NetworkType;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;
import app.diagnostics.UITrack.UITrackListener;

import app.alert3.Alert;
import app.alert3.AlertReaction2;
import app.alert3.ConnectivityEvent;
import app.alert3.ConnectivityEvent.EventType;
import app.alert3.ConnectivityEvent.HandoverStats;
import app.alert3.ConnectivityEvent.NetworkInfo2;

import app.beacon2.BeaconData;
import app.beacon2.BeaconLocation;
import app.beacon2.LocationCollector;
import app.beacon2.WifiScanResult;
import app.beacon2.WifiScanResult.WifiAccessPoint;

/**
 * Collects connection, call, battery, UI and location statistics. Counters build up until
 * snapshotAndReset. Events go to the target at once and stay in a time window. Every callback does
 * nothing while level is below 1.
 */
public class ConnectionStats implements NetworkListener, UITrackListener {

    private static final Logger2 LOG = LoggerFactory2.getLogger(ConnectionStats.class);


    /**
     * The counters are atomic so callbacks can count without holding this lock.
     */
    private final AtomicInteger incomingAlerts = new AtomicInteger();

    private final AtomicInteger answeredAlerts = new AtomicInteger();

    private final AtomicInteger userInteractions = new AtomicInteger();

    private final AtomicInteger manualReconnects = new AtomicInteger();

    private final AtomicInteger connectAttempts = new AtomicInteger();

    private final AtomicInteger authErrors = new AtomicInteger();

    private final AtomicInteger tcpConnectOk = new AtomicInteger();

    private final AtomicInteger timeoutFailures = new AtomicInteger();

    private final AtomicInteger unknownFailures = new AtomicInteger();

    private final AtomicInteger authTimeouts = new AtomicInteger();

    private final AtomicInteger ackTimeouts = new AtomicInteger();

    private final AtomicInteger heartbeatTimeouts = new AtomicInteger();

    /**
     * Time of call being active this window
     */
    private long activeMillis;

    /**
     * Whether call is set to active
     */
    private boolean callActive;

    /**
     * Last checked call time.
     */
    private long callStartMillis;

    /**
     * Holds up to four recent descriptions per source, newest first, as filled by logEvent.
     */
    private final Map<LocationCollector.LocationType, Deque<String>> connectionLocations = new HashMap<LocationCollector.LocationType, Deque<String>>();

    /**
     * Copy taken at the last disconnect; null until one happens and after reset. Only the map is
     * copied, so its deques are the same objects as in connectionLocations.
     */
    private Map<LocationCollector.LocationType, Deque<String>> lastDisconnectLocations = null;

    private final Target target;

    /**
     * Event being filled until the next publish.
     */
    private ConnectivityEvent currentEvent = new ConnectivityEvent();

    private final Map<String, AtomicInteger> disconnectReasons = new HashMap<String, AtomicInteger>();

    private final Map<Integer, AtomicInteger> sentErrors = new HashMap<Integer, AtomicInteger>();

    private float lastBattery = 0;

    private int batteryStatus;

    private int chargeStatus;

    private int level;

    private NetworkType connectionWay;

    /**
     * Holds at most 30 entries, keyed by Timing2.nanoTime() when recorded.
     */
    private final List<Map.Entry<Long, String>> uiEvents = new ArrayList<Map.Entry<Long, String>>();

    private final SensorReader rttHistogram;

    private final SensorReader cellDbmHistogram;

    private final SensorReader wifiDbmHistogram;

    private String lastErrorMessage;

    private final List<ConnectivityEvent> history = new ArrayList<ConnectivityEvent>();

    /**
     * Registers as the UI track listener. Level starts at 0, so nothing is recorded until
     * configure raises it.
     */
    public ConnectionStats(Target target) {
        this.target = target;
        UITrack.setListener(this);
        level = 0;
        this.rttHistogram = new RangeBucketedHistogram(new int[]{
                10,
                100,
                1000,
                5000,
                20000,
                100000,
        }, new int[]{
                1,
                10,
                100,
                250,
                1000,
                10000,
        }, new int[]{
                1,
                10,
                100,
                250,
                1000,
                10000
        });
        this.cellDbmHistogram = new BucketedHistogram(1,1);
        this.wifiDbmHistogram = new BucketedHistogram(1,1);
        // Starts the first call-percentage window here.
        lastCallCheckMillis = Timing2.currentTimeMillis();
    }

    /**
     * A zero is left out of the snapshot, so a missing key means 0.
     */
    private void putFloat(Map<String, String> m, String key, float value) {
        if (value != 0)
            m.put(key, "" + value);
    }

    private void putInt(Map<String, String> m, String key, int value) {
        if (value != 0)
            m.put(key, "" + value);
    }

    /**
     * Skips values that StringUtils.isEmpty reports as empty.
     */
    private void putStringIfSet(Map<String, String> m, String key, String value) {
        if (!StringUtils.isEmpty(value))
            m.put(key, value);
    }

    /**
     * Completes the current event, starts a new one based on it and keeps
     * the completed event in the history window.
     */
    private void publish(EventType type) {
        ConnectivityEvent event = this.currentEvent;
        event.setCreatedAt(Timing2.nanoTime());
        // After this swap, callbacks fill the new event and this method only sets the type on the
        // old instance.
        this.currentEvent = new ConnectivityEvent(event);
        event.setType(type);
        synchronized (history) {
            history.add(event);
            final long cutoff = Timing2.nanoTime() - (historyWindowSeconds * 1000);
            // History is appended in time order, so expired events are always at the front.
            while (!history.isEmpty() && history.get(0).getCreatedAt() < cutoff) {
                history.remove(0);
            }
        }

        // Runs outside the history lock; onDisconnect still holds this lock here.
        this.target.onEvent(event);
    }

    /**
     * Returns null for null input. The single frequency fills all three frequency arguments and
     * the width is fixed at 20 MHz.
     */
    private List<ConnectivityEvent.NetworkInfo2> toChannelInfos(List<ScanResult2> list) {
        if (list == null)
            return null;
        List<ConnectivityEvent.NetworkInfo2> r = new ArrayList<ConnectivityEvent.NetworkInfo2>();
        for (ScanResult2 item : list) {
            r.add(new ConnectivityEvent.NetworkInfo2(
                    item.ssid,
                    item.bssid,
                    item.frequency,
                    item.rssi,
                    item.frequency,
                    item.frequency,
                    ConnectivityEvent.ChannelWidth.CHANNEL_WIDTH_20MHZ
            ));
        }
        return r;
    }

    private void addUiEvent(String action) {
        // UI events are recorded only at level 2 and above.
        if (level < 2)
            return;

        synchronized (this) {
            uiEvents.add(MapEntries.newEntry(Timing2.nanoTime(), action));
            // Removing index 0 drops the oldest, keeping the 30 newest.
            while (uiEvents.size() > 30) {
                uiEvents.remove(0);
            }
        }
    }

    private void putHistogram(Map<String, String> m, String key, SensorReader histogram){
        if (histogram.getCount() > 0){
            String hist = HistogramFormatter.toJson(histogram);
            m.put(key + "_HISTOGRAM", hist);
            putInt(m, key + "_MAX", histogram.getMaximum());
            putInt(m, key + "_MIN", histogram.getMinimum());
            m.put(key + "_MEAN", HistogramFormatter.decimalFormat.format(histogram.getAverage()));

        }
    }

    /** Last check for call percentage */
    private long lastCallCheckMillis;

    /**
     * Returns a copy so callers can iterate without the lock. Below level 1 the result is empty
     * even if events remain.
     */
    public List<ConnectivityEvent> getHistory() {
        synchronized (history) {
            if (this.level < 1)
                return new ArrayList<ConnectivityEvent>();
            return new ArrayList<ConnectivityEvent>(history);
        }
    }

    public Map<String, String> snapshotAndReset() {
        // Window length in whole seconds since the last snapshot or since construction.
        final long sampleTimeSec = (Timing2.currentTimeMillis() - lastCallCheckMillis) / 1000;
        lastCallCheckMillis = Timing2.currentTimeMillis();
        // An ongoing call is split at the snapshot. Its elapsed whole seconds count in this window
        // and its start moves to now, so activeMillis holds seconds here, like sampleTimeSec.
        if (callActive) {
            activeMillis += ((Timing2.currentTimeMillis() - callStartMillis) / 1000);
            callStartMillis = Timing2.currentTimeMillis();
        }
        // Example: 30 s active in a 120 s window gives 25. A window shorter than one second
        // reports 0 rather than dividing by zero.
        long asPercentage = sampleTimeSec > 0 ? (activeMillis * 100) / sampleTimeSec : 0;
        activeMillis = 0;


        synchronized (this) {
            Map<String, String> r = new HashMap<String, String>();
            // Always present, even when 0, unlike the putInt keys.
            r.put("CALL_ACTIVE_PERCENTAGE", "" + asPercentage);
            putInt(r, "INCOMMING_ALERTS_COUNT", incomingAlerts.get());
            putInt(r, "ANSWERED_ALERTS_COUNT", answeredAlerts.get());
            putInt(r, "USER_INTERACTIONS", userInteractions.get());
            putInt(r, "MANUAL_RECONNECTS", manualReconnects.get());
            putInt(r, "CON_ATTEMPTED", connectAttempts.get());
            putInt(r, "AUTH_ERRORS", authErrors.get());
            putInt(r, "CON_ATTEMTED_TCP_OK", tcpConnectOk.get());
            putInt(r, "CON_ATTEMTED_FAIL_TIMEOUT", timeoutFailures.get());
            putInt(r, "CON_ATTEMTED_FAIL_UNKNOWN", unknownFailures.get());
            putFloat(r, "LAST_BATTERY",lastBattery);
            putInt(r, "LAST_BATTERY_STATUS",batteryStatus);
            putInt(r, "LAST_CHARGE_STATUS",chargeStatus);
            putInt(r, "AUTH_TIMEOUT", authTimeouts.get());
            putStringIfSet(r, "LAST_RECEIVE_ERROR_MSG", lastErrorMessage);

            putInt(r, "ACKNOWLEDGE_TIMEOUTS", ackTimeouts.get());
            putInt(r, "HEARTBEAT_TIMEOUTS", heartbeatTimeouts.get());
            // Sent as the ordinal, so reordering NetworkType changes the reported value.
            if (connectionWay != null)
                r.put("CURRENT_CONNECTION_WAY", ""+connectionWay.ordinal());

            if (!uiEvents.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<Long, String> entry : uiEvents) {
                    builder.append("(")
                            .append(entry.getKey())
                            .append(",")
                            .append(entry.getValue())
                            .append("),");
                }
                String s = builder.toString();
                // Format is "(nanos,action)" pairs joined by commas, e.g.
                // "(12,nav:Home),(40,action:ok)". A non-empty list guarantees a trailing comma to
                // cut.
                r.put("LAST_UI_EVENTS", s.substring(0, s.length() - 1));
            }

            putHistogram(r, "RTT", rttHistogram);
            putHistogram(r, "CELL_DBM", cellDbmHistogram);
            putHistogram(r, "WIFI_DBM", wifiDbmHistogram);

            if (!connectionLocations.isEmpty()) {
                for (Map.Entry<LocationCollector.LocationType, Deque<String>> entry : connectionLocations.entrySet()) {
                    // Newest first, because logEvent adds at the front.
                    r.put("LAST_LOCATIONS_" + entry.getKey(), StringUtils.join(new ArrayList<String>(entry.getValue()), ","));
                }
            }

            if (disconnectReasons != null && !disconnectReasons.isEmpty()) {
                for (Map.Entry<String, AtomicInteger> entry : disconnectReasons.entrySet()) {
                    putInt(r, "DISCONNECT_REASON_" + entry.getKey(), entry.getValue().get());
                }
            }

            if (lastDisconnectLocations != null && !lastDisconnectLocations.isEmpty()) {
                for (Map.Entry<LocationCollector.LocationType, Deque<String>> entry : lastDisconnectLocations.entrySet()) {
                    r.put("LAST_DISCONNECT_LOCATIONS_" + entry.getKey(), StringUtils.join(new ArrayList<String>(entry.getValue()), ","));
                }
            }

            if (sentErrors != null && !sentErrors.isEmpty()) {
                for (Map.Entry<Integer, AtomicInteger> entry : sentErrors.entrySet()) {
                    // Keyed by status code; every present count is at least 1.
                    r.put("SENT_ERROR_" + entry.getKey(), "" + entry.getValue().get());
                }
            }

            // Clears counters, maps and histograms but keeps history, level, call state,
            // connectionWay and the current event.
            reset();
            return r;
        }
    }

    /**
     * Can be called without a snapshot. Takes the same lock as the synchronized callbacks.
     */
    public void reset() {
        synchronized (this) {
            disconnectReasons.clear();
            sentErrors.clear();
            rttHistogram.reset();
            cellDbmHistogram.reset();
            wifiDbmHistogram.reset();
            incomingAlerts.set(0);
            answeredAlerts.set(0);
            userInteractions.set(0);
            manualReconnects.set(0);
            connectAttempts.set(0);
            authErrors.set(0);
            tcpConnectOk.set(0);
            timeoutFailures.set(0);
            unknownFailures.set(0);
            authTimeouts.set(0);
            ackTimeouts.set(0);
            heartbeatTimeouts.set(0);
            connectionLocations.clear();
            uiEvents.clear();
            lastDisconnectLocations = null;
            lastBattery = 0;
            batteryStatus = 0;
            chargeStatus = 0;
            lastErrorMessage = null;
        }
    }

    /**
     * Below 1 nothing is recorded. At 2 and above UI events are recorded too, and incoming alerts
     * are counted only above 1. The existing history is kept.
     */
    public void configure(int level, int historyWindowSeconds) {
        this.level = level;
        this.historyWindowSeconds = historyWindowSeconds;
    }

    private int historyWindowSeconds = 300;

    @Override
    public void onProactiveHandoverStats(NetworkType networkType, int cellDbm, int wifiDbm, int handoverToCellCounter, int handoverToWifiCounter, String cellExpr, String wifiExpr, Map exprValues) {
        if (this.level < 1) return;
        currentEvent.setDetails(
                networkType,
                cellDbm,
                wifiDbm,
                handoverToCellCounter,
                handoverToWifiCounter,
                cellExpr,
                wifiExpr,
                exprValues
        );

        publish(EventType.PROACTIVE_HANDOVER_STATS);
    }

    @Override
    public void onConnectionWay(NetworkType type, boolean connected) {
        if (this.level < 1) return;
        // connectionWay changes on every availability change, but an event is published only when
        // connected.
        this.connectionWay = type;
        currentEvent.setTarget(type);
        if (connected)
            publish(EventType.RECONNECT);
    }

    @Override
    public void onCellDbm(int cellDbm) {
        if (this.level < 1) return;
        this.cellDbmHistogram.add(cellDbm);
        currentEvent.setRssi(cellDbm);
        publish(EventType.CELL_STATS);
    }

    @Override
    public void onCellStatus(long timestamp, String cellId, int cellStrength, int cellLevel, String cellCarrier, String cellNetworkType, List visibleCells) {
        if (this.level < 1) return;

        // A value of -127 is not added to the histogram but still goes into the event.
        if (cellStrength != -127)
            this.cellDbmHistogram.add(cellStrength);

        currentEvent.setNetworkInfo(
                timestamp,
                cellId,
                cellCarrier,
                cellNetworkType,
                cellStrength,
                cellLevel,
                visibleCells
        );

        publish(EventType.CELL_STATS);
    }

    @Override
    public void onNetworkCapabilities(NetworkType type, int minSize, int maxSize) {
        if (this.level < 1) return;
        // Other network types are ignored. Each matching type publishes its own event type.
        if (type == NetworkType.Cellular) {
            currentEvent.setRssiRange(minSize, maxSize);
            publish(EventType.CELL_STATS);
        }
        if (type == NetworkType.Wifi) {
            currentEvent.setIndexRange(minSize, maxSize);
            publish(EventType.WIFI_STATS);
        }

    }

    @Override
    public void onSignalQualityChanged(NetworkType type, SignalQuality signalQuality) {
        if (this.level < 1) return;
        if (type == NetworkType.Cellular) {
            currentEvent.setPrimaryCell(signalQuality);
            publish(EventType.CELL_STATS);
        }
        if (type == NetworkType.Wifi) {
            currentEvent.setSecondaryCell(signalQuality);
            publish(EventType.WIFI_STATS);
        }
    }

    @Override
    public void onWifiDbm(int wifiDbm) {
        if (this.level < 1) return;
        this.wifiDbmHistogram.add(wifiDbm);
        currentEvent.setSizeB(wifiDbm);
        publish(EventType.WIFI_STATS);
    }

    @Override
    public void onWifiStats(String ssid, String bssid, int rssi, int frequency, List visibleAps) {

        if (this.level < 1) return;

        if (rssi != -127)
            this.wifiDbmHistogram.add(rssi);

        currentEvent.setCellInfo(
                Timing2.nanoTime(),
                ssid,
                bssid,
                rssi,
                frequency,
                frequency,
                frequency,
                ConnectivityEvent.ChannelWidth.CHANNEL_WIDTH_20MHZ,
                toChannelInfos(visibleAps)
        );

        publish(EventType.WIFI_STATS);
    }

    @Override
    public void onConnectionAttemptFailedTimeout() {
        if (this.level < 1) return;
        timeoutFailures.incrementAndGet();
    }

    @Override
    public void onAuthenticationError() {
        if (this.level < 1) return;
        authErrors.incrementAndGet();
    }

    @Override
    public void onSystemEvent(String txt) {
        if (this.level < 1) return;
        addUiEvent("event:" + txt);
    }

    @Override
    public void onCallStateIdle() {
        if (this.level < 1) return;
        if (callActive)
            activeMillis += ((Timing2.currentTimeMillis() - callStartMillis) / 1000);
        callActive = false;
        currentEvent.setEnabled(false);
        publish(EventType.CALL_STATE_CHANGED);
    }

    @Override
    public void onException(Exception exception) {
        if (this.level < 1) return;
        // Kept for the next snapshot and attached to the current event. Nothing is published until
        // the next publish.
        lastErrorMessage = exception.getClass().getName() + ": " + exception.getMessage();
        currentEvent.setStatusText(lastErrorMessage);
    }

    @Override
    public void onHandoverAttemptFailed() {
        if (this.level < 1) return;
        publish(EventType.PROACTIVE_HANDOVER_ATTEMPT_FAILED);
    }

    @Override
    public void onConnectionAttempt() {
        if (this.level < 1) return;
        connectAttempts.incrementAndGet();
    }

    @Override
    public void onConnectionAttemptFailed() {
        if (this.level < 1) return;
        unknownFailures.incrementAndGet();
    }

    @Override
    public void onNavigate(String screen) {
        if (this.level < 1) return;
        addUiEvent("nav:" + screen);
    }

    @Override
    public void onUiUpdate(String uiUpdate) {
        if (this.level < 1) return;
        addUiEvent("ui-update:" + uiUpdate);
    }

    @Override
    public void onDisconnect(String message) {
        if (this.level < 1) return;
        // The reason count, location copy and publish happen under one lock, matching
        // snapshotAndReset.
        synchronized (this) {

            // The first occurrence of a reason starts at 1.
            if (!disconnectReasons.containsKey(message))
                disconnectReasons.put(message, new AtomicInteger(1));
            else
                disconnectReasons.get(message).incrementAndGet();

            // Captures the locations at this disconnect. Later logEvent calls change the shared
            // deques, so those changes show up here as well.
            lastDisconnectLocations = new HashMap<LocationCollector.LocationType, Deque<String>>(connectionLocations);

            currentEvent.setSourceInfo(Timing2.nanoTime(), message);
            // Passes -1 where onHeartbeat passes the RTT.
            currentEvent.setTimestamp(Timing2.nanoTime(), -1);
            publish(EventType.DISCONNECT);
        }

    }

    @Override
    public void onUserAction(String action) {
        if (this.level < 1) return;
        addUiEvent("action:" + action);
    }


    @Override
    public void onSendError(int status, String txt) {
        if (this.level < 1) return;
        synchronized (this) {
            if (!sentErrors.containsKey(status))
                sentErrors.put(status, new AtomicInteger(1));
            else
                sentErrors.get(status).incrementAndGet();
        }
    }

    @Override
    public void onAckTimeout() {
        if (this.level < 1) return;
        ackTimeouts.incrementAndGet();
    }

    @Override
    public void onConnectionAttemptTcpOk(String msg) {
        if (this.level < 1) return;
        tcpConnectOk.incrementAndGet();
        currentEvent.setDeviceId(msg);
    }

    @Override
    public void onAuthenticationTimeout() {
        if (this.level < 1) return;
        authTimeouts.incrementAndGet();
    }

    @Override
    public void onCallStateBusy() {
        if (this.level < 1) return;
        // Starts timing from now. A repeated onCallStateBusy restarts the interval without adding the
        // earlier part.
        callActive = true;
        callStartMillis = Timing2.currentTimeMillis();
        currentEvent.setEnabled(true);
        publish(EventType.CALL_STATE_CHANGED);
    }

    public void onHeartbeat(long rtt, long timestampMillis, int heartbeatIntervalSeconds) {
        if (this.level < 1) return;
        // RTT is narrowed to int for both the histogram and the event.
        rttHistogram.add((int) rtt);
        currentEvent.setTimestamp(timestampMillis, (int) rtt);
        publish(EventType.HEARTBEAT);
    }

    public void onBattery(float battery, int status, int chargeStatus) {
        if (this.level < 1) return;
        // Locked so snapshotAndReset reads all three battery fields from the same update.
        synchronized (this) {
            lastBattery = battery;
            this.batteryStatus = status;
            this.chargeStatus = chargeStatus;
        }
    }

    public void onAlert(Alert alert) {
        if (this.level < 1) return;
        incomingAlerts.incrementAndGet();
    }

    public void onAlertAnswered(Alert alert, AlertReaction2 reaction) {
        if (this.level < 1) return;
        answeredAlerts.incrementAndGet();
    }

    /**
     * Does nothing at any level.
     */
    public void onConnectionStateChanged(ConnectionState state) {
    }

    public void onUserInteraction() {
        if (this.level < 1) return;
        userInteractions.incrementAndGet();
    }

    public void logEvent(LocationCollector.LocationType sourceType, LocationCollector.Location2 location, TriggerReason triggerReason) {
        if (this.level < 1) return;
        synchronized (this) {
            try {

                Deque<String> deque;

                if (!connectionLocations.containsKey(sourceType)) {
                    deque = new ArrayDeque<String>();
                    connectionLocations.put(sourceType, deque);
                } else
                    deque = connectionLocations.get(sourceType);

                // Trims to three before adding, so each deque holds at most four entries, newest
                // first.
                while (deque.size() > 3) {
                    deque.removeLast();
                }

                deque.addFirst(triggerReason.toString() + ": " + location.describe());

                // GPS, Wi-Fi and beacon locations each update a different part of the current
                // event; other types only add a description. Nothing is published here.
                if (location instanceof GpsLocation) {
                    final GpsLocation gpsLocation = (GpsLocation) location;
                    currentEvent.setLocation(
                            gpsLocation.getTimestamp(),
                            gpsLocation.getLatitude(), gpsLocation.getLongitude(),
                            gpsLocation.getAccuracy(),
                            gpsLocation.getSource()
                    );

                } else if (location instanceof WifiScanResult) {
                    final WifiScanResult wifiScanResult = (WifiScanResult) location;
                    final WifiAccessPoint accessPoint = wifiScanResult.getConnectedAccessPoint();
                    final List<ConnectivityEvent.NetworkInfo2> networks = new ArrayList<ConnectivityEvent.NetworkInfo2>();
                    // Without visible access points the network list stays empty.
                    if (wifiScanResult.getVisibleAccessPoints() != null) {
                        for (WifiAccessPoint accessPoint1 : (List<WifiAccessPoint>) wifiScanResult.getVisibleAccessPoints()) {
                            networks.add(new ConnectivityEvent.NetworkInfo2(
                                            accessPoint1.getSsid(),
                                            accessPoint1.getBssid(),
                                            accessPoint1.getLevel(),
                                            accessPoint1.getFrequency(),
                                            accessPoint1.getCenterFreq1(),
                                            accessPoint1.getCenterFreq1(),
                                            ConnectivityEvent.ChannelWidth.fromCode(accessPoint1.getChannelWidth())
                                    )
                            );
                        }
                    }
                    // With no connected access point, empty strings, zeros and unknown width are
                    // stored, but visible networks are still included.
                    if (accessPoint != null)
                        currentEvent.setCellInfo(
                                wifiScanResult.getTimestamp(),
                                accessPoint.getSsid(),
                                accessPoint.getBssid(),
                                accessPoint.getLevel(),
                                accessPoint.getFrequency(),
                                accessPoint.getCenterFreq0(),
                                accessPoint.getCenterFreq1(),
                                ConnectivityEvent.ChannelWidth.fromCode(accessPoint.getChannelWidth()),
                                networks
                        );
                    else
                        currentEvent.setCellInfo(
                                wifiScanResult.getTimestamp(),
                                "",
                                "",
                                0,
                                0,
                                0,
                                0,
                                ConnectivityEvent.ChannelWidth.CHANNEL_WIDTH_UNKNOWN,
                                networks
                        );

                } else if (location instanceof BeaconLocation) {
                    final BeaconLocation beaconLocation = (BeaconLocation) location;
                    final List<HandoverStats> otherBeaconStats = new ArrayList<HandoverStats>();
                    List<BeaconData> visibleBeacons = beaconLocation.getVisibleBeacons();
                    for (BeaconData visibleBeacon : visibleBeacons) {
                        otherBeaconStats.add(new HandoverStats(
                                visibleBeacon.getTimestamp(),
                                visibleBeacon.getShortId(),
                                visibleBeacon.getBatteryLevel(),
                                visibleBeacon.getReadSignalStrength(),
                                visibleBeacon.getTypeName()
                        ));
                    }

                    currentEvent.setPendingInfo(
                            beaconLocation.getTimestamp(),
                            otherBeaconStats
                    );
                }
            } catch (Exception e) {
                // A failure after the deque update leaves that entry in place.
                LOG.error("Unexpected error while logging ");
            }
        }
    }

    /**
     * Receives each published connectivity event.
     */
    public interface Target {
        void onEvent(ConnectivityEvent event);
    }
}
