/*
 * Receives the MSAL interactive sign-in outcome for an SsoHelper. Cancel and error only clear the
 * loading state and log. Success stores the authentication result, creates a 32-byte nonce and a
 * 4-byte trace id, and on a background thread requests and handles the login response. The result
 * has to be stored first because the request sends its access token.
 */
package ch.welvemex.novaalert.ui.util;

import android.net.Uri;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

import app.diagnostics.AsyncRunner;

/**
 * Handles the result of an MSAL sign in, whether successful or not.
 */
class SignInCallback implements AuthenticationCallback {

	final SsoHelper helper;

	SignInCallback(SsoHelper helper) {
		this.helper = helper;
	}

	private void completeSignIn(String nonce, String traceId) {
		// A null instance id keys this first request by the nonce alone; a chosen instance adds
		// its id later.
		SsoHelper.MobileAppLoginResponse response = SsoHelper.fetchLoginResponse(this.helper, nonce, null, traceId);
		SsoHelper.handleLoginResponse(this.helper, response, nonce, traceId);
	}

	@Override
	public void onCancel() {
		SsoHelper.getListener(this.helper).setLoading(false);
		SsoHelper.getLogger().debug("SSO: Sign in canceled ");
	}

	@Override
	public void onError(MsalException exception) {
		SsoHelper.getListener(this.helper).setLoading(false);
		SsoHelper.getLogger().error("SSO: Failed to sign in " + exception.getMessage(), exception);
	}

	@Override
	public void onSuccess(IAuthenticationResult authenticationResult) {
		SsoHelper.getLogger().debug("SSO: Sign in success ");

		SsoHelper.setAuthResult(this.helper, authenticationResult);

		// Generate token
		String nonce        = SsoHelper.randomToken(32);
		String traceId = Uri.encode(SsoHelper.randomToken(4));

		AsyncRunner.runAsync("gotResp", () -> this.completeSignIn(nonce, traceId));
	}
}
