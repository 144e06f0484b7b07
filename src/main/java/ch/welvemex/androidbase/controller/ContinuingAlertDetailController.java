/*
 * On attach, searches the service's continuing alerts for the one whose process ID equals
 * processId and shows it in the view.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.ImageView2;
import app.alert3.Alarm;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import java.util.List;

public class ContinuingAlertDetailController extends BackgroundServiceController {
    private static final Logger2 logger = LoggerFactory2.getLogger(ContinuingAlertDetailController.class);

    private final ImageView2 view;
    private final String processId;

    public ContinuingAlertDetailController(ImageView2 view, String processId) {
        this.view = view;
        this.processId = processId;
    }

    @Override
    protected void onAttached() {
        final List continuingAlerts = this.service.getContinuingAlerts();
        for (Object alarmEntry : continuingAlerts) {
            // Each entry is cast to Alarm. The loop returns on the first match, and an empty list
            // calls no view method.
            final Alarm alarm = (Alarm) alarmEntry;
            if (alarm.getProcessID().equals(processId)) {
                view.showImage(alarm);
                return;
            }
            else view.hide();
        }
    }
}
