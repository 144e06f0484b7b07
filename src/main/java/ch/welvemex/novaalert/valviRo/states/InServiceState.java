/*
 * Runs the in-service phase of lone-worker supervision. On entry it picks the events it needs,
 * marks supervision active, starts a repeat-self-test reminder and a location-age check, and shows
 * the in-service UI; doOnLeave undoes these steps. Alert conditions arrive as callbacks and are
 * kept as bits in ongoingAlerts. updateOngoingAlerts then does one of three things: it triggers
 * the alert at once, it ignores the conditions while monitoring is suspended, or it runs a
 * one-second task that moves each condition in activePreAlerts through a silent phase and a
 * pre-alert phase before the state changes to TRIGGERING_ALERT. The state also handles a timed
 * unsupervised area entered and left through server macros, a user-started monitoring suspension,
 * and a not-connected timer. Updates come from fresh threads and repeating tasks, so the methods
 * that change alerts are synchronized on the instance.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.com.xml.entities.GPSLocation;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.BackgroundTriggerSourceType;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.NotConnectedNotificationEnabler;
import ch.welvemex.mobile.controller.UserAbort;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.ManualLocation;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.AlertConditionListener;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.mobile.controller.movementDetection.MovementDetectionService;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.novaalert.valviRo.ValviRoContext;

import java.util.HashMap;
import java.util.Map;

/**
 * State for normal ValviRo operation.
 */
public class InServiceState extends ValviRoStateHandler implements AlertConditionListener, NotConnectedNotificationEnabler {

    private static final Logger log = LoggerFactory.getLogger(InServiceState.class);

    /**
     * Set by the in-service UI state through setOnConnectionChangedListener and notified in
     * connectionNotificationChanged; it stays null until a UI registers, so every use is
     * null-checked.
     */
    private UIState.InServiceState.IConnectionStateChanged connectionChangedListener ;

    /**
     * The pre-alert entry whose notification is currently shown. checkForPreAlertCondition
     * compares it by reference so the UI is rebuilt only when the earliest pre-alerting entry
     * changes, and resets it to null once no entry is in its pre-alert phase.
     */
    private PreAlertingData currentPreAlertingOnUI;
    
    /**
     * Length of the current unsupervised stay in seconds, stored by runEnterUnsupervisedAreaMacro
     * before the macro runs and read by the timeout tasks and getUnsupervisedTimeLeft.
     */
    private int currentUnsupervisedTime;

    /**
     * Records which panic source fired last. It is written before bit 16 is added because
     * mustTriggerAlertImmediately and getValviRoAlertTypeToTrigger both read it.
     */
    private boolean isSoftwarePanicButton;

    /**
     * Set by triggerUnsupervisedAreaPreAlert and cleared on exit from the area or by the UI's
     * clearUnsupervisedPreAlert.
     */
    protected boolean isUnsupervisedPreAlertRunning;

    /**
     * One-time task armed when the connection drops. Non-null means it is armed, so repeated loss
     * notices do not start a second timer.
     */
    private Timing.Task notConnectedTask;

    /**
     * Registered by the pre-alert UI state and dropped in cancelPreAlert; cancelPreAlertStarted
     * and cancelPreAlertStopped do nothing while it is null.
     */
    private UIState.PreAlertingState.IPreAlertChanged preAlertChangedListener ;

    /**
     * Reminder task for the repeat self-test. It exists only when the conformity defines a
     * positive timeout.
     */
    private Timing.Task repeatSelfTestTask;


    /**
     * Bitwise OR of all alert types that are currently active
     */
    private int ongoingAlerts = 0;

    /**
     * Repeating pre-alert check. Non-null means pre-alert checking is running: updateOngoingAlerts
     * creates it lazily, and every path that stops pre-alerting cancels it and sets it back to
     * null.
     */
    private Timing.Task updatePrealertStatesTask = null;
    
    /**
     * Cleared by stopPreAlert so that late updateOngoingAlerts calls, for example from threads
     * started by addOngoingAlert, do nothing; cancelPreAlert and doOnEnter set it again.
     */
    private boolean listeningForAlerts = true;

    /**
     * Last connection state received in connectionNotificationChanged, reported to the UI through
     * isConnected.
     */
    private boolean isConnected = true;

    /**
     * Pre-alert timing keyed by alert bit: 1 cord, 2 escape, 4 man down, 8 no movement, 16 panic
     * button, 32 manual lifecheck. An entry is kept from its first registration until its bit is
     * cleared, so re-checking never restarts its clock.
     */
    private final Map<Integer, PreAlertingData> activePreAlerts = new HashMap<>();

    /**
     * Non-null exactly while the user is inside an unsupervised area; isInUnsupervisedArea relies
     * on this.
     */
    private Timing.Task montitorUnsupervisedAreaTask;

    /**
     * One-time task that starts the unsupervised pre-alert shortly before the stay runs out.
     */
    private Timing.Task montitorUnsupervisedAreaPreAlarmTask;
    
    /**
     * Entry time into the unsupervised area on the Timing.currentMilliseconds clock, used to
     * compute the time left.
     */
    private long montitorUnsupervisedStartTime;

    /**
     * Non-null exactly while monitoring is suspended; isMonitoringSuspended relies on this.
     */
    private Timing.Task monitoringSuspendedTask = null;

    /**
     * Created only when localisation is enabled in the configuration; otherwise it stays null and
     * stopping it does nothing.
     */
    private Timing.Task locationAgeSupervisionTask;

    /**
     * Start of the suspension on the Timing.currentMilliseconds clock, read by
     * getSuspensionTimeLeft.
     */
    private long montitorSuspensionStartTime;

    public InServiceState(ValviRoContext context) {
        super(context, 1);
    }

    @Override
    public void doOnEnter() {
        
        // For lone worker, the button events must be lead to us.
        int eves = 1;
        // Bit 1 is always requested; each other bit is added only when the context reports it
        // needs that kind of event. For example, needing cord and sensor events gives 1 | 2 | 4 =
        // 7.
        if (context.needsCordEvents()) {
            eves |=  2;
        }
        if (context.needsSensorEvents()) {
            eves |= 4;
        }
        if (context.needsHardwarePanicButtonEvents()) {
            eves |= 8;
        }
        if (context.needsManualLifecheckEvent()) {
            eves |= 16;
        }
        setEventsUsed(eves);

        super.doOnEnter();

        // Marks supervision active in the configuration; doOnLeave sets it back to false.
        context.getConfig().setValviRoActive(true);
        // Registration paired with removeNotConnectedNotificationEnabler in doOnLeave.
        context.getBGService().addNotConnectedNotificationEnabler(this);
        context.getBGService().onValviroRoutesStateChanged(false);

        listeningForAlerts = true;

        startRepeatSelfTestTask();

        startLocationAgeSupervision();

        // The alert bitmask and the pre-alert registry are reset so nothing from an earlier stay
        // in this state carries over.
        ongoingAlerts = 0;
        activePreAlerts.clear();

        updateUIState(getUIInServiceState());
        getUI().setNotificationStatus(8);
        getUI().doInServiceNotification();
    }

    @Override
    public boolean consumeHarwareSOSButtonPress() {
        // Returns true and confirms the lifecheck only when the configuration allows SOS
        // confirmation and a lifecheck (bit 32) is pending; otherwise it returns false and the
        // caller keeps handling the press.
        if (context.isLifecheckConfirmableWithSOSButton() && hasAlert(ongoingAlerts, 32)) {
            eventLifecheckConfirmed();
            return true;
        }
        return false;
    }

