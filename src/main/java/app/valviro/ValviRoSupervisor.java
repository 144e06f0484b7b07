/*
 * Supervises a lone worker while this state is active. Cord, movement, button and lifecheck events
 * set bit flags in activeAlerts (1 cord, 2 escape, 4 man down, 8 no movement, 16 panic, 32 manual
 * lifecheck). evaluatePreAlerts turns those flags into PreAlert entries, each with a silent period
 * and a trigger deadline, and polls them once a second until one elapses; triggerAlert then moves
 * the manager on to TRIGGERING_ALERT. onEnter starts the monitor and location-age timers,
 * registers this object as a policy and shows the monitoring task, and onExit undoes all of this.
 * Entering and leaving an unsupervised area runs server macros and drives an end timer and a
 * warning timer. A suspension timer mutes every alert except the lifecheck for a configured time.
 * The UI tasks built by createMonitoringState and refreshPreAlertState send user actions back into
 * these methods.
 */
package app.valviro;

import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;
import app.beacon2.LocationCollector;
import app.beacon2.ManualLocation;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;
import app.beacon2.WifiScanResult;
import app.config.AppConfig;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import app.movement2.DetectionListener;
import app.movement2.MovementDetectionService;
import app.movement2.MovementDetector;

import connection.AlarmKind;
import connection.AlertType;
import connection.ConnectionException;
import connection.DeviceCallbacks;
import connection.Switchable;
import connection.TriggerSource;

import valviro.ValviRoManager;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.ValueHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Lone worker supervision state.
 *  - Monitors the location age, the pre alerts and unsupervised areas
 *  - Handles Notification
 */
public class ValviRoSupervisor extends BaseState implements DetectionListener, Switchable {

    /** Logger for this class. */
    private static final Logger2 LOG3 = LoggerFactory2.getLogger(ValviRoSupervisor.class);

    /**
     * Flags of the currently active alert conditions
     */
    private int activeAlerts = 0;

    /*
     * Task handling
     */
    private Timing2.TimingTaskHandle unsupervisedTimer;
    /**
     * Fires the unsupervised-area warning before the area ends. It is cancelled and set to null
     * together with unsupervisedTimer in cancelPreAlertTimers.
     */
    private Timing2.TimingTaskHandle preAlertTimer;
    /**
     * Handle of the one-second poll of refreshPreAlertState. evaluatePreAlerts creates it only
     * while it is null, so at most one poll runs at a time. Every cancel path sets it back to
     * null, and evaluatePreAlerts uses that null to decide whether to revert to the monitoring
     * task.
     */
    private Timing2.TimingTaskHandle alertTimer = null;

    /** Indicates that the pre alert warning of the unsupervised area has been shown. */
    protected boolean warnShown;
    /** Timestamp on which the unsupervised area was entered. */
    private long unsupervisedStart;
    /** Time in seconds of the unsupervised area. */
    private int unsupervisedTime;
    /** Timer checking the remaining supervision time. */
    private Timing2.TimingTaskHandle monitorTimer;

    /**
     * Timer to switch to the loud speaker phone call state
     */
    private Timing2.TimingTaskHandle loudSpeakerTimer;
    /**
     * Timer checking the age of the last locations
     */
    private Timing2.TimingTaskHandle locationCheckTimer;

    /**
     * Indicates that alerts are listened to
     */
    private boolean listening = true;

    /**
     * State last set through {@link #setOn(boolean)}
     */
    private boolean callConnected = true;


    /**
     * Timer to suspend the monitoring.
     */
    private Timing2.TimingTaskHandle suspensionTimer = null;

    /**
     * Timestamp on which the monitoring was suspended.
     */
    private long suspendedAt;

    /**
     * Callback of the current monitoring task.
     */
    private SupervisionTask.ManagedSupervision.ManagedCallback callback;

    /**
     * Listener of the current pre alert task.
     */
    private SupervisionTask.TimedSupervision.TimerListener timerListener;

    /**
     * Key is the pre alert type flag
     * Value is the registered {@link PreAlert}
     */
    private final Map preAlerts = new HashMap();

    /**
     * Pre alert whose notification is currently shown
     */
    private PreAlert currentPreAlert;

    /**
     * Indicates that the last panic was triggered by the software button
     */
    private boolean softwarePanic;

    /**
     * Constructor
     */
    public ValviRoSupervisor(ValviRoManager context) {
        super(context, 1, SelfTestStep.IN_SERVICE);
    }

    /**
     * Checks whether a panic alert is active that is triggered without pre alert.
     * @param alertType to check
     * @return true if it is due
     */
    private boolean isPanicAlertDue(int alertType) {
        // A panic flag (16) skips the pre alert phase in two cases: always when the panic came
        // from the software button, and for the hardware button only when the device setting
        // isStartOnBoot is true. Example: activeAlerts 24 (panic plus no movement) with
        // softwarePanic true is due at once; with softwarePanic false and isStartOnBoot false, it
        // goes through the normal pre alert delay.
        return softwarePanic
                ? hasFlag(alertType, 16)
                : hasFlag(alertType, 16) && context.getDeviceSettings().isStartOnBoot();
    }

    /**
     * remove the specified pending alerts from trigger queues
     *
     * @param alertsToClear flags to clear.
     */
    private synchronized void cancelPreAlertFlags(int alertsToClear) {
        // Clears the given bits and re-evaluates only if at least one of them was set, so clearing
        // an inactive flag does nothing. Example: activeAlerts 12 minus flag 4 gives 8 and
        // re-evaluates; clearing 1 leaves 12 unchanged and returns. Unlike scheduleAlert, the
        // evaluation runs on the caller's thread while it still holds the monitor.
        int oldActiveAlerts = this.activeAlerts;
        this.activeAlerts = oldActiveAlerts & ~alertsToClear;
        if (this.activeAlerts != oldActiveAlerts) {
            LOG3.debug("ValviRoPreAlert: Stop ongoing pre alert of type " + alertTypeName(alertsToClear));
            evaluatePreAlerts();
        }
    }

