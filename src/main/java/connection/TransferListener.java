/*
 * Receives a percentage and a state: downloading, uploading, finished, failed or unknown.
 */
package connection;

public interface TransferListener {

    void setProgress(int percentage);

    void setState(TransferState state);

    public enum TransferState {
        DOWNLOADING, UPLOADING, FINISHED, FAILED, UNKNOWN
    }

}
