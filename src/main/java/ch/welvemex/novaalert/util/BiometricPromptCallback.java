/*
 * Receives the result of a biometric prompt: success or cancellation.
 */
package ch.welvemex.novaalert.util;

public interface BiometricPromptCallback {
    void success(boolean calledByAuth);

    void onCancel(boolean showLoginRequest);
}
