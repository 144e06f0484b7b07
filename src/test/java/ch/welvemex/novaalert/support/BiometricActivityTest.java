package ch.welvemex.novaalert.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import app.biometric.AuthCallback;
import app.biometric.BiometricAuth;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.ui.BiometricAuthenticationActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * BiometricAuthenticationActivity, started by BiometricAuth.startBiometricAuth from a plain
 * context, shows the biometric prompt and hands its outcome back to the caller's callback: the PIN
 * button answers "failed, use the PIN", a recognised finger answers success; either way it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricActivityTest {
    private AppSession session;
    private final List<String> results = new ArrayList<>();

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 120000)
    public void thePromptsOutcomeReachesTheCallback() throws Exception {
        AppSession.biometricsUsable(true);
        session = AppSession.start("alice", "secret1", "BIOMETRIC_AUTHENTICATION", "AlertAcknowledge");

        BiometricAuthenticationActivity activity = startAuth();
        assertEquals(activity.getString(R.string.biometric_auth_title_alert_answer), ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON, "PIN");
        assertTrue("the PIN button answers: use the PIN", AppSession.await(() -> results.equals(List.of("failure pin=true"))));
        assertTrue(activity.isFinishing());

        activity = startAuth();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue("a recognised finger answers success", AppSession.await(() -> results.size() == 2));
        assertEquals("success byAuth=true", results.get(1));
        assertTrue(activity.isFinishing());
    }

    /** Asks for an acknowledgement with the PIN as fallback, and runs the activity the call started. */
    private BiometricAuthenticationActivity startAuth() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Object earlierPrompt = ShadowBiometricPrompt.getCurrentPrompt();
        BiometricAuth.startBiometricAuth(BiometricAuth.AuthAction.AlertAcknowledgePositive, context, true, new AuthCallback() {
            @Override
            public void onSuccess(boolean calledByAuth) {
                results.add("success byAuth=" + calledByAuth);
            }

            @Override
            public void onFailure(boolean pinAsFallback) {
                results.add("failure pin=" + pinAsFallback);
            }
        });
        Intent started = AppSession.awaitValue(() -> {
            Intent next;
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && BiometricAuthenticationActivity.class.getName().equals(next.getComponent().getClassName())) return next;
            }
            return null;
        });
        BiometricAuthenticationActivity activity = Robolectric.buildActivity(BiometricAuthenticationActivity.class, started).setup().get();
        assertTrue("the biometric prompt shows", AppSession.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null
                && ShadowBiometricPrompt.getCurrentPrompt() != earlierPrompt));
        return activity;
    }
}
