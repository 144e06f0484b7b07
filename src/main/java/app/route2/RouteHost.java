package app.route2;

import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import app.alert3.AlertContext;
import app.alert3.TriggerHandler;
import app.braderel.ValviRoEvent;
import app.braderel.SelfTestStep;
import app.diagnostics.CancelableProgressListener;
import app.diagnostics.ReportType;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Callbacks the route manager uses to reach the lone worker, the backend and the UI.
 */
public interface RouteHost {


    public SelfTestStep getValviRoStatus();
    public void onValviRoStarted();
    public void onRouteReady();

    public AlertContext sendBackendRequest(TriggerHandler triggerHandler, HashMap params);

    /**
     * wait is passed straight through. startRoute sends BeforeRouteStart with true.
     */
    public void sendRouteEvent(ValviRoEvent event, boolean wait);
    public void onStateChanged(RoutesUIState state);
    public void onRoutesUpdated(List routeStats);
    public void uploadFile(InputStream inputStream, String guid, CancelableProgressListener cancelableProgressListener, ReportType reportType);
}