    @Override
    public void eventEnterUnsupervised(int duration) {
        // Enters only when an unsupervised time is configured and the user is not already inside.
        // With a null location no prompt is shown and the given duration is used, capped at the
        // configured maximum.
        if (canEnterUnsupervisedArea() && !isInUnsupervisedArea()) {
            enterUnsupervisedArea(null, duration);
            updateUIState(getUIInServiceState());
        }
    }

    @Override
    public void eventExitUnsipervised() {
        // Passes a null location, so the yes/no question in exitUnsupervisedArea is skipped even
        // though the exit counts as user-triggered; a failed exit macro then leaves the area
        // active.
        if (canEnterUnsupervisedArea() && isInUnsupervisedArea()) {
            exitUnsupervisedArea(false, true, null);
        }
    }


    private void startRepeatSelfTestTask() {
        if (context.getConformity().getRepeatSelfTestTimeout() > 0) {
            // Checks every 60 000 ms. Inside the prewarn window it gives an acknowledge
            // notification each minute; once the time left drops to zero or below it switches to
            // an error notification.
            repeatSelfTestTask = Timing.createRepetitiveTask(1 * 60 *1000, new Runnable(){
                @Override
                public void run() {
                    if (isRepeatSelfTestNecessary()) {
                        if (getRepeatSelfTestTimeLeft() <= 0 ) {
                            getUI().doErrorNotification();
                        } else {
                            getUI().doAcknowledgeNotification();
                        }
                    }
                }
            }, true);
        }
    }

    private boolean isRepeatSelfTestNecessary() {
        // Example with all values in milliseconds: timeout 86 400 000, prewarn 3 600 000 and the
        // last test 84 600 000 ago leave 1 800 000, which is below the prewarn, so the test is
        // due.
        return getRepeatSelfTestTimeLeft() < (context.getConformity().getRepeatSelfTestPrewarn());
    }

    private long getRepeatSelfTestTimeLeft() {
        // Returns 0 when no timeout is configured. Otherwise it subtracts the time elapsed since
        // the last successful self-test from the timeout, and the result goes negative once the
        // test is overdue.
        return context.getConformity().getRepeatSelfTestTimeout() != 0 ? (context.getConformity().getRepeatSelfTestTimeout() - (Timing.currentMillisSinceJanuary1970() - (context.getConfig().getLastSuccessfulValviroSelftest()))) : 0;
    }

    @Override
    public void doOnLeave() {
        // stopPreAlert runs before the other cleanup and clears listeningForAlerts, so updates
        // still pending from alert threads return early instead of restarting pre-alert checking.
        super.doOnLeave();
        context.getConfig().setValviRoActive(false);
        context.getBGService().removeNotConnectedNotificationEnabler(this);
        stopNotConnectTask();
        context.getBGService().onValviroRoutesStateChanged(true);

        stopPreAlert();
        MovementDetectionService.resetService();

        stopSuspensionTask();

        if (isInUnsupervisedArea()) {
            // Leaves a still-open unsupervised area as a timeout that is not user-triggered, so no
            // question is asked and a failed exit macro does not stop the local cleanup.
            exitUnsupervisedArea(true, false, null);
            context.getBGService().onValviroRoutesStateChanged(true);
        }

        getUI().stopNoLocationNotification();
        stopLocationAgeSupervision();

        stopRepeatSelfTestTask();

        // Reset again so a later doOnEnter, or any read in between, sees no alerts.
        ongoingAlerts = 0;
        activePreAlerts.clear();
    }

    private void stopRepeatSelfTestTask() {
        if (repeatSelfTestTask != null) {
            repeatSelfTestTask.cancel();
            repeatSelfTestTask = null;
        }
    }

    @Override
    public boolean isNoConnectionNotificationSuppressed() {
        // Connection-loss notifications are held back while the user is in an unsupervised area.
        return isInUnsupervisedArea();

    }

    private void startLocationAgeSupervision() {
        // Without localisation no task is created; stopLocationAgeSupervision then finds nothing
        // to cancel.
        if (!context.getConfig().hasValviRoLocalization()) {
            log.info("ValviRo: Check Location age: ValviRo needn't supervision for the Location age because it is disabled...");
            return;
        }

        // The enabled sources are read once into final locals captured by the task, so
        // configuration changes take effect only when the state is entered again.
        final boolean isGpsEnabled = context.getConfig().isGPSEnabled();
        final boolean isGpsOptional = context.getConfig().isValviRoGPSOptional();
        final boolean gpsOnlyIfNoBeacons = context.getConfig().isGPSOnlyIfNoBeacon();

        // Used only for logging. For example, optional GPS with WLAN and Bluetooth enabled gives
        // "GPS (optional),WIFI,BTLE,".
        String debugCheckLocation = "";
        if (isGpsEnabled) {
            debugCheckLocation += "GPS" + (isGpsOptional ? " (optional)" : "")+ ",";
        } else if (gpsOnlyIfNoBeacons) {
            debugCheckLocation += "GPS - if no beacons"+ (isGpsOptional ? " (optional)" : "")+ ",";
        }

        final boolean isWifiScanEnabled = context.getConfig().isWifiScanEnabled();
        if (isWifiScanEnabled) {
            debugCheckLocation += "WIFI,";
        }
        final boolean isBtleEnabled = context.getConfig().isBTScanEnabled();
        if (isBtleEnabled) {
            debugCheckLocation += "BTLE,";
        }
        final boolean isNfcEnabled = context.getConfig().isNfcScanEnabled();
        if (isNfcEnabled) {
            debugCheckLocation += "NFC,";
        }
        final boolean isQrCodeLocEnabled = context.getConfig().isQRCodeLocalisationEnabled();
        if (isQrCodeLocEnabled) {
            debugCheckLocation += "QRCODE,";
        }

        // Manual entry counts as a location source when any of the three entry modes is
        // configured.
        final boolean isManualLocationEnabled = context.getConfig().hasManualLocationEntry("ANYTIME") || context.getConfig().hasManualLocationEntry("IF_VALVIRO") || context.getConfig().hasManualLocationEntry("BEFORE_UNSUPERVISED");
        if (isManualLocationEnabled) {
            debugCheckLocation += "MANUAL";
        }

        debugCheckLocation = "Check Location age: Localizations to check " + debugCheckLocation;

        final String debugCheckLocationF = debugCheckLocation;

        // The interval from the context is multiplied by 1000, so it is given in seconds. Sources
        // are checked in a fixed order, and checking stops at the first up-to-date one.
        locationAgeSupervisionTask = Timing.createRepetitiveTask(context.getLocationCheckInterval() * 1000, new Runnable() {
            @Override
            public void run() {
                log.debug("ValviRo: " + debugCheckLocationF + " - Max location age is " + context.getConfig().getValviRoMaxLocationAge() + "s");

                boolean isLocationFound = false;

                if (isGpsEnabled) {
                    isLocationFound = isLocationUpToDate(ILocationCollector.LocationType.GPS);
                }

                if (!isLocationFound && isWifiScanEnabled) {
                    isLocationFound = isLocationUpToDate(ILocationCollector.LocationType.WIFI);
                }

                if (!isLocationFound && isBtleEnabled) {
                    isLocationFound = isLocationUpToDate(ILocationCollector.LocationType.BTLE);
                    // The GPS fallback is reached only when Bluetooth scanning is enabled and no
                    // beacon location is fresh.
                    if (!isLocationFound && gpsOnlyIfNoBeacons) {
                        isLocationFound = isLocationUpToDate(ILocationCollector.LocationType.GPS);
                    }
                }

                if (!isLocationFound && isNfcEnabled) {
                    isLocationFound = isLocationUpToDate(ILocationCollector.LocationType.NFC);
                }

                if (!isLocationFound && isQrCodeLocEnabled) {
                    isLocationFound = isLocationUpToDate(ILocationCollector.LocationType.QRCODE);
                }
                
                if (!isLocationFound && isManualLocationEnabled) {
                    isLocationFound = isLocationUpToDate(ILocationCollector.LocationType.MANUAL);
                }

                // Optional GPS turns a missing location into success only when GPS itself is
                // enabled, not in the GPS-only-if-no-beacons mode.
                if (!isLocationFound && isGpsEnabled && isGpsOptional) {
                    log.info("ValviRo: Check Location age: There is no current GPS-Location but gps localization is optional, so this is not really an NoLocation Error...");
                    isLocationFound = true;
                }
                updateLocationStatus(isLocationFound);
            }

            // A source counts as stale when its last location is missing or too old; for WLAN it
            // also counts as stale when neither a connected nor a visible access point is
            // recorded. The builder is filled only when a location exists, so an empty builder is
            // logged as NO_LOCATION.
            private boolean isLocationUpToDate(ILocationCollector.LocationType type) {
                boolean error = false;
                StringBuilder lastUpdated = new StringBuilder();

                switch (type) {
                    case GPS:
                        GPSLocation gpsLocation = context.getBGService().getLastGPSLocation();
                        if (gpsLocation == null || isLocationTooOld(gpsLocation.getTimestamp(), lastUpdated)) {
                            error = true;
                        }
                        break;
                    case WIFI:
                        WifiLocation wifiLocation = context.getBGService().getLastWIFILocation();
                        // Short-circuit evaluation skips the age check and the access-point check
                        // when no WLAN location exists.
                        if (wifiLocation == null || isLocationTooOld(wifiLocation.getTimestamp(), lastUpdated) || (wifiLocation.getConnectedAccessPoint() == null && wifiLocation.getVisibleAccessPoints().isEmpty())) {
                            error = true;
                        }
                        break;
                    case BTLE:
                        ILocationCollector.ILocation btLocation = context.getBGService().getLastBeaconLocation();
                        if (btLocation == null || isLocationTooOld(btLocation.getTimestamp(), lastUpdated)) {
                            error = true;
                        }
                        break;
                    case NFC:
                        ILocationCollector.ILocation nfcLocation = context.getBGService().getLastNfcLocation();
                        if (nfcLocation == null || isLocationTooOld(nfcLocation.getTimestamp(), lastUpdated)) {
                            error = true;
                        }
                        break;
                    case QRCODE:
                        ILocationCollector.ILocation qrCodeLocation = context.getBGService().getLastQRCodeLocation();
                        if (qrCodeLocation == null || isLocationTooOld(qrCodeLocation.getTimestamp(), lastUpdated)) {
                            error = true;
                        }
                        break;
                    case MANUAL:
                        ILocationCollector.ILocation manualLocation = context.getBGService().getLastManualLocation();
                        if (manualLocation == null || isLocationTooOld(manualLocation.getTimestamp(), lastUpdated)) {
                            error = true;
                        }
                        break;
                    // An unhandled type returns not-found right away, without the up-to-date log
                    // line.
                    default:
                        log.warn("ValviRo: Check Location age: Not defined for location " + type.name());
                        return false;
                }

                log.debug("ValviRo: Check Location age: " + type.name() + "Location is " + (error ? "NOT " : "") + "up-to-date!" + (StringUtilities.isNullOrEmpty(lastUpdated.toString()) ? " NO_LOCATION" : " Last updated " + lastUpdated + "s ago"));

                return !error;
            }
        }, true);
    }

