package ch.welvemex.mobile.controller.routeControl;

import ch.welvemex.mobile.domain.Route;

/**
 * This {@link RoutesUIState} describes the control state for the user stopping an ongoing route.
 *
 *
 */
public class StoppingRouteState extends RouteUsingUIState {

    /**
     *
     * @param routeToStart the route that is being stopped
     */
    public StoppingRouteState(Route routeToStart) {
        // Carries nothing beyond the route; the type itself marks the stopping phase.
        super(routeToStart);
    }
}
