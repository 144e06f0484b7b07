/*
 * The common base for states tied to one route. RouteManager compares its route id when checking
 * requests against the active route.
 */
package app.route2;

import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import app.alert3.AlertItem;

abstract public class RouteStateBase extends RoutesUIState {

    protected final AlertItem route;

    protected RouteStateBase(AlertItem route) {
        this.route = route;
    }

    public AlertItem getRoute() {
        return route;
    }

    public String getRouteName() {
        return route.getDescription();
    }

    public int getRouteId() {
        return route.getId();
    }
}
