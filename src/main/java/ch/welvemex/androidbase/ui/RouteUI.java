package ch.welvemex.androidbase.ui;

import android.util.Pair;

import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.controller.routeControl.AvailableRoutesState;
import ch.welvemex.mobile.controller.routeControl.CheckpointMissedState;
import ch.welvemex.mobile.controller.routeControl.NextCheckpointState;
import ch.welvemex.mobile.controller.routeControl.RouteFinishedState;
import ch.welvemex.mobile.controller.routeControl.StartingRouteState;
import ch.welvemex.mobile.controller.routeControl.StoppingRouteState;

import java.util.List;

/**
 * UI für RoutenControl
 */
public interface RouteUI extends BaseUI {

    /**
     * Zeige das Spinner
     *
     * @param resourceId
     *            Resourcen Id
     */
    void startSpinner(int resourceId);

    /**
     * Stoppet das Spinner
     */
    void stopSpinner();

    /**
     * Each state method receives the object for one route-control state. A new state type needs a
     * new method here, and every implementing class must add it.
     */
    void stateStartingRoute(StartingRouteState startingRouteState);

    void stateStoppingRoute(StoppingRouteState stoppingRouteState);

    void stateRouteFinished(RouteFinishedState routeFinishedState);

    void stateAvailableRoutes(AvailableRoutesState availableRoutesState);

    void stateNextCheckpoint(NextCheckpointState nextCheckpointState);

    void stateCheckpointMissed(CheckpointMissedState checkpointMissedState);

    /**
     * Lässt den Benutzer eine Zeit auswählen
     *
     * @param title
     *            Titlelabel des Dialogs
     * @param timeList
     *            Liste der auswählbaren Zeiten inkl. derer Beschreibung
     * @return Auswahl der Zeit
     */
    FutureAction<Integer> askUserTime(String title, List<Pair<Integer, String>> timeList);
}