    protected void updateLocationStatus(boolean isLocationFound) {
        // Inside an unsupervised area the no-location warning is always stopped, whatever the
        // check found.
        if (isInUnsupervisedArea()) {
            log.info("ValviRo: Check Location age: Currently in an unsupervised area, so no location status supervision.");
            getUI().stopNoLocationNotification();
            return;
        }
        
        if (isLocationFound ) {
            log.debug("ValviRo: Check Location age: Current Location can be determined!");
            getUI().stopNoLocationNotification();
        } else {
            log.debug("ValviRo: Check Location age: NO Location is up-to-date!");
            getUI().startNoLocationNotification();
        }
    }

    protected boolean isLocationTooOld(long locationTime, StringBuilder debugTimeMsg) {

        // Age is truncated to whole seconds. For example, 125 900 ms gives 125 s; with a maximum
        // of 120 s that is too old, while an age equal to the maximum still passes.
        long timeInSeconds = (Timing.currentMillisSinceJanuary1970() - locationTime) / 1000;

        // Side effect: the age is appended for the caller's debug log, which lets the caller tell
        // a stale location from a missing one.
        debugTimeMsg.append(timeInSeconds);

        return timeInSeconds > context.getConfig().getValviRoMaxLocationAge();
    }

    private void stopLocationAgeSupervision() {
        // The no-location warning is stopped only when the task existed, so calling this twice is
        // harmless.
        if (locationAgeSupervisionTask != null) {
            locationAgeSupervisionTask.cancel();
            locationAgeSupervisionTask = null;
            getUI().stopNoLocationNotification();
        }
    }

    private void stopSuspensionTask() {
        // Status 128 is removed only when a suspension task existed.
        if (monitoringSuspendedTask != null) {
            monitoringSuspendedTask.cancel();
            monitoringSuspendedTask = null;
            getUI().removeNotificationStatus(128);
        }
    }

    @Override
    public void eventLifecheckRequired() {
        // Forced so the pre-alert evaluation runs even when bit 32 is already set.
        addOngoingAlert(32, true);
    }

    @Override
    public void eventLifecheckConfirmed() {
        // The base handling runs first, then bit 32 is cleared, which may end pre-alerting when it
        // was the last active alert.
        super.eventLifecheckConfirmed();

        removeOngoingAlert(32);
    }

    @Override
    public void eventInCharger() {
        // Together with eventUserStop this gives one stop path per conformity: when supervision
        // starts on power disconnect, putting the device in the charger stops it and a user stop
        // is ignored; otherwise only the user stop works.
        if (context.getConformity().isStartIfPowerDisconnected()) {
            setNextState(ValviRoState.STOPPING_SUPERVISION_ON_USER_REQUEST);
        }
    }

    @Override
    public void eventUserStop() {
        if (!context.getConformity().isStartIfPowerDisconnected()) {
            setNextState(ValviRoState.STOPPING_SUPERVISION_ON_USER_REQUEST);
        }
    }

    @Override
    public void cancelPreAlert() {
        log.debug("ValviRo: Cancel pre alert");
        // A user cancel passes true, so a pending lifecheck is confirmed as well.
        cancelPreAlert(true);
    }

    @Override
    public void cancelPreAlertStarted(int which, long endTimeInMilis) {
        if (preAlertChangedListener == null) {
            return;
        }

        // Forwards the start of a cancel countdown to the pre-alert UI, if one is registered.
        preAlertChangedListener.onStopStarted(which, endTimeInMilis);
    }

    @Override
    public void cancelPreAlertStopped() {
        if (preAlertChangedListener == null) {
            return;
        }
        preAlertChangedListener.onStopAborted();
    }


    @Override
    public void eventSoftwarePanicButtonPressed() {
        // The source flag is set before bit 16 is added, because a software panic always triggers
        // immediately through mustTriggerAlertImmediately.
        if (getContext().getConfig().hasValviRoPanicButtonAlertConfig()) {
            log.info("ValviRo: PanicButton was pressed!");
            isSoftwarePanicButton = true;
            getUI().doAcknowledgeNotification();
            addOngoingAlert(16, true);
        } else {
            log.debug("ValviRo: Ignore PanicButton pressed because neither LONE_WORKER_PANIC_BUTTON nor LONE_WORKER_SOFTWARE_PANIC_BUTTON are set.");
        }
    }

