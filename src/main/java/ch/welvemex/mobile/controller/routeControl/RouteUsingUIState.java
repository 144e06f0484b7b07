package ch.welvemex.mobile.controller.routeControl;

import ch.welvemex.mobile.domain.Route;

/**
 * Control states that use a route within.
 *
 *
 */
public abstract class RouteUsingUIState extends RoutesUIState {

    // fields
    protected final Route route;

    /**
     * Creates a new {@link RouteUsingUIState} using a given ongoing {@link Route}
     * @param route the route
     */
    protected RouteUsingUIState(Route route) {
        // The getters below dereference route without a null check, so it must be non-null.
        this.route = route;
    }

    /**
     * @return the id of the running route.
     */
    public int getRouteId() {
        return this.route.getId();
    }

    /**
     * @return the route
     */
    public Route getRoute() {
        return this.route;
    }

    /**
     * @return the textual description of the route.
     */
    public String getRouteDescription() {
        return this.route.getDescription();
    }

}
