/*
 * Declares the callbacks through which alerts, aborts, missed alerts, connection-state changes,
 * errors, server status, round-trip statistics, chat updates, configuration values and changed
 * lists of macros, routes and triggerable alerts are handed to a listener. Most callbacks return
 * nothing. runRouteAction, runMacro and nextCheckpointReceived return a result object to the
 * caller.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.IndServerStatus;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.com.xml.entities.RouteAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.TriggerableAlert;

import java.util.List;
import java.util.Map;

public interface CommunicationListener {

    /**
     * Answer returned from nextCheckpointReceived, carrying a success flag and an error message.
     */
    public interface CheckpointReceivedResult {
        boolean wasSuccessful();
        String getErrorMessage();
    }

    void incommingAlert(IncommingAlert incommingAlert);

    void incommingContinuingAlert(IncommingAlert incommingAlert, ContinuingAlert continuingAlert);

    void abortAlarmReceived(String abortedID, String[] textParameters);

    void incommingAlertHandleAsTriggering(SelfTriggeredAlert dataBlockAsTriggering);

    void stateChanged(ConnectionStatus connectionState);

	void macrosChanged(List<Macro> macros);

    /**
     * The route id, checkpoint counter and checkpoint id identify where in the route the action
     * was triggered. The outcome goes back to the caller as an IRouteActionResult.
     */
    ICommunicationController.IRouteActionResult runRouteAction(RouteAction srcRouteAction, int routeId, int checkpointCounter, String checkpointId);

    public MacroResult runMacro(Macro macro);

    void errorDetected(int code, String message, long reasonBits);

    public void newServerStatus(IndServerStatus serverStatus);

    public void reportRoundTripTimeStats(long roundTripTime, long timeSent, int unansweredHeartbeats);

    void handleMissedAlerts(boolean aborted, List<IncommingAlert> missedAlerts);

    void scanForLocationNow(boolean removeGettingActive, LocationUpdateReason locationUpdateReason);

    void routesChanged(List<Route> routes);

    void triggerableAlertsChanged(List<TriggerableAlert> alerts);

    void chatUpdate(IndChatUpdate chatUpdate);

    void updateConfig(Map<String, String> cfg);

    public CheckpointReceivedResult nextCheckpointReceived(RouteCheckpoint routeCheckpoint);


}
