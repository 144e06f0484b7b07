/*
 * Wraps a task so the running thread's priority is set to 0, the default, just before the task
 * runs.
 */
package app.concurrent;

import android.os.Process;

final class PriorityRunnable implements Runnable {
    private final Runnable delegate;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.delegate = runnable;
    }

    public final void run() {
        Process.setThreadPriority(0);
        this.delegate.run();
    }
}
