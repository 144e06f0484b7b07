package app.route2;

import java.util.List;

/**
 * Idle state holding the route list offered for starting.
 */
public class ReadyState extends RouteState {
    private final List routes;

    public ReadyState(List routes) {
        this.routes = routes;
    }

    public List getRoutes() {
        return routes;
    }
}
