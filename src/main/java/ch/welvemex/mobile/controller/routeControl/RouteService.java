/*
 * Runs the device side of a route: the routes that can start, starting, checkpoint check-ins,
 * missed-checkpoint alarms and stopping. Every transition goes through updateCurrentRoutesUIState,
 * which stores the new RoutesUIState, restarts or cancels the checkpoint countdown timer, starts
 * or stops ValviRo supervision depending on configuration, and notifies the background service.
 * User actions (start, stop, resume, extend time, check in, report) send a request through the
 * communication controller. They then block until the server's answer arrives on another thread
 * through nextCheckpointReceived or runRouteAction and changes the state. A location listener
 * registered in initialize turns NFC, beacon, WiFi and QR code readings into automatic route
 * starts or check-ins, and the reports list is cleared whenever a route ends.
 */
package ch.welvemex.mobile.controller.routeControl;

import ch.welvemex.mobile.com.xml.entities.RouteAction;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ProgressState;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.TimeoutException;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.CommunicationException;
import ch.welvemex.mobile.controller.CommunicationListener;
import ch.welvemex.mobile.controller.ICommunicationController;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.NotConnectedNotificationEnabler;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.LocalisationController;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteActionResult;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.mobile.domain.RouteCheckpointType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements NotConnectedNotificationEnabler so that connection-notification logic can query, from
 * the current route state, how closely the connection has to be watched.
 */
public class RouteService implements NotConnectedNotificationEnabler {

    private static final Logger log = LoggerFactory.getLogger(RouteService.class);
    private final LocalisationController localisationController;
    private final ICommunicationController com;
    private final Configuration config;
    private final IRouteBackgroundService routeBackgroundService;
    /**
     * Guards nextCheckpointTask. Code holding this lock never takes the monitor on this, so the
     * order (this first, then this lock) stays consistent on every path.
     */
    private final Object checkpointTaskLock = new Object();
    /**
     * Reports of the current route run, handed by reference to listeners; emptied when a route is
     * stopped or finished.
     */
    private final List<RouteReport> currentReportsList = new ArrayList<>();
    private final MessageProvider msg;
    /**
     * Routes offered for starting and used for autostart matching; replaced as a whole by
     * routesChanged.
     */
    protected List<Route> availableVisibleRoutes;
    /**
     * Current step of the route state machine. It is null until initialize and written only by
     * updateCurrentRoutesUIState. The timer and the wait helpers compare it by reference.
     */
    private RoutesUIState currentRouteUIState;
    private LocalisationController.IRouteService locationUpdateListener;
    /**
     * The pending missed-checkpoint timer, if one was scheduled.
     */
    private Timing.Task nextCheckpointTask;

    /**
     * Called after a finished route has been acknowledged. It acts only in RouteFinishedState, so
     * calls in any other state are ignored, and the route list is shown again from the latest
     * availableVisibleRoutes.
     */
    public void confirmRouteFinished() {
        if (currentRouteUIState instanceof RouteFinishedState) {
            updateCurrentRoutesUIState(new AvailableRoutesState(availableVisibleRoutes));
        }
    }

    /**
     * Returns the live list, not a copy, so callers see reports added by addRouteReport and
     * confirmRouteCheckpoint and the clear done when a route stops or finishes.
     */
    public List<RouteReport> getReportList() {
        return currentReportsList;
    }

    /**
     * Sets no state and registers nothing; getRoutesState returns null until initialize has run.
     */
    public RouteService(IRouteBackgroundService routeBackgroundService, ICommunicationController com, Configuration config, LocalisationController localisationController, MessageProvider msg) {
        this.routeBackgroundService = routeBackgroundService;
        this.localisationController = localisationController;
        this.com = com;
        this.config = config;
        this.availableVisibleRoutes = new ArrayList<>();
        this.msg = msg;
    }

