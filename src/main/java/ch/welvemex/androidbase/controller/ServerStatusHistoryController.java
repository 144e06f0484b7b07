/*
 * Keeps a history view showing the server degradation list. The list is read from the service on
 * attach and replaced as a whole by each onValues push. pushStatus hands whichever list is current
 * to the view.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.HistoryView;
import java.util.List;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class ServerStatusHistoryController extends BackgroundServiceController {
    private static final Logger2 LOG = LoggerFactory2.getLogger(ServerStatusHistoryController.class);
    private final HistoryView view;

    /**
     * Last list received; null until onAttached or onValues sets it.
     */
    private List alerts;

    public ServerStatusHistoryController(final HistoryView view) {
        this.view = view;
    }

    private void pushStatus() {
        view.showHistory(alerts);
    }

    @Override
    public void onValues(final List changedAlerts){
        alerts = changedAlerts;
        pushStatus();
    }

    @Override
    protected void onAttached() {
        // Takes the current history as the starting list; later updates arrive through
        // onValues.
        alerts = service.getServerDegradations(); // On init, take them
        pushStatus();
    }
}
