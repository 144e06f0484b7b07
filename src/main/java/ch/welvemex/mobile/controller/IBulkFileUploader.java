/*
 * Receives upload progress as a percentage and state changes, and takes a Runnable through
 * registerCancelListener.
 */
package ch.welvemex.mobile.controller;

public interface IBulkFileUploader {

    public enum UploadState {
        UPLOADING,
        FINISHED,
        FAILED,
        CANCELLED
    }

    void registerCancelListener(Runnable cancelRunnable);

    void onUploadProgressChanged(int percent);

    void onStateChange(UploadState state);

}
