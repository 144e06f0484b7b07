/*
 * Holds a one-shot outcome, success with a value or failure, that is set once by markAsSucessful
 * or markAsFailure. Callbacks registered while the outcome is pending are queued and run on the
 * completing thread. Callbacks registered later run at once on the registering thread if they
 * match the outcome and are dropped otherwise. waitForResult blocks until the outcome is set. The
 * object's monitor guards the flags and lists, and callbacks always run outside it.
 */
package ch.welvemex.androidbase.util;

import static ch.welvemex.mobile.common.AssertUtils.ASSERT;

import java.util.ArrayList;
import java.util.List;

public class FutureAction<TSuccess> {
    final private List<SuccessCallback<TSuccess>> onSuceessCallbacks = new ArrayList<>();
    final private List<Runnable> onFailureCallbacks = new ArrayList<>();
    
    private TSuccess resultObj;
    /**
     * While resultSet is false the outcome is pending. Once it is true, result tells success
     * (true) from failure (false).
     */
    private boolean resultSet = false;
    private boolean result = false;

    public FutureAction onSuccess(SuccessCallback<TSuccess> callback) {
        // The decision is made under the lock but the callback runs after it, so a callback that
        // blocks or registers more callbacks does not hold the monitor.
        boolean executeNow = false;
        synchronized (this) {
            if (!resultSet) {
                onSuceessCallbacks.add(callback);
            } else if (result) {
                executeNow = true;
            }
        }
        if (executeNow) {
            callback.run(resultObj);
        }
        return this;
    }
    
    public FutureAction onFailure(Runnable callback) {
        boolean executeNow = false;
        synchronized (this) {
            if (!resultSet) {
                onFailureCallbacks.add(callback);
            } else if (!result) {
                executeNow = true;
            }
        }
        if (executeNow) {
            callback.run();
        }
        return this;
    }

    @SuppressWarnings("rawtypes")
    private String getCallbacks(List list, String preFix) {
        if (!resultSet) {
            return "";
        }
        StringBuilder callbacks = new StringBuilder("");
        try {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    callbacks.append(list.get(i).toString());
                }
            }
        } catch (Exception e) {
            System.err.println("Unexpected exception while getting CallBacks as string " + e.getMessage());
        }
        if (callbacks.length() != 0) {
            callbacks.insert(0, preFix);
        }
        return callbacks.toString();
    }
    
    public void markAsSucessful(TSuccess resultObj) {
        this.resultObj = resultObj;
        List<SuccessCallback<TSuccess>> copy;
        synchronized (this) {
            ASSERT(!resultSet, "Result is already set to " + result + " " + getCallbacks(onSuceessCallbacks, "SuccessCallbacks: "));
            result = true;
            resultSet = true;
            // Wakes threads blocked in waitForResult.
            notifyAll();
            // The snapshot is taken under the same lock that sets resultSet. Any later
            // registration therefore takes the run-now path instead of the list, so no callback is
            // missed or run twice.
            copy = new ArrayList<>(onSuceessCallbacks);
        }
        for (SuccessCallback<TSuccess> callbackCopy : copy) {
            callbackCopy.run(resultObj);
        }
    }
    
    public void markAsFailure() {
        List<Runnable> copy;
        synchronized (this) {
            ASSERT(!resultSet, "Result is already set to " + result + " " + getCallbacks(onFailureCallbacks, "FailureCallbacks: "));
            result = false;
            resultSet = true;
            notifyAll();
            copy = new ArrayList<>(onFailureCallbacks);
        }
        for (Runnable callbackCopy : copy) {
            callbackCopy.run();
        }
    }

    public boolean waitForResult() {
        synchronized (this) {
            if (resultSet) {
                return result;
            }

            // The loop re-checks after each wake-up. An interrupt is printed and waiting
            // continues, so the method returns only once the outcome is set.
            while (!resultSet) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    }

    public interface SuccessCallback<T> {
        void run(T result);
    }
}