    /**
     * Starts the repeated check of the location age
     */
    private void checkLocationAge() {
        // With no localization enabled, no timer is started and locationCheckTimer stays null, so
        // cancelLocationCheck later has nothing to cancel.
        if (!context.getSettings().isAnyLocalizationEnabled()) {
            LOG3.info("ValviRo: Check Location age: ValviRo needn't supervision for the Location age because it is disabled...");
            return;
        }

        final boolean gps = context.getSettings().isGpsEnabled();
        final boolean gpsOptional = context.getSettings().isValviRoGpsOptional();
        final boolean gpsAsLast = context.getSettings().isGpsOnlyIfNoBeacon();
        // descr only builds the log text. The boolean flags read below are what actually decide
        // which sources get checked.
        String descr = "";
        // Plain GPS and GPS-only-if-no-beacon are listed as alternatives. When plain GPS is on,
        // gpsAsLast still affects the BTLE fallback in the check below.
        if (gps) {
            descr += "GPS" +
                    ((gpsOptional) ? " (optional)" : "") +
                    ",";
        } else if (gpsAsLast) {
            descr += "GPS - if no beacons" +
                    ((gpsOptional) ? " (optional)" : "") +
                    ",";
        }

        final boolean wifi = context.getSettings().isWifiScanEnabled();
        if (wifi) {
            descr += "WIFI,";
        }
        final boolean ble = context.getSettings().isBtScanEnabled();
        if (ble) {
            descr += "BTLE,";
        }
        final boolean nfc = context.getSettings().isNfcScanEnabled();
        if (nfc) {
            descr += "NFC,";
        }
        final boolean qr = context.getSettings().isManualQrLocation();
        if (qr) {
            descr += "QRCODE,";
        }
        final boolean localino = context.getSettings().isLocalinoEnabled();
        if (localino) {
            descr += "LCL,";
        }

        // Manual locations count as a source if any one of the three manual location modes is
        // configured.
        boolean manual = context.getSettings().containsManualLocation("ANYTIME") ||
                context.getSettings().containsManualLocation("IF_VALVIRO") ||
                context.getSettings().containsManualLocation("BEFORE_UNSUPERVISED");
        if (manual) {
            descr += "MANUAL";
        }
        final String description = "Check Location age: Localizations to check " + descr;

        // A final copy, so the anonymous Runnable can capture the value computed above.
        final boolean queryManual = manual;
        // Runs at once and then every getLocationCheckInterval() * 1000 ms. The enabled sources are read
        // once here, so settings changed later do not affect a running check.
        locationCheckTimer = Timing2.runRepeatingNow(context.getLocationCheckInterval() * 1000, new Runnable() {
            @Override
            public void run() {
                // problem starts as true, and each enabled source is checked only while every
                // earlier one has failed, so the first up-to-date source ends the chain. Example:
                // GPS stale, WIFI fresh means problem becomes false and BTLE, NFC, QRCODE, MANUAL
                // and LCL are skipped. If no listed source is enabled, problem stays true and the
                // no-location notification starts.
                boolean problem = true;
                LOG3.debug("ValviRo: " + description + " - Max location age is " + context.getSettings().getValviRoMaxLocationAge() + "s");
                if (gps) {
                    problem = checkSource(LocationCollector.LocationType.GPS);
                }
                if (problem && wifi) {
                    problem = checkSource(LocationCollector.LocationType.WIFI);
                }
                if (problem && ble) {
                    problem = checkSource(LocationCollector.LocationType.BTLE);
                    // GPS is checked as a last resort only after BTLE failed, and only when BTLE
                    // scanning is enabled. Without BLE this fallback never runs.
                    if (problem && gpsAsLast) {
                        problem = checkSource(LocationCollector.LocationType.GPS);
                    }
                }
                if (problem && nfc) {
                    problem = checkSource(LocationCollector.LocationType.NFC);
                }
                if (problem && qr) {
                    problem = checkSource(LocationCollector.LocationType.QRCODE);
                }
                if (problem && queryManual) {
                    problem = checkSource(LocationCollector.LocationType.MANUAL);
                }
                if (problem && localino) {
                    problem = checkSource(LocationCollector.LocationType.LCL);
                }

                // When plain GPS is on and optional, any remaining failure is treated as success,
                // even if the stale source that caused it was not GPS.
                if (problem && gps && gpsOptional) {
                    LOG3.info("ValviRo: Check Location age: There is no current GPS-Location but gps localization is optional, so this is not really an NoLocation Error...");
                    problem = false;
                }

                // onLocationChecked receives success, which is the inverse of problem.
                onLocationChecked(!problem);
            }

            // Returns true when the source has no usable location. The timedifference buffer stays
            // empty when the location is null, and the log line below shows that as NO_LOCATION.
            private boolean checkSource(LocationCollector.LocationType type) {
                boolean problem = false;
                StringBuilder timedifference = new StringBuilder();
                switch (type) {
                    case GPS: {
                        GpsLocation location = context.getServiceConfig().getGpsLocation();
                        problem = location == null || isLocationOutdated(location.getTimestamp(), timedifference);
                        break;
                    }
                    case WIFI: {
                        WifiScanResult result = context.getServiceConfig().getWifiScanResult();
                        // A WIFI scan also counts as a problem when it is recent but has no
                        // connected access point and no visible access points.
                        problem = result == null || isLocationOutdated(result.getTimestamp(), timedifference) || (result.getConnectedAccessPoint() == null && result.getVisibleAccessPoints().isEmpty());
                        break;
                    }
                    case BTLE: {
                        LocationCollector.Location2 loc = context.getServiceConfig().getBeaconLocation();
                        problem = loc == null || isLocationOutdated(loc.getTimestamp(), timedifference);
                        break;
                    }
                    case NFC: {
                        LocationCollector.Location2 loc = context.getServiceConfig().getNfcLocation();
                        problem = loc == null || isLocationOutdated(loc.getTimestamp(), timedifference);
                        break;
                    }
                    case QRCODE: {
                        LocationCollector.Location2 location = context.getServiceConfig().getQrCodeLocation();
                        problem = location == null || isLocationOutdated(location.getTimestamp(), timedifference);
                        break;
                    }
                    case LCL: {
                        LocationCollector.Location2 location = context.getServiceConfig().getLocalinoLocation();
                        problem = location == null || isLocationOutdated(location.getTimestamp(), timedifference);
                        break;
                    }
                    case MANUAL: {
                        LocationCollector.Location2 location = context.getServiceConfig().getManualLocation();
                        problem = location == null || isLocationOutdated(location.getTimestamp(), timedifference);
                        break;
                    }
                    default: {
                        LOG3.warn("ValviRo: Check Location age: Not defined for location " + type.name());
                        // An unhandled type counts as a problem and returns before the debug line
                        // is logged.
                        return true;
                    }
                }
                LOG3.debug("ValviRo: Check Location age: " + type.name() +
                        "Location is " + (problem ? "NOT " : "") + "up-to-date!" +
                        (StringUtils.isBlank(timedifference.toString()) ? " NO_LOCATION" : (" Last updated " + timedifference + "s ago")));
                return problem;
            }
        }, true);
    }


    /**
     * True when last location exceeds maximum seconds of age
     */
    protected boolean isLocationOutdated(long timestamp, StringBuilder timedifference) {
        // Appends the age to the caller's buffer even when the location is fresh, so the log can
        // show it. Only an age strictly greater than getValviRoMaxLocationAge counts as outdated.
        // Example: with a max of 120, an age of 120 is fresh and 121 is outdated.
        long diffSec = ((Timing2.nanoTime() - timestamp) / 1000);

        timedifference.append(diffSec);
        return diffSec > context.getSettings().getValviRoMaxLocationAge();
    }

