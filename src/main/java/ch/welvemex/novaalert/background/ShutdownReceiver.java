/*
 * Reacts only to the device shutdown broadcast. It shuts the application down with a
 * regular-shutdown reason on an async task, so onReceive returns without waiting.
 */
package ch.welvemex.novaalert.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.novaalert.MobileClientApplication;

public class ShutdownReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(ShutdownReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            log.warn("Device is shutting down - shutdown novaalert");
            // The instance is cast to the application subclass that declares shutdown(boolean,
            // DisconnectReason).
            Threading.executeAsync("Stopping Novaalert", () -> ((MobileClientApplication) MobileClientApplication.getInstance()).shutdown(true, DisconnectReason.REGULAR_SHUTDOWN));
        }
    }
}
