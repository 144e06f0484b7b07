/*
 * Runs a service call on a worker thread with retries and reports the outcome through the returned
 * FutureAction. Each round first checks the connection through the callback, then tries up to
 * maxTries times, wrapping each try in busy and not-busy calls. The first successful try completes
 * the future. After a round of failures, onConfirmWithUser decides whether another round starts or
 * the action fails.
 */
package ch.welvemex.androidbase.controller;

import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.common.AssertUtils;
import ch.welvemex.mobile.common.Threading;

/**
 * A service action which transparently retries to call the specified service in case something fails.
 */
public class RetryableServiceAction {
    public interface IRetryableServiceActionCallback {
        /**
         * Returning true starts a further round of maxTries attempts.
         */
        boolean onConfirmWithUser();

        // service call. May throw an exception (NetworkError, CommunicationError, etc.)
        boolean onTryIt() throws Exception;

        /**
         * False fails the action at once, before any try in that round.
         */
        boolean onCheckConnection();

        void onSetBusy(String progressMessage);

        void onSetNotBusy();
    }

    private final int maxTries;
    private IRetryableServiceActionCallback callback;
    private final String debugName = "respond to alert";

    public RetryableServiceAction(int maxTries, IRetryableServiceActionCallback callback) {
        super();
        this.maxTries = maxTries;
        this.callback = callback;
        AssertUtils.ASSERT(maxTries > 0, "cannot try something " + maxTries);
    }

    public FutureAction execute() {
        final FutureAction result = new FutureAction();
        Threading.executeAsync(debugName, new Runnable() {
            @Override
            public void run() {
                do {
                    if (!callback.onCheckConnection()) {
                        result.markAsFailure();
                        return;
                    }
                    for (int i = 0; i < maxTries; i++) {
                        // With maxTries 3 the labels are "", "" and "3/3", so a counter appears
                        // only from the third try on.
                        callback.onSetBusy(i > 1 ? "" + (i + 1) + "/" + maxTries : "");
                        try {
                            if (callback.onTryIt()) {
                                result.markAsSucessful(null); // continue to do something on the UI
                                return; //break out
                            }
                        } catch (Exception e) {
                            // A thrown exception counts as a failed try, and the loop moves on to
                            // the next one.
                            e.printStackTrace();
                        } finally {
                            callback.onSetNotBusy();
                        }
                    }
                } while (callback.onConfirmWithUser());
                // give up, user does not want to retry
                result.markAsFailure();
            }
        });

        // Returned immediately, before the worker has finished.
        return result;
    }
}
