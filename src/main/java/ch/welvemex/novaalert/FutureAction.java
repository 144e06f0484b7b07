/*
 * Holds the one-time outcome of an asynchronous action, either success with a value or failure,
 * and runs the callbacks registered for that outcome. Callbacks added before the outcome is known
 * are queued. markAsSucessful or markAsFailure then records the outcome under the object's lock,
 * wakes threads blocked in waitForResult, and runs a snapshot of the matching queue outside the
 * lock. Callbacks added after the outcome run at once on the caller's thread if they match it, and
 * are dropped otherwise. Only one mark call is expected, and the assertion checks this.
 */
package ch.welvemex.novaalert;

import ch.welvemex.mobile.common.AssertUtils;

import java.util.ArrayList;
import java.util.List;

public class FutureAction<TSuccess> {


    private TSuccess resultObj;

    public interface SuccessCallback<T> {
        void run(T t);
    }

    private final List<SuccessCallback<TSuccess>> onSuceessCallbacks = new ArrayList<>();
    private final List<Runnable> onFailureCallbacks = new ArrayList<>();


    /**
     * resultSet tells whether an outcome is known; result only has meaning once resultSet is true,
     * where true means success.
     */
    private boolean resultSet = false;
    private boolean result = false;

    public FutureAction onSuccess(SuccessCallback<TSuccess> callback) {

        boolean callbackNow = false;
        synchronized (this) {
            if (!resultSet) {
                onSuceessCallbacks.add(callback);
            } else {
                if (result) {
                    callbackNow = true;
                }

            }
        }
        // The callback runs outside the lock, so it may call back into this object without holding
        // its monitor.
        if (callbackNow) {
            callback.run(resultObj);
        }

        return this;
    }

    public FutureAction onFailure(Runnable onFailureCallback) {

        boolean callbackNow = false;

        synchronized (this) {
            if (!resultSet) {
                onFailureCallbacks.add(onFailureCallback);
            } else {
                if (!result) {
                    callbackNow = true;
                }

            }
        }
        if (callbackNow) {
            onFailureCallback.run();
        }

        return this;
    }

    /**
     * Returns the concatenated toString of the given callbacks, prefixed by detailOfCallback, or
     * an empty string when no outcome is set or the list is empty; it is used only to build
     * assertion messages.
     */
    private String getCallbacks(List listOfCallbacks, String detailOfCallback) {
        if (!resultSet)
            return "";
        StringBuilder callbacks = new StringBuilder();

        try {
            if (listOfCallbacks != null && listOfCallbacks.size() > 0) {
                for (int i = 0; i < listOfCallbacks.size(); i++) {
                    callbacks.append(listOfCallbacks.get(i).toString());
                }
            }

        } catch (Exception exp) {
            System.err.println("Unexpected exception while getting CallBacks as string " + exp.getMessage());
        }
        if (callbacks.length() != 0)
            callbacks.insert(0, detailOfCallback);
        return callbacks.toString();
    }

    public void markAsSucessful(TSuccess obj) {
        resultObj = obj;

        List<SuccessCallback<TSuccess>> stackcopy;
        synchronized (this) {
            AssertUtils.ASSERT(!resultSet, "Result is already set to " + result + " " + getCallbacks(onSuceessCallbacks, "SuccessCallbacks: "));
            result = true;
            resultSet = true;
            this.notifyAll();
            // The copy is taken under the lock so that the callbacks can run unlocked; later
            // onSuccess calls see resultSet and no longer touch the list.
            stackcopy = new ArrayList<>(onSuceessCallbacks);
        }
        for (SuccessCallback<TSuccess> successCallback : stackcopy) {
            successCallback.run(resultObj);
        }


    }

    public void markAsFailure() {

        List<Runnable> stackcopy;
        synchronized (this) {
            AssertUtils.ASSERT(!resultSet, "Result is already set to " + result + " " + getCallbacks(onFailureCallbacks, "FailureCallbacks: "));
            result = false;
            resultSet = true;
            this.notifyAll();
            stackcopy = new ArrayList<>(onFailureCallbacks);

        }
        for (Runnable item : stackcopy) {
            item.run();
        }

    }

    /**
     * Blocks until an outcome is set and returns true for success; an interrupt is printed and the
     * wait resumes.
     */
    public boolean waitForResult() {


        boolean res = false;

        synchronized (this) {
            if (resultSet) {
                return result;
            }

            while (!resultSet) {

                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            res = result;
        }


        return res;

    }


}