    /**
     * Install the Timing
     */
    private void startMonitorTimer() {
        // Runs only when a recheck interval is configured. Every minute, starting at once, it
        // checks whether the remaining time has dropped below the repeat interval. If the time is
        // used up it shows that a lifecheck is required; otherwise it raises the alarm UI.
        if (context.getDeviceSettings().getRecheckIntervalMillis() > 0) {
            monitorTimer = Timing2.runRepeatingNow(60 * 1000, new Runnable() {
                @Override
                public void run() {
                    if (isRemainingTimeLow()) {
                        if (getRemainingSupervisionTime() <= 0) {
                            getUiController().showLifecheckRequired();
                        } else {
                            getUiController().onAlarm();
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * Cancel the location warning
     */
    private void cancelLocationCheck() {
        // Also stops the no-location notification. Both happen only if a check timer was running.
        if (locationCheckTimer != null) {
            locationCheckTimer.cancel();
            locationCheckTimer = null;
            getUiController().stopNoLocationNotification();
        }
   }

    /**
     * Cancel the loudspeaker timer
     */
    private void cancelLoudSpeakerTimer() {
        // Set to null after cancelling, so setOn can start a new loudspeaker timer and repeated
        // cancels do nothing.
        if (loudSpeakerTimer != null) {
            loudSpeakerTimer.cancel();
            loudSpeakerTimer = null;
        }
    }

    /**
     * Cancel the timer.
     */
    private void cancelMonitorTimer() {
        // Set to null so the minute check is not cancelled twice and onEnter can start a new one.
        if (monitorTimer != null) {
            monitorTimer.cancel();
            monitorTimer = null;
        }
    }

    /**
     * Cancel the suspension.
     */
    private void cancelSuspension() {
        // isSuspended reads this handle, so setting it to null is what ends the suspension. The UI
        // suspension flag 128 is cleared only when a suspension was active.
        if (suspensionTimer != null) {
            suspensionTimer.cancel();
            suspensionTimer = null;
            // suspension flag
            getUiController().clearFlag(128);
        }
    }

    /**
     * Adds the given alert flag and evaluates the pre alerts if it changed or an update is forced.
     *
     * @param alertType   pre alert type flag
     * @param forceUpdate evaluate even if the flag was already set
     */
    private synchronized void scheduleAlert(final int alertType, final boolean forceUpdate) {
        // ORs in the flag. Evaluation starts only if the flag set changed or forceUpdate is true;
        // panic and lifecheck requests pass true so that a repeated press is evaluated again. The
        // evaluation runs on a new thread and takes the monitor only after this method returns.
        // Example: flags 8, scheduling 8 without force starts no thread.
        int oldActiveAlerts = activeAlerts;
        activeAlerts = oldActiveAlerts | alertType;
        if (activeAlerts != oldActiveAlerts || forceUpdate) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LOG3.debug("ValviRoPreAlert: Schedule pre alert of type " + alertTypeName(alertType)
                            + " - force update: " + forceUpdate);
                    evaluatePreAlerts();
                }
            }).start();
        }
    }

    /**
     * Triggers elapsed pre alerts and shows the notification of the next pre alert.
     */
    private synchronized void refreshPreAlertState() {
        // First syncs the map with the current flags: newly set flags get fresh deadlines and
        // cleared flags are removed.
        registerAllPreAlerts(activeAlerts);
        if (!preAlerts.isEmpty()) {
            PreAlert next = null;
            // The first entry found past its deadline is triggered, and the method returns. If
            // several have elapsed, which one wins depends on HashMap iteration order. Only that
            // entry's single flag is passed on.
            for (Map.Entry entry : (Set<Map.Entry>) preAlerts.entrySet()) {
                PreAlert preAlert = (PreAlert) entry.getValue();
                if (preAlert.triggerAt < Timing2.currentTimeMillis()) {
                    onPreAlertElapsed(preAlert.alertType);
                    return;
                }
                // A notification candidate must be past its silent period. Among the candidates,
                // the one with the earliest triggerAt wins. Entries still in their silent period
                // are tracked but not shown.
                if (preAlert.silentUntil < Timing2.currentTimeMillis() && (next == null || preAlert.triggerAt < next.triggerAt)) {
                    next = preAlert;
                }
            }
            if (next != null) {
                // The poll runs every second. Returning here while the same pre alert is shown
                // avoids building a new task on each tick.
                if (currentPreAlert == next) {
                    return;
                }
                currentPreAlert = next;
                LOG3.debug("ValviRoPreAlert: Start pre alert notification of type " + alertTypeName(next.alertType));
                // setAlarmState gets true only when the shown pre alert is the manual lifecheck
                // (32).
                getUiController().setAlarmState(hasFlag(next.alertType, 32), next);
                // The timed task shown during a pre alert. start() cancels the pre alert as
                // user-triggered, toggle() acts as the software panic button, and setListener
                // stores the listener that onCancelPreAlertStarted and onCancelPreAlertStopped
                // forward to.
                SupervisionTask.TimedSupervision task = new SupervisionTask.TimedSupervision(next.alertType, next.triggerAt,
                        context.getSettings().isSoftwarePanicAllowed() && !context.getSettings().isSoftwarePanicHidden(), getContext2().getDeviceSettings()) {
                    @Override
                    public boolean isActive() {
                        return context.getSettings().isManDownConfigured();
                    }

                    @Override
                    public MovementDetector.DetectionState getListener() {
                        return getAlertStatus();
                    }

                    @Override
                    public boolean isPending() {
                        return context.getSettings().isNoMovementConfigured()
                                || context.getSettings().isEscapeConfigured()
                                || context.getSettings().isManDownConfigured() && context.combineManDownAndNoMovement();
                    }

                    @Override
                    public void toggle() {
                        onSoftwarePanicButtonPressed();
                    }

                    @Override
                    public void start() {
                        cancelPreAlert(true);
                    }

                    @Override
                    public void setListener(TimerListener listener) {
                        ValviRoSupervisor.this.timerListener = listener;
                    }
                };
                setCurrentTask(task);
                return;
            }
        }
        // Reached when the map is empty or every entry is still silent. The UI goes back to the
        // monitoring task only if a pre alert notification was being shown.
        if (currentPreAlert != null) {
            LOG3.debug("ValviRoPreAlert: Stop pre alert notification of type " + alertTypeName(currentPreAlert.alertType));
            getUiController().closeLockScreenAlert();
            setCurrentTask(createMonitoringState());
            currentPreAlert = null;
        }
    }

    /**
     * Registers the pre alert of the given type if its flag is active, otherwise removes it.
     */
    private void registerPreAlert(int activeAlerts, int alertType, AlertType kind) {
        // A flag that is already registered keeps its original deadlines, so scheduling it again
        // does not extend them. Example: repeat 30 s and delay 60 s, registered at time T, give
        // silentUntil T+30000 and triggerAt T+90000. A flag that is cleared removes its entry;
        // keys are boxed Integers, so Integer.valueOf matches the autoboxed put.
        if (hasFlag(activeAlerts, alertType)) {
            if (!preAlerts.containsKey(alertType)) {
                PreAlert preAlert = new PreAlert();
                preAlert.alertType = alertType;
                preAlert.registeredAt = Timing2.currentTimeMillis();
                int silentTime = getContext2().getDeviceSettings().getRepeat(kind);
                int triggerTime = getContext2().getDeviceSettings().getDelay(kind);
                preAlert.silentUntil = preAlert.registeredAt + silentTime * 1000;
                preAlert.triggerAt = preAlert.silentUntil + triggerTime * 1000;
                LOG3.debug("ValviRoPreAlert: Register pre alert of type " + alertTypeName(alertType) + ". Silent Until: " + silentTime
                        + " , TriggerAfter: " + triggerTime);
                preAlerts.put(alertType, preAlert);
            }
        } else {
            PreAlert preAlert = (PreAlert) preAlerts.remove(Integer.valueOf(alertType));
            if (preAlert != null) {
                LOG3.debug("ValviRoPreAlert: Un register pre alert of type " + alertTypeName(preAlert.alertType));
            }
        }
    }

    /**
     * Syncs each of the six known flag bits against the given flag set. Each call touches a
     * separate map key, so the order of the calls does not matter.
     */
    private void registerAllPreAlerts(int alertType) {
        registerPreAlert(alertType, 1, AlertType.CORD);

        registerPreAlert(alertType, 2, AlertType.ESCAPE);

        registerPreAlert(alertType, 4, AlertType.MAN_DOWN);

        registerPreAlert(alertType, 8, AlertType.NO_MOVEMENT);

        registerPreAlert(alertType, 32, AlertType.MANUAL_LIFECHECK);

        registerPreAlert(alertType, 16, AlertType.PANIC_BUTTON);
    }

    /**
     * Matches only single flag values. A combined value such as 24 is logged as UNKNOWN.
     */
    private String alertTypeName(int alertType) {
        switch (alertType) {
            case 0:
                return "NONE";
            case 1:
                return "CORD";
            case 2:
                return "ESCAPE";
            case 4:
                return "MAN_DOWN";
            case 8:
                return "NO_MOVEMENT";
            case 16:
                return "PANIC_BUTTON";
            case 32:
                return "MANUAL_LIFECHECK";
        }
        return "UNKNOWN";
    }

    /**
     * Converts the internal pre alert type into the alert enum kind
     *
     * @param alertType pre alert flags
     * @return {@link AlarmKind} kind of alert accordingly
     */
    private AlarmKind alertTypeFor(int alertType) {
        // Picks one kind by priority: panic, lifecheck, cord, escape, man down, then no movement.
        // Example: flags 12 (man down and no movement) give MAN_DOWN, or MAN_DOWN_NO_MOVEMENT when
        // the context combines them. Flags with none of these bits throw a RuntimeException.
        if (hasFlag(alertType, 16)) {
            return softwarePanic
                    ? AlarmKind.PANIC_BUTTON_SOFTWARE
                    : AlarmKind.PANIC_BUTTON_HARDWARE;
        }

        if (hasFlag(alertType, 32)) {
            return AlarmKind.MANUAL_LIFECHECK;
        }

        if (hasFlag(alertType, 1))
            return AlarmKind.CORD;

        if (hasFlag(alertType, 2))
            return AlarmKind.ESCAPE;

        if (hasFlag(alertType, 4)) {
            if (context.combineManDownAndNoMovement()) {
                return AlarmKind.MAN_DOWN_NO_MOVEMENT;
            }
            return AlarmKind.MAN_DOWN;
        }

        if (!hasFlag(alertType, 8)) {
            LOG3.fatal("ValviRoPreAlert: Cannot find PreAlertType for flags " + alertType + "!");
            throw new RuntimeException("Cannot find PreAlertType for flags " + alertType + "!");
        }

        return AlarmKind.NO_MOVEMENT;
    }

    /**
     * returns the remaining monitoring time in milliseconds, 0 if unlimited
     */
    private long getRemainingSupervisionTime() {
        // 0 means unlimited. Callers such as isRemainingTimeLow and the minute check test that the
        // recheck interval is positive before relying on the result.
        return context.getDeviceSettings().getRecheckIntervalMillis() == 0
                ? 0
                : context.getDeviceSettings().getRecheckIntervalMillis() - (Timing2.nanoTime() - context.getSettings().getSelfCheckTimestamp());

    }

    /**
     * Check for connection
     *
     * @param session session to use
     * @return false when there is a problem.
     */
    private boolean ensureConnected(DeviceCallbacks.Listener session) {
        // With a session, only worker readiness matters. Without a session, a reconnect is tried
        // if the service is not registered, but the method still returns true when the reconnect
        // fails; that failure is only logged.
        if (session != null) {
            if (!session.isWorkerReady()) {
                return false;
            }
        } else if (!getContext2().getServiceConfig().isRegisteredWithServer()) {
            getContext2().setStatusText(texts.reconnecting());
            if (!getContext2().getServiceConfig().reconnect(DisconnectReason.AUTOMATIC_RECONNECT)) {
                LOG3.error("Could not reconnect user unaware!");
            }

        }
        return true;
    }

    /**
     * Check if remaining time is low
     *
     * @return true if its supervised and remaining time is low
     */
    private boolean isRemainingTimeLow() {
        // True only for limited supervision. Example: 120000 ms remaining with a repeat interval
        // of 300000 is low.
        return context.getDeviceSettings().getRecheckIntervalMillis() > 0
                && getRemainingSupervisionTime() < context.getDeviceSettings().getRepeatIntervalMillis();
    }

    @Override
    public void onSoftwarePanicButtonPressed() {
        // softwarePanic is set before scheduleAlert, because isPanicAlertDue and alertTypeFor both
        // read it. The forced update means that every press is evaluated, even while flag 16 is
        // already set.
        if (getContext2().getSettings().isPanicConfigured()) {
            LOG3.info("ValviRo: PanicButton was pressed!");
            softwarePanic = true;

            getUiController().onAlarm();
            scheduleAlert(16, true);
        } else {
            LOG3.debug("ValviRo: Ignore PanicButton pressed because neither LONE_WORKER_PANIC_BUTTON nor LONE_WORKER_SOFTWARE_PANIC_BUTTON are set.");
        }
    }

    /**
     * Called from refreshPreAlertState, which already holds the monitor. While suspended, a
     * non-lifecheck pre alert that elapses closes the alert and stops the poll instead of
     * triggering; its flag stays set, so it is evaluated again when the suspension ends.
     */
    protected synchronized void onPreAlertElapsed(int alertTypeFlag) {
        LOG3.debug("ValviRoPreAlert: Pre alert elapsed");

        if (isSuspended() && !hasFlag(32, alertTypeFlag)) {
            LOG3.debug("ValviRoPreAlert: Pre alert is elapsed but monitoring is suspended");
            getUiController().closeLockScreenAlert();
            if (alertTimer != null) {
                alertTimer.cancel();
                alertTimer = null;
            }
            return;
        }

        triggerAlert(alertTypeFlag);
    }

    @Override
    public void onCordAlertAfterActiveCall() {
        LOG3.info("ValviRo: Trigger cord alert after active call");
        // Not forced: if the cord flag is already set, nothing is re-evaluated.
        scheduleAlert(1, false);
    }

    /**
     * Fires the trigger for entering an unsupervised area.
     *
     * @param unsupervisedTime Time selected for unsupervised
     */
    protected AlertContext startUnsupervisedArea(int unsupervisedTime) {

        // Stored for startUnsupervisedTimers and for the monitoring task's getLevel. A reconnect
        // is tried if needed and its result is ignored. The macro's AlertContext is returned, and
        // the caller checks isConfirmed before starting any timer.
        this.unsupervisedTime = unsupervisedTime; // expected time in seconds

        Map<String, String> parameters = new HashMap();
        parameters.put("UNSUPERVISED_TIME", unsupervisedTime + "");

        if (!getContext2().getServiceConfig().isRegisteredWithServer()) {
            getContext2().getServiceConfig().reconnect(DisconnectReason.AUTOMATIC_RECONNECT);
        }

        return getContext2().getServiceConfig().runMacro(
                new TriggerHandler("__ENTER_UNSUPERVISED_AREA__", "", new HashMap()),
                parameters
        );
    }

    @Override
    public void onUserStop() {
        // A user stop is allowed only when location is not required. onInCharger handles the
        // opposite case.
        if (!context.getDeviceSettings().isLocationRequired()) {
            setNextState(SelfTestStep.STOPPING_SUPERVISION_ON_USER_REQUEST);
        }
    }

    /**
     * Fires the trigger for leaving an unsupervised area.
     */
    protected AlertContext exitUnsupervisedArea(boolean preTimeout, boolean userTriggered) {
        // Both values are sent as the strings "true" or "false".
        Map<String, String> parameters = new HashMap();
        parameters.put("PRE_TIMEOUT", preTimeout + "");
        parameters.put("USER_TRIGGERED", userTriggered + "");  //True in case of user interruption

        return getContext2().getServiceConfig().runMacro(
                new TriggerHandler("__EXIT_UNSUPERVISED_AREA__", "", new HashMap()),
                parameters
        );
    }

    /**
     * Start timers and move on to unsupervised mode
     */
    protected void startUnsupervisedTimers() {
        // unsupervised Timer
        unsupervisedTimer = Timing2.runOnce(unsupervisedTime * 1000, new Runnable() {
            // Once this handle is non-null, the worker counts as being in an unsupervised area.
            // When it fires, the area ends as a timeout with no user and no session. The handle
            // stays non-null until endUnsupervisedArea reaches cancelPreAlertTimers.
            @Override
            public void run() {
                if (isUnsupervisedArea()) {
                    endUnsupervisedArea(false, false, null);
                }
            }
        }, true);

        // pre-alert Timer
        unsupervisedStart = Timing2.currentTimeMillis();
        // The warning comes this many seconds before the area ends. Example: 600 s in the area
        // with a 120 s pre alert warns after 480 s. If the pre alert is as long as the area or
        // longer, the warning fires after 1 s.
        int preAlertWarningTime = unsupervisedTime - getContext2().getSettings().getUnsupervisedPreAlert();
        if (preAlertWarningTime <= 0) {
            LOG3.info("ValviRoPreAlert: Pre Alert time was lower than the actual time, immediatelly start pre alert warn timer!");
            preAlertWarningTime = 1;
        }
        preAlertTimer = Timing2.runOnce(preAlertWarningTime * 1000, new Runnable() {
            @Override
            public void run() {
                if (isUnsupervisedArea()) {
                    showPreAlertWarning();
                }
            }
        }, true);
    }

    @Override
    public void setMovementAlert(boolean state) {
        // Escape raises flag 2 only when it is configured. Clearing always cancels flag 2,
        // whatever the configuration.
        if (state) {
            if (context.getSettings().isEscapeConfigured()) {
                LOG3.info("ValviRo: Escape condition was detected!");
                scheduleAlert(2, false);
            }
        } else {
            cancelPreAlertFlags(2);
        }
    }

    /**
     * Stops listening for alerts and stops the pre alert notification.
     */
    protected void stopListening() {
        // While listening is false, evaluatePreAlerts returns early and the flags collect without
        // being acted on. Only cancelPreAlert and onEnter set it back to true.
        listening = false;
        getUiController().closeLockScreenAlert();
        if (alertTimer != null) {
            alertTimer.cancel();
            alertTimer = null;
        }
    }

    /**
     * Ends the suspension of the monitoring and cancels the pre alert.
     */
    protected void suspendSupervision() {
        // cancelSuspension clears flag 128 only when a timer existed, so flag 128 is cleared here
        // again unconditionally. cancelPreAlert(true) then drops all flags and shows the
        // monitoring task.
        cancelSuspension();
        getUiController().clearFlag(128);
        cancelPreAlert(true);
    }

    /**
     * Cancels both unsupervised and pre alert timers.
     */
    protected void cancelPreAlertTimers() {
        // Setting unsupervisedTimer to null ends isUnsupervisedArea, which disables the pending
        // warning Runnable and lets location supervision resume.
        if (unsupervisedTimer != null) {
            unsupervisedTimer.cancel();
            unsupervisedTimer = null;
        }
        if (preAlertTimer != null) {
            preAlertTimer.cancel();
            preAlertTimer = null;
        }
    }

    /**
     * Log suspension timestamp, starts a timer for the given time to end suspension
     *
     * @param callback to execute after
     */
    protected void startSuspension(final Runnable callback) {
        // suspension flag
        getUiController().addFlag(128);
        // When the suspension ends, the handle is cleared first so isSuspended is false. Then the
        // monitor is paused, and the flags that were ignored meanwhile are evaluated on a separate
        // thread before the callback runs. suspendedAt, set right after scheduling, is the base
        // for getSuspensionSecondsLeft.
        suspensionTimer = Timing2.runOnce(context.getSettings().getMonitoringSuspensionTime() * 1000, new Runnable() {
            @Override
            public void run() {
                cancelSuspension();

                pauseMonitor();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        evaluatePreAlerts();
                    }
                }).start();

                callback.run();
            }
        }, true);
        suspendedAt = Timing2.currentTimeMillis();
    }

