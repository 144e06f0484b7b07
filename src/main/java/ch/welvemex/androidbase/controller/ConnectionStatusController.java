/*
 * Mirrors the service's connection state in a StatusView: the current state is shown on attach and
 * each later change is forwarded. Error lists, resolvable errors and reconnect results are also
 * passed to the view.
 */
package ch.welvemex.androidbase.controller;

import android.content.Context;

import app.alarm.StatusView;

import connection.ConnectionState;
import connection.ResolvableError;

import java.util.List;

public class ConnectionStatusController extends BackgroundServiceController
{
    private final StatusView view;

    public ConnectionStatusController(StatusView view)
    {
        super();
        this.view = view;
    }

    @Override
    protected void onAttached()
    {
        this.view.onConnectionStatusChanged(this.service.getConnectionState());
    }

    @Override public void onStateChanged(ConnectionState status) {
        this.view.onConnectionStatusChanged(status);
    }


    public void onErrors(List errors) {
        this.view.showErrors(errors);
    }

    @Override
    public boolean onResolvable(ResolvableError error) {
        return this.view.canHandleError(error);
    }

    public void attachContext(Context context)
    {
        this.view.showReconnectSuccessful(context);
    }

    public void detachContext(Context context)
    {
        this.view.showReconnectFailed(context);
    }
}
