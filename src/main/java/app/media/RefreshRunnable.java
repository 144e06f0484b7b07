/*
 * Performs one localization request on a background thread and passes the parsed reading to the
 * helper's resolveLocation. It stops with onFailed when the service is not registered or the
 * request is not confirmed, and with onUnsupported when localization is not supported. onStarted
 * fires only after the registration and support checks pass.
 */
package app.media;

import java.util.HashMap;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;

import connection.PositionReading;

class RefreshRunnable implements Runnable {
    final LocalizationHelper helper;
    final LocalizationHelper.LocalizationListener listener;
    /**
     * Passed to resolveLocation as isDownloadRequired; true always leads to a download.
     */
    final boolean refreshRequired;

    RefreshRunnable(
            LocalizationHelper helper,
            LocalizationHelper.LocalizationListener listener,
            boolean refreshRequired
    ) {
        this.helper          = helper;
        this.listener        = listener;
        this.refreshRequired = refreshRequired;
    }

    @Override
    public void run() {
        LocalizationHelper.LOG.debug("LocalizationHelper: Refresh localization");
        if (!helper.service.isRegisteredWithServer()) {
            listener.onFailed();
            return;
        }
        if (!helper.service.isLocalizationSupported()) {
            LocalizationHelper.LOG.error("LocalizationHelper: Localization is not supported!");
            listener.onUnsupported();
            return;
        }
        listener.onStarted();
        // The request runs as a macro with the reserved trigger name and empty parameter maps; its
        // confirmation and extras carry the result.
        AlertContext r = helper.service.runMacro(
                new TriggerHandler(
                        "__REQ_LOCALIZATION__", "", new HashMap<>()
                ),
                new HashMap<>()
        );
        if (!r.isConfirmed()) {
            LocalizationHelper.LOG.error(
                    "LocalizationHelper: Request localization failed. Reason: " + r.getText()
            );
            this.listener.onFailed();
            return;
        } else {
            // The extras hold the raw location, its description and its number as strings;
            // LOCATION_NR must be a decimal integer, since parseInt throws otherwise.
            String posRsp = (String) r.getExtras().get("LOCATION");
            String positionStr = (String) r.getExtras().get("LOCATION_DESCRIPTION");
            int positionNr = Integer.parseInt((String) r.getExtras().get("LOCATION_NR"));
            LocalizationHelper.LOG.debug(
                    "LocalizationHelper: Got localization response. Location: "
                    + posRsp
                    + ", Description: "
                    + positionStr
            );
            PositionReading position = new PositionReading(
                    posRsp, positionStr, positionNr
            );
            helper.resolveLocation(position, refreshRequired, new RefreshCallback(this));
        }
    }
}
