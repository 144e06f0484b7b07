package ch.welvemex.mobile.controller.routeControl;

import ch.welvemex.mobile.domain.Route;

/**
 * This {@link RoutesUIState} describes the control state for a route finish.
 *
 *
 */
public class RouteFinishedState extends RouteUsingUIState {

    /**
     * Protected, so only this package and subclasses can create it.
     */
    protected RouteFinishedState(Route route) {
        super(route);
    }

}
