/*
 * Forwards pull-cord attach and detach broadcasts to the alert service as a boolean cord state.
 * Broadcasts are dropped while the app process is not alive or when they carry no action, other
 * actions fall through the switch with no effect, and any exception is logged rather than thrown.
 */
package ch.welvemex.novaalert.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alert.AlertApplication;

import ch.welvemex.novaalert.MobileClientApplication;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

import connection.DeviceCallbacks;

public class AscomPullCordReceiver extends BroadcastReceiver {
    private static final Logger2 logger = LoggerFactory2.getLogger(AscomPullCordReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MobileClientApplication.isAppAlive()) return;

        String action = intent.getAction();
        if (StringUtils.isEmpty(action)) return;

        try {

            AlertApplication app = AlertApplication.getInstance();
            // Fetched on every broadcast rather than held in a field.
            DeviceCallbacks cb = app.getAlertService();

            switch (action) {
                case "com.ascom.myco.pullcord.action.ATTACHED":
                    logger.debug("Ascom Cord: Attached");
                    cb.setPullCordAttached(true);
                    break;
                case "com.ascom.myco.pullcord.action.DETACHED":
                    logger.debug("Ascom Cord: Detached");
                    cb.setPullCordAttached(false);
                    break;
            }

        } catch (Exception ex) {
            logger.error("Ascom Cord: Failed to signal cord changed event - " + ex.getMessage(), ex);
        }
    }
}
