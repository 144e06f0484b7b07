/*
 * Collects connection, alert, network, location, battery, call and UI counters and lets a caller
 * read and clear them as one string map. Each reporting method returns at once unless
 * collectionLevel is at least CONNECTION, and UI events also need EXTENDED, so nothing is gathered
 * until setEnabled raises the level. Many reports also fill fields of a shared currentRecord and
 * then commit it to a time-pruned list of debug records, which the listener receives and
 * getDebugConnectionData copies. resetAndGetValues builds the map from the counters, histograms
 * and recent-location queues, then calls reset so the next period starts from zero.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.mobile.domain.IncommingAlert;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives both network and connection reports through IStatisticsReporter and UI tracking through
 * UITrack.IUITrackReport; counter updates use atomics, while maps, lists and battery fields are
 * guarded by the instance lock.
 */
public class StatisticsCollector implements IStatisticsReporter, UITrack.IUITrackReport {

    /**
     * Collection levels are compared with < and >=, so each level includes everything gathered at
     * lower levels.
     */
    public static final int COLLECTION_LEVEL_NONE = 0;
    public static final int COLLECTION_LEVEL_CONNECTION = 1;
    public static final int COLLECTION_LEVEL_EXTENDED = 2;
    public static final int COLLECTION_LEVEL_ALL = 3;

    private static final Logger log = LoggerFactory.getLogger(StatisticsCollector.class);

    private final AtomicInteger incommingAlertCount = new AtomicInteger();
    private final AtomicInteger answeredAlertCount = new AtomicInteger();
    private final AtomicInteger userInteractions = new AtomicInteger();
    private final AtomicInteger manualReconnects = new AtomicInteger();
    private final AtomicInteger connectionAttempted = new AtomicInteger();
    private final AtomicInteger authenticationError = new AtomicInteger();
    private final AtomicInteger connectionAttemptsTcpOk = new AtomicInteger();
    private final AtomicInteger connectionAttemptsFailedTimeout = new AtomicInteger();
    private final AtomicInteger connectionAttemptsFailed = new AtomicInteger();
    private final AtomicInteger authenticationTimeout = new AtomicInteger();
    private final AtomicInteger acknowledgeTimeoutCount = new AtomicInteger();
    private final AtomicInteger heartbeatTimeoutCount = new AtomicInteger();

    /**
     * Per location type, newest entry first; trimmed in reportNewLocation and emitted as
     * LAST_LOCATIONS_<type>.
     */
    private final Map<ILocationCollector.LocationType, Deque<String>> lastLocations = new HashMap<>();
    /**
     * Stays null until the first disconnect after a reset, then holds a copy of lastLocations
     * taken at that disconnect.
     */
    private Map<ILocationCollector.LocationType, Deque<String>> lastDisconnectLocations = null;
    private String lastReceivingError;

    private final Map<String, AtomicInteger> disconnectReasons = new HashMap<>();

    private final Map<Integer, AtomicInteger> sentErrors = new HashMap<>();

    private float lastBattery = 0f;
    private int lastBatteryStatus;
    private int lastChargeStatus;

    private NetworkType currentConnectionWay;

    private final IHistogram rttHistogram;
    private final IHistogram cellDbmHistogram;
    private final IHistogram wifiDbmHistogram;

    private boolean isCurrentlyCallActive;
    private long callActiveBegin;
    private long totalCallActiveTime;

    private final List<DebugConnectionData> debugConnectionData = new ArrayList<>();
    /**
     * The record that setters fill between commits; commitCurrentDebugRecord stores it and
     * replaces it with a new record built from it.
     */
    private DebugConnectionData currentRecord = new DebugConnectionData();
    private final IDebugConnectionDataListener listener;
    private static final boolean INCLUDE_UI_UPDATE_EVENTS = false;
    private static final int MAX_LAST_UI_EVENTS = 30;
    private static final int MAX_LAST_LOCATIONS = 3;
    /**
     * How long committed debug records are kept, in seconds, before commitCurrentDebugRecord
     * prunes them.
     */
    private int connectionDebugAgeInSecs = 300;
    /**
     * Timestamp and event text pairs, oldest first, capped at MAX_LAST_UI_EVENTS.
     */
    private final List<Map.Entry<Long, String>> lastUiEvents = new ArrayList<>();