    @Override
    public void eventHardwarePanicButtonPressed() {
        Configuration config = getContext().getConfig();
        // When PANIC_BUTTON is a configured lifecheck confirm button and a lifecheck is pending,
        // the press confirms it instead of raising a panic alert.
        if (config.getManualLifecheckConfirmButtons().contains("PANIC_BUTTON") && hasAlert(ongoingAlerts, 32)) {
            eventLifecheckConfirmed();
        } else if (config.hasValviRoPanicButtonAlertConfig()) {
            log.info("ValviRo: Hardware panic button was pressed!");
            isSoftwarePanicButton = false;
            getUI().doAcknowledgeNotification();
            addOngoingAlert(16, true);
        } else {
            log.debug("ValviRo: Ignoring Valviro button pressed because LONE_WORKER_PANIC_BUTTON is not set!");
        }
    }

    @Override
    public void eventTriggerCordAlertAfterActiveCall() {
        log.info("ValviRo: Trigger cord alert after active call");
        // Not forced, so nothing happens when the cord bit is already set. Unlike eventCordOut, it
        // does not check the cord alert configuration.
        addOngoingAlert(1, false);
    }

    @Override
    public void eventCordIn() {
        removeOngoingAlert(1);
    }

    @Override
    public void eventCordOut() {
        // The configuration is checked first; the pull is then ignored while a call is active, and
        // eventTriggerCordAlertAfterActiveCall can raise it later.
        if (context.getConfig().hasValviRoCordAlertConfig()) {
            log.info("ValviRo: Cord was pulled out!");
            if (context.getBGService().hasOngoingCall()) {
                log.info("ValviRo: Ignore cord alert - Active call");
            } else {
                addOngoingAlert(1, false);
            }
        }
    }

    @Override
    public void noMovementConditionStatus(boolean active) {
        // Each movement callback sets its bit only when that alert is configured, but always
        // clears it; clearing an unset bit changes nothing and causes no update.
        if (active) {
            if (context.getConfig().hasValviRoNoMovementAlertConfig()) {
                log.info("ValviRo: No Movement condition was detected!");

                addOngoingAlert(8, false);
            }
        } else {
            removeOngoingAlert(8);
        }
    }

    @Override
    public void escapeConditionStatus(boolean active) {
         if (active) {
            if (context.getConfig().hasValviRoEscapeAlertConfig()) {
                log.info("ValviRo: Escape condition was detected!");
                addOngoingAlert(2, false);
            }
        } else {
            removeOngoingAlert(2);
        }
    }

    @Override
    public void manDownConditionStatus(boolean active) {
         if (active) {
            if (context.getConfig().hasValviRoManDownAlertConfig()) {
                log.info("ValviRo: ManDown condition was detected!");

                addOngoingAlert(4, false);
            }
        } else {
            removeOngoingAlert(4);
        }
    }

    private synchronized void removeOngoingAlert(int which) {
        // Example: with ongoingAlerts 41 (32 | 8 | 1), removing 8 leaves 33 and triggers an update
        // on the calling thread; removing 8 again changes nothing and does nothing.
        int oldOngoingAlerts = ongoingAlerts;
        ongoingAlerts &=  ~ which;
        if (oldOngoingAlerts != ongoingAlerts) {
            log.debug("ValviRoPreAlert: Stop ongoing pre alert of type " + getAlertName(which));
            updateOngoingAlerts();
        }
    }
    
    protected synchronized void updateOngoingAlerts() {
        // After stopPreAlert no condition is evaluated until cancelPreAlert or doOnEnter sets
        // listening back to true.
        if (!listeningForAlerts) {
            log.debug("ValviRoPreAlert: Currently not listening for alerts");
            return;
        }

        // With no alerts left the registry is emptied. The in-service UI is restored only when a
        // pre-alert task was running, since only then can a pre-alert screen be showing.
        if (ongoingAlerts == 0) {
            // No alerts anymore, reset prealert and stop update task
            activePreAlerts.clear();

            if (updatePrealertStatesTask != null) {
                getUI().stopPreAlertNotification();
                updatePrealertStatesTask.cancel();

                updatePrealertStatesTask = null;

                updateUIState(getUIInServiceState());
            }

            log.debug("ValviRoPreAlert: No alerts ongoing...");
        } else {
            if (mustTriggerAlertImmediately(ongoingAlerts)) {
                // Alert must be triggered immediately - So stop pre alert and trigger alert
                log.debug("ValviRoPreAlert: Triggering alert immediatelly...");
                // Hands off to TRIGGERING_ALERT with the full bitmask;
                // getValviRoAlertTypeToTrigger picks the reported type by priority.
                handleValviRoAlertSignalling(ongoingAlerts);


            } else if (isMonitoringSuspended() && !hasAlert(ongoingAlerts, 32)) {
                // While suspended, conditions other than a pending lifecheck are ignored and
                // checking stops. The bits remain in ongoingAlerts, so the update that runs when
                // the suspension ends evaluates them again.
                log.info("ValviRoPreAlert: Ignoring AlertCondition because the monitoring is suspended for another " + getSuspensionTimeLeft() + " seconds...");
                getUI().stopPreAlertNotification();
                
                if (updatePrealertStatesTask != null) {
                    updatePrealertStatesTask.cancel();
                    updatePrealertStatesTask = null;
                }
            } else {

                // The task is created only once, and the check also runs right away so the UI
                // reacts without waiting a second.
                if (updatePrealertStatesTask == null) {
                    updatePrealertStatesTask = Timing.createRepetitiveTask(1000, new Runnable() {
                        @Override
                        public void run() {
                            checkForPreAlertCondition();
                        }
                    }, true);
                }

                checkForPreAlertCondition();
            }

        }
    }

