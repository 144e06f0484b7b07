/*
 * Callbacks that the route screens expect from their host activity. Each fragment here casts
 * getActivity() to this type to start, stop, resume or extend a route, confirm checkpoints, mute
 * tones or request a reload. The two boolean methods report back whether muting worked and whether
 * a prewarn is playing.
 */
package ch.welvemex.novaalert.ui.route;

import android.view.View;

import ch.welvemex.mobile.controller.routeControl.NextCheckpointState;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.novaalert.ui.BaseFragment;

public interface IRouteActivity {
    void onMutePrealert();
    void onStartRoute(Route route);
    void reload();
    void onConfirmCheckpoint(Route route, RouteCheckpoint checkpoint);
    void onStopRoute(Route route, BaseFragment fragment);
    void resumeRoute(Route route);
    void onShowStartRoute(Route route, View view);
    void confirmRouteFinished();
    void extendRouteCheckpointTime(Route route, RouteCheckpoint checkpoint);
    void startRouteReportActivity(NextCheckpointState route);
    boolean muteRoutesLocalisationTone();
    boolean isRouteCheckpointPrewarnPlaying();
}
