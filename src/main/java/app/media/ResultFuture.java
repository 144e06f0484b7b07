/*
 * Holds a one-shot outcome, either success with a value or failure, that threads can wait for or
 * subscribe to. Only one of setSuccess or setFailure may be called. That call wakes the waiters in
 * get and runs the matching callbacks registered so far. Callbacks added later run at once if the
 * outcome already matches, and callbacks run outside the lock on the caller's thread.
 */
package app.media;

import java.util.ArrayList;
import java.util.List;

import app.diagnostics.Asserts;

public class ResultFuture {

    public static interface Callback {
        public void onResult(Object result);
    }

    private final List<Callback> successCallbacks = new ArrayList<>();
    private final List<Runnable> failureCallbacks = new ArrayList<>();

    private Object result;

    private boolean done = false;

    private boolean succeeded = false;

    private String describeCallbacks(List callbacks, String prefix) {
        // Gives an empty string until an outcome is set; after that it concatenates each
        // callback's toString behind the prefix.
        if (!done) {
            return "";
        }
        StringBuilder buffer = new StringBuilder("");
        try {
        if (callbacks != null && callbacks.size() > 0) {
                for (int i=0; i < callbacks.size(); i++) {
                    buffer.append(callbacks.get(i).toString());
                }
            }
        } catch (Exception e) {
            System.err.println("Unexpected exception while getting CallBacks as string " + e.getMessage());
        }
        if (buffer.length() != 0) {
            buffer.insert(0, prefix);
        }
        return buffer.toString();
    }

    public void setFailure() {
        List<Runnable> toNotify;
        synchronized (this) {
            Asserts.assertTrue(!done, "Result is already set to " + succeeded + " " + describeCallbacks(failureCallbacks, "FailureCallbacks: "));
            succeeded = false;
            done = true;
            notifyAll();
            // Callbacks are copied under the lock and run after it is released, so no lock is held
            // while caller code runs.
            toNotify = new ArrayList<>(failureCallbacks);
        }
        for (Runnable r : toNotify) {
            r.run();
        }
    }

    public void setSuccess(Object result) {
        // The result is stored before the lock is taken, so any thread that later sees done inside
        // the lock also sees the result.
        this.result = result;
        List<Callback> toNotify;
        synchronized (this) {
            Asserts.assertTrue(!done, "Result is already set to " + succeeded + " " + describeCallbacks(successCallbacks, "SuccessCallbacks: "));
            succeeded = true;
            done = true;
            notifyAll();
            toNotify = new ArrayList<>(successCallbacks);
        }
        for (Callback c : toNotify) {
            c.onResult(result);
        }
    }

    public ResultFuture addFailureCallback(Runnable r) {
        boolean notify = false;
        synchronized (this) {
            // Before completion the callback is queued; after a success it is dropped without
            // running.
            if (!done) {
                failureCallbacks.add(r);
            } else if (!succeeded) {
                notify = true;
            }
        }
        if (notify) {
            r.run();
        }
        return this;
    }

    public ResultFuture addSuccessCallback(Callback c) {
        boolean notify = false;
        synchronized (this) {
            if (!done) {
                successCallbacks.add(c);
            } else if (succeeded) {
                notify = true;
            }
        }
        if (notify) {
            c.onResult(result);
        }
        return this;
    }

    public boolean get() {
        synchronized (this) {
            if (!done) {
                // An interrupt is printed and waiting resumes. The method returns only whether the
                // outcome was a success, not the result value.
                while (!done) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return succeeded;
            }
            return succeeded;
        }
    }
}
