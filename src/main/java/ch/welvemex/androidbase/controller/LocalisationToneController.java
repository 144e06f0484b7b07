/*
 * Loads the history item for an alert id into a LinkListView on attach, leaves the view untouched
 * if the service has no such item, and passes stop-tone requests to the service.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.LinkListView;

import app.alert3.HistoryItem;

public class LocalisationToneController extends BackgroundServiceController {

    private HistoryItem historyItem;
    private LinkListView view;
    private long alertId;


    public LocalisationToneController(LinkListView view, long alertId) {
        this.view = view;
        this.alertId = alertId;
    }

    @Override
    protected void onAttached() {
        historyItem = service.getHistoryItem(alertId);
        if (historyItem != null) {
            view.setHistoryItem(historyItem);
        }
    }

    public void stopTone() {
        service.stopTone();
    }
}
