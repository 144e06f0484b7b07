/*
 * Receives the upload Runnable, a percentage and a state: uploading, finished, failed or
 * cancelled.
 */
package connection;

public interface UploadListener {

    void onUploadTask(Runnable runnable);

    void setState(UploadState state);

    void setProgress(int percentage);

    public enum UploadState {
        UPLOADING, FINISHED, FAILED, CANCELLED
    }

}
