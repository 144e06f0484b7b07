package app.concurrent;


import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each task on the given looper's thread in the order posted; execute returns without
 * waiting.
 */
public class HandlerExecutor implements Executor
{
    private final Handler handler;

    public HandlerExecutor(Looper looper) {
        this.handler = new Handler(looper);
    }

    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
