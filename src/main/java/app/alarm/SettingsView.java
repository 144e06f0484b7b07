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
 * One show method per route2 state type; createLink alone returns a ResultFuture from a category
 * and list.
 */
public interface SettingsView extends BaseView {

    void showFilter(StartingState setup);

    void setPage(int page);

    void showDetail(CheckpointState state);

    void showAction(ReadyState menu);

    ResultFuture createLink(String category, List contents);

    void showSort(CheckpointMissedState menu);

    void showOptions(StoppingState menu);

    void showCancel();

    void showDialog(StoppedState dialog);
}