    /**
     * shows the pre alert warning.
     */
    protected void showPreAlertWarning() {
        // warning flag
        getUiController().addFlag(2048);
        // warnShown is reported through the monitoring task's isReset. It is cleared by
        // endUnsupervisedArea and by the task's stop().
        warnShown = true;
        getUiController().startAlarmTimer();
        getUiController().showUi(getContext2().getContext());
    }

    /**
     * Shows the location warning page if there is no valid location.
     *
     * @param ok indicates if check succeeded
     */
    protected void onLocationChecked(boolean ok) {
        // Inside an unsupervised area, the no-location notification is hidden whatever the check
        // result.
        if (isUnsupervisedArea()) {
            LOG3.info("ValviRo: Check Location age: Currently in an unsupervised area, so no location status supervision.");
            getUiController().stopNoLocationNotification();
            return;
        }

        if (ok) {
            LOG3.debug("ValviRo: Check Location age: Current Location can be determined!");
            getUiController().stopNoLocationNotification();
        } else {
            LOG3.debug("ValviRo: Check Location age: NO Location is up-to-date!");
            getUiController().startNoLocationNotification();
        }
    }

    /**
     * Evaluates all active alerts.
     * Triggers due alerts immediately, otherwise starts the timer refreshing the pre alerts.
     * Note that when panic button is pushed, there may be no pre alert.
     */
    protected synchronized void evaluatePreAlerts() {
        // Order of decisions: not listening does nothing; no flags clears everything; a due panic
        // triggers at once, even while suspended; suspension mutes everything except the
        // lifecheck; otherwise the one-second poll is started.
        if (!listening) {
            LOG3.debug("ValviRoPreAlert: Currently not listening for alerts");
            return;
        }

        int activeAlerts = this.activeAlerts;

        // With no flags left, the registered pre alerts are dropped. If a poll was running, the
        // alert screen closes and the monitoring task is shown again.
        if (activeAlerts == 0) {
            preAlerts.clear();
            if (alertTimer != null) {
                getUiController().closeLockScreenAlert();
                alertTimer.cancel();
                alertTimer = null;
                setCurrentTask(createMonitoringState());
            }

            LOG3.debug("ValviRoPreAlert: No alerts ongoing...");
            return;
        }

        // Checked before the suspension test, so a due panic is never muted by a suspension.
        if (isPanicAlertDue(activeAlerts)) {
            LOG3.debug("ValviRoPreAlert: Triggering alert immediatelly...");
            triggerAlert(activeAlerts);
            return;
        }

        // While suspended, the alerts are ignored unless the lifecheck flag is among them. The flags
        // stay set while suspended, so they are evaluated again when the suspension timer ends.
        if (isSuspended() && !hasFlag(activeAlerts, 32)) {
            LOG3.info("ValviRoPreAlert: Ignoring AlertCondition because the monitoring is suspended for another " + getSuspensionSecondsLeft() + " seconds...");
            getUiController().closeLockScreenAlert();
            if (alertTimer != null) {
                alertTimer.cancel();
                alertTimer = null;
            }
            return;
        }

        // The poll is created only once. refreshPreAlertState is also called directly, so the pre
        // alert state is current before this method returns.
        if (alertTimer == null) {
            alertTimer = Timing2.runRepeatingNow(1000, new Runnable() {
                @Override
                public void run() {
                    refreshPreAlertState();
                }
            }, true);
        }
        refreshPreAlertState();
    }

