/*
 * Shuts the application down through MobileClientApplication, with the REGULAR_SHUTDOWN reason and
 * the constructor's activity, whenever the awaited result arrives, whatever its value.
 */
package ch.welvemex.novaalert.ui;

import app.media.ResultFuture;

import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.novaalert.MobileClientApplication;

class ShutdownCallback implements ResultFuture.Callback {
    final BaseActivity activity;
    ShutdownCallback(BaseActivity activity) { this.activity = activity; }

    @Override
    public void onResult(Object result) {
        MobileClientApplication.shutdownApplication(activity, DisconnectReason.REGULAR_SHUTDOWN);
    }
}
