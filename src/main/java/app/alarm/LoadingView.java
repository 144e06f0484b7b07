package app.alarm;

import java.util.concurrent.atomic.AtomicBoolean;

import app.alert3.Alert;
import app.alert3.AlertReaction2;
import app.alert3.HistoryItem;

public interface LoadingView extends BaseView {

    void showTileItem(AlertReaction2 item);

    /**
     * Takes AtomicBoolean flags, so the view sees later changes the caller makes to them.
     */
    void setLoading(AtomicBoolean isLoading);

    void showConfirmation(Alert event);

    void setRefreshing(AtomicBoolean isRefreshing);

    void showBlank();

    void showDrafts();

    void showLayers(HistoryItem item);

    void setCount(int index);

    void showDone();
}