    @Override
    public boolean usesPreAlert() {
        // A pre alert is in use whenever any alert flag is set.
        return hasActiveAlerts();
    }

    @Override
    public void setNoMovementAlert(boolean state) {
        if (state) {
            if (context.getSettings().isNoMovementConfigured()) {
                LOG3.info("ValviRo: No Movement condition was detected!");
                scheduleAlert(8, false);
            }
        } else {
            // A no-movement pre alert is cancelled by the sensor only when the cancel source is
            // SENSOR. Otherwise flag 8 stays set until cancelPreAlert or a trigger.
            TriggerSource source = context.getSettings().getNoMovementPreAlertCancelSource();
            if (source == TriggerSource.SENSOR)
                cancelPreAlertFlags(8);
            else {
                if (context.getSettings().isNoMovementConfigured())
                    LOG3.debug("Unable to cancel no movement pre alert - cancellation is set to " + source.name());
            }
        }
    }

    /**
     * may be turned on
     */
    @Override
    public boolean isOn() {
        return true;
    }

    /**
     * True while in an unsupervised area.
     */
    @Override
    public boolean isReady() {
        // Ready only while inside an unsupervised area.
        return isUnsupervisedArea();
    }

    /**
     * @param state new state
     */
    @Override
    public void setOn(boolean state) {
        // The state is stored for the monitoring task's isEnabled and forwarded to the current
        // task callback. When the state goes off, a loudspeaker timer starts once, unless one is
        // already pending or the timeout is 0 or less. When it fires, it marks the alert as
        // triggered on the server side and moves to the loudspeaker phone call. Flag 512 marks
        // mute in the UI. Turning the state on again cancels the timer and clears flag 512.
        callConnected = state;

        if (callback != null) {
            callback.onResult(state);
        }

        if (!state) {
            if (loudSpeakerTimer == null) {
                int loudspeakerDelay = context.getDeviceSettings().getTimeoutMillis();
                if (loudspeakerDelay > 0) {
                    loudSpeakerTimer = Timing2.runOnce(loudspeakerDelay, new Runnable() {
                        @Override
                        public void run() {
                            context.setServersideActiveTriggered(true);
                            setNextState(SelfTestStep.LOUD_SPEAKER_PHONE_CALL);
                        }
                    }, true);
                }
            }
            // mute flag
            getUiController().addFlag(512);
        } else {
            cancelLoudSpeakerTimer();
            getUiController().clearFlag(512);
        }
    }

