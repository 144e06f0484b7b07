package ch.welvemex.androidbase.controller;

import android.content.Context;

import app.alarm.NotifyView;
import app.braderel.SupervisionTask;

/**
 * Base of the ValviRo screen controllers that the background service hands to the ValviRo
 * notifier. The notifier pushes the current task (applyState) and the status flags to it; the
 * screen reaches the lone worker's view through it.
 */
public abstract class AbstractValviroController extends BackgroundServiceController {

    protected final NotifyView view;

    private int statusFlags;

    public AbstractValviroController(NotifyView view) {
        this.view = view;
    }

    public NotifyView getNotifyView() {
        return view;
    }

    protected Context getContext() {
        return view.getAndroidContext();
    }

    public abstract void applyState(SupervisionTask state);

    public void setStatusFlags(int flags) {
        this.statusFlags = flags;
    }

    /**
     * An alarm can be requested while the service is registered with the server.
     */
    public boolean isEnabled() {
        return service != null && service.isRegisteredWithServer();
    }

    @Override
    protected void onAttached() {
        service.setValviroController(this);
    }

    /**
     * The screen goes to the background: the notifier no longer pushes to it.
     */
    public void pause() {
        if (service != null) {
            service.setValviroController(null);
        }
        detachService();
    }
}