    private int collectionLevel;
    private long lastStatisticsReset;

    public StatisticsCollector(IDebugConnectionDataListener listener) {
        this.listener = listener;

        // Registers this instance with UITrack so UI tracking reports arrive here; with the level
        // at NONE they are still ignored until setEnabled is called.
        UITrack.setStatisticsCollector(this);
        collectionLevel = COLLECTION_LEVEL_NONE;

        // The range and precision arrays are paired index by index, and the same precision array
        // is passed for both of the last two arguments.
        final int[] range = {10, 100, 1000, 5000, 20 * 1000, 100 * 1000};
        final int[] precision = {1, 10, 100, 250, 1000, 10 * 1000};
        rttHistogram = new NlRangedHistogram(range, precision, precision);

        cellDbmHistogram = new NlHistogram(1, 1);
        wifiDbmHistogram = new NlHistogram(1, 1);

        // Start of the first statistics period, used by resetAndGetValues to compute the period
        // length.
        lastStatisticsReset = Timing.currentMilliseconds();
    }

    public NetworkType getCurrentConnectionWay() {
        return currentConnectionWay;
    }

    /**
     * Returns a copy so callers can iterate while new records are added under the same lock; below
     * CONNECTION it returns an empty list even if records exist.
     */
    public List<DebugConnectionData> getDebugConnectionData() {
        synchronized (debugConnectionData) {
            if (collectionLevel >= COLLECTION_LEVEL_CONNECTION) {
                return new ArrayList<>(debugConnectionData);
            }
            return new ArrayList<>();
        }
    }

    /**
     * Takes effect on the next report, because every report reads collectionLevel itself; the age
     * applies from the next commit's pruning on.
     */
    public void setEnabled(final int collectionLevel, final int connectionDebugAgeInSecs) {
        this.collectionLevel = collectionLevel;
        this.connectionDebugAgeInSecs = connectionDebugAgeInSecs;
    }

