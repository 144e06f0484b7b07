/*
 * Keeps a PhotosView's alert history list in step with the service. It loads the full history on
 * attach and replaces the list whenever onSubscriptions delivers a new one. Lookups and removals
 * of history items are passed on to the service.
 */
package ch.welvemex.androidbase.controller;

import java.util.List;

import app.alarm.PhotosView;

import app.alert3.HistoryItem;
import app.alert3.TriggerEvent;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class HistoryController extends BackgroundServiceController {

    private static final Logger2 logger = LoggerFactory2.getLogger(HistoryController.class);

    private final PhotosView view;


    public HistoryController(PhotosView view) {
        this.view = view;
    }


    @Override
    public void onSubscriptions(List items) {
        view.setHistoryItems(items);
    }

    @Override
    protected void onAttached() {
        view.setHistoryItems(service.getAlertHistory());
    }

    public List<HistoryItem> getHistory() {
        return service.getAlertHistory();
    }

    public boolean isAlertAvailable(TriggerEvent event) {
        return service.isAlerting(event);
    }

    public void removeAlerts(List ids) {
        // Logs only the count; a null ids list throws here before the service is reached.
        logger.debug("Remove " + ids.size() + " items from alert history");
        service.removeHistoryItems(ids);
    }
}