    private synchronized void checkForPreAlertCondition() {
        // The registry is synced with the current bits first, so new alerts get timings and
        // cleared ones drop out.
        ensurePreAlertsRegistred(ongoingAlerts);

        if (!activePreAlerts.isEmpty()) {
            // Find pre-alert data with next trigger time
            PreAlertingData first = null;
            // An entry past its trigger time fires at once; the first one found in HashMap order
            // wins, not necessarily the earliest. Among entries past their silent phase, the one
            // with the earliest trigger time is shown. For example, cord at triggerAfter T+30 000
            // and escape at T+20 000, both past silence, show escape.
            for (Map.Entry<Integer, PreAlertingData> nextPreAlert : activePreAlerts.entrySet()) {
                if (nextPreAlert.getValue().triggerAfter < Timing.currentMilliseconds()) {
                    // This alert should be triggered so immediately trigger it
                    preAlertElapsed(nextPreAlert.getValue().sensor);
                    return;
                }
                if (nextPreAlert.getValue().silentUntil < Timing.currentMilliseconds() && (first == null || nextPreAlert.getValue().triggerAfter < first.triggerAfter)) {
                    // Alert is in pre alert state
                    first = nextPreAlert.getValue();
                }
            }

            if (first != null) {
                // Same object as before means the UI already shows this pre-alert, so it is not
                // rebuilt every second.
                if (currentPreAlertingOnUI == first) {
                    return;
                }

                currentPreAlertingOnUI = first;

                log.debug("ValviRoPreAlert: Start pre alert notification of type " + getAlertName(first.sensor));
                // The flag is true only when the pre-alert comes from the manual lifecheck (bit
                // 32).
                getUI().startPreAlertNotification((hasAlert(first.sensor, 32)));

                // The software panic button is offered only when a panic alert is configured and
                // the button is not hidden.
                updateUIState(new UIState.PreAlertingState(first.sensor, first.triggerAfter, context.hasPanicButtonAlertConfig() && ! context.getConfig().isHideSoftwarePanicButton(), getContext().getConformity()) {
                    @Override
                    public IMovementDetector.SensorValues getCurrentSensorValues() {
                        return InServiceState.this.getCurrentSensorValues();
                    }

                    @Override
                    public boolean isTiltEnabled() {
                        return context.getConfig().hasValviRoManDownAlertConfig();
                    }

                    @Override
                    public boolean isMovementEnabled() {
                        // && binds tighter than ||, so this reads no movement, or escape, or (man
                        // down and man down combined with no movement).
                        return context.getConfig().hasValviRoNoMovementAlertConfig() || context.getConfig().hasValviRoEscapeAlertConfig() || context.getConfig().hasValviRoManDownAlertConfig() && context.combineManDownAndNoMovement();
                    }

                    @Override
                    public void onCancel() {
                        InServiceState.this.cancelPreAlert(true);
                    }

                    @Override
                    public void setOnPreAlertChangedListener(UIState.PreAlertingState.IPreAlertChanged changed) {
                        preAlertChangedListener = changed;
                    }

                    @Override
                    public void onPanicButtonClicked() {
                        eventSoftwarePanicButtonPressed();
                    }
                });

                return;
            }
        }

        // Reached when there are no entries or all are still silent; an existing pre-alert screen
        // is then taken down.
        if (currentPreAlertingOnUI != null) {
            log.debug("ValviRoPreAlert: Stop pre alert notification of type " + getAlertName(currentPreAlertingOnUI.sensor));

            getUI().stopPreAlertNotification();
            updateUIState(getUIInServiceState());
            currentPreAlertingOnUI = null;
        }
    }

    /**
     * Ensure all currently active alerts are registred in 'activePreAlerts' with correct trigger and
     * silent times and Ensure that all alerts that are removed are removed from 'activePreAlerts'
     */
    private void ensurePreAlertsRegistred(int ongoingAlerts) {
        // One call per alert bit, so all six types are added or removed in a single pass.
        ensurePreAlertDataRegisteredFor(ongoingAlerts, 1,  BackgroundAlertType.CORD);
        ensurePreAlertDataRegisteredFor(ongoingAlerts, 2,  BackgroundAlertType.ESCAPE);
        ensurePreAlertDataRegisteredFor(ongoingAlerts, 4,  BackgroundAlertType.MAN_DOWN);
        ensurePreAlertDataRegisteredFor(ongoingAlerts, 8,  BackgroundAlertType.NO_MOVEMENT);
        ensurePreAlertDataRegisteredFor(ongoingAlerts, 32,  BackgroundAlertType.MANUAL_LIFECHECK);
        ensurePreAlertDataRegisteredFor(ongoingAlerts, 16,  BackgroundAlertType.PANIC_BUTTON);
    }

    private void ensurePreAlertDataRegisteredFor(int ongoingAlerts, int sensor, BackgroundAlertType type) {
        // Example: silent 10 s and pre-alert 20 s with startedAt T give silentUntil T+10 000 and
        // triggerAfter T+30 000. Existing entries are not recomputed, so the countdown keeps
        // running.
        if (hasAlert(ongoingAlerts, sensor)) {
            if (!activePreAlerts.containsKey(sensor)) {
                // Alert not yet registred. So register it now
                PreAlertingData d = new PreAlertingData();
                d.sensor = sensor;
                d.startedAt = Timing.currentMilliseconds();

                int silent = getContext().getConformity().getValviRoSilentPreAlertTime(type);
                int prealert = getContext().getConformity().getValviRoPreAlertTime(type);

                d.silentUntil = d.startedAt + (silent * 1000);
                d.triggerAfter = d.silentUntil + (prealert * 1000);

                log.debug("ValviRoPreAlert: Register pre alert of type " +getAlertName(sensor)+ ". Silent Until: " + silent + " , TriggerAfter: " + prealert);
                activePreAlerts.put(sensor, d);
            }
        } else {
            // Alert not any longer active, so remove it from 'activePreAlerts'
            PreAlertingData removed = activePreAlerts.remove(sensor);
            if (removed != null) {
                log.debug("ValviRoPreAlert: Un register pre alert of type " + getAlertName(removed.sensor));
            }
        }
    }

    private BackgroundTriggerSourceType getValviRoAlertTypeToTrigger(int which) {
        // The checks run in priority order: panic, lifecheck, cord, escape, man down, no movement.
        // For example, bits 1 | 8 = 9 report CORD. A mask with none of these bits, such as 0,
        // throws.
        if (hasAlert(which, 16)) {
            return isSoftwarePanicButton ? BackgroundTriggerSourceType.PANIC_BUTTON_SOFTWARE : BackgroundTriggerSourceType.PANIC_BUTTON_HARDWARE;
        } else if (hasAlert(which, 32)) {
            return BackgroundTriggerSourceType.MANUAL_LIFECHECK;
        } else if (hasAlert(which, 1)) {
            return BackgroundTriggerSourceType.CORD;
        } else if (hasAlert(which, 2)) {
            return BackgroundTriggerSourceType.ESCAPE;
        } else if (hasAlert(which, 4)) {
            if (context.combineManDownAndNoMovement()) {
                return BackgroundTriggerSourceType.MAN_DOWN_NO_MOVEMENT;
            } else {
                return BackgroundTriggerSourceType.MAN_DOWN;
            }
        } else if (hasAlert(which, 8)) {
            return BackgroundTriggerSourceType.NO_MOVEMENT;
        }
        log.fatal("ValviRoPreAlert: Cannot find PreAlertType for flags " + which + "!");
        throw new RuntimeException("Cannot find PreAlertType for flags " +which+ "!");
    }

    private int getSuspensionTimeLeft() {
        if (!isMonitoringSuspended()) {
            return 0;
        }

        // Whole seconds left. For example, 600 s of suspension started 125 500 ms ago gives 600 -
        // 125 = 475. The value is 0 when monitoring is not suspended.
        return (int) (context.getConfig().getMonitoringSuspensionTime() - ((Timing.currentMilliseconds() - montitorSuspensionStartTime) / 1000));
    }

    public boolean isMonitoringSuspended() {
        return monitoringSuspendedTask != null;
    }

    protected void handleValviRoAlertSignalling(int which) {
        // Pre-alerting and the not-connected timer are stopped before the state switch, so neither
        // keeps running into TRIGGERING_ALERT.
        stopPreAlert();
        stopNotConnectTask();

        BackgroundTriggerSourceType type = getValviRoAlertTypeToTrigger(which);
        log.debug("ValviRo: Triggering alert " + type);

        context.setAlertingSensor(type);
        setNextState(ValviRoState.TRIGGERING_ALERT);
    }

    private boolean mustTriggerAlertImmediately(int which) {
        // A software panic always triggers immediately; a hardware panic does so only when the
        // conformity requires immediate panic triggering, and otherwise goes through the pre-alert
        // phases.
        if (isSoftwarePanicButton) {
            return hasAlert(which, 16);
        } else {
            return hasAlert(which, 16) && context.getConformity().triggerPanicButtonImmediately();
        }
    }

