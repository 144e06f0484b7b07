/*
 * Adapts an Android Handler bound to the given Looper to the Executor interface, so each task runs
 * on that Looper's thread; a post the Handler refuses becomes a RejectedExecutionException.
 */
package app.concurrent;


import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class HandlerExecutor implements Executor
{
    private final Handler handler;

    public HandlerExecutor(Looper looper) {
        this.handler = new Handler(looper);
    }

    public final void execute(Runnable runnable) {
        if (!this.handler.post(runnable)) {
            throw new RejectedExecutionException(this.handler + " is shutting down");
        }
    }
}
