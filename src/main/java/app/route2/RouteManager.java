/*
 * Runs a route's life cycle as a state machine. startRoute goes from idle through StartingState,
 * optionally waiting for the lone-worker device, to a server START request. startCheckpointRoute
 * installs each CheckpointState. Checkins, time extensions, resumes and stops are first checked
 * against the active route and checkpoint, then sent through SocketService. setState is the only
 * place that assigns state: it arms or cancels a deadline timer, which turns an expired checkpoint
 * into CheckpointMissedState, and it notifies the RouteHost. watchLocation feeds scanned locations
 * into auto-start and auto-checkin.
 */
package app.route2;

import ch.welvemex.mobile.com.xml.entities.AlarmControlAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.alert3.AlertContext;
import app.alert3.AlertItem;
import app.alert3.AlertResult;
import app.alert3.TriggerHandler;
import app.alert3.TriggerInfo;
import app.alert3.TriggerKind;
import app.beacon2.BeaconData;
import app.beacon2.BeaconLocation;
import app.beacon2.LocationCollector;
import app.beacon2.LocationManager2;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;
import app.beacon2.WifiScanResult;
import app.config.AppConfig;
import app.braderel.ValviRoEvent;
import app.braderel.SelfTestStep;
import connection.ChainedException;
import connection.ConnectionListener;
import connection.SocketService;
import connection.StringResources;
import connection.Switchable;
import app.diagnostics.CancelableProgressListener;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;
import app.diagnostics.TaskState;
import app.diagnostics.TimingException;
import app.diagnostics.Timing2;

public class RouteManager implements Switchable
{
    private static final Logger2 LOG = LoggerFactory2.getLogger(RouteManager.class);

    private final RouteHost host;
    private final SocketService routeService;
    private final AppConfig settings;
    private final LocationManager2 locationService;

    /**
     * Reports sent during the active route, including checkin-only entries. The host receives this
     * same list instance, not a copy, and the list is cleared when a route stops.
     */
    private final List reports = new ArrayList();

    /**
     * Guards only pendingTimer. state is written inside the synchronized setState but is read by
     * many methods without any lock.
     */
    private final Object stateLock = new Object();
    private LocationManager2.RouteObserver locationListener;

    private RouteState state;

    /**
     * The handle of the armed checkpoint deadline. Each scheduleCheckpointTimeout replaces it, and
     * the timer sets it to null when it fires.
     */
    private Timing2.TimingTaskHandle pendingTimer;
    private final StringResources resources;


    public RouteManager(RouteHost host, SocketService routeService, AppConfig settings, LocationManager2 locationService, StringResources resources) {
        this.host = host;
        this.locationService = locationService;
        this.routeService = routeService;
        this.settings = settings;
        this.routes = new ArrayList();
        this.resources = resources;
    }