    protected void cancelPreAlert(boolean userTriggered) {
        // Dropping the listener stops countdown callbacks to a UI that is about to be replaced.
        preAlertChangedListener = null;
        log.debug("ValviRoPreAlert: Cancel pre alert. UserTriggered: " + userTriggered);
        if (userTriggered && hasAlert(ongoingAlerts, 32)) {
            eventLifecheckConfirmed();
        }

        // All bits are cleared, so an active condition is raised again only when its callback
        // reports it again; listening resumes at the end.
        ongoingAlerts = 0;
        activePreAlerts.clear();

        clearAccelerometerSensorHistory();

        getUI().stopPreAlertNotification();
        if (updatePrealertStatesTask != null) {
            updatePrealertStatesTask.cancel();
            updatePrealertStatesTask = null;
        }

        listeningForAlerts = true;

        updateUIState(getUIInServiceState());
    }

    protected synchronized void preAlertElapsed(int sensor) {
        log.debug("ValviRoPreAlert: Pre alert elapsed");
        // While suspended the elapsed pre-alert only stops the checking, unless the elapsed sensor
        // is the manual lifecheck (32), which still triggers.
        if (isMonitoringSuspended() && !hasAlert(32, sensor)) {
            log.debug("ValviRoPreAlert: Pre alert is elapsed but monitoring is suspended");
            getUI().stopPreAlertNotification();
            if (updatePrealertStatesTask != null) {
                updatePrealertStatesTask.cancel();
                updatePrealertStatesTask = null;
            }

            return;
        }

        // Triggers with the single bit of the elapsed sensor, not with the whole mask.
        handleValviRoAlertSignalling(sensor);
    }

    protected void stopPreAlert() {
        // Disables alert evaluation until it is turned back on; the pre-alert UI and the task stop
        // as well.
        listeningForAlerts = false;
        getUI().stopPreAlertNotification();
        if (updatePrealertStatesTask != null) {
            updatePrealertStatesTask.cancel();
            updatePrealertStatesTask = null;
        }
    }

