package app.alarm;

import java.util.List;

import app.media.ResultFuture;
import app.route2.CheckpointMissedState;
import app.route2.CheckpointState;
import app.route2.ReadyState;
import app.route2.StartingState;
import app.route2.StoppedState;
import app.route2.StoppingState;

/**
 * One state method per route2 state type; askUserTime alone returns a ResultFuture from a title
 * and list of time slots.
 */
public interface SettingsView extends BaseView {

    void stateStartingRoute(StartingState starting);

    void setPage(int page);

    void stateNextCheckpoint(CheckpointState state);

    void stateAvailableRoutes(ReadyState ready);

    ResultFuture askUserTime(String title, List timeSlots);

    void stateCheckpointMissed(CheckpointMissedState missed);

    void stateStoppingRoute(StoppingState stopping);

    void showCancel();

    void stateRouteFinished(StoppedState stopped);
}