    /**
     * Compares the configured id with each visible beacon's short id, converted to a string by
     * concatenation. For example, "42" matches a short id of 42. With no visible beacons the
     * result is false.
     */
    private static boolean containsBeaconId(BeaconLocation location, String routeBeaconId) {
        for (BeaconData visibleBeacon : location.getVisibleBeacons()) {
            if (routeBeaconId.equals("" + visibleBeacon.getShortId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the configured value exactly, case-sensitive, against each visible access point's
     * getBssid().
     */
    private static boolean containsWifiSsid(WifiScanResult location, String routeBeaconId) {
        for (WifiScanResult.WifiAccessPoint visibleBeacon : location.getVisibleAccessPoints()) {
            if (routeBeaconId.equals(visibleBeacon.getBssid())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a failed ServerCredentials that carries only the message and an empty value.
     * runRouteAction uses it for requests it rejects without contacting the server.
     */
    private SocketService.ServerCredentials errorResult(final String errorMessage) {
        return new SocketService.ServerCredentials() {

            @Override
            public boolean isSuccess() {
                return false;
            }

            @Override
            public String getMessage() {
                return errorMessage;
            }

            @Override
            public String getValue() {
                return "";
            }
        };
    }

    /**
     * Arms a single deadline for the given checkpoint, cancelling any earlier one first. This
     * means that calling it again, for example after a time extension, re-arms the deadline
     * instead of stacking a second timer.
     */
    private void scheduleCheckpointTimeout(final CheckpointState checkpoint) {
        synchronized (stateLock) {
            cancelPendingTimer();
            // The delay is getRemainingSeconds() * 1000. A longer remaining time after extendTime
            // therefore moves the deadline later.
            pendingTimer = Timing2.runOnce(checkpoint.getRemainingSeconds() * 1000, new Runnable() {
                public void run() {
                    // This takes the manager's monitor before stateLock, the same order setState
                    // uses when it calls this method. The two paths therefore acquire the locks
                    // consistently.
                    synchronized (RouteManager.this) {
                        // If the checkpoint has already been replaced by another state, for
                        // example the next CheckpointState or a stop, the stale timer does
                        // nothing.
                        if (state != checkpoint) {
                            return;
                        }
                        synchronized (stateLock) {
                            // The timer has fired, so there is nothing left to cancel
                            pendingTimer = null;
                        }
                        // The missed state keeps the route and checkpoint and counts down for the
                        // configured ValviRo minimum tone duration.
                        setState(new CheckpointMissedState(checkpoint.getRoute(), checkpoint.getCheckpoint(), settings.getValviRoMinToneDuration()));
                    }
                }
            }, true);
        }
    }

    /**
     * The single writer of state. Side effects run before the assignment, and the host is notified
     * last, so listeners always see the new state.
     */
    private synchronized void setState(RouteState state) {
        if (state instanceof CheckpointState) {
            // Each CheckpointState entry arms its own deadline. Because this runs under the
            // manager's monitor, a timeout callback on another thread waits until the assignment
            // below is done.
            scheduleCheckpointTimeout((CheckpointState) state);

            // The remote-start event is sent without waiting, and only when the on-route settings
            // are active.
            if (settings.isOnRoute() || settings.isOnAndOnRoute()) {
                host.sendRouteEvent(ValviRoEvent.RemoteRouteStarted, false);
            }
        } else {
            // Any state other than a checkpoint disarms the deadline, so an old checkpoint timer
            // cannot fire into it.
            cancelPendingTimer();
        }

        // The host is told the route is ready only for the two idle states, and only with on-route
        // settings.
        if ((state instanceof ReadyState || state instanceof StoppedState)) {
            if (settings.isOnRoute() || settings.isOnAndOnRoute()) {
                host.onRouteReady();
            }
        }

        this.state = state;
        host.onStateChanged(state);
    }

    // Schedules a callback after the response timeout that checks whether the state has left the given checkpoint
    private void scheduleCheckinWatch(final CheckpointState checkpoint) {
        Timing2.scheduleCallback(settings.getResponseTimeout() * 1000, new Timing2.Callback() {
            @Override
            public boolean run() {
                // Returns true once the manager has left the checkpoint that was checked in at,
                // whether for the next checkpoint or any other state.
                boolean currentStateIsNotCheckpoint = RouteManager.this.state != checkpoint;
                return currentStateIsNotCheckpoint;
            }
        });
    }

    /**
     * Used after a successful start or resume. The callback returns whether a CheckpointState has
     * been entered by the time it runs.
     */
    private void scheduleCheckpointWatch() {
        Timing2.scheduleCallback(settings.getResponseTimeout() * 1000, new Timing2.Callback() {
            @Override
            public boolean run() {
                boolean stillCheckpointState = RouteManager.this.state instanceof CheckpointState;
                return stillCheckpointState;
            }
        });
    }

    /**
     * Cancels under stateLock but leaves the field set. The next scheduleCheckpointTimeout
     * overwrites it, and a timer that fires clears it.
     */
    private void cancelPendingTimer() {
        synchronized (stateLock) {
            if (pendingTimer != null) {
                pendingTimer.cancel();
            }
        }
    }

    /**
     * Finds the first route whose additional start trigger matches the location. The primary slot
     * is passed as null, so only ADDITIONAL can come back. The result is null when no route
     * matches or the list is empty.
     */
    private AlertItem findAdditionalRoute(LocationCollector.LocationType type, LocationCollector.Location2 location) {

        for (AlertItem route : (List<AlertItem>) routes) {
            MatchKind match = classifyLocation(type, location, null, "", route.getAdditionalStartType(), route.getAdditionalStartValue());
            if (MatchKind.ADDITIONAL.equals(match)) {
                return route;
            }
        }

        return null;
    }

    /**
     * Each type branch first requires the matching Location2 subclass; for example, type NFC with
     * a BeaconLocation gives NONE. The primary trigger is tested before the secondary one, so a
     * value that matches both returns PRIMARY. A null kind skips that slot.
     */
    public static MatchKind classifyLocation(LocationCollector.LocationType type, LocationCollector.Location2 location, TriggerKind primaryType, String primaryStartValue, TriggerKind secondaryType, String secondaryStartValue) {
        if (type.equals(LocationCollector.LocationType.NFC)) {
            if (!(location instanceof NfcLocation)) {
                return MatchKind.NONE;
            }

            NfcLocation checkin = (NfcLocation) location;


            if (primaryType != null && matchesNfcTag(checkin, primaryType, primaryStartValue)) {
                return MatchKind.PRIMARY;
            }

            if (secondaryType != null && matchesNfcTag(checkin, secondaryType, secondaryStartValue)) {
                return MatchKind.ADDITIONAL;
            }

            return MatchKind.NONE;
        }

        if (type.equals(LocationCollector.LocationType.BTLE)) {
            if (!(location instanceof BeaconLocation)) {
                return MatchKind.NONE;
            }

            BeaconLocation beaconLocation = (BeaconLocation) location;

            if (primaryType != null && matchesBeacon(beaconLocation, primaryType, primaryStartValue)) {
                return MatchKind.PRIMARY;
            }

            if (secondaryType != null && matchesBeacon(beaconLocation, secondaryType, secondaryStartValue)) {
                return MatchKind.ADDITIONAL;
            }

            return MatchKind.NONE;
        }

        // A Wi-Fi location that matches neither slot falls past the QR-code test, because its type
        // is not QRCODE, and reaches the final NONE.
        if (type.equals(LocationCollector.LocationType.WIFI)) {
            if (!(location instanceof WifiScanResult)) {
                return MatchKind.NONE;
            }

            WifiScanResult checkin = (WifiScanResult) location;

            if (primaryType != null && matchesWifi(checkin, primaryType, primaryStartValue)) {
                return MatchKind.PRIMARY;
            }

            if (secondaryType != null && matchesWifi(checkin, secondaryType, secondaryStartValue)) {
                return MatchKind.ADDITIONAL;
            }
        }

        if (type.equals(LocationCollector.LocationType.QRCODE)) {
            if (!(location instanceof QrCodeLocation)) {
                return MatchKind.NONE;
            }

            QrCodeLocation checkin = (QrCodeLocation) location;

            if (primaryType != null && matchesQrCode(checkin, primaryType, primaryStartValue)) {
                return MatchKind.PRIMARY;
            }

            if (secondaryType != null && matchesQrCode(checkin, secondaryType, secondaryStartValue)) {
                return MatchKind.ADDITIONAL;
            }
        }

        return MatchKind.NONE;
    }

    /**
     * Matches only when the trigger kind is BTLE_BEACON. Any other kind returns false even if the
     * id is visible.
     */
    private static boolean matchesBeacon(BeaconLocation checkin, TriggerKind checkpointTrigger, String checkpointValue) {
        if (TriggerKind.BTLE_BEACON.equals(checkpointTrigger)) {
            if (containsBeaconId(checkin, checkpointValue)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The tag's location is compared ignoring case, and only when the trigger kind is NFC_TAG.
     */
    private static boolean matchesNfcTag(NfcLocation checkin, TriggerKind checkpointTrigger, String checkpointValue) {
        if (TriggerKind.NFC_TAG.equals(checkpointTrigger)) {
            if (checkin.getLocation().equalsIgnoreCase(checkpointValue)) {
                return true;
            }
        }

        return false;

    }

    /**
     * The scanned code is compared ignoring case, and only when the trigger kind is QR_CODE.
     */
    private static boolean matchesQrCode(QrCodeLocation checkin, TriggerKind checkpointTrigger, String checkpointValue) {
        if (TriggerKind.QR_CODE.equals(checkpointTrigger)) {
            if (checkin.getCode().equalsIgnoreCase(checkpointValue)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches only for WIFI_ACCESS_POINT triggers, using the BSSID comparison in containsWifiSsid.
     */
    private static boolean matchesWifi(WifiScanResult checkin, TriggerKind checkpointTrigger, String checkpointValue) {
        if (TriggerKind.WIFI_ACCESS_POINT.equals(checkpointTrigger)) {
            if (containsWifiSsid(checkin, checkpointValue)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Installs the next checkpoint. This is allowed only while starting, at a checkpoint, or
     * ready; any other state returns a failed SimpleResult without touching the host.
     */
    public ConnectionListener.AuthInfo startCheckpointRoute(TriggerInfo checkpointTrigger) {
        RouteState currentState = state;
        if (currentState instanceof StartingState || currentState instanceof CheckpointState || currentState instanceof ReadyState) {
            // The new checkpoint is pending when coming from ReadyState, or from a checkpoint that
            // was still pending. Coming from StartingState or a cleared checkpoint, it is not
            // pending.
            boolean isPreviousStatePendingType = currentState instanceof ReadyState || (currentState instanceof CheckpointState && ((CheckpointState) currentState).isPending());
            setState(new CheckpointState(checkpointTrigger, isPreviousStatePendingType));
        } else {
            return new SimpleResult(false, "Invalid State: " + state);
        }

        // Reached only after the state change succeeded. This lets the host refresh the
        // lone-worker device state.
        host.onValviRoStarted();


        return new SimpleResult(true, "");
    }

    /**
     * Resumes only a CheckpointMissedState, and only for the same route id. Otherwise it fails
     * without any state change.
     */
    public AlertResult resumeRoute(AlertItem route) {
        RouteState currentState = state;
        if (!(currentState instanceof CheckpointMissedState)) {
            return new AlertResult(AlertResult.ResultCode.FAILED, "Cannot resume route because there is no route which is in checkpoint-missed state!");
        }

        final RouteStateBase oldState = (RouteStateBase) currentState;
        if (oldState.getRouteId() != route.getId()) {
            return new AlertResult(AlertResult.ResultCode.FAILED, "Cannot resume route " + route.getDescription() + " because the route " + oldState.getRouteName() + " is active!");
        }

        try {
            // StartingState is shown while the RESUME request runs. On a failed reply or any
            // exception, the missed state is restored, which also keeps its deadline timer
            // cancelled.
            setState(new StartingState(route, false));
            SocketService.ServerCredentials result = routeService.sendRouteAction(AlarmControlAction.RESUME, route.getId(), 0, "");
            if (result.isSuccess()) {
                scheduleCheckpointWatch();
                return new AlertResult(AlertResult.ResultCode.SUCCESS, "");
            } else {
                setState(oldState);
                return new AlertResult(AlertResult.ResultCode.FAILED, result.getMessage());
            }
        } catch (Exception e) {
            setState(oldState);
            return new AlertResult(AlertResult.ResultCode.FAILED_NETWORK, resources.getConnectionErrorText());
        }
    }

    /**
     * The current list of startable routes. It is replaced wholesale by updateRoutes and passed
     * into each new ReadyState.
     */
    protected List routes;
    /**
     * Copies the caller's list, so later changes to the argument do not reach this.routes. The
     * enhanced-for cast throws ClassCastException on an element that is not an AlertItem. The list
     * is republished only while ready.
     */
    public void updateRoutes(List routes) {
        List newList = new ArrayList();
        for (AlertItem route : (List<AlertItem>) routes) {
            newList.add(route);
        }
        this.routes = newList;
        if (this.state instanceof ReadyState) {
            setState(new ReadyState(newList));
        }
    }

    /**
     * Handles only STOP, and does so locally. Any RouteStateBase state with the same route id
     * becomes StoppedState without a server request. ReadyState or a null state gives "no route
     * active".
     */
    public SocketService.ServerCredentials runRouteAction(AlarmControlAction action, final int routeId, int cpId, String value) {
        if (!AlarmControlAction.STOP.equals(action)) {
            return errorResult("Route Action " + action + " is not supported. only STOP is!");
        }

        RouteState currentState = state;
        if (currentState instanceof RouteStateBase) {
            final RouteStateBase oldState = (RouteStateBase) currentState;
            if (oldState.getRouteId() != routeId) {
                return errorResult("Currently another route is active(" + oldState.getRouteId() + ") than stop requested one (" + routeId + ")");
            }


            // StoppedState disarms the checkpoint timer through setState. The reports are then
            // cleared and the empty list is pushed to the host.
            setState(new StoppedState(oldState.getRoute()));
            host.onValviRoStarted();

            reports.clear();
            host.onRoutesUpdated(reports);

            return new SocketService.ServerCredentials() {

                @Override
                public boolean isSuccess() {
                    return true;
                }

                @Override
                public String getMessage() {
                    return "Route " + routeId + " stopped!";
                }

                @Override
                public String getValue() {
                    return "";
                }
            };
        }

        return errorResult("There is no route active!");
    }

    /**
     * Detaches the observer installed by watchLocation by passing null to the location service.
     */
    public void clearLocationListener() {
        locationService.setRouteObserver(null);
    }

    /**
     * Starts a route from null, ReadyState or StoppedState. Every failure path returns to
     * ReadyState with the current routes.
     */
    public AlertResult startRoute(AlertItem route) {
        RouteState currentState;
        // The check and the first StartingState are done atomically, so a concurrent call sees a
        // non-idle state and fails.
        synchronized (this) {
            currentState = state;
            if (currentState == null || currentState instanceof ReadyState || currentState instanceof StoppedState) {
                setState(new StartingState(route, settings.isOnRoute() || settings.isOnAndOnRoute()));
            }
        }
        // This uses the snapshot taken inside the lock. The state has already changed to
        // StartingState, so re-reading it here would always fail.
        if (currentState == null || currentState instanceof ReadyState || currentState instanceof StoppedState) {
            try {
                if (settings.isOnRoute() || settings.isOnAndOnRoute()) {
                    // The true flag marks the phase spent waiting for the lone worker.
                    setState(new StartingState(route, true));
                    host.sendRouteEvent(ValviRoEvent.BeforeRouteStart, true);
                    // Give the lone worker time to process the event before polling its status
                    Thread.sleep(1500 + 1000);

                    SelfTestStep status = host.getValviRoStatus();
                    // Polls once every 1000 ms until the status is IN_SERVICE, STAND_BY,
                    // TECHNICAL_PROBLEM or WAITING_FOR_REINITIALIZE.
                    while (status != SelfTestStep.IN_SERVICE
                           && status != SelfTestStep.STAND_BY
                           && status != SelfTestStep.TECHNICAL_PROBLEM
                           && status != SelfTestStep.WAITING_FOR_REINITIALIZE) {
                        Thread.sleep(1000);
                        LOG.debug("Still waiting for valviro to become active");
                        status = host.getValviRoStatus();
                    }

                    // Any settled status other than IN_SERVICE aborts, e.g. STAND_BY gives
                    // FAILED_VALVIRO_ABORTED.
                    if (status != SelfTestStep.IN_SERVICE) {
                        setState(new ReadyState(routes));
                        return new AlertResult(AlertResult.ResultCode.FAILED_VALVIRO_ABORTED, "Valviro was not started!");
                    }
                }

                // The lone-worker phase is over, or was skipped, before the server START request
                // is sent.
                setState(new StartingState(route, false));
                SocketService.ServerCredentials result = routeService.sendRouteAction(AlarmControlAction.START, route.getId(), 0, "");
                if (result.isSuccess()) {
                    host.onValviRoStarted();
                    scheduleCheckpointWatch();
                    return new AlertResult(AlertResult.ResultCode.SUCCESS, "");
                } else {
                    setState(new ReadyState(routes));
                    return new AlertResult(AlertResult.ResultCode.FAILED, result.getMessage());
                }
            } catch (Exception e) {
                setState(new ReadyState(routes));
                return new AlertResult(AlertResult.ResultCode.FAILED_NETWORK, resources.getConnectionErrorText());
            }
        } else {
            return new AlertResult(AlertResult.ResultCode.FAILED, resources.getInvalidStateText());
        }
    }

    /**
     * Stops only from CheckpointState or CheckpointMissedState for the same route id.
     * StoppingState is shown while the STOP request runs.
     */
    public AlertResult stopRoute(AlertItem route) {
        RouteState currentState = state;
        if (!(currentState instanceof CheckpointState) && !(currentState instanceof CheckpointMissedState)) {
            return new AlertResult(AlertResult.ResultCode.FAILED, resources.getInvalidStateText());
        }

        RouteStateBase oldState = (RouteStateBase) currentState;
        if (oldState.getRouteId() != route.getId()) {
            return new AlertResult(AlertResult.ResultCode.FAILED, "Cannot stop route " + route.getId() + " " + route.getDescription() + " because the route " + oldState.getRouteId() + " " + oldState.getRouteName() + " is active!");
        }

        try {
            setState(new StoppingState(route));
            SocketService.ServerCredentials result = routeService.sendRouteAction(AlarmControlAction.STOP, route.getId(), 0, "");
            if (result.isSuccess()) {
                setState(new ReadyState(routes));
                host.onValviRoStarted();

                reports.clear();
                host.onRoutesUpdated(reports);

                return new AlertResult(AlertResult.ResultCode.SUCCESS, "");
            } else {
                // On a refused stop the previous state is restored. If it was a CheckpointState,
                // this re-arms its deadline with the remaining time.
                setState(oldState);
                return new AlertResult(AlertResult.ResultCode.FAILED, result.getMessage());
            }
        } catch (ChainedException e) {
            setState(oldState);
            return new AlertResult(AlertResult.ResultCode.FAILED, resources.getConnectionErrorText());
        }
    }

    /**
     * Adapts the report to the upload listener. Progress percentages go to updateProgress, and the
     * start, complete and error callbacks become the report's TaskState, which in turn notify its
     * own listener.
     */
    public void uploadReportImage(final RouteReport report, InputStream imageInputStream, long size) {
        LOG.debug("RouteReport: Try to upload image with guid '" + report.getGuid() + "'. File size: " + size);
        host.uploadFile(imageInputStream, report.getGuid(), new CancelableProgressListener() {
            @Override
            public void setCancelCallback(Runnable cancelCallback) {
                // not used
            }

            @Override
            public void onProgress(int percent) {
                report.updateProgress(percent);
            }

            @Override
            public void onComplete() {
                report.setState(TaskState.FINISHED);
            }

            @Override
            public void start() {
                report.setState(TaskState.STARTED);
            }

            @Override
            public void onError(String message) {
                report.setState(TaskState.FAILED);
            }

        }, ReportType.ROUTE_REPORT);
    }

    /**
     * True for any active route. At a CheckpointState it instead returns whether the checkpoint is
     * intermediate, meaning not enabled.
     */
    @Override
    public boolean isOn() {
        boolean hasActive = hasActiveRoute();
        if (hasActive) {
            RouteState currentState = state;
            if (currentState instanceof CheckpointState) {
                return ((CheckpointState) currentState).isIntermediate();
            }

            return true;
        }

        return false;
    }

    /**
     * True only at a CheckpointState whose checkpoint is enabled. Every other state gives false.
     */
    @Override
    public boolean isReady() {
        RouteState currentState = this.state;
        if (currentState instanceof CheckpointState) {
            return !((CheckpointState) currentState).isIntermediate();
        }

        return false;
    }

    /**
     * There is no setter effect; the on and ready flags are derived from the route state.
     */
    @Override
    public void setOn(boolean on) {
        // Not Implemented
    }

    /**
     * Sends a free-text and/or image report to the backend. This is only allowed at a
     * CheckpointState.
     */
    public AlertResult addRouteReport(String text, String imageGuid, InputStream imageInputStream, long fileSize) {
        if (!(state instanceof CheckpointState)) {
            return new AlertResult(AlertResult.ResultCode.FAILED, "RouteReport: Cannot add report info when there is no next checkpoint!");
        }
        LOG.debug("RouteReport: Add new route report. Text: " + text + (StringUtils.isEmpty(imageGuid) ? "" : ", Image: " + imageGuid + ", Size: " + fileSize));
        HashMap params = new HashMap();
        if (text != null) {
            params.put("ROUTE_UPDATE_MESSAGE", text);
        }
        // An empty or null GUID adds no image parameter. A null text adds no message parameter, so
        // both can be absent.
        if (imageGuid != null && !imageGuid.equals("")) {
            params.put("ROUTE_UPDATE_IMAGE_GUID", imageGuid);
        }

        // Sending the report either with text or image or both
        String code = "__ROUTE_UPDATE_MESSAGE__";
        String customText = "";
        HashMap overrideTexts = new HashMap();
        TriggerHandler handler = new TriggerHandler(code, customText, overrideTexts);

        AlertContext alert = host.sendBackendRequest(handler, params);

        // The report is built before the outcome is known but is only stored and shown when the
        // backend confirms it.
        RouteReport report = new RouteReport(imageGuid, text);

        if (!alert.isConfirmed()) {
            LOG.error("RouteReport: Failed to send route report with text '" + text + "'");

            // The stream is closed here because no upload will consume it after a rejected report.
            if (imageInputStream != null) {
                try {
                    imageInputStream.close();
                } catch (IOException e) {
                    LOG.error("RouteReport: Failed to close file input stream!", e);
                }
            }

            return new AlertResult(AlertResult.ResultCode.FAILED, alert.getText());
        } else {
            LOG.debug("RouteReport: Successfully send report with text '" + text + "'");

            reports.add(report);

            host.onRoutesUpdated(reports);

            // The upload runs only after the report is listed, so the report's state and progress
            // updates reach an entry that the host already holds.
            if (imageInputStream != null) {
                uploadReportImage(report, imageInputStream, fileSize);
            }

            return new AlertResult(AlertResult.ResultCode.SUCCESS, "");
        }

    }

    /**
     * Checks in at the active checkpoint. The route id and checkpoint count must both match the
     * current CheckpointState. The state itself is not changed here.
     */
    public AlertResult checkinAtCheckpoint(AlertItem route, TriggerInfo checkpointTriggerInfo, boolean initialCheckin) {
        RouteState currentState = state;
        if (!(currentState instanceof CheckpointState)) {
            return new AlertResult(AlertResult.ResultCode.FAILED, "Cannot set checkpoint when there is no next checkpoint!");
        }

        final CheckpointState oldState = (CheckpointState) currentState;
        if (oldState.getRouteId() != route.getId() || oldState.getCheckpointId() != checkpointTriggerInfo.getCount()) {
            return new AlertResult(AlertResult.ResultCode.FAILED, "Cannot checkin for wrong checkpoint!");
        }

        try {
            routeService.sendCheckin(route.getId(), checkpointTriggerInfo.getCount(), initialCheckin);

            // This adds a checkin-only entry without notifying the host, so it appears at the next
            // onRoutesUpdated.
            reports.add(new RouteReport(checkpointTriggerInfo.getLabel()));

            // Watch that the state moves on after the checkin
            scheduleCheckinWatch(oldState);

            return new AlertResult(AlertResult.ResultCode.SUCCESS, "");
        } catch (ChainedException e) {
            // A network failure and a timeout map to different result codes, but both use the same
            // connection error text.
            return new AlertResult(AlertResult.ResultCode.FAILED_NETWORK, resources.getConnectionErrorText());
        } catch (TimingException e) {
            return new AlertResult(AlertResult.ResultCode.FAILED_TIMEOUT, resources.getConnectionErrorText());
        }
    }

    /**
     * Leaves StoppedState for ReadyState. In any other state it does nothing.
     */
    public void returnToReady() {
        if (state instanceof StoppedState) {
            setState(new ReadyState(routes));
        }
    }

    /**
     * Asks the server to extend the active checkpoint by the given minutes. The same route and
     * checkpoint checks apply as for a checkin.
     */
    public AlertResult extendCheckpointTime(AlertItem route, TriggerInfo checkpointTriggerInfo, final int minutes) {
        RouteState currentState = state;
        if (!(currentState instanceof CheckpointState)) {
            return new AlertResult(AlertResult.ResultCode.FAILED, "Cannot extend time when there is no next checkpoint!");
        }

        final CheckpointState oldState = (CheckpointState) currentState;
        if (oldState.getRouteId() != route.getId() || oldState.getCheckpointId() != checkpointTriggerInfo.getCount()) {
            return new AlertResult(AlertResult.ResultCode.FAILED, "Cannot extend time for wrong checkpoint!");
        }


        try {
            SocketService.ServerCredentials result = routeService.sendRouteAction(AlarmControlAction.EXTEND_TIME, route.getId(), checkpointTriggerInfo.getCount(), "" + minutes);
            if (result.isSuccess()) {
                // The server's returned value, not the requested minutes, is applied.
                // Integer.parseInt throws NumberFormatException on a non-numeric value, and that
                // exception is not caught here. The deadline is then re-armed from the new
                // remaining time.
                oldState.extendTime(Integer.parseInt(result.getValue()));
                scheduleCheckpointTimeout(oldState);
                return new AlertResult(AlertResult.ResultCode.SUCCESS, "");
            } else {
                return new AlertResult(AlertResult.ResultCode.FAILED, result.getMessage());
            }
        } catch (ChainedException e) {
            return new AlertResult(AlertResult.ResultCode.FAILED_NETWORK, resources.getConnectionErrorText());
        }
    }

    /**
     * Re-sends the current state to the host without changing it.
     */
    public void notifyStateChanged() {
        host.onStateChanged(state);
    }

    /**
     * Returns the live list, not a copy. It is cleared on stop.
     */
    public List getReports() {
        return reports;
    }

    public RouteState getState() {
        return state;
    }

    /**
     * Enters ReadyState and registers the observer. A location either auto-starts a route while
     * idle or auto-checks in at the current checkpoint.
     */
    public void watchLocation() {
        setState(new ReadyState(routes));

        this.locationListener = new LocationManager2.RouteObserver() {

            @Override
            public boolean onRouteLocation(LocationCollector.LocationType type, LocationCollector.Location2 location) {
                if (state instanceof ReadyState || state instanceof StoppedState) {
                    // While idle, only a route's additional start trigger can start it.
                    final AlertItem route = findAdditionalRoute(type, location);
                    if (route != null) {
                        LOG.info("Autostarting route " + route.getId() + " " + route.getDescription());
                        // startRoute is started on a new thread because it can sleep and poll the
                        // lone worker for several seconds.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                AlertResult result = startRoute(route);
                                if (!result.isSuccess()) {
                                    LOG.error("Could not start route: " + result.getMessage());
                                }
                            }
                        }).start();
                    }

                    // Returns true when the location was used to start a route.
                    return (route != null);
                } else if (state instanceof CheckpointState) {
                    CheckpointState checkpoint = (CheckpointState) state;
                    // The checkpoint's getText() is the primary value for its primary kind, and
                    // getHint() is the fallback value for its fallback kind.
                    MatchKind matching = classifyLocation(type, location, checkpoint.getCheckpoint().getPrimaryKind(), checkpoint.getCheckpoint().getText(), checkpoint.getCheckpoint().getFallbackKind(), checkpoint.getCheckpoint().getHint());
                    if (matching != null && !MatchKind.NONE.equals(matching)) {
                        LOG.info("Automatic location found, checking in...");
                        // A primary match counts as the initial checkin, and a fallback match does
                        // not.
                        checkinAtCheckpoint(checkpoint.getRoute(), checkpoint.getCheckpoint(), matching.equals(MatchKind.PRIMARY));
                        return true;
                    } else {
                        LOG.info("New Location but not a checkpoint location: " + type + " " + location);
                    }
                }

                return false;
            }
        };
        locationService.setRouteObserver(locationListener);


    }

    /**
     * Null, ReadyState, StoppingState, StartingState and StoppedState are not active. Of the
     * states shown, only CheckpointState and CheckpointMissedState count as active.
     */
    public boolean hasActiveRoute() {
        RouteState currentState = state;
        return currentState != null && !(currentState instanceof ReadyState) && !(currentState instanceof StoppingState)
                                       && !(currentState instanceof StartingState) && !(currentState instanceof StoppedState);
    }

    /**
     * Carries startCheckpointRoute's outcome. The success flag is exposed as isEnabled and the
     * message as getName.
     */
    private static class SimpleResult implements ConnectionListener.AuthInfo {

        private final boolean success;
        private final String message;

        public SimpleResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        @Override
        public String getName() {
            return message;
        }

        @Override
        public boolean isEnabled() {
            return success;
        }

    }

    /**
     * Which trigger slot a location matched. PRIMARY is preferred when both slots match.
     */
    private static enum MatchKind {
        NONE, PRIMARY, ADDITIONAL
    }
}
