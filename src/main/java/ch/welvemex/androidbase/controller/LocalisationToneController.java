package ch.welvemex.androidbase.controller;

import app.alarm.LinkListView;

import app.alert3.HistoryItem;

public class LocalisationToneController extends BackgroundServiceController {

    private HistoryItem tone;
    private LinkListView view;
    private long alertId;


    public LocalisationToneController(LinkListView view, long alertId) {
        this.view = view;
        this.alertId = alertId;
    }

    /**
     * Nothing is shown when no history item matches alertId.
     */
    @Override
    protected void onAttached() {
        tone = service.getHistoryItem(alertId);
        if (tone != null) {
            view.showLinkList(tone);
        }
    }

    /**
     * Delegates stopping the tone to the service.
     */
    public void stopTone() {
        service.stopTone();
    }
}
