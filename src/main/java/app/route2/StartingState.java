package app.route2;

import app.alert3.AlertItem;

public class StartingState extends RouteStateBase {
    private final boolean valviRoCheck;

    /**
     * valviRoCheck is true only while startRoute waits for the lone worker.
     */
    public StartingState(AlertItem route, boolean valviRoCheck) {
        super(route);
        this.valviRoCheck = valviRoCheck;
    }
}
