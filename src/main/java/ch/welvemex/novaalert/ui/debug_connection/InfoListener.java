/*
 * Callback through which a tab receives a ConnectivityEvent to redraw its views.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import app.alert3.ConnectivityEvent;

interface InfoListener {
    void onInfoChanged(ConnectivityEvent event);
}
