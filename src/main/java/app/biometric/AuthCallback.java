package app.biometric;

public interface AuthCallback {

    /**
     * Called when the action may proceed.
     * @param calledByAuth true if an authentication actually took place
     */
    void onSuccess( boolean calledByAuth );

    /**
     * Called when the authentication did not succeed or was canceled.
     *
     * @param pinAsFallBack wanted to fallback to pin
     */
    void onFailure( boolean pinAsFallBack );
}
