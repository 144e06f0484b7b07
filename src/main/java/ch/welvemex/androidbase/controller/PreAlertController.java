/*
 * Shows the empty state on attach when no alert is pending and the view is ready, and passes
 * pre-alert requests by type straight to the service.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.EmptyStateView;
import connection.AlertType;

public class PreAlertController extends BackgroundServiceController {
    private EmptyStateView view;

    public PreAlertController(EmptyStateView view) {
        this.view = view;
    }

    @Override
    protected void onAttached() {
        if (!service.isAlertPending() && view.isReady()) {
            view.showEmpty();
        }
    }

    public void handlePreAlert(AlertType type) {
        service.processPreAlert(type);
    }
}
