/*
 * Keeps a list view of active alerts and moves handled ones out of it in the background. The
 * alerts field is refreshed on attach and on every pending callback. The scheduled tasks read
 * either that field or a list passed in, at the time they run. moveAlert saves an alert and sends
 * a USER_NOTICED status unless it still awaits a required response.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.ItemsView;
import app.alert3.Alert;
import app.alert3.AlertReaction2;
import connection.ChainedException;

import java.util.List;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class NewAlertsController extends BackgroundServiceController {
    private static final Logger2 logger = LoggerFactory2.getLogger(NewAlertsController.class);

    private final ItemsView view;
    /**
     * Raw list of Alert objects, replaced by reference in onPending and onAttached.
     */
    protected List alerts;

    public NewAlertsController(ItemsView view) {
        this.view = view;
    }

    /**
     * Picks the timed-out alerts before calling moveAlert, which applies its own check again.
     */
    private void moveTimedOutAlerts(List alerts) {
        for (Object o : alerts) {
            Alert alert = (Alert) o;
            if (!alert.isTimedOut()) {
                continue;
            }
            logger.debug("Moving alert " + alert.getServerGUID());
            moveAlert(alert);
        }
    }

    @Override
    public void onPending(List alerts) {
        view.setItems(alerts);
        this.alerts = alerts;
    }

    @Override
    protected void onAttached() {
        view.setItems(service.getActiveAlerts());
        alerts = service.getActiveAlerts();
    }

    /**
     * Walks the whole current alerts field, not only timed-out alerts; moveAlert skips those that
     * have not timed out and still require a response.
     */
    public void scheduleMoveTimedOutAlerts() {
        AsyncRunner.runAsync("move timed out alerts", new Runnable() {
            @Override
            public void run() {
                for (Object o : alerts) {
                    Alert alert = (Alert) o;
                    logger.debug("Moving alert " + alert.getServerGUID());
                    moveAlert(alert);
                }
            }
        });
    }

    public void scheduleMoveAlerts(final List alerts) {
        AsyncRunner.runAsync("move timed out alerts", new Runnable() {
            @Override
            public void run() {
                moveTimedOutAlerts(alerts);
            }
        });
    }

    /**
     * Returns early only for an alert that has not timed out and still needs a response, so an
     * alert needing no response is moved right away. A ChainedException from either call shows a
     * timeout item to the user and is logged as fatal.
     */
    public void moveAlert(Alert alert) {
        if (!alert.isTimedOut() && alert.isResponseRequired()) {
            return;
        }
        try {
            service.saveAlert(alert);
            service.sendAlertStatus(alert, AlertReaction2.USER_NOTICED, false);
        } catch (ChainedException cce) {
            view.createItem(messages.getTimeoutTitle(), messages.getTimeoutMessage());
            logger.fatal("Should not throw CommunicationError on noticing Timeout!");
        }
    }
}
