/*
 * Backs a status view. On attach it tells the view whether the service can shut down safely.
 * reconnect runs service.reconnect on a worker thread and then reports success or failure to the
 * view, passing along the caller's Context.
 */
package ch.welvemex.androidbase.controller;

import android.content.Context;

import app.alarm.StatusView;

import ch.welvemex.mobile.com.xml.entities.DisconnectReason;

import app.diagnostics.AsyncRunner;

public class SettingController extends BackgroundServiceController {
    private final StatusView view;

    public SettingController(final StatusView view) {
        this.view = view;
    }

    @Override
    protected void onAttached() {
        view.setShutdownPossible(service.canShutdownSafely());
    }

    public boolean isConnected() {
        // Returns false while no service is attached instead of dereferencing null.
        return service != null && service.canShutdownSafely();
    }

    public boolean isServerReachable(){
        return service.isUserPresent();
    }

    public void reconnect(final Context context, final DisconnectReason r) {
        AsyncRunner.runAsync("async reconnect", new Runnable() {
            @Override
            public void run() {
                // The call returns a boolean outcome, which chooses between the success and
                // failure notices.
                if (service.reconnect(r)) {
                    view.showReconnectSuccessful(context);
                } else {
                    view.showReconnectFailed(context);
                }
            }
        });
    }
}
