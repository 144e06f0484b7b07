package ch.welvemex.mobile.controller.routeControl;

import ch.welvemex.mobile.domain.Route;

/**
 * This {@link RoutesUIState} describes the control state for the user starting a new route.
 *
 *
 */
public class StartingRouteState extends RouteUsingUIState {

    // fields
    private final boolean waitingForValviro;

    /**
     * The waiting flag is fixed for this instance; a different value needs a new
     * StartingRouteState.
     */
    public StartingRouteState(Route routeToStart, boolean isWaitingForValviroDevice) {
        super(routeToStart);
        this.waitingForValviro = isWaitingForValviroDevice;

    }

    /**
     * @return the waitingForValviro
     */
    public boolean isWaitingForValviro() {
        return this.waitingForValviro;
    }
}
