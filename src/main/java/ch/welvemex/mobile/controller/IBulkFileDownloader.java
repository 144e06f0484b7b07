/*
 * Receives progress values and state changes of a bulk file transfer; the state enum also includes
 * UPLOADING.
 */
package ch.welvemex.mobile.controller;

public interface IBulkFileDownloader {

    public enum DownloadState {
        DOWNLOADING,
        UPLOADING,
        FINISHED,
        FAILED,
        UNKNOWN
    }

    void onProgressChanged(int progress);

    void onStateChange(DownloadState state);

}