    @Override
    public void onCancelPreAlert() {
        LOG3.debug("ValviRo: Cancel pre alert");
        cancelPreAlert(true);
    }

    @Override
    public void onCancelPreAlertStarted(int max, long current) {
        // Forwards ticks to the listener of the current timed pre alert task. Nothing happens when
        // no such task has set a listener or after cancelPreAlert cleared it.
        if(timerListener == null) {
            return;
        }
        timerListener.onTick(max, current);
    }

    public boolean hasMonitorTimeout() {
        // A retry count above 0 enables the timed unsupervised area actions in
        // onEnterUnsupervised, onExitUnsupervised and the task's isReady.
        return context.getDeviceSettings().getRetryCount() > 0;
    }

    @Override
    public void onCancelPreAlertStopped() {
        // Forwards only when a timed pre alert task has set a listener.
        if (timerListener == null) {
            return;
        }
        timerListener.onStart();
    }

    /**
     * Cancels the pre alert.
     *
     * @param userTriggered Triggered by user !
     */
    protected void cancelPreAlert(boolean userTriggered) {
        // A user cancel during a pending lifecheck first refreshes the lifecheck. Its
        // cancelPreAlertFlags(32) evaluates the remaining flags, and the next lines then clear all
        // of them anyway. After that the poll stops, listening is switched back on and the
        // monitoring task is shown.
        timerListener = null;

        LOG3.debug("ValviRoPreAlert: Cancel pre alert. UserTriggered: " + userTriggered);

        if (userTriggered && hasFlag(activeAlerts, 32)) {
            refreshLifecheck();
        }
        activeAlerts = 0;
        preAlerts.clear();

        pauseMonitor();
        getUiController().closeLockScreenAlert();

        if (alertTimer != null) {
            alertTimer.cancel();
            alertTimer = null;
        }

        listening = true;
        setCurrentTask(createMonitoringState());
        getUiController().showUi(getContext2().getContext());
    }

    @Override
    public void setManDownAlert(boolean state, boolean linkedToNoMovement, boolean pause) {
        // The man-down flag 4 is cancelled when man down is not combined, when the cancel source
        // is SENSOR, or when this event is not linked to no movement. Example: combined, source
        // not SENSOR and linked means flag 4 stays set.
        if (state) {
            if (context.getSettings().isManDownConfigured()) {
                LOG3.info("ValviRo: ManDown condition was detected!");
                scheduleAlert(4, false);
            }
        } else {
            TriggerSource source = context.getSettings().getNoMovementPreAlertCancelSource();
            if (!context.getSettings().isCombineManDown() || source == TriggerSource.SENSOR || !linkedToNoMovement) {
                cancelPreAlertFlags(4);
            } else if (context.getSettings().isManDownConfigured()) {
                LOG3.debug("Unable to cancel man down pre alert - cancellation is set to " + source.name());
            }
        }
    }

    @Override
    public boolean consumeSosButtonPress() {
        // The SOS press is consumed as a lifecheck refresh only when sensor events are needed and
        // a lifecheck is pending. Otherwise false lets the caller handle the press.
        if (this.context.needsSensorEvents() && hasFlag(activeAlerts, 32)) {
            refreshLifecheck();
            return true;
        }
        return false;
    }

    @Override
    public void onEnter() {
        // UI mode flags
        super.setFlags((this.context.needsCordEvents() ? 2 : 0)
                | 1
                | (this.context.needsSensorEvents() ? 4 : 0)
                | (this.context.needsHardwarePanicButtonEvents() ? 8 : 0)
                | (this.context.needsManualLifecheckEvent() ? 16 : 0)
        );
        super.onEnter();

        // The state is marked active, registered as a policy and the service resumed before any
        // timers start.
        context.getSettings().setValviRoActive(true);
        context.getServiceConfig().addPolicy(this);
        context.getServiceConfig().resume();

        this.listening = true;

        // Monitor Timer
        startMonitorTimer();

        // Location
        checkLocationAge();

        // Flags and pre alerts are reset after the timers start, so nothing raised before this
        // state was entered carries over.
        this.activeAlerts = 0;
        this.preAlerts.clear();

        setCurrentTask(createMonitoringState());

        getUiController().showNotification(8);
        getUiController().stopTone();
    }

    /**
     * Ask the user to confirm entering an unsupervised area.
     * @param session to use
     */
    protected void requestSupervisionStart(final DeviceCallbacks.Listener session) {
        // A time of 0 asks for a duration or falls back to the configured limit.
        requestSupervisionStartWithTime(session, 0);
    }

    @Override
    public void onExit() {
        // stopListening runs before the area ends, so no alert is triggered during teardown.
        // endUnsupervisedArea resumes the service in its finally block, so pause is called again
        // after it.
        super.onExit();

        this.context.getSettings().setValviRoActive(false);
        context.getServiceConfig().removePolicy(this);
        this.context.getServiceConfig().pause();
        stopListening();

        MovementDetectionService.reset();

        cancelSuspension();
        cancelLoudSpeakerTimer();

        if (isUnsupervisedArea()) {
            endUnsupervisedArea(true, false, null);
            this.context.getServiceConfig().pause();
        }

        getUiController().stopNoLocationNotification();
        cancelLocationCheck();
        cancelMonitorTimer();

        // Cleared last, so the next onEnter starts with no flags.
        this.activeAlerts = 0;
        this.preAlerts.clear();
    }