    /**
     * The percentage is computed in whole seconds: for example, 600 s since the last reset with
     * 150 s of calls gives 150 * 100 / 600 = 25. An ongoing call is counted up to now, and its
     * start is moved to now, so the next period counts only the rest of it.
     */
    public Map<String, String> resetAndGetValues() {
        long duration = (Timing.currentMilliseconds() - lastStatisticsReset) / 1000;
        lastStatisticsReset = Timing.currentMilliseconds();
        if (isCurrentlyCallActive) {
            totalCallActiveTime += (Timing.currentMilliseconds() - callActiveBegin) / 1000;
            callActiveBegin = Timing.currentMilliseconds();
        }

        // A period shorter than one second gives duration 0 and a percentage of 0, which avoids
        // dividing by zero.
        long callActivePercentage = duration > 0 ? (totalCallActiveTime * 100) / duration : 0;
        totalCallActiveTime = 0;

        synchronized (this) {
            Map<String, String> result = new HashMap<>();

            // Always present, even when 0, unlike the keys added through addIfNonZero.
            result.put("CALL_ACTIVE_PERCENTAGE", "" + callActivePercentage);
            addIfNonZero(result, "INCOMMING_ALERTS_COUNT", incommingAlertCount.get());
            addIfNonZero(result, "ANSWERED_ALERTS_COUNT", answeredAlertCount.get());
            addIfNonZero(result, "USER_INTERACTIONS", userInteractions.get());
            addIfNonZero(result, "MANUAL_RECONNECTS", manualReconnects.get());
            addIfNonZero(result, "CON_ATTEMPTED", connectionAttempted.get());
            addIfNonZero(result, "AUTH_ERRORS", authenticationError.get());
            addIfNonZero(result, "CON_ATTEMTED_TCP_OK", connectionAttemptsTcpOk.get());
            addIfNonZero(result, "CON_ATTEMTED_FAIL_TIMEOUT", connectionAttemptsFailedTimeout.get());
            addIfNonZero(result, "CON_ATTEMTED_FAIL_UNKNOWN", connectionAttemptsFailed.get());
            addIfNonZero(result, "LAST_BATTERY", lastBattery);
            addIfNonZero(result, "LAST_BATTERY_STATUS", lastBatteryStatus);
            addIfNonZero(result, "LAST_CHARGE_STATUS", lastChargeStatus);
            addIfNonZero(result, "AUTH_TIMEOUT", authenticationTimeout.get());
            addIfNonZero(result, "LAST_RECEIVE_ERROR_MSG", lastReceivingError);
            addIfNonZero(result, "ACKNOWLEDGE_TIMEOUTS", acknowledgeTimeoutCount.get());
            addIfNonZero(result, "HEARTBEAT_TIMEOUTS", heartbeatTimeoutCount.get());
            if (currentConnectionWay != null) {
                // Sent as the enum ordinal, so reordering NetworkType changes the reported value.
                result.put("CURRENT_CONNECTION_WAY", "" + currentConnectionWay.ordinal());
            }

            if (!lastUiEvents.isEmpty()) {

                StringBuilder sb = new StringBuilder();

                for (Map.Entry<Long, String> record : lastUiEvents) {
                    // Two events give "(1000,nav:X),(2000,action:Y),"; the substring below drops
                    // the trailing comma.
                    sb.append("(").append(record.getKey()).append(",").append(record.getValue()).append("),");
                }

                String lastEvents = sb.toString();
                result.put("LAST_UI_EVENTS", lastEvents.substring(0, lastEvents.length() - 1));
            }

            addHistogram(result, "RTT", rttHistogram);
            addHistogram(result, "CELL_DBM", cellDbmHistogram);
            addHistogram(result, "WIFI_DBM", wifiDbmHistogram);

            if (!lastLocations.isEmpty()) {
                for (Map.Entry<ILocationCollector.LocationType, Deque<String>> entry : lastLocations.entrySet()) {
                    // Entries are joined newest first, in deque order.
                    result.put("LAST_LOCATIONS_" + entry.getKey(), StringUtilities.join(new ArrayList<>(entry.getValue()), ","));
                }
            }

            if (disconnectReasons != null && !disconnectReasons.isEmpty()) {
                for (Map.Entry<String, AtomicInteger> disconnectReason : disconnectReasons.entrySet()) {
                    addIfNonZero(result, "DISCONNECT_REASON_" + disconnectReason.getKey(), disconnectReason.getValue().get());
                }
            }

            if (lastDisconnectLocations != null && !lastDisconnectLocations.isEmpty()) {
                for (Map.Entry<ILocationCollector.LocationType, Deque<String>> entry : lastDisconnectLocations.entrySet()) {
                    result.put("LAST_DISCONNECT_LOCATIONS_" + entry.getKey(), StringUtilities.join(new ArrayList<>(entry.getValue()), ","));
                }
            }

            if (sentErrors != null && !sentErrors.isEmpty()) {
                for (Map.Entry<Integer, AtomicInteger> error : sentErrors.entrySet()) {
                    // Every code counted since the last reset is written, because each counter
                    // starts at 1.
                    result.put("SENT_ERROR_" + error.getKey(), "" + error.getValue().get());
                }
            }

            // Called while still holding the lock, so no report guarded by this lock can land
            // between reading the values and clearing them.
            reset();
            return result;
        }
    }

