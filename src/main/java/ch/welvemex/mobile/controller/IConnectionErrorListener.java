/*
 * Callback for pre-auth failures: error code, message and a retry flag.
 */
package ch.welvemex.mobile.controller;

public interface IConnectionErrorListener {
    void onPreAuthError(int preAuthError, String errorMessage, boolean tryAgain);
}