    /**
     * Must run once after construction. It publishes the initial AvailableRoutesState and
     * registers the location listener; shutdown undoes the registration.
     */
    public void initialize() {
        updateCurrentRoutesUIState(new AvailableRoutesState(availableVisibleRoutes));

        // Location changes are used to autostart a route or to check in automatically at the next checkpoint
        this.locationUpdateListener = new LocalisationController.IRouteService() {
            @Override
            public boolean isLocationOnRoute(ILocationCollector.LocationType locationType, ILocationCollector.ILocation location) {
                if (currentRouteUIState instanceof AvailableRoutesState || currentRouteUIState instanceof RouteFinishedState) {
                    Route route = findRouteStartedWith(locationType, location);
                    if (route != null) {
                        log.info("Autostarting route " + route.getId() + " " + route.getDescription());
                        // startRoute blocks for seconds (ValviRo wait, network round trip, waiting
                        // for the first checkpoint), so it runs on its own thread and the location
                        // callback returns at once; its result is only logged.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RouteActionResult routeActionResult = startRoute(route);
                                if (!routeActionResult.wasSuccessful()) {
                                    log.error("Could not start route: " + routeActionResult.getMessage());
                                }
                            }
                        }).start();
                    }
                    // The reading counts as used as soon as a route matched, before the start has
                    // actually succeeded.
                    return route != null;
                } else if (currentRouteUIState instanceof NextCheckpointState) {
                    NextCheckpointState nextCheckpointState = (NextCheckpointState) currentRouteUIState;
                    // Both the checkpoint's primary and additional definitions are tried; PRIMARY
                    // wins when both match.
                    RouteCheckpointUsed routeCheckpointUsed = getLocationMatchTypeFor(locationType, location,
                            nextCheckpointState.getCheckpoint().getCheckpointType(), nextCheckpointState.getCheckpoint().getCheckpointValue(),
                            nextCheckpointState.getCheckpoint().getAdditionalCheckpointType(), nextCheckpointState.getCheckpoint().getAdditionalCheckpointValue());
                    if (routeCheckpointUsed != null && !RouteCheckpointUsed.NONE.equals(routeCheckpointUsed)) {
                        log.info("Automatic location found, checking in...");
                        // Check-in runs synchronously here, so the location callback waits until
                        // the state changes or the response timeout passes. The flag is true only
                        // for a PRIMARY match; an ADDITIONAL match confirms with false.
                        confirmRouteCheckpoint(nextCheckpointState.getRoute(), nextCheckpointState.getCheckpoint(), routeCheckpointUsed.equals(RouteCheckpointUsed.PRIMARY));
                        return true;
                    } else {
                        log.info("New Location but not a checkpoint location: " + locationType + " " + location);
                        return false;
                    }
                }
                return false;
            }
        };
        localisationController.setRouteService(locationUpdateListener);
    }

    /**
     * Outcome of matching one reading against a checkpoint definition: no match, the primary
     * definition, or the additional one.
     */
    private enum RouteCheckpointUsed {
        NONE, PRIMARY, ADDITIONAL
    }

    /**
     * Passes a null primary type, so only a route's additional start definition can match. The
     * first matching route in list order wins; null means no route matched.
     */
    private Route findRouteStartedWith(ILocationCollector.LocationType locationType, ILocationCollector.ILocation location) {
        for (Route r : availableVisibleRoutes) {
            RouteCheckpointUsed locationMatchType = getLocationMatchTypeFor(locationType, location, null, "", r.getAdditionalStartType(), r.getAdditionalStartValue());
            if (RouteCheckpointUsed.ADDITIONAL.equals(locationMatchType)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Dispatches on the reading's type, checks that the location object has the matching class,
     * then tests the primary definition before the additional one; a null type skips that
     * definition. Example: an NFC reading whose tag equals the additional value ignoring case,
     * with primary type QR_CODE, gives ADDITIONAL because the primary test fails on the type. For
     * WIFI and QRCODE a miss falls through to the final NONE.
     */
    public static RouteCheckpointUsed getLocationMatchTypeFor(ILocationCollector.LocationType locationType, ILocationCollector.ILocation location, RouteCheckpointType primaryType, String primaryValue, RouteCheckpointType additionalType, String additionalValue) {
        if (locationType.equals(ILocationCollector.LocationType.NFC)) {
            if (!(location instanceof NfcLocation)) {
                return RouteCheckpointUsed.NONE;
            }
            NfcLocation nfcLocation = (NfcLocation) location;
            if (primaryType != null && isMatchingNFCLocation(nfcLocation, primaryType, primaryValue)) {
                return RouteCheckpointUsed.PRIMARY;
            } else if (additionalType != null && isMatchingNFCLocation(nfcLocation, additionalType, additionalValue)) {
                return RouteCheckpointUsed.ADDITIONAL;
            } else {
                return RouteCheckpointUsed.NONE;
            }
        } else if (locationType.equals(ILocationCollector.LocationType.BTLE)) {
            if (!(location instanceof BeaconLocation)) {
                return RouteCheckpointUsed.NONE;
            }
            BeaconLocation beaconLocation = (BeaconLocation) location;
            if (primaryType != null && isMatchingBeaconLocation(beaconLocation, primaryType, primaryValue)) {
                return RouteCheckpointUsed.PRIMARY;
            } else if (additionalType != null && isMatchingBeaconLocation(beaconLocation, additionalType, additionalValue)) {
                return RouteCheckpointUsed.ADDITIONAL;
            } else {
                return RouteCheckpointUsed.NONE;
            }
        } else if (locationType.equals(ILocationCollector.LocationType.WIFI)) {
            if (!(location instanceof WifiLocation)) {
                return RouteCheckpointUsed.NONE;
            }
            WifiLocation wifiLocation = (WifiLocation) location;
            if (primaryType != null && isMatchingWifiLocation(wifiLocation, primaryType, primaryValue)) {
                return RouteCheckpointUsed.PRIMARY;
            } else if (additionalType != null && isMatchingWifiLocation(wifiLocation, additionalType, additionalValue)) {
                return RouteCheckpointUsed.ADDITIONAL;
            }
        }
        if (locationType.equals(ILocationCollector.LocationType.QRCODE)) {
            if (!(location instanceof QRCodeLocation)) {
                return RouteCheckpointUsed.NONE;
            }
            QRCodeLocation qrCodeLocation = (QRCodeLocation) location;
            if (primaryType != null && isMatchingQrLocation(qrCodeLocation, primaryType, primaryValue)) {
                return RouteCheckpointUsed.PRIMARY;
            } else if (additionalType != null && isMatchingQrLocation(qrCodeLocation, additionalType, additionalValue)) {
                return RouteCheckpointUsed.ADDITIONAL;
            }
        }
        return RouteCheckpointUsed.NONE;
    }

    /**
     * QR codes and NFC tags compare case-insensitively, and only after the type equals the
     * expected constant; with another type the value is never looked at.
     */
    private static boolean isMatchingQrLocation(QRCodeLocation qrLoc, RouteCheckpointType checkpointType, String checkpointValue) {
        return RouteCheckpointType.QR_CODE.equals(checkpointType) && qrLoc.getCode().equalsIgnoreCase(checkpointValue);
    }

    private static boolean isMatchingWifiLocation(WifiLocation wifiLoc, RouteCheckpointType checkpointType, String checkpointValue) {
        return RouteCheckpointType.WIFI_ACCESS_POINT.equals(checkpointType) && isValidWifiLocation(wifiLoc, checkpointValue);
    }

    private static boolean isMatchingBeaconLocation(BeaconLocation beaconLoc, RouteCheckpointType checkpointType, String checkpointValue) {
        return RouteCheckpointType.BTLE_BEACON.equals(checkpointType) && isValidBeaconLocation(beaconLoc, checkpointValue);
    }

    private static boolean isMatchingNFCLocation(NfcLocation nfcLocation, RouteCheckpointType checkpointType, String checkpointValue) {
        return RouteCheckpointType.NFC_TAG.equals(checkpointType) && nfcLocation.getLocation().equalsIgnoreCase(checkpointValue);
    }

    /**
     * Matches when any visible access point's BSSID equals the value exactly, case included; an
     * empty scan never matches.
     */
    private static boolean isValidWifiLocation(WifiLocation wifiLoc, String checkpointValue) {
        for (WifiLocation.VisibleAccessPoint ap : wifiLoc.getVisibleAccessPoints()) {
            if (checkpointValue.equals(ap.getBssid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The beacon's short id is turned into text by string concatenation before comparing. A short
     * id of 42 therefore matches only the value "42", written without padding or spaces.
     */
    private static boolean isValidBeaconLocation(BeaconLocation beaconLoc, String checkpointValue) {
        Iterator beacons = beaconLoc.getVisibleBeacons().iterator();
        while (beacons.hasNext()) {
            Beacon b = (Beacon) beacons.next();
            if (checkpointValue.equals("" + b.getShortId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list holding every given route and swaps it in, so later structural changes to
     * the caller's list do not reach this service. Only AvailableRoutesState is republished at
     * once; other states pick up the new list on their next return to the route list.
     */
    public void routesChanged(List<Route> visibleRoutes) {
        List<Route> visibleRoutesThatCanStart = new ArrayList<>();
        for (Route r : visibleRoutes) {
            visibleRoutesThatCanStart.add(r);
        }

        this.availableVisibleRoutes = visibleRoutesThatCanStart;
        if (this.currentRouteUIState instanceof AvailableRoutesState) {
            updateCurrentRoutesUIState(new AvailableRoutesState(this.availableVisibleRoutes));
        }
    }

    /**
     * The only place where currentRouteUIState is written. It is synchronized on this, and the
     * countdown callback takes the same monitor, so a firing timer cannot interleave with a
     * transition. Every new NextCheckpointState restarts the countdown, and any other state
     * cancels it.
     */
    private synchronized void updateCurrentRoutesUIState(RoutesUIState uiState) {

        if (uiState instanceof NextCheckpointState) {
            startNextCheckpointCountdownTask(((NextCheckpointState) uiState));
            // When ValviRo is tied to routes, entering a checkpoint makes sure supervision runs,
            // for example when the route was started from the server side.
            if (config.isValviRoOnRoute() || config.isValviRoOnAndOnRoute()) {
                routeBackgroundService.ensureValviRoSupervisionStarted(ValviroStartReason.RemoteRouteStarted, false);
            }
        } else {
            ensureCheckpointTimeoutTaskStopped();
        }

        // Returning to the route list or to a finished route ends ValviRo supervision when it is
        // tied to routes.
        if (uiState instanceof AvailableRoutesState || uiState instanceof RouteFinishedState) {
            if (config.isValviRoOnRoute() || config.isValviRoOnAndOnRoute()) {
                routeBackgroundService.stopValviRoSupervision();
            }
        }

        this.currentRouteUIState = uiState;
        // Listeners are notified after the field is set, so a listener calling getRoutesState sees
        // the new state.
        routeBackgroundService.fireRoutesStateChanged(uiState);
    }

    public RoutesUIState getRoutesState() {
        return this.currentRouteUIState;
    }

    /**
     * Only starts from null, AvailableRoutesState or RouteFinishedState; any other state gets the
     * already-on-route message. The check and the switch to StartingRouteState happen in one
     * synchronized block, so two concurrent calls cannot both start. Success means the server
     * accepted START and a NextCheckpointState arrived within the response timeout.
     */
    public RouteActionResult startRoute(final Route route) {

        RoutesUIState currentState;
        synchronized (this) {
            currentState = this.currentRouteUIState;
            if (currentState == null || currentState instanceof AvailableRoutesState || currentState instanceof RouteFinishedState) {
                updateCurrentRoutesUIState(new StartingRouteState(route, config.isValviRoOnRoute() || config.isValviRoOnAndOnRoute()));
            }
        }
        // Tests the state captured inside the lock, not the field, because the field has just been
        // changed to StartingRouteState.
        if (currentState == null || currentState instanceof AvailableRoutesState || currentState instanceof RouteFinishedState) {

            try {

                // Check if already valviro, and make sure it is started before we go on route if it is set up like this
                if (config.isValviRoOnRoute() || config.isValviRoOnAndOnRoute()) {
                    updateCurrentRoutesUIState(new StartingRouteState(route, true));

                    // The fixed 2.5 second sleep gives supervision time to begin before its state
                    // is polled.
                    routeBackgroundService.ensureValviRoSupervisionStarted(ValviroStartReason.BeforeRouteStart, true);
                    // Wait for lone worker to start!
                    Thread.sleep(2500);
                    ValviRoState valviRoState = routeBackgroundService.getCurrentValviroState();
                    // Polls once a second until the state settles on one of these four values.
                    // Only IN_SERVICE lets the route start; the other three return to the route
                    // list with FAILED_VALVIRO_ABORTED.
                    while (valviRoState != ValviRoState.IN_SERVICE &&
                            valviRoState != ValviRoState.STAND_BY &&
                            valviRoState != ValviRoState.TECHNICAL_PROBLEM &&
                            valviRoState != ValviRoState.WAITING_FOR_REINITIALIZE) {
                        Thread.sleep(1000);
                        log.debug("Still waiting for valviro to become active");
                        valviRoState = routeBackgroundService.getCurrentValviroState();
                    }
                    if (valviRoState != ValviRoState.IN_SERVICE) {
                        updateCurrentRoutesUIState(new AvailableRoutesState(this.availableVisibleRoutes));
                        return new RouteActionResult(RouteActionResult.Result.FAILED_VALVIRO_ABORTED, "Valviro was not started!");
                    }
                }

                // Republishes the starting state with the flag false now that the ValviRo phase is
                // over, then sends START with checkpoint 0 and an empty value.
                updateCurrentRoutesUIState(new StartingRouteState(route, false));
                ICommunicationController.IRouteActionResult result = com.runRouteAction(RouteAction.START, route.getId(), 0, "");
                if (result.wasSuccess()) {
                    routeBackgroundService.onValviroRoutesStateChanged();
                    // nextCheckpointReceived, called from the communication side, must set a
                    // NextCheckpointState within the response timeout; otherwise the
                    // TimeoutException lands in the catch below.
                    waitForNextCheckpointState();
                    return new RouteActionResult(RouteActionResult.Result.SUCCESS, "");
                } else {
                    // The server refused START, so the route list is shown again and the server's
                    // message is returned.
                    updateCurrentRoutesUIState(new AvailableRoutesState(this.availableVisibleRoutes));
                    return new RouteActionResult(RouteActionResult.Result.FAILED, result.getMessage());
                }
            } catch (Exception e) {
                updateCurrentRoutesUIState(new AvailableRoutesState(this.availableVisibleRoutes));
                return new RouteActionResult(RouteActionResult.Result.FAILED_NETWORK, msg.getComunicationError());
            }
        } else {
            // Already on a route, cannot start a route!
            return new RouteActionResult(RouteActionResult.Result.FAILED, msg.getAlreadyOnRoute());
        }
    }

    /**
     * Sends the unchanged current state to listeners again.
     */
    public void fireRouteStateChanged() {
        routeBackgroundService.fireRoutesStateChanged(currentRouteUIState);
    }


    /**
     * Entry point for a checkpoint sent by the server. It is accepted while starting, on a
     * checkpoint, or idle on the route list; any other state is rejected with an error naming that
     * state.
     */
    public CommunicationListener.CheckpointReceivedResult nextCheckpointReceived(final RouteCheckpoint checkpoint) {
        if (currentRouteUIState instanceof StartingRouteState || currentRouteUIState instanceof NextCheckpointState || currentRouteUIState instanceof AvailableRoutesState) {
            // The second argument is true when the checkpoint arrives in AvailableRoutesState, or
            // when the previous NextCheckpointState answered true to isRequireUserConfirmation;
            // coming from StartingRouteState it is false. && binds tighter than ||, so the cast
            // runs only after the instanceof test passed.
            updateCurrentRoutesUIState(new NextCheckpointState(checkpoint, currentRouteUIState instanceof AvailableRoutesState || currentRouteUIState instanceof NextCheckpointState && ((NextCheckpointState) currentRouteUIState).isRequireUserConfirmation()));
            routeBackgroundService.onValviroRoutesStateChanged();
            return new InternalCheckpointReceivedResult(true, "");
        } else {
            return new InternalCheckpointReceivedResult(false, "Invalid State: " + this.currentRouteUIState);
        }
    }

    /**
     * Holds checkpointTaskLock while replacing the timer, so two restarts cannot leave two timers
     * running. Example: 90 seconds remaining schedules the task for 90000 ms.
     */
    private void startNextCheckpointCountdownTask(final NextCheckpointState uiState) {
        synchronized (checkpointTaskLock) {
            ensureCheckpointTimeoutTaskStopped();
            nextCheckpointTask = Timing.createOnetimeTask(uiState.getSecondsRemaining() * 1000, new Runnable() {
                @Override
                public void run() {
                    // Takes this first and checkpointTaskLock second, the same order as
                    // updateCurrentRoutesUIState calling in here, so the two paths cannot
                    // deadlock.
                    synchronized (RouteService.this) {
                        // Compares by reference. If any other state object was set since
                        // scheduling, even a new NextCheckpointState for the same checkpoint, this
                        // timer is stale and does nothing.
                        if (currentRouteUIState != uiState) {
                            return;
                        }
                        synchronized (checkpointTaskLock) {
                            nextCheckpointTask = null;
                        }
                        // Time ran out without a check-in, so the route switches to the
                        // missed-checkpoint alarm, which carries the configured ValviRo minimum
                        // tone duration.
                        updateCurrentRoutesUIState(new CheckpointMissedState(uiState.getRoute(), uiState.getCheckpoint(), config.getValviRoMinToneDuration()));
                    }
                }
            }, true);
        }
    }

    /**
     * Cancels the pending task if there is one. The field keeps pointing at it until the next
     * schedule or the timer's own run replaces it.
     */
    private void ensureCheckpointTimeoutTaskStopped() {
        synchronized (checkpointTaskLock) {
            if (nextCheckpointTask != null) {
                nextCheckpointTask.cancel();
            }
        }
    }

    /**
     * Stops only the route that is active in NextCheckpointState or CheckpointMissedState,
     * compared by id. On a server refusal or a CommunicationException the previous state object is
     * restored, which for a NextCheckpointState also restarts its countdown.
     */
    public RouteActionResult stopRoute(final Route route) {
        if (currentRouteUIState instanceof NextCheckpointState || currentRouteUIState instanceof CheckpointMissedState) {
            final RouteUsingUIState routeUsingUIState = ((RouteUsingUIState) currentRouteUIState);
            if (routeUsingUIState.getRouteId() == route.getId()) {
                try {
                    updateCurrentRoutesUIState(new StoppingRouteState(route));
                    ICommunicationController.IRouteActionResult result = com.runRouteAction(RouteAction.STOP, route.getId(), 0, "");
                    if (result.wasSuccess()) {
                        updateCurrentRoutesUIState(new AvailableRoutesState(this.availableVisibleRoutes));
                        routeBackgroundService.onValviroRoutesStateChanged();
                        // Reports belong to one route run, so they are cleared, and listeners
                        // told, only once the server has confirmed the stop.
                        currentReportsList.clear();
                        routeBackgroundService.fireRouteReportsChanged(currentReportsList);
                        return new RouteActionResult(RouteActionResult.Result.SUCCESS, "");
                    } else {
                        updateCurrentRoutesUIState(routeUsingUIState);
                        return new RouteActionResult(RouteActionResult.Result.FAILED, result.getMessage());
                    }
                } catch (CommunicationException e) {
                    updateCurrentRoutesUIState(routeUsingUIState);
                    return new RouteActionResult(RouteActionResult.Result.FAILED, msg.getComunicationError());
                }
            } else {
                return new RouteActionResult(RouteActionResult.Result.FAILED, "Cannot stop route " + route.getId() + " " + route.getDescription() + " because the route "
                        + routeUsingUIState.getRouteId() + " " + routeUsingUIState.getRouteDescription() + " is active!");
            }
        } else {
            return new RouteActionResult(RouteActionResult.Result.FAILED, msg.getAlreadyOnRoute());
        }
    }

    /**
     * Only a route in CheckpointMissedState can be resumed. Like startRoute, it passes through
     * StartingRouteState and waits for the server's next checkpoint, which nextCheckpointReceived
     * accepts from that state. Failures restore the missed-checkpoint state.
     */
    public RouteActionResult resumeRoute(Route route) {
        if (currentRouteUIState instanceof CheckpointMissedState) {
            final RouteUsingUIState routeUsingUIState = ((RouteUsingUIState) currentRouteUIState);
            if (routeUsingUIState.getRouteId() == route.getId()) {
                try {
                    updateCurrentRoutesUIState(new StartingRouteState(route, false));
                    ICommunicationController.IRouteActionResult result = com.runRouteAction(RouteAction.RESUME, route.getId(), 0, "");
                    if (result.wasSuccess()) {
                        waitForNextCheckpointState();
                        return new RouteActionResult(RouteActionResult.Result.SUCCESS, "");
                    } else {
                        updateCurrentRoutesUIState(routeUsingUIState);
                        return new RouteActionResult(RouteActionResult.Result.FAILED, result.getMessage());
                    }
                } catch (Exception e) {
                    updateCurrentRoutesUIState(routeUsingUIState);
                    return new RouteActionResult(RouteActionResult.Result.FAILED_NETWORK, msg.getComunicationError());
                }
            } else {
                return new RouteActionResult(RouteActionResult.Result.FAILED, "Cannot resume route " + route.getDescription() + " because the route "
                        + routeUsingUIState.getRouteDescription() + " is active!");
            }
        } else {
            return new RouteActionResult(RouteActionResult.Result.FAILED, "Cannot resume route because there is no route which is in checkpoint-missed state!");
        }
    }


    /**
     * Blocks the caller for at most the configured response timeout (seconds turned into
     * milliseconds) until another thread sets a NextCheckpointState; otherwise it throws
     * TimeoutException.
     */
    private void waitForNextCheckpointState() throws TimeoutException {
        Timing.blockUntilOrTimeout(config.getResponseTimeout() * 1000, new Timing.Condition() {
            @Override
            public boolean shouldResume() {
                return currentRouteUIState instanceof NextCheckpointState;
            }
        });
    }

    /**
     * The route and checkpoint ids must both match the current NextCheckpointState. The value the
     * server returns, not the requested amount, is added to the state. Example: asking for 300
     * seconds when the server answers "120" adds 120.
     */
    public RouteActionResult extendRouteCheckpointTime(final Route route, final RouteCheckpoint checkpoint, final int additionalTimeSeconds) {
        if (currentRouteUIState instanceof NextCheckpointState) {
            final NextCheckpointState routeUsingUIState = ((NextCheckpointState) currentRouteUIState);
            if (routeUsingUIState.getRouteId() == route.getId() && routeUsingUIState.getCheckpointId() == checkpoint.getId()) {
                try {
                    ICommunicationController.IRouteActionResult result = com.runRouteAction(RouteAction.EXTEND_TIME, route.getId(), checkpoint.getId(), "" + additionalTimeSeconds);
                    if (result.wasSuccess()) {
                        routeUsingUIState.addAdditionalTime(Integer.parseInt(result.getValue()));
                        // The state object is changed in place, not replaced, so the timer's
                        // reference check still treats it as current. This path notifies no
                        // listeners.
                        startNextCheckpointCountdownTask(routeUsingUIState);
                        return new RouteActionResult(RouteActionResult.Result.SUCCESS, "");
                    } else {
                        return new RouteActionResult(RouteActionResult.Result.FAILED, result.getMessage());
                    }
                } catch (CommunicationException e) {
                    return new RouteActionResult(RouteActionResult.Result.FAILED_NETWORK, msg.getComunicationError());
                }
            } else {
                return new RouteActionResult(RouteActionResult.Result.FAILED, "Cannot extend time for wrong checkpoint!");
            }
        } else {
            return new RouteActionResult(RouteActionResult.Result.FAILED, "Cannot extend time when there is no next checkpoint!");
        }
    }

    /**
     * Maps upload callbacks onto the report's upload state and progress so the report list can
     * show them. Cancel registration is ignored, and fileSize is only logged.
     */
    public void uploadRouteReportImage(final RouteReport routeReport, final InputStream fileStream, final long fileSize) {
        log.debug("RouteReport: Try to upload image with guid '" + routeReport.getGuidString() + "'. File size: " + fileSize);

        IStoppableProgress progress = new IStoppableProgress() {
            @Override
            public void registerCancelListener(Runnable cancelFileUpload) {
            }

            @Override
            public void start() {
                routeReport.setUploadState(ProgressState.STARTED);
            }

            @Override
            public void setProgress(int percent) {
                routeReport.setFileUploadProgress(percent);
            }

            @Override
            public void setFinished() {
                routeReport.setUploadState(ProgressState.FINISHED);
            }

            @Override
            public void failed(String exception) {
                routeReport.setUploadState(ProgressState.FAILED);
            }
        };


        routeBackgroundService.uploadFileBulk(
                fileStream,
                routeReport.getGuidString(),
                progress,
                AttachmentType.ROUTE_REPORT);
    }

    /**
     * Requires NextCheckpointState. The text and the image id become parameters of the
     * __ROUTE_UPDATE_MESSAGE__ macro; a null text, or a null or empty guid, is left out. The
     * report enters the list only after the macro succeeded, and the image upload starts after
     * that.
     */
    public RouteActionResult addRouteReport(final String reportText, String reportGuid, InputStream fileStream,
                                            long fileSize) {
        // Only allow to add report when on next checkpoint
        if (!(this.currentRouteUIState instanceof NextCheckpointState)) {
            return new RouteActionResult(RouteActionResult.Result.FAILED,
                    "RouteReport: Cannot add report info when there is no next checkpoint!");
        }


        log.debug("RouteReport: Add new route report. Text: " + reportText +
                (StringUtilities.isNullOrEmpty(reportGuid) ? "" : ", Image: " + reportGuid + ", Size: " + fileSize));

        HashMap<String, String> parameters = new HashMap<>();
        if (reportText != null)
            parameters.put("ROUTE_UPDATE_MESSAGE", reportText);
        if (reportGuid != null && !reportGuid.equals(""))
            parameters.put("ROUTE_UPDATE_IMAGE_GUID", reportGuid);

        // The macro object carries an empty map; the actual values travel in the second argument.
        MacroResult result = routeBackgroundService.runMacro(
                new Macro("__ROUTE_UPDATE_MESSAGE__", "", new HashMap<String, String>()),
                parameters
        );

        // Built before the result is known; it is kept only if the macro succeeded.
        RouteReport routeReport = new RouteReport(reportGuid, reportText);

        if (result.wasSuccessful()) {
            log.debug("RouteReport: Successfully send report with text '" + reportText + "'");
            currentReportsList.add(routeReport);
            routeBackgroundService.fireRouteReportsChanged(currentReportsList);
        } else {
            log.error("RouteReport: Failed to send route report with text '" + reportText + "'");
            // On failure no upload will read the stream, so it is closed here; on success it is
            // handed on to the upload instead.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    log.error("RouteReport: Failed to close file input stream!", e);
                }
            }
            return new RouteActionResult(RouteActionResult.Result.FAILED, result.getUserMessage());
        }

        // Upload image
        if (fileStream != null) {
            uploadRouteReportImage(routeReport, fileStream, fileSize);
        }

        return new RouteActionResult(RouteActionResult.Result.SUCCESS, "");
    }

    /**
     * Requires NextCheckpointState with the same route and checkpoint ids. After the confirmation
     * is sent, a report with the checkpoint description is added. The call then blocks until the
     * state object changes or the response timeout passes; a timeout gives FAILED_TIMEOUT while
     * the report stays in the list.
     */
    public RouteActionResult confirmRouteCheckpoint(final Route route, final RouteCheckpoint checkpoint, boolean primaryCheckpointMatched) {
        if (currentRouteUIState instanceof NextCheckpointState) {
            final NextCheckpointState routeUsingUIState = ((NextCheckpointState) currentRouteUIState);
            if (routeUsingUIState.getRouteId() == route.getId() && routeUsingUIState.getCheckpointId() == checkpoint.getId()) {
                try {
                    com.sendConfirmRouteCheckpoint(route.getId(), checkpoint.getId(), primaryCheckpointMatched);
                    currentReportsList.add(new RouteReport(checkpoint.getDescription()));
                    routeBackgroundService.fireRouteReportsChanged(currentReportsList);
                    waitForNextCheckpointOrRouteEnd(routeUsingUIState);
                    return new RouteActionResult(RouteActionResult.Result.SUCCESS, "");
                } catch (CommunicationException e) {
                    return new RouteActionResult(RouteActionResult.Result.FAILED_NETWORK, msg.getComunicationError());
                } catch (TimeoutException e) {
                    return new RouteActionResult(RouteActionResult.Result.FAILED_TIMEOUT, msg.getComunicationError());
                }
            } else {
                return new RouteActionResult(RouteActionResult.Result.FAILED, "Cannot checkin for wrong checkpoint!");
            }
        } else {
            return new RouteActionResult(RouteActionResult.Result.FAILED, "Cannot set checkpoint when there is no next checkpoint!");
        }
    }

    /**
     * Resumes on any new state object, so a next checkpoint, a route finished through
     * runRouteAction, or a missed-checkpoint alarm all end the wait.
     */
    private void waitForNextCheckpointOrRouteEnd(final NextCheckpointState until) throws TimeoutException {
        Timing.blockUntilOrTimeout(config.getResponseTimeout() * 1000, new Timing.Condition() {
            @Override
            public boolean shouldResume() {
                return currentRouteUIState != until;
            }
        });
    }

    /**
     * Handles route actions coming from the server, and only STOP is supported. A STOP for the
     * active route id moves to RouteFinishedState, which confirmRouteFinished later leaves, and
     * clears the reports. A different id, or a state that is not route-using, gives a failure
     * result.
     */
    public ICommunicationController.IRouteActionResult runRouteAction(RouteAction action, final int routeID, int checkpointId, String value) {
        if (!RouteAction.STOP.equals(action)) {
            return routeActionError("Route Action " + action + " is not supported. only STOP is!");
        }
        if (currentRouteUIState instanceof RouteUsingUIState) {
            RouteUsingUIState ctl = (RouteUsingUIState) currentRouteUIState;
            if (ctl.getRouteId() != routeID) {
                return routeActionError("Currently another route is active(" + ctl.getRouteId() + ") than stop requested one (" + routeID + ")");
            } else {
                // Entering RouteFinishedState also stops ValviRo supervision in
                // updateCurrentRoutesUIState when it is tied to routes.
                updateCurrentRoutesUIState(new RouteFinishedState(ctl.getRoute()));
                routeBackgroundService.onValviroRoutesStateChanged();
                currentReportsList.clear();
                routeBackgroundService.fireRouteReportsChanged(currentReportsList);
                return new ICommunicationController.IRouteActionResult() {
                    @Override
                    public String getMessage() {
                        return "Route " + routeID + " stopped!";
                    }

                    @Override
                    public String getValue() {
                        return "";
                    }

                    @Override
                    public boolean wasSuccess() {
                        return true;
                    }
                };
            }
        }
        return routeActionError("There is no route active!");
    }

    /**
     * Builds a failed result carrying the given text, with an empty value.
     */
    private ICommunicationController.IRouteActionResult routeActionError(final String msg) {
        return new ICommunicationController.IRouteActionResult() {
            @Override
            public String getMessage() {
                return msg;
            }

            @Override
            public String getValue() {
                return "";
            }

            @Override
            public boolean wasSuccess() {
                return false;
            }
        };
    }

    /**
     * Unregisters the location listener by passing null, so readings no longer start routes or
     * check in.
     */
    public void shutdown() {
        localisationController.setRouteService(null);
    }

    public boolean isCheckpointMissedAlarm() {
        return currentRouteUIState instanceof CheckpointMissedState;
    }

    public boolean isRouteFinished() {
        return currentRouteUIState instanceof RouteFinishedState;
    }

    /**
     * False for null, the route list, starting, stopping and finished; true for every other state,
     * which includes NextCheckpointState and CheckpointMissedState.
     */
    public boolean isRunning() {
        return currentRouteUIState != null && !(
                currentRouteUIState instanceof AvailableRoutesState ||
                        currentRouteUIState instanceof StoppingRouteState ||
                        currentRouteUIState instanceof StartingRouteState ||
                        currentRouteUIState instanceof RouteFinishedState
        );
    }

    @Override
    public boolean connectionMustBeCloselyMonitored() {
        if (isRunning()) {
            if (currentRouteUIState instanceof NextCheckpointState) {
                return ((NextCheckpointState) currentRouteUIState).isConnectionRequired();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean isNoConnectionNotificationSuppressed() {
        if (currentRouteUIState instanceof NextCheckpointState) {
            return !((NextCheckpointState) currentRouteUIState).isConnectionRequired();
        }
        return false;
    }

    @Override
    public void connectionNotificationChanged(boolean enabled) {
        // ignore
    }

    /**
     * Immutable answer to nextCheckpointReceived; success comes with an empty message.
     */
    private static class InternalCheckpointReceivedResult implements CommunicationListener.CheckpointReceivedResult {
        private final boolean success;
        private final String errorMessage;

        public InternalCheckpointReceivedResult(boolean success, String errorMessage) {
            this.success = success;
            this.errorMessage = errorMessage;

        }

        @Override
        public boolean wasSuccessful() {
            return success;
        }

        @Override
        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
