/*
 * Runs one localization download on a background thread, giving the service a DownloadCallback
 * over itself so that progress reaches the helper and listener held here; an exception from the
 * download call is reported as onError.
 */
package app.media;

import connection.PositionReading;

class DownloadRunnable implements Runnable {
    final LocalizationHelper helper;
    final PositionReading position;
    final LocalizationHelper.DownloadListener listener;

    DownloadRunnable(
            LocalizationHelper helper,
            PositionReading position,
            LocalizationHelper.DownloadListener listener
    ) {
        this.helper = helper;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            helper.service.downloadLocalization(position, new DownloadCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }
}