    /**
     * Writes nothing for an empty histogram; otherwise the serialized form and the mean are always
     * written, while a max or min of 0 is left out by addIfNonZero.
     */
    private void addHistogram(Map<String, String> result, String name, IHistogram histogram) {
        if (histogram.getValueCount() > 0) {
            String serialized = HistogramUtils.serializeHistogram(histogram);
            result.put(name + "_HISTOGRAM", serialized);
            addIfNonZero(result, name + "_MAX", histogram.getMaxValue());
            addIfNonZero(result, name + "_MIN", histogram.getMinValue());
            result.put(name + "_MEAN", HistogramUtils.DECIMAL_FORMAT.format(histogram.getMean()));
        }
    }

    /**
     * Skips null and empty strings, so LAST_RECEIVE_ERROR_MSG appears only after a receive error.
     */
    private void addIfNonZero(Map<String, String> target, String key, String value) {
        if (!StringUtilities.isNullOrEmpty(value)) {
            target.put(key, value);
        }
    }

    /**
     * The addIfNonZero overloads write the value as text only when it is not zero, so zero
     * counters and fields are absent from the map rather than sent as "0".
     */
    private void addIfNonZero(Map<String, String> target, String key, double value) {
        if (value != 0) {
            target.put(key, "" + value);
        }
    }

    private void addIfNonZero(Map<String, String> target, String key, float value) {
        if (value != 0) {
            target.put(key, "" + value);
        }
    }

    private void addIfNonZero(Map<String, String> target, String key, int value) {
        if (value != 0) {
            target.put(key, "" + value);
        }
    }

    /**
     * Clears counters, histograms, locations, UI events and battery fields, but leaves
     * currentConnectionWay, the call-timing fields, currentRecord and the debug record list as
     * they are.
     */
    public void reset() {
        synchronized (this) {
            disconnectReasons.clear();
            sentErrors.clear();
            rttHistogram.reset();
            cellDbmHistogram.reset();
            wifiDbmHistogram.reset();

            incommingAlertCount.set(0);
            answeredAlertCount.set(0);
            userInteractions.set(0);
            manualReconnects.set(0);
            connectionAttempted.set(0);
            authenticationError.set(0);
            connectionAttemptsTcpOk.set(0);
            connectionAttemptsFailedTimeout.set(0);
            connectionAttemptsFailed.set(0);
            authenticationTimeout.set(0);
            acknowledgeTimeoutCount.set(0);
            heartbeatTimeoutCount.set(0);
            lastLocations.clear();
            lastUiEvents.clear();
            lastDisconnectLocations = null;
            lastBattery = 0;
            lastBatteryStatus = 0;
            lastChargeStatus = 0;
            lastReceivingError = null;
        }
    }

    /**
     * Prints the serialized RTT histogram to standard output.
     */
    public void debug() {
        String s = HistogramUtils.serializeHistogram(rttHistogram);
        System.out.println("Histogram: " + s);
    }