    private synchronized void addOngoingAlert(final int which, final boolean forceUpdateOngoingAlerts) {
        int oldOngoingAlerts = ongoingAlerts;
        ongoingAlerts |= which;
        // Example: with ongoingAlerts 1, adding 1 unforced changes nothing and starts no thread.
        // The update runs on a new thread so the caller, often a sensor callback, is not blocked
        // by the synchronized evaluation.
        if (oldOngoingAlerts != ongoingAlerts || forceUpdateOngoingAlerts) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    log.debug("ValviRoPreAlert: Schedule pre alert of type " +getAlertName(which)+ " - force update: " + forceUpdateOngoingAlerts);
                    updateOngoingAlerts();
                }
            }).start();
        }
    }

    protected UIState getUIInServiceState() {
        // A fresh UI state is built on each call; its callbacks route back into this handler and
        // read its live fields.
        return new UIState.InServiceState(context.hasPanicButtonAlertConfig() && ! context.getConfig().isHideSoftwarePanicButton(), getContext().getConformity()){
            @Override
            public IMovementDetector.SensorValues getCurrentSensorValues() {
                return InServiceState.this.getCurrentSensorValues();
            }

            @Override
            public void onStopClicked(final IBackgroundService.UserAwareReconnectable location, final boolean resetSelftest) {
                // A null location skips the connection check; if ensureConnection fails, the click
                // does nothing.
                if (location == null || location.ensureConnection()) {
                    // If valviro must start supervision when power disconnected and a sensor test is required soon
                    // Than don't stop supervision, but wait for another repetition to be done
                    // Otherwise: As normal stop supervision
                    if (getConformity().isStartIfPowerDisconnected() && isRepeatSelfTestRequiredSoon()) {
                        log.info("ValviRo: Restarting Valviro Mode because a sensor test repetition is required!");
                        eventInCharger();
                    } else {
                        // Zeroing the last self-test time makes the next repeat-self-test
                        // computation treat the test as long overdue.
                        if (resetSelftest) {
                            context.getConfig().setLastSuccessfulValviroSelftest(0);
                        }
                        context.setRestartSelfTest(resetSelftest);
                        InServiceState.this.eventUserStop();
                    }
                }
            }

            @Override
            public boolean isTiltEnabled() {
                return context.getConfig().hasValviRoManDownAlertConfig();
            }

            @Override
            public boolean isMovementEnabled() {
                return context.getConfig().hasValviRoNoMovementAlertConfig() || context.getConfig().hasValviRoEscapeAlertConfig() || context.getConfig().hasValviRoManDownAlertConfig() && context.combineManDownAndNoMovement();
            }

            @Override
            public void onToggleSuspendClicked(final Runnable preSuspendTimeOutAction) {
                // Does nothing when the conformity forbids suspension. Otherwise it toggles: an
                // active suspension is ended (which also cancels pre-alerts), or a new one is
                // started.
                if (!context.getConformity().canSuspendMonitoring()) {
                    log.debug("ValviRo: Cannot suspend Monitoring because either LONE_WORKER_MODE is STRICT_BGR, LONE_WORKER_CONFORMITY is VDE0825_11 or MONITOR_SUSPENSION_TIME is not defined.");
                    return;
                } else if (isMonitoringSuspended()) {
                    stopSuspendMonitoring();
                } else {
                    suspendMonitoring(preSuspendTimeOutAction);
                }

                // Re-evaluates the alerts after the toggle, so they are silenced or resumed under
                // the new suspension state.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateOngoingAlerts();
                    }
                }).start();
            }

            @Override
            public void onPanicButtonClicked() {
                eventSoftwarePanicButtonPressed();
            }

            @Override
            public boolean isSuspended() {
                return isMonitoringSuspended();
            }

            @Override
            public int getSuspensionTimeLeft() {
                return InServiceState.this.getSuspensionTimeLeft();
            }

            @Override
            public int getSuspensionTime() {
                return context.getConfig().getMonitoringSuspensionTime();
            }

            @Override
            public boolean canSuspend() {
                return context.getConformity().canSuspendMonitoring();
            }

            @Override
            public boolean hasUnsupervisedArea() {
                return canEnterUnsupervisedArea();
            }

            @Override
            public void onToggleUnsupervisedArea(IBackgroundService.UserAwareReconnectable location) {
                if (isInUnsupervisedArea()) {
                    exitUnsupervisedArea(true, true, location);
                } else {
                    enterUnsupervisedArea(location);
                }
            }

            @Override
            public boolean isConnected() {
                return isConnected;
            }

            @Override
            public void setOnConnectionChangedListener(UIState.InServiceState.IConnectionStateChanged connectionChanged) {
                connectionChangedListener = connectionChanged;
            }

            @Override
            public boolean isInUnsupervisedArea() {
                return InServiceState.this.isInUnsupervisedArea();
            }

            @Override
            public boolean isUnsupervisedPreAlert() {
                return isUnsupervisedPreAlertRunning;
            }

            @Override
            public void clearUnsupervisedPreAlert() {
                isUnsupervisedPreAlertRunning = false;
                getUI().stopUnsupervisedPreAlert();
            }

            @Override
            public long getUnsupervisedTimeLeft() {
                if (!isInUnsupervisedArea()) {
                    return 0;
                }
                // Example: 1800 s entered 300 500 ms ago gives 1800 - 300 = 1500 s left.
                return (int) (currentUnsupervisedTime - ((Timing.currentMilliseconds() - montitorUnsupervisedStartTime) / 1000));
            }

            @Override
            public boolean canEnterManualLocationWhenValviro() {
                return getContext().canEnterManualLocationWhenValviro();
            }
            
            @Override
            public boolean mustEnterManualLocationBeforeUnsupervised() {
                return getContext().mustEnterManualLocationBeforeUnsupervisedArea();
            }

            @Override
            public boolean mustNotStopSupervisionManually() {
                return getConformity().isStartIfPowerDisconnected();
            }

            @Override
            public boolean isRepeatSelfTestRequiredSoon() {
                return InServiceState.this.isRepeatSelfTestNecessary();
            }

            @Override
            public long getRepeatSelfTestTimeLeft() {
                return InServiceState.this.getRepeatSelfTestTimeLeft() / 1000;
            }

            @Override
            public boolean hasValidLocationForEnteringUnsupervisedArea() {
                if (!context.mustEnterManualLocationBeforeUnsupervisedArea()) {
                    // Here is no manual location needed, so always return true
                    return true;
                }
                // It is important to check if the user entered location is not older than 1 minute. 
                // Otherwise it is possible to enter location (while in accessible area) and keep it until you go to the unsupervised area
                long oneMinuteAgo = Timing.currentMillisSinceJanuary1970() - (60 * 1000);
                // Manual, QR code and NFC locations are accepted in that order, each only when
                // recorded within the last 60 000 ms.
                ManualLocation manualLocation = context.getBGService().getLastManualLocation();
                if (manualLocation != null && manualLocation.getTimestamp() >= oneMinuteAgo) {
                    return true;
                }
                QRCodeLocation qrCodeLocation = context.getBGService().getLastQRCodeLocation();
                if (qrCodeLocation != null && qrCodeLocation.getTimestamp() >= oneMinuteAgo) {
                    return true;
                }
                NfcLocation nfcLocation = context.getBGService().getLastNfcLocation();
                if (nfcLocation != null && nfcLocation.getTimestamp() >= oneMinuteAgo) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean isValviRoOnRoute() {
                Configuration config = context.getConfig();
                
                // With the on-and-on-route setting, a route must also be active; the plain
                // on-route setting does not check for one.
                return config.isValviRoOnRoute()
                        || (config.isValviRoOnAndOnRoute() && context.getBGService().isRouteActive())
                        ;
            }

        };
    }

    /**
     * Checks if the Lone Worker has to be allowed to enter to the unsupervised area
     * 
     * @return true if Lone worker is allowed to enter the unsupervised area
     */
    public boolean canEnterUnsupervisedArea() {
        // Reads the unsupervised time from the conformity; enterUnsupervisedArea takes its limit
        // from the configuration instead.
        return context.getConformity().getUnsupervisedTime() > 0;
    }

    protected void suspendMonitoring(final Runnable preSuspendTimeOutAction) {
        getUI().addNotificationStatus(128);

        // The suspension time is multiplied by 1000, so it is in seconds. On expiry the task
        // clears the suspension and the accelerometer history, re-evaluates alerts on a new
        // thread, and runs the caller's action, which is called without a null check and must be
        // given.
        monitoringSuspendedTask = Timing.createOnetimeTask(context.getConfig().getMonitoringSuspensionTime() * 1000, new Runnable() {
            @Override
            public void run() {
                stopSuspensionTask();
                clearAccelerometerSensorHistory();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateOngoingAlerts();
                    }
                }).start();

                preSuspendTimeOutAction.run();
            }
        }, true);

        // Start time for getSuspensionTimeLeft, recorded right after the task is created.
        montitorSuspensionStartTime = Timing.currentMilliseconds();
    }

    protected boolean  isInUnsupervisedArea() {
        return montitorUnsupervisedAreaTask!=null;
    }

    protected void exitUnsupervisedArea(boolean preTimeout, boolean userTriggered, IBackgroundService.UserAwareReconnectable location) {
        
        try {
            // Only a user exit with a location asks for confirmation; a "no" leaves the area
            // unchanged.
            if (userTriggered && location != null && !getUI().askUserYesNo(messages.getAreYouSure(), messages.getReallyExitUnsupervisedArea()) ) {
                return;
            }
            
            // Returns without changes when a given location cannot connect; the finally block
            // still reports the route state and clears busy.
            if (!hasActiveConnection(location)) {
                return;
            }

            getContext().setBusy(messages.getExitUnsupervisedArea() + "...");

            // The last manual, QR or NFC location is cleared, so a fresh one must be entered
            // before going in again.
            if (getContext().mustEnterManualLocationBeforeUnsupervisedArea()) {
                getContext().getBGService().clearLastManualOrQROrNFCLocation();
            }

            MacroResult macroResult = runExitUnsupervisedAreaMacro(preTimeout, userTriggered);
            // A failed macro aborts only a user-triggered exit; timeouts and leaving the state
            // still run the local cleanup.
            if (!macroResult.wasSuccessful()) {
                getUI().showShortMessage(messages.getErrorExitingUnsupervisedArea()+ macroResult.getUserMessage());
                if (userTriggered) {
                    return;
                }
            }

            stopUnsupervisedAreaTasks();
            getUI().removeNotificationStatus(1024);
            getUI().removeNotificationStatus(2048);

            isUnsupervisedPreAlertRunning = false;
            getUI().stopUnsupervisedPreAlert();
            
            getUI().doUnsupervisedEndNotification();
            getUI().updateUI(getContext().getAndroidContext());

        } finally {
            // Runs on every path, including early returns, so the route state is updated and the
            // busy indicator cleared.
            context.getBGService().onValviroRoutesStateChanged(false);
            getContext().setNotBusy();
        }
    }

    private boolean hasActiveConnection(IBackgroundService.UserAwareReconnectable location) {
        // With a location, the result of ensureConnection decides. Without one, a reconnect is
        // tried, but the method returns true even when it fails and only logs the failure.
        if (location != null) {
            if (!location.ensureConnection()) {
                return false;
            }
        } else {
            if (!getContext().getBGService().isConnected()) {
                getContext().setBusy(messages.getReconnectStart());
                if (!getContext().getBGService().reconnect(LogoutReason.AUTOMATIC_RECONNECT)) {
                    log.error("Could not reconnect user unaware!");
                }
            }
        }
        return true;
    }

    protected MacroResult runExitUnsupervisedAreaMacro(boolean preTimeout, boolean userTriggered) {
        Map<String, String> vars = new HashMap<>();
        // Booleans are passed as the strings "true" or "false".
        vars.put("PRE_TIMEOUT", preTimeout + "");
        vars.put("USER_TRIGGERED", userTriggered + "");

        return getContext().getBGService().runMacro(new Macro("__EXIT_UNSUPERVISED_AREA__", "", new HashMap<>()), vars);
    }

    protected void stopUnsupervisedAreaTasks() {
        if (montitorUnsupervisedAreaTask != null) {
            montitorUnsupervisedAreaTask.cancel();
            montitorUnsupervisedAreaTask = null;
        }
        if (montitorUnsupervisedAreaPreAlarmTask != null) {
            montitorUnsupervisedAreaPreAlarmTask.cancel();
            montitorUnsupervisedAreaPreAlarmTask = null;
        }
    }

    protected void enterUnsupervisedArea(IBackgroundService.UserAwareReconnectable location) {
        // A duration of 0 means none is given: the user may be asked, or the configured maximum is
        // used.
        enterUnsupervisedArea(location, 0);
    }
    
    /**
     * Triggers the entering of the unsupervised area
     * 
     * @param location location access
     * @param unsupervisedTimeInSeconds unsuperviseds time to use
     */
    protected void enterUnsupervisedArea(IBackgroundService.UserAwareReconnectable location, int unsupervisedTimeInSeconds) {

        try {
            if (!hasActiveConnection(location)) {
                return;
            }

            int maxUnsupervisedTime = getContext().getConfig().getUnsupervisedTime();

            // The user is asked only when the maximum exceeds 300 s, no duration is given and a
            // location exists; the prompt is in minutes with the maximum as default, so 1800 s
            // offers 30 and a choice of 20 gives 1200 s. A null answer aborts through UserAbort.
            if (maxUnsupervisedTime > (60 * 5) && unsupervisedTimeInSeconds <= 0 && location != null) {
                Reference<Integer> chosenTime = location.askUserForDuration(messages.getEnterUnsupervisedDuration(), getContext().getConfig().getUnsupervisedTime() / 60);
                if (chosenTime.get() == null) {
                    throw new UserAbort();
                }
                unsupervisedTimeInSeconds = chosenTime.get() * 60;
            } else if (unsupervisedTimeInSeconds > 0 && unsupervisedTimeInSeconds <= maxUnsupervisedTime) {
                // No Op -> don't overwrite 'unsupervisedTimeInSeconds'
            } else {
                // Take the configured time if none or a too long time is given
                unsupervisedTimeInSeconds = maxUnsupervisedTime;
            }

            getContext().setBusy(messages.getEnterUnsupervisedArea() + "...");

            // The duration is stored in currentUnsupervisedTime before the macro runs, even when
            // the macro fails.
            MacroResult macroResult = runEnterUnsupervisedAreaMacro(unsupervisedTimeInSeconds);
            // The timeout tasks start only on success, so after a failure isInUnsupervisedArea
            // stays false.
            if (macroResult.wasSuccessful()) {
                getUI().addNotificationStatus(1024);
                getUI().doUnsupervisedStartNotification();

                startUnsupervisedAreaTimeoutTasks();
            } else {
                getContext().showInformativeDialog(messages.getErrorTitle(), messages.getErrorEnteringUnsupervisedArea() + macroResult.getUserMessage());
            }

        } catch (UserAbort ex) {
            log.info("ValviRo: user aborted on location entry or time selection");
            getUI().getGUIInterface().showShortMessage(messages.getUserAbort());
        } finally {
            getContext().setNotBusy();
        }
    }

    protected void startUnsupervisedAreaTimeoutTasks() {
        
        // At the end of the stay the area is left as a timeout that is not user-triggered, and
        // only if the user is still inside.
        montitorUnsupervisedAreaTask = Timing.createOnetimeTask(currentUnsupervisedTime * 1000, new Runnable() {
            @Override
            public void run() {
                if (isInUnsupervisedArea()) {
                    exitUnsupervisedArea(false, false, null);
                }
            }
        }, true);
        montitorUnsupervisedStartTime = Timing.currentMilliseconds();

        // The pre-alert fires the configured lead before the end. For example, 1800 s with a 300 s
        // lead fires after 1500 s; a lead equal to or longer than the stay fires after 1 s.
        int unsupervisedPreAlert = currentUnsupervisedTime - getContext().getConfig().getUnsupervisedPreAlert();
        if (unsupervisedPreAlert <= 0) {
            log.info("ValviRoPreAlert: Pre Alert time was lower than the actual time, immediatelly start pre alert warn timer!");
            unsupervisedPreAlert = 1;
        }
        montitorUnsupervisedAreaPreAlarmTask = Timing.createOnetimeTask(unsupervisedPreAlert * 1000, new Runnable() {
            @Override
            public void run() {
                if (isInUnsupervisedArea()) {
                    triggerUnsupervisedAreaPreAlert();
                }
            }
        }, true);
    }

    protected MacroResult runEnterUnsupervisedAreaMacro(int unsupervisedTimeInSeconds) {
        currentUnsupervisedTime = unsupervisedTimeInSeconds;

        Map<String, String> vars = new HashMap<>();
        vars.put("UNSUPERVISED_TIME", unsupervisedTimeInSeconds + "");

        // The reconnect result is ignored; the macro runs either way.
        if (!getContext().getBGService().isConnected()) {
            getContext().getBGService().reconnect(LogoutReason.AUTOMATIC_RECONNECT);
        }
        return getContext().getBGService().runMacro(new Macro("__ENTER_UNSUPERVISED_AREA__", "", new HashMap<>()), vars);
    }

    protected void triggerUnsupervisedAreaPreAlert() {
        // Status 2048 stays until exitUnsupervisedArea removes it.
        getUI().addNotificationStatus(2048);
        
        isUnsupervisedPreAlertRunning = true;
        getUI().startUnsupervisedPreAlert();
        
        getUI().updateUI(getContext().getAndroidContext());
    }

    /**
     * Implementation of NotConnectedNotificationEnabler.
     *
     * @param isConnected true if the connection is up
     */
    @Override
    public void connectionNotificationChanged(boolean isConnected) {
        this.isConnected = isConnected;

        if (connectionChangedListener != null) {
            connectionChangedListener.onConnectionChanged(isConnected);
        }

        if (!isConnected) {
            // Armed once per outage and only for a positive timeout, which is passed to the task
            // unconverted. When it fires, the server-side active trigger is set and the state
            // moves to LOUD_SPEAKER_PHONE_CALL. Reconnecting cancels it.
            if (notConnectedTask == null) {
                int valviRoNotConnectedTimeout = context.getConformity().getNotConnectedTimeout();
                if (valviRoNotConnectedTimeout > 0) {
                    notConnectedTask = Timing.createOnetimeTask(valviRoNotConnectedTimeout, new Runnable() {
                        @Override
                        public void run() {
                            context.setServersideActiveTriggered(true);
                            setNextState(ValviRoState.LOUD_SPEAKER_PHONE_CALL);
                        }
                    }, true);
                }

            }
            // Status 512 marks the disconnected period and is removed when the connection returns.
            getUI().addNotificationStatus(512);
        } else {
            stopNotConnectTask();
            getUI().removeNotificationStatus(512);
        }
    }

    private void stopNotConnectTask() {
        if (notConnectedTask != null) {
            notConnectedTask.cancel();
            notConnectedTask = null;
        }
    }

    protected void stopSuspendMonitoring() {
        // Besides ending the suspension, cancelPreAlert(true) clears all alerts and confirms a
        // pending lifecheck.
        stopSuspensionTask();
        getUI().removeNotificationStatus(128);
        cancelPreAlert(true);
    }

    public boolean isPreAlarmPlaying() {
        // True whenever any alert bit is set, including while its entry is still silent or
        // monitoring is suspended.
        return ongoingAlerts != 0;
    }

    private String getAlertName(int which) {
        // Names only single bits; a combined mask such as 9 returns UNKNOWN.
        switch (which) {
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
            default:
                return "UNKNOWN";
        }
    }
    
    @Override
    public boolean connectionMustBeCloselyMonitored() {
        return true;
    }

    /**
     * Returns true if given flags have the checked attribute which
     *
     * @param flags The flags to check
     * @param which the bit to check with AND
     * @return true if all bits of which are set in flags
     */
    protected boolean hasAlert(int flags, int which) {
        // True only when all bits of which are set, so argument order matters: hasAlert(33, 32) is
        // true but hasAlert(32, 33) is false.
        return (flags & which) == which;
    }

    /**
     * Mutable timing record for one pre-alert. All times are on the Timing.currentMilliseconds
     * clock, and with non-negative configured durations startedAt ≤ silentUntil ≤ triggerAfter.
     */
    static class PreAlertingData {
        /**
         * The alert bit of the sensor for the pre-alert
         */
        public int sensor;

        /**
         * The time when the pre-alert started, in milliseconds
         */
        public long startedAt;

        /**
         * The time when the alert starts, in milliseconds
         */
        public long triggerAfter;

        /**
         * The time until the alert is silent, in milliseconds
         */
        public long silentUntil;
    }
    
}
