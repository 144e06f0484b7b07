/*
 * UI state holding a list of routes; the list is kept and returned exactly as passed to the
 * constructor, without copying.
 */
package ch.welvemex.mobile.controller.routeControl;

import ch.welvemex.mobile.domain.Route;

import java.util.List;

public class AvailableRoutesState extends RoutesUIState {

    // fields
    private final List<Route> routes;

    public AvailableRoutesState(List<Route> routes) {
        this.routes = routes;
    }

    /**
     * @return the routes
     */
    public List<Route> getRoutes() {
        return this.routes;
    }
}
