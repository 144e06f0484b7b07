/*
 * Callbacks for a long task: start, percent progress, error and completion.
 */
package app.diagnostics;

public interface ProgressListener {
    void onError(String message);

    void onComplete();

    void onProgress(int percent);

    void start();
}
