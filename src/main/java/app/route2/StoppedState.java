/*
 * The state after a route was stopped, until returnToReady.
 */
package app.route2;

import app.alert3.AlertItem;

public class StoppedState extends RouteStateBase {
    public StoppedState(AlertItem route) {
        super(route);
    }
}
