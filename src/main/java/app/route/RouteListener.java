/*
 * Callbacks the route fragments use to forward user actions to their host and to query route and
 * mute state.
 */
package app.route;

import app.alert3.AlertItem;
import app.alert3.TriggerInfo;
import app.route2.CheckpointState;
import ch.welvemex.novaalert.ui.BaseFragment;

public interface RouteListener {

    void addEvent(CheckpointState checkpointState);

    void confirmCheckpoint(AlertItem item, TriggerInfo triggerInfo);

    void confirmFinish();

    void dismissRoute(AlertItem item);

    void extendTime(AlertItem item, TriggerInfo triggerInfo);

    boolean isMuted();

    boolean isRouteActive();

    void mutePreAlert();

    void onNoCheckpoint();

    void onRouteAlert(AlertItem routeAlertItem);

    /**
     * Receives the fragment that asked to stop the route as well as the route item.
     */
    void stopRoute(AlertItem item, BaseFragment fragment);
}
