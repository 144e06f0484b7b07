/*
 * Shown while the server STOP request of stopRoute runs.
 */
package app.route2;

import app.alert3.AlertItem;

public class StoppingState extends RouteStateBase {
    public StoppingState(AlertItem route) {
        super(route);
    }
}
