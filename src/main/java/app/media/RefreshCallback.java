/*
 * Routes the result of resolveLocation to the refresh's listener: when a download is needed, the
 * position is only recorded and reported as downloaded and updated; otherwise applyLocation
 * records, maps and reports it.
 */
package app.media;

import connection.PositionReading;

class RefreshCallback implements LocalizationHelper.LocalizationCallback {
    final RefreshRunnable outer;

    RefreshCallback(RefreshRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(PositionReading position, boolean isUpdated, boolean isDownloadRequired) {
        if (isDownloadRequired) {
            outer.helper.service.updateLastLocalizationRequest(position);
            outer.listener.onLocalized(position, true, true);
        } else {
            outer.helper.applyLocation(position, outer.listener, isUpdated);
        }
    }
}
