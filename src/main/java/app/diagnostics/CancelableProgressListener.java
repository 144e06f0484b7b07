/*
 * ProgressListener that is given a Runnable to call for cancelling.
 */
package app.diagnostics;

public interface CancelableProgressListener extends ProgressListener {
    void setCancelCallback(Runnable callback);
}
