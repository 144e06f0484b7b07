/*
 * Turns the result of a biometric check into a trigger on the self-test fragment's alert. Success
 * triggers it with no message. Failure triggers it with a failure text, unless the fragment can no
 * longer interact.
 */
package valviro.ui;

import app.biometric.AuthCallback;
import app.braderel.SupervisionTask.TriggeredAlertBase;

import ch.welvemex.novaalert.R;

class BioAuthCallback implements AuthCallback {

    final SelfTestFragment fragment;

    BioAuthCallback(SelfTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(boolean forCertificateAccess) {
        // The cast throws if the fragment's alert is not a TriggeredAlertBase.
        SelfTestFragment.getLogger().debug("SelfCheck: Bio auth succeeded");
        ((TriggeredAlertBase) SelfTestFragment.getState(fragment)).trigger();
    }

    @Override
    public void onFailure(boolean forCertificateAccess) {
        SelfTestFragment.getLogger().warn("SelfCheck: Bio auth cancelled");

        // CrashSafety: Exit if the view is destroyed (in a different thread).
        if (!fragment.canInteract()) { return; }

        ((TriggeredAlertBase) SelfTestFragment.getState(fragment)).trigger(fragment.getString(R.string.biometricAuthenticationFailed));
    }
}