    /**
     * Ask the user to confirm entering an unsupervised area.
     *
     * @param session   to use
     * @param timeInSec SelectTime in seconds
     */
    protected void requestSupervisionStartWithTime(final DeviceCallbacks.Listener session, int timeInSec) {
        try {
            if (ensureConnected(session)) {
                int unsupervisedHardTime = getContext2().getSettings().getUnsupervisedTime();
                // The user is asked for minutes only when the limit is above 300 s, no time was
                // given and a session exists. No answer throws ConnectionException and shows the
                // aborted message. Example: a limit of 900 offers a default of 15 minutes, and a
                // choice of 10 gives 600 s. Otherwise 0 or a time over the limit becomes the
                // limit: a limit of 300 with 500 requested gives 300.
                if(unsupervisedHardTime > 300 && timeInSec <= 0 && session != null) {
                    ValueHolder holder = session.askForDuration(texts.selectUnsupervisedTime(), getContext2().getSettings().getUnsupervisedTime() / 60);
                    if (holder.getValue() == null) {
                        throw new ConnectionException();
                    }
                    timeInSec = (Integer) holder.getValue() * 60;
                } else if(timeInSec <= 0 || timeInSec > unsupervisedHardTime) {
                    timeInSec = unsupervisedHardTime;
                }

                // NOTIFY SERVER !
                getContext2().setStatusText(texts.enteringUnsupervisedArea() + "...");
                AlertContext result = startUnsupervisedArea(timeInSec);
                // Only a server-confirmed entry sets flag 1024 and starts the timers. Otherwise
                // the server text is shown. The finally block updates the status on every path.
                if (result.isConfirmed()) {
                    // unsupervised area flag
                    getUiController().addFlag(1024);
                    getUiController().showTimeSelection();
                    startUnsupervisedTimers();
                    return;
                }
                getContext2().sendStatus(texts.enterUnsupervisedFailedTitle(), texts.enterUnsupervisedFailed() + result.getText());
            }
        } catch (ConnectionException e) {
            LOG3.info("ValviRo: user aborted on location entry or time selection");
            getUiController().getView().showMessage(texts.unsupervisedAborted());
        } finally {
            getContext2().updateStatus();
        }
    }

    /**
     * Ask the user to confirm leaving the area. Call service to cancel unsupervised alerts.
     *
     * @param preAlertTimeout indicates that its the timeout of the preAlerts
     * @param userTriggered   indicates that the user ends the unsupervised area
     * @param session         used
     */
    protected void endUnsupervisedArea(boolean preAlertTimeout, boolean userTriggered, DeviceCallbacks.Listener session) {
        try {
            // a user triggered exit with a session must be confirmed by the user
            if (userTriggered && session != null && !getUiController().isSubItemCreated(texts.leaveUnsupervisedTitle(), texts.leaveUnsupervisedQuestion())
                    || !ensureConnected(session)) {
                return;
            }

            getContext2().setStatusText(texts.leavingUnsupervisedArea() + "...");
            // If Before Unsupervised is active clear pending alerts right now
            if (getContext2().isBeforeUnsupervised()) {
                // In before-unsupervised mode, history items are cleared before the exit macro
                // runs.
                getContext2().getServiceConfig().clearHistoryItems();
            }
            // exit unsupervised area
            AlertContext result = exitUnsupervisedArea(preAlertTimeout, userTriggered);
            // A failed server exit is shown as an error. Automatic exits, such as a timeout or
            // onExit, still clean up locally; a user exit stops here and the area stays active.
            if (!result.isConfirmed()) {
                getUiController().showError(texts.leaveUnsupervisedFailed() + result.getText());
                // only a user triggered exit is aborted
                if (userTriggered) {
                    return;
                }
            }
            // This clears unsupervisedTimer, which ends isUnsupervisedArea, so the area flag 1024
            // and the warning flag 2048 are cleared next.
            cancelPreAlertTimers();

            getUiController().clearFlag(1024);
            getUiController().clearFlag(2048);
            warnShown = false;

            getUiController().cancelAlarmTimer();
            getUiController().clearUi();
            getUiController().showUi(getContext2().getContext());
        } finally {
            context.getServiceConfig().resume();
            getContext2().updateStatus();
        }
    }

    @Override
    public void onCordIn() {
        cancelPreAlertFlags(1);
    }

    /**
     * Retrieves the time left until the monitoring will be active again, in seconds.
     *
     * @return time left until the monitoring will be active again, in seconds
     */
    public int getSuspensionSecondsLeft() {
        if (!isSuspended()) {
            return 0;
        }

        // Example: 300 s of suspension that started 120 s ago leaves 180.
        return (int) (context.getSettings().getMonitoringSuspensionTime() - ((Timing2.currentTimeMillis() - suspendedAt) / 1000));
    }

    @Override
    public void onCordOut() {
        // During an active call the cord is ignored; onCordAlertAfterActiveCall raises it later
        // instead.
        if (context.getSettings().isCordConfigured()) {
            LOG3.info("ValviRo: Cord was pulled out!");
            if (context.getServiceConfig().hasActiveCall()) {
                LOG3.info("ValviRo: Ignore cord alert - Active call");
                return;
            }
            scheduleAlert(1, false);
        }
    }

    protected SupervisionTask createMonitoringState() {
        // The task shown while monitoring. postTask toggles suspension only when isAlertOnRemoval
        // is set, then evaluates the flags again on a thread. setReading ends the area,
        // user-triggered and confirmed through the session, when inside one, and otherwise asks to
        // enter one.
        return new SupervisionTask.ManagedSupervision(context.getSettings().isSoftwarePanicAllowed() && !context.getSettings().isSoftwarePanicHidden(), getContext2().getDeviceSettings()) {
            @Override
            public void postTask(Runnable task) {
                if (!context.getDeviceSettings().isAlertOnRemoval()) {
                    LOG3.debug("ValviRo: Cannot suspend Monitoring because either LONE_WORKER_MODE is STRICT_BGR, LONE_WORKER_CONFORMITY is VDE0825_11 or MONITOR_SUSPENSION_TIME is not defined.");
                    return;
                }

                if (isSuspended()) {
                    suspendSupervision();
                } else {
                    startSuspension(task);
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        evaluatePreAlerts();
                    }
                }).start();

            }

            @Override
            public void setReading(DeviceCallbacks.Listener session) {
                if (isDone()) {
                    endUnsupervisedArea(true, true, session);
                } else {
                    requestSupervisionStart(session);
                }
            }

            @Override
            public void setCallback(ManagedCallback callback) {
                ValviRoSupervisor.this.callback = callback;
            }

            @Override
            public boolean isActive() {
                return context.getSettings().isManDownConfigured();
            }

            @Override
            public MovementDetector.DetectionState getListener() {
                return getAlertStatus();
            }

            @Override
            public boolean isPending() {
                return context.getSettings().isNoMovementConfigured()
                        || context.getSettings().isEscapeConfigured()
                        || context.getSettings().isManDownConfigured() && context.combineManDownAndNoMovement();
            }

            @Override
            public void toggle() {
                onSoftwarePanicButtonPressed();
            }

            @Override
            public boolean isArmed() {
                return getContext2().canEnterManualLocationWhenValviro();
            }

            @Override
            public boolean isRunning() {
                return context.getDeviceSettings().isAlertOnRemoval();
            }

            @Override
            public void stop() {
                warnShown = false;
                getUiController().cancelAlarmTimer();
            }

            @Override
            public int getLevel() {
                return unsupervisedTime;
            }

            @Override
            public long getDuration() {
                return getRemainingSupervisionTime() / 1000;
            }

