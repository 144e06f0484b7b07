package ch.welvemex.androidbase.controller;

import android.content.Context;

import app.alarm.NotifyView;
import app.braderel.SupervisionTask;

/**
 * Base of the ValviRo screen controllers that the background service hands to the ValviRo
 * notifier. It holds the screen's view; the notifier pushes the current supervision task through
 * applyState and reads the view back through getNotifyView.
 */
public abstract class AbstractValviroController extends BackgroundServiceController {

    protected final NotifyView view;

    protected AbstractValviroController(NotifyView view) {
        this.view = view;
    }

    /**
     * Shows the given supervision task on the view.
     */
    public abstract void applyState(SupervisionTask state);

    public NotifyView getNotifyView() {
        return view;
    }

    protected Context getContext() {
        return view.getContext3();
    }
}
