package app.route2;

import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import java.util.List;

/**
 * Idle state holding the route list offered for starting.
 */
public class ReadyState extends RoutesUIState {
    private final List routes;

    public ReadyState(List routes) {
        this.routes = routes;
    }

    public List getRoutes() {
        return routes;
    }
}