    public void reportRoundTripTimeStats(long roundTripTime, long timeSent, int unansweredHeartbeats) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        // Values above Integer.MAX_VALUE wrap when narrowed to int.
        rttHistogram.recordValue((int) roundTripTime);
        // Each RTT report commits one HEARTBEAT record. roundTripTime is narrowed to int for both the
        // histogram and the record.
        currentRecord.setRTT(timeSent, (int) roundTripTime);
        commitCurrentDebugRecord(DebugConnectionData.DebugEventType.HEARTBEAT);
    }

    /**
     * The timestamp is set before the new currentRecord is built from the record, and the event
     * type after, so the stored record carries both. The listener is called after the lock is
     * released, so it may call getDebugConnectionData without waiting on this lock.
     */
    private void commitCurrentDebugRecord(final DebugConnectionData.DebugEventType eventType) {
        final DebugConnectionData record = currentRecord;
        record.setTimestamp(Timing.currentMillisSinceJanuary1970());
        currentRecord = new DebugConnectionData(record);
        record.setEventType(eventType);

        synchronized (debugConnectionData) {
            debugConnectionData.add(record);
            // cleanup, prevents out of memory.
            final long minTime = Timing.currentMillisSinceJanuary1970() - connectionDebugAgeInSecs * 1000;
            // Records are appended in time order, so pruning from the front stops at the first one
            // that is young enough. With the default 300 s, a record stamped more than 300000 ms
            // before now is removed.
            while (!debugConnectionData.isEmpty() && debugConnectionData.get(0).getTimestamp() < minTime) {
                debugConnectionData.remove(0);
            }
        }
        listener.onNewData(record);
    }

    public void reportIncommingAlert(final IncommingAlert alert) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        incommingAlertCount.incrementAndGet();
    }

    public void reportAnswerAlert(final IncommingAlert alert, final AlertReaction reaction) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        answeredAlertCount.incrementAndGet();
    }

    public void reportUserInteraction() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        userInteractions.incrementAndGet();
    }

    public void reportManualReconnect() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        manualReconnects.incrementAndGet();
    }

    @Override
    public void reportConnectionAttempt() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        connectionAttempted.incrementAndGet();
    }

    @Override
    public void reportConnectionAttemptsTcpOk(final String currentUri) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        connectionAttemptsTcpOk.incrementAndGet();
        // Only stored on the current record; it appears in a debug record at the next commit.
        currentRecord.setCurrentUri(currentUri);
    }

    @Override
    public void reportConnectionAttemptFailedTimeout() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        connectionAttemptsFailedTimeout.incrementAndGet();
    }

    @Override
    public void reportConnectionAttemptFailed() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        connectionAttemptsFailed.incrementAndGet();
    }

    @Override
    public void reportAuthenticationTimeout() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        authenticationTimeout.incrementAndGet();
    }

    @Override
    public void reportAuthenticationError() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        authenticationError.incrementAndGet();
    }

    /**
     * Runs commitCurrentDebugRecord while holding this lock, so the lock on debugConnectionData is
     * taken inside it; other code should not take these two locks in the reverse order.
     */
    @Override
    public void reportDisconnect(final String reason) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        synchronized (this) {
            // The first disconnect with a given reason starts its counter at 1, and later ones
            // increment it.
            if (!disconnectReasons.containsKey(reason)) {
                disconnectReasons.put(reason, new AtomicInteger(1));
            } else {
                disconnectReasons.get(reason).incrementAndGet();
            }

            // Copies the map of per-type queues as they were at this disconnect, for
            // LAST_DISCONNECT_LOCATIONS_<type>.
            lastDisconnectLocations = new HashMap<>(lastLocations);

            currentRecord.setDisconnectEvent(Timing.currentMillisSinceJanuary1970(), reason);
            // An RTT of -1 is stored in the disconnect record.
            currentRecord.setRTT(Timing.currentMillisSinceJanuary1970(), -1);
            commitCurrentDebugRecord(DebugConnectionData.DebugEventType.DISCONNECT);
        }
    }

    @Override
    public void reportConnectionWay(final NetworkType networkType, final boolean connectionInProgress) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        // Stored even when no connection is in progress; only a change with connectionInProgress
        // set commits a RECONNECT record.
        this.currentConnectionWay = networkType;
        currentRecord.setConnectionWay(networkType);
        if (connectionInProgress) {
            commitCurrentDebugRecord(DebugConnectionData.DebugEventType.RECONNECT);
        }
    }

    @Override
    public void reportWifiDbm(final int currentWifiDbm) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        wifiDbmHistogram.recordValue(currentWifiDbm);
        currentRecord.setWifiDbm(currentWifiDbm);
        commitCurrentDebugRecord(DebugConnectionData.DebugEventType.WIFI_STATS);
    }

    @Override
    public void reportCellDbm(final int currentCellDbm) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        cellDbmHistogram.recordValue(currentCellDbm);
        currentRecord.setCellDbm(currentCellDbm);
        commitCurrentDebugRecord(DebugConnectionData.DebugEventType.CELL_STATS);
    }

    @Override
    public void reportCellStatus(final long timestamp, final String cellId, final int cellStrength, final int cellLevel,
            final String cellCarrier, final String cellNetworkType, final List<VisibleCell> visibleCells) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        // -127 marks a signal strength that is not available
        if (cellStrength != -127) {
            cellDbmHistogram.recordValue(cellStrength);
        }
        // The record gets the strength even when it is -127, so debug records still show the
        // missing value.
        currentRecord.setCell(timestamp, cellId, cellCarrier, cellNetworkType, cellStrength, cellLevel, visibleCells);
        commitCurrentDebugRecord(DebugConnectionData.DebugEventType.CELL_STATS);
    }

    @Override
    public void reportCallStateBusy() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        // A second busy report without an idle report in between restarts callActiveBegin at the
        // current time.
        isCurrentlyCallActive = true;
        callActiveBegin = Timing.currentMilliseconds();
        currentRecord.setCallStateBusy(true);
        commitCurrentDebugRecord(DebugConnectionData.DebugEventType.CALL_STATE_CHANGED);
    }

    @Override
    public void reportCallStateIdle() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        if (isCurrentlyCallActive) {
            // Time is truncated to whole seconds per call: a call of 1999 ms adds 1.
            totalCallActiveTime += (Timing.currentMilliseconds() - callActiveBegin) / 1000;
        }
        isCurrentlyCallActive = false;
        currentRecord.setCallStateBusy(false);
        commitCurrentDebugRecord(DebugConnectionData.DebugEventType.CALL_STATE_CHANGED);
    }

    @Override
    public void reportProactiveHandoverStats(final NetworkType networkType, final int cellDbm, final int wifiDbm, final int handoverToCellCounter, final int handoverToWifiCounter,
                                             final String cellExpr, final String wifiExpr, final Map<String, Double> exprValues) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        currentRecord.setProactiveHandoverStats(networkType, cellDbm, wifiDbm, handoverToCellCounter, handoverToWifiCounter, cellExpr, wifiExpr, exprValues);
        commitCurrentDebugRecord(DebugConnectionData.DebugEventType.PROACTIVE_HANDOVER_STATS);
    }

    @Override
    public void reportHandoverAttemptFailed() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        // Commits the current record with no new fields, so it repeats the last known state under
        // this event type.
        commitCurrentDebugRecord(DebugConnectionData.DebugEventType.PROACTIVE_HANDOVER_ATTEMPT_FAILED);
    }

    @Override
    public void reportReceivingError(Exception e) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        // Stored on the current record without a commit, so it appears in the next committed debug
        // record and in LAST_RECEIVE_ERROR_MSG.
        this.lastReceivingError = e.getClass().getName() + ": " + e.getMessage();
        currentRecord.setLastReceivingError(lastReceivingError);
    }

    @Override
    public void reportSendError(final int errorCode, String message) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        synchronized (this) {
            // Counts per error code under the instance lock; the message is not stored.
            if (!sentErrors.containsKey(errorCode)) {
                sentErrors.put(errorCode, new AtomicInteger(1));
            } else {
                sentErrors.get(errorCode).incrementAndGet();
            }
        }
    }

    @Override
    public void reportAckTimeoutDetected() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        acknowledgeTimeoutCount.incrementAndGet();
    }

    @Override
    public void reportHeartbeatTimeoutDetected() {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        heartbeatTimeoutCount.incrementAndGet();
    }

    @Override
    public void reportWifiStats(String ssid, String bssid, int rssi, int frequency, List<WifiAp> visibleAps) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        // -127 marks a signal strength that is not available
        if (rssi != -127) {
            wifiDbmHistogram.recordValue(rssi);
        }
        // Only one frequency is passed in, so it fills the frequency and both center-frequency
        // arguments, and the width is fixed at 20 MHz.
        currentRecord.setWifi(Timing.currentMillisSinceJanuary1970(), ssid, bssid, rssi, frequency,
                              frequency, frequency, DebugConnectionData.WifiChannelWidth.CHANNEL_WIDTH_20MHZ, convert(visibleAps));
        commitCurrentDebugRecord(DebugConnectionData.DebugEventType.WIFI_STATS);
    }

    private List<DebugConnectionData.VisibleWifiAp> convert(List<WifiAp> aps) {
        // A null list maps to null, and an empty list maps to an empty list.
        if (aps == null) {
            return null;
        }
        final List<DebugConnectionData.VisibleWifiAp> result = new ArrayList<>();
        for (final IStatisticsReporter.WifiAp ap : aps) {
            result.add(new DebugConnectionData.VisibleWifiAp(ap.ssid, ap.bssid, ap.rssi, ap.frequency,
                                                             ap.frequency, ap.frequency, DebugConnectionData.WifiChannelWidth.CHANNEL_WIDTH_20MHZ));
        }
        return result;
    }

    @Override
    public void onNetworkChanged(NetworkType networkType, Availability availability) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        // Only Cellular and Wifi update and commit a record; other network types are ignored.
        if (networkType == NetworkType.Cellular) {
            currentRecord.setCellAvailability(availability);
            commitCurrentDebugRecord(DebugConnectionData.DebugEventType.CELL_STATS);
        }
        if (networkType == NetworkType.Wifi) {
            currentRecord.setWifiAvailability(availability);
            commitCurrentDebugRecord(DebugConnectionData.DebugEventType.WIFI_STATS);
        }
    }

    @Override
    public void reportNetworkCapabilities(NetworkType networkType, int downstreamBandwithKbps, int upstreamBandwithKbps) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        // Cellular and Wifi each commit their own stats event; other network types are ignored.
        if (networkType == NetworkType.Cellular) {
            currentRecord.setCellBandwith(downstreamBandwithKbps, upstreamBandwithKbps);
            commitCurrentDebugRecord(DebugConnectionData.DebugEventType.CELL_STATS);
        }
        if (networkType == NetworkType.Wifi) {
            currentRecord.setWifiBandwith(downstreamBandwithKbps, upstreamBandwithKbps);
            commitCurrentDebugRecord(DebugConnectionData.DebugEventType.WIFI_STATS);
        }

    }

    /**
     * Updates the recent-location queue and the current record without committing; the location
     * data reaches a debug record with the next commit.
     */
    public void reportNewLocation(ILocationCollector.LocationType locationType, ILocationCollector.ILocation location, LocationUpdateReason reason) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }

        synchronized (this) {
            try {
                Deque<String> lastLocationsQueue;
                if (!lastLocations.containsKey(locationType)) {
                    lastLocationsQueue = new ArrayDeque<>();
                    lastLocations.put(locationType, lastLocationsQueue);
                } else {
                    lastLocationsQueue = lastLocations.get(locationType);
                }
                // Trimming runs before the new entry is added, so a queue can hold up to
                // MAX_LAST_LOCATIONS + 1 = 4 entries.
                while (lastLocationsQueue.size() > MAX_LAST_LOCATIONS) {
                    lastLocationsQueue.removeLast();
                }
                // Each entry is the update reason followed by the location's debug text.
                final String detailedLocationString = reason.toString() + ": " + location.toDebugString();

                lastLocationsQueue.addFirst(detailedLocationString);
                if (location instanceof GpsLocation) {
                    final GpsLocation gpsLocation = (GpsLocation) location;
                    currentRecord.setGpsLocation(gpsLocation.getTimestamp(), gpsLocation.getLatitude(), gpsLocation.getLongitude(),
                                                 gpsLocation.getAccuracy(), gpsLocation.getSource());
                } else if (location instanceof WifiLocation) {
                    final WifiLocation wifiLocation = (WifiLocation) location;
                    final WifiLocation.VisibleAccessPoint connected = wifiLocation.getConnectedAccessPoint();
                    final List<DebugConnectionData.VisibleWifiAp> otherVisibleAPs = new ArrayList<>();
                    // A null list of visible access points gives an empty list in the record.
                    if (wifiLocation.getVisibleAccessPoints() != null) {
                        for (final WifiLocation.VisibleAccessPoint ap : wifiLocation.getVisibleAccessPoints()) {
                            otherVisibleAPs.add(new DebugConnectionData.VisibleWifiAp(ap.getSsid(), ap.getBssid(), ap.getLevel(), ap.getFrequency(),
                                                                                      ap.getCenterFreq0(), ap.getCenterFreq1(),
                                                                                      DebugConnectionData.WifiChannelWidth.fromAndroidSdk(ap.getChannelWidth())));
                        }
                    }
                    if (connected != null) {
                        currentRecord.setWifi(wifiLocation.getTimestamp(), connected.getSsid(), connected.getBssid(), connected.getLevel(),
                                              connected.getFrequency(), connected.getCenterFreq0(), connected.getCenterFreq1(),
                                              DebugConnectionData.WifiChannelWidth.fromAndroidSdk(connected.getChannelWidth()), otherVisibleAPs);
                    } else {
                        // When no access point is connected, empty identifiers, zeros and an
                        // unknown channel width are stored alongside the visible ones.
                        currentRecord.setWifi(wifiLocation.getTimestamp(), "", "", 0, 0, 0, 0,
                                              DebugConnectionData.WifiChannelWidth.CHANNEL_WIDTH_UNKNOWN, otherVisibleAPs);
                    }
                } else if (location instanceof BeaconLocation) {
                    final BeaconLocation beaconLocation = (BeaconLocation) location;
                    final List<DebugConnectionData.VisibleBeacon> visibleBeacons = new ArrayList<>();
                    // A failure here, such as a null beacon list, is caught below after the queue
                    // entry has already been added.
                    for (final Beacon beacon : beaconLocation.getVisibleBeacons()) {
                        visibleBeacons.add(new DebugConnectionData.VisibleBeacon(beacon.getTimestamp(), beacon.getShortId(), beacon.getBatteryLevel(),
                                                                                 beacon.getReadSignalStrenght(), beacon.getBeaconType()));
                    }
                    currentRecord.setBeacons(beaconLocation.getTimestamp(), visibleBeacons);
                }
            } catch (Exception e) {
                // The exception is logged without its details, and the report is dropped.
                log.error("Unexpected error while logging ");
            }
        }
    }

    public void reportBatteryStatistics(float lastBattery, int lastBatteryStatus, int lastChargeStatus) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        synchronized (this) {
            // Overwritten by each report, so only the latest values reach resetAndGetValues.
            this.lastBattery = lastBattery;
            this.lastBatteryStatus = lastBatteryStatus;
            this.lastChargeStatus = lastChargeStatus;
        }
    }

    public void reportStateChanged(final ConnectionStatus connectionStatus) {
    }

    @Override
    public void reportNavigateApp(String activityClass) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        recordUiEvent("nav:" + activityClass);
    }

    @Override
    public void reportUiUpdate(String widget) {
        // While INCLUDE_UI_UPDATE_EVENTS is false, widget updates are never recorded.
        if (!INCLUDE_UI_UPDATE_EVENTS || collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        recordUiEvent("ui-update:" + widget);
    }

    @Override
    public void reportUserAction(String action) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        recordUiEvent("action:" + action);
    }

    @Override
    public void reportSystemEvent(String event) {
        if (collectionLevel < COLLECTION_LEVEL_CONNECTION) {
            return;
        }
        recordUiEvent("event:" + event);
    }

    /**
     * Every caller has already checked for CONNECTION, so events are kept only at EXTENDED or
     * above.
     */
    private void recordUiEvent(String event) {
        if (collectionLevel < COLLECTION_LEVEL_EXTENDED) {
            return;
        }

        synchronized (this) {
            lastUiEvents.add(Pair.of(Timing.currentMillisSinceJanuary1970(), event));
            // Drops the oldest events so at most 30 remain; the 31st event removes the first one.
            while (lastUiEvents.size() > MAX_LAST_UI_EVENTS) {
                lastUiEvents.remove(0);
            }
        }
    }
}
