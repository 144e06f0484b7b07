/*
 * Adapts file transfer callbacks to a DownloadRunnable's DownloadListener; on completion the
 * position is recorded on the service, mapped to visible beacons and access points, and passed on
 * with the localization file as a file URI.
 */
package app.media;

import android.net.Uri;

import connection.FileTransferManager;

import app.diagnostics.ProgressListener;

class DownloadCallback implements ProgressListener {
    final DownloadRunnable outer;

    DownloadCallback(DownloadRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onError(String encryptedMessage) {
        // The message argument is dropped, because DownloadListener.onError takes no parameters.
        outer.listener.onError();
    }

    @Override
    public void onComplete() {
        outer.helper.service.updateLastLocalizationRequest(outer.position);
        outer.helper.mapLocalPositions(outer.position);
        outer.listener.onDone(
                outer.position,
                Uri.fromFile(FileTransferManager.getLocalizationFile()).toString()
        );
    }

    @Override
    public void onProgress(int progress) {
        outer.listener.onProgress(progress);
    }

    @Override
    public void start() {
        outer.listener.onStart();
    }
}
