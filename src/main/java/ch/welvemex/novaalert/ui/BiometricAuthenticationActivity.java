/*
 * Runs one biometric authentication and reports the outcome as a broadcast delivered only inside
 * this app's package, then finishes the activity. onCreate reads the auth type and the
 * PIN-fallback flag from the launching intent. A missing or unrecognised type sends an error
 * result at once. Otherwise BiometricAuth.authenticate runs, and its failure and success callbacks
 * go through notifyResult to sendResult. Each result broadcast carries the granted, PIN-fallback
 * and called-by-auth flags under the keys declared here.
 */
package ch.welvemex.novaalert.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.alert.AlertApplication;
import app.biometric.AuthCallback;
import app.biometric.BiometricAuth;

import app.diagnostics.StringUtils;

public class BiometricAuthenticationActivity extends AppCompatActivity {

    static final String ACTION_RESULT = "BiometricAuthenticationActivity.ACTION_RESULT";
    static final String EXTRA_PIN_AS_FALLBACK = "BiometricAuthenticationActivity.EXTRA_PIN_AS_FALLBACK";
    static final String EXTRA_AUTH_TYPE = "BiometricAuthenticationActivity.EXTRA_AUTH_TYPE";
    static final String EXTRA_GRANTED = "BiometricAuthenticationActivity.EXTRA_GRANTED";
    static final String EXTRA_CALLED_BY_AUTH = "BiometricAuthenticationActivity.EXTRA_CALLED_BY_AUTH";
    /**
     * Unlike the other keys, this one is private, so only this class names the error extra.
     */
    private static final String EXTRA_ERROR = "BiometricAuthenticationActivity.EXTRA_ERROR";

    private void sendResult(boolean granted, boolean calledByAuth, boolean pinAsFallback) {
        Intent intent = new Intent(ACTION_RESULT);
        // Setting the package limits delivery of the broadcast to receivers in this application.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_GRANTED, granted);
        intent.putExtra(EXTRA_PIN_AS_FALLBACK, pinAsFallback);
        intent.putExtra(EXTRA_CALLED_BY_AUTH, calledByAuth);
        sendBroadcast(intent);
        finish();
    }

    private void sendError(String exception) {
        Intent intent = new Intent(ACTION_RESULT);
        intent.setPackage(getPackageName());
        // An error result always reports not granted, no PIN fallback and not called by auth, and
        // adds the message text.
        intent.putExtra(EXTRA_GRANTED, false);
        intent.putExtra(EXTRA_PIN_AS_FALLBACK, false);
        intent.putExtra(EXTRA_CALLED_BY_AUTH, false);
        intent.putExtra(EXTRA_ERROR, exception);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("");
        super.onCreate(savedInstanceState);

        boolean pinAsFallback = getIntent().getBooleanExtra(EXTRA_PIN_AS_FALLBACK, false);
        String authType = getIntent().getStringExtra(EXTRA_AUTH_TYPE);
        if (StringUtils.isEmpty(authType)) {
            sendError("Auth type missing");
            return;
        }
        BiometricAuth.AuthAction action = null;
        try {
            // valueOf throws for any name that is not a constant of AuthAction. For example, an
            // authType of "X" ends with the error "Unknown Auth type: X".
            action = BiometricAuth.AuthAction.valueOf(authType);
        } catch (Exception e) {
            sendError("Unknown Auth type: " + authType);
            return;
        }
        BiometricAuth.authenticate(action, this, AlertApplication.getInstance().getAppSettings(), pinAsFallback,
                new AuthCallback() {
                    @Override
                    public void onFailure(boolean pinAsFallback) {
                        // On failure the PIN-fallback flag comes from the callback, not from the
                        // intent, and calledByAuth is always false.
                        notifyResult(BiometricAuthenticationActivity.this, false, false, pinAsFallback);
                    }

                    @Override
                    public void onSuccess(boolean calledByAuth) {
                        // On success, pinAsFallback is always reported as false.
                        notifyResult(BiometricAuthenticationActivity.this, true, calledByAuth, false);
                    }
                });


    }

    static void notifyResult(BiometricAuthenticationActivity activity, boolean granted, boolean calledByAuth, boolean pinAsFallback) {
        activity.sendResult(granted, calledByAuth, pinAsFallback);
    }
}