            @Override
            public int getCounter() {
                return (int) (context.getDeviceSettings().getRecheckIntervalMillis() / 1000);
            }

            @Override
            public int getMaxCount() {
                return getSuspensionSecondsLeft();
            }

            @Override
            public long getStartTime() {
                // Seconds left in the unsupervised area, or 0 outside one. Example: 600 s that
                // started 100 s ago gives 500.
                if (!isDone()) {
                    return 0;
                }
                return (int) (unsupervisedTime - ((Timing2.currentTimeMillis() - unsupervisedStart) / 1000));
            }

            @Override
            public boolean isReady() {
                return hasMonitorTimeout();
            }

            @Override
            public boolean isConnected() {
                // The rule only applies in before-unsupervised mode. There, a manual, QR or NFC
                // location must have a timestamp at or after Timing2.nanoTime() minus 60 * 1000.
                if (!context.isBeforeUnsupervised()) {
                    return true;
                }
                long requiredTimeSetSeconds = (Timing2.nanoTime() - 60 * 1000);
                ManualLocation manualLocation = context.getServiceConfig().getManualLocation();
                if (manualLocation != null && manualLocation.getTimestamp() >= requiredTimeSetSeconds) {
                    return true;
                }
                QrCodeLocation qrCodeLocation = context.getServiceConfig().getQrCodeLocation();
                if (qrCodeLocation != null && qrCodeLocation.getTimestamp() >= requiredTimeSetSeconds) {
                    return true;
                }
                NfcLocation nfcLocation = context.getServiceConfig().getNfcLocation();
                return nfcLocation != null && nfcLocation.getTimestamp() >= requiredTimeSetSeconds;
            }

            @Override
            public boolean isEnabled() {
                return callConnected;
            }

            @Override
            public boolean isDone() {
                return isUnsupervisedArea();
            }

            @Override
            public boolean isVisible() {
                AppConfig settings = context.getSettings();
                // && binds tighter than ||: lone worker on route, or on and on route while a
                // route is active.
                return settings.isOnRoute() || settings.isOnAndOnRoute() && context.getServiceConfig().isRouteActive();
            }

            @Override
            public boolean isLocked() {
                return isRemainingTimeLow();
            }

            @Override
            public boolean isSilenced() {
                return isSuspended();
            }

            @Override
            public boolean isReset() {
                return warnShown;
            }

            @Override
            public boolean isFinished() {
                return getContext2().isBeforeUnsupervised();
            }

            @Override
            public boolean isPaused() {
                return getStandard().isLocationRequired();
            }

            @Override
            public void update(DeviceCallbacks.Listener session, boolean enable) {
                // Ignored while the session's worker is not ready. When location is not required
                // or time is not low, the self check can be reset and onUserStop is requested,
                // which stops only if location is not required. Otherwise onInCharger restarts
                // supervision.
                if (session != null && !session.isWorkerReady()) {
                    return;
                }

                if (!getStandard().isLocationRequired() || !isLocked()) {

                    if (enable) {
                        context.getSettings().setSelfCheckTimestamp(0);
                    }

                    context.setRestartSelfTest(enable);

                    onUserStop();
                    return;
                }

                LOG3.info("ValviRo: Restarting Valviro Mode because a sensor test repetition is required!");
                onInCharger();
            }
        };
    }

    @Override
    public void onEnterUnsupervised(int timeInSec) {
        // Only with a monitor timeout and when not already inside an area. A null session means no
        // duration dialog appears, and the task is rebuilt so its area state shows.
        if (hasMonitorTimeout() && !isUnsupervisedArea()) {

            requestSupervisionStartWithTime(null, timeInSec);

            setCurrentTask(createMonitoringState());
        }
    }

    /**
     * Triggers the given alert.
     *
     * @param type alert to trigger
     */
    protected void triggerAlert(int type) {
        // Listening stops first, so nothing else is evaluated, and the loudspeaker timer cannot
        // switch states while the trigger is under way.
        stopListening();
        cancelLoudSpeakerTimer();

        AlarmKind kind = alertTypeFor(type);
        LOG3.debug("ValviRo: Triggering alert " + kind);

        context.setAlertingSensor(kind);
        setNextState(SelfTestStep.TRIGGERING_ALERT);
    }

    @Override
    public void onExitUnsupervised() {
        // Only a user-triggered exit without a session, when a monitor timeout is configured and
        // the worker is inside an area.
        if (hasMonitorTimeout() && isUnsupervisedArea()) {
            endUnsupervisedArea(false, true, null);
        }
    }

    @Override
    public void onHardwarePanicButton() {
        final AppConfig settings = getContext2().getSettings();
        // When the panic button is configured as a lifecheck button and a lifecheck is pending, a
        // press only confirms the lifecheck and raises no panic.
        if (settings.getValviRoManualLifecheckButtons().contains("PANIC_BUTTON") &&
                hasFlag(activeAlerts, 32)) {
            refreshLifecheck();
            return;
        }

        if (settings.isPanicConfigured()) {
            LOG3.info("ValviRo: Hardware panic button was pressed!");
            // Marks the panic as hardware, so alertTypeFor reports the hardware kind and
            // isPanicAlertDue also needs isStartOnBoot.
            softwarePanic = false;

            getUiController().onAlarm();
            scheduleAlert(16, true);
        } else {
            LOG3.debug("ValviRo: Ignoring Valviro button pressed because LONE_WORKER_PANIC_BUTTON is not set!");
        }
    }

    /**
     * Simple check of bitmask
     */
    protected boolean hasFlag(int flags, int flag) {
        // All bits of flag must be present, and a flag of 0 always matches. Example: hasFlag(24,
        // 8) is true and hasFlag(24, 12) is false.
        return (flags & flag) == flag;
    }

    @Override
    public void onInCharger() {
        // Stopping on this event happens only when location is required, which is the reverse of
        // onUserStop.
        if (context.getDeviceSettings().isLocationRequired()) {
            setNextState(SelfTestStep.STOPPING_SUPERVISION_ON_USER_REQUEST);
        }
    }

    protected boolean isUnsupervisedArea() {
        // Being inside the area is defined by the timer handle, not by a separate field.
        return unsupervisedTimer != null;
    }

    @Override
    public void refreshLifecheck() {
        // After the base refresh, flag 32 is dropped and the remaining flags are evaluated again.
        super.refreshLifecheck();
        cancelPreAlertFlags(32);
    }

    @Override
    public void onLifecheckRequired() {
        // Forced, so a repeated lifecheck request is evaluated even while flag 32 is already set.
        scheduleAlert(32, true);
    }

    /**
     * checks if the monitoring is currently suspended.
     *
     * @return true if suspended
     */
    public boolean isSuspended() {
        // Being suspended is defined by the suspension timer handle, which cancelSuspension sets
        // back to null.
        return suspensionTimer != null;
    }

    /**
     * Checks whether alerts are pending.
     * @return true if any alerts are pending ( full trigger queues)
     */
    public boolean hasActiveAlerts() {
        return activeAlerts != 0;
    }

    /**
     * Deadlines are in Timing2.currentTimeMillis milliseconds: silentUntil is registeredAt plus
     * the repeat time, and triggerAt is silentUntil plus the delay.
     */
    public static class PreAlert {
        /**
         * Pre alert type flag
         */
        public int alertType;
        /**
         * Once the current time passes triggerAt, refreshPreAlertState triggers the pre alert.
         */
        public long triggerAt;
        public long registeredAt;
        /**
         * Before this time the pre alert is tracked but never chosen for the notification.
         */
        public long silentUntil;
    }
}
