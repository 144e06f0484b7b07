/*
 * Drives single sign-on. It builds an MSAL single-account client from a raw config, signs the user
 * in interactively, then exchanges the access token plus a random client password (the nonce) at a
 * login service for a connection config. initialize must run first, because it sets the activity,
 * the listener and the Handler that the later steps share. After sign-in, SignInCallback reaches
 * back through the static accessors. requestLoginResponse blocks while tryNodes queries service
 * nodes on another thread and hands back the first parsed response through a ValueLatch.
 * handleStatus then saves the config, opens an instance chooser whose choice repeats the request,
 * or shows an error.
 */
package ch.welvemex.novaalert.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SignInParameters;
import com.microsoft.identity.client.exception.MsalException;

import app.alert2.AlertComponents;

import ch.welvemex.novaalert.R;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.ValueLatch;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class SsoHelper {

	/**
	 * The single scope requested at sign-in; its access token is what tryNodes sends as the Bearer
	 * header.
	 */
	private static final List scopes = Collections.singletonList("api://cloud-login.alertcloud.example/AlertCloud.ConnectMobile");
	private static final Logger2 logger = LoggerFactory2.getLogger(SsoHelper.class);

	private ISingleAccountPublicClientApplication app;
	private IAuthenticationResult authResult;
	private SsoListener           listener;
	private Activity              activity;
	/**
	 * Created in initialize on the calling thread's looper. The chooser and the app-creation
	 * outcomes are posted through it from other threads.
	 */
	private Handler               handler;

	/**
	 * The trace id is appended to both the log and the shown message, so a failure can be matched
	 * with the request that carried it.
	 */
	private void showError(String message, String traceId) {
		logger.error("SSO: Error " + message + ", TraceID: " + traceId);
		this.listener.showError(message + " \n" + "TraceId: " + traceId);
	}

	/**
	 * Does nothing until the MSAL app exists; onCreated calls this again once it is delivered. The
	 * catch only covers failing to schedule the task, not errors raised inside performSignIn.
	 */
	private void signInIfReady(Activity activity) {
		if(this.app == null) return;
		try {
			AsyncRunner.runAsync("sso", () -> {
				this.performSignIn(activity);
			});
		} catch(Exception e) {
			logger.error("SSO: Authentication error " + e.getMessage(), e);
			this.listener.setLoading(false);
		}
	}

	/**
	 * Fills length bytes from SecureRandom and encodes them with StringUtils.encode; 32 is used
	 * for the nonce and 4 for the trace id.
	 */
	private static String generateRandom(int length) {
		SecureRandom sec = new SecureRandom();
		byte[]       buf = new byte[length];
		sec.nextBytes(buf);
		return StringUtils.encode(buf);
	}

	/**
	 * Blocks the calling thread until tryNodes sets the latch, so it is only reached from
	 * AsyncRunner tasks. It returns null without any request, and without touching the loading
	 * state, when both nonce and instance id are empty. It also returns null when every node
	 * fails.
	 */
	private MobileAppLoginResponse requestLoginResponse(String nonce, String instanceId, String traceId) {

		// Only try to request if either an instance or a nonce are supplied.
		if(StringUtils.isEmpty(nonce) && StringUtils.isEmpty(instanceId))
			return null;

		this.listener.setLoading(true);

		ValueLatch<MobileAppLoginResponse> response = new ValueLatch<>(false);

		ArrayList<String> nodes = new ArrayList<>();
		nodes.add("https://cloud-login-1.alertcloud.example/Session/ConnectMobile");
		nodes.add("https://cloud-login-2.alertcloud.example/Session/ConnectMobile");
		nodes.add("https://cloud-login-3.alertcloud.example/Session/ConnectMobile");

		// The three fallback nodes get a new random order on each call, for example 3, 1, 2.
		// Inserting the main node after the shuffle keeps it at index 0.
		Collections.shuffle(nodes);
		// The main node is always tried first, the others in random order.
		nodes.add(0, "https://cloud-login.alertcloud.example/Session/ConnectMobile");

		// Query the nodes on another thread and wait for the result.
		AsyncRunner.runAsync("acces api", () -> this.tryNodes(nodes, nonce, instanceId, traceId, response));

		try {
			response.awaitValue();
		} catch(InterruptedException e) {
			// An interrupt while waiting is rethrown unchecked, so the background task ends
			// instead of returning null.
			throw new RuntimeException(e);
		}

		return response.getValue();
	}

	/**
	 * Runs on a background thread started by signInIfReady. Signing out first means the
	 * interactive sign-in starts with no account signed in. The outcome arrives at SignInCallback.
	 */
	private void performSignIn(Activity activity) {
		this.listener.setLoading(true);

		// Sign out any previous account first; failures are only logged.
		try {
			this.app.signOut();
		} catch(Exception e) {
			logger.error("SSO: Error signing out! " + e.getMessage(), e);
		}

		this.app.signIn(SignInParameters.builder()
				.withScopes(scopes)
				.withActivity(activity)
				.withCallback(new SignInCallback(this))
				.build()
		);
	}

	/**
	 * These package-level static accessors let SignInCallback and the app-creation listener read
	 * and change this helper's private state.
	 */
	static void setAuthResult(SsoHelper helper, IAuthenticationResult authResult) {
		helper.authResult = authResult;
	}

	static SsoListener getListener(SsoHelper helper) {
		return helper.listener;
	}

	static Logger2 getLogger() {
		return logger;
	}

	static MobileAppLoginResponse fetchLoginResponse(SsoHelper helper, String nonce, String instanceId, String traceId) {
		return helper.requestLoginResponse(nonce, instanceId, traceId);
	}

	static void handleLoginResponse(SsoHelper helper, MobileAppLoginResponse response, String nonce, String traceId) {
		helper.handleStatus(response, nonce, traceId);
	}

	static void trySignIn(SsoHelper helper, Activity activity) {
		helper.signInIfReady(activity);
	}

	static void setApp(SsoHelper helper, ISingleAccountPublicClientApplication app) {
		helper.app = app;
	}

	static Handler getHandler(SsoHelper helper) {
		return helper.handler;
	}

	static String randomToken(int length) {
		return SsoHelper.generateRandom(length);
	}

	/**
	 * On the first call this creates the MSAL app asynchronously from the raw resource configId,
	 * and sign-in starts from onCreated. Later calls reuse the existing app and sign in at once.
	 * The activity, listener and Handler are replaced on every call.
	 */
	public void initialize(Activity activity, int configId, SsoListener listener) {

		this.handler = new Handler();
		this.activity = activity;
		this.listener = listener;

		if(this.app == null) {
			logger.debug("SSO: Create App");

			PublicClientApplication.createSingleAccountPublicClientApplication(activity, configId, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {

				private void retryCreate(Activity activity) {
					// Calls initialize again with the alternative raw config. Because app is still
					// null, that call creates a new client.
					initialize(activity, R.raw.microsoft_config_select, SsoHelper.getListener(SsoHelper.this));
				}

				private void showCreateError(Activity activity, MsalException exception) {
					String message = exception.getMessage();
					SsoHelper.getListener(SsoHelper.this).showError(
							activity.getResources().getString(R.string.accounts_internal_error_failed_to_create_app)
									.replace("{{error}}", message != null ? message : "")
					);
				}

				@Override
				public void onCreated(ISingleAccountPublicClientApplication application) {
					SsoHelper.setApp(SsoHelper.this, application);
					SsoHelper.getLogger().debug("SSO: Got App");
					SsoHelper.trySignIn(SsoHelper.this, activity);
				}

				@Override
				public void onError(MsalException exception) {
					String msg = exception.getMessage();
					if(msg == null) msg = "";

					// Retry with the alternative configuration if the message contains this value.
					boolean useTestConfig = msg.contains("ZetgN9gha61Gl7NU4o0lwSxnU34%3D");

					SsoHelper.getLogger().error("SSO: Error while getting app! '" + msg + "' - " + useTestConfig, exception);
					// Only the presence of that fixed substring selects the retry; any other error
					// is shown to the user. Both outcomes are posted through the Handler, so they
					// run on its thread.
					if(useTestConfig) {
						SsoHelper.getLogger().debug("SSO: Internal app sharing version - use internal test certificate");
						SsoHelper.getHandler(SsoHelper.this).post(() -> {
							this.retryCreate(activity);
						});
					} else {
						SsoHelper.getHandler(SsoHelper.this).post(() -> {
							this.showCreateError(activity, exception);
						});
					}
				}
			});
		} else signInIfReady(activity);
	}

	/**
	 * Builds a dialog with one radio button per instance, labelled with the instance name. The
	 * label is later used to find the instance again, so instances with equal names resolve to the
	 * first match. handleStatus reaches this only through a Handler post.
	 */
	private void showInstanceChooser(NaInstance[] options, ChooseType type) {
		logger.debug("SSO: Show instance chooser for " + type.name());

		final MaterialAlertDialogBuilder dialog   = new MaterialAlertDialogBuilder(this.activity);
		final LayoutInflater     inflater = LayoutInflater.from(this.activity);
		final View               view     = inflater.inflate(R.layout.radio_dialog, null);

		dialog.setView(view);
		// ChooseType has exactly these three values, and getChooseType maps unknown numbers to
		// Unknown, so the system title is used for both.
		switch(type) {
			case MobileUser:
				dialog.setTitle(this.activity.getResources().getString(R.string.msidentity_sso_choose_title));
				break;
			case Unknown:
			case System:
				dialog.setTitle(this.activity.getResources().getString(R.string.msidentity_sso_choose_system_title));
				break;
			default:
				dialog.setTitle("");
				break;
		}
		dialog.setCancelable(true);

		final RadioGroup radioGroup = view.findViewById(R.id.radio_group);
		final Context    context    = dialog.getContext();
		for(NaInstance option : options) {
			RadioButton radioButton = new RadioButton(context);
			radioButton.setTextColor(this.activity.getColor(R.color.md_grey_dark));
			radioButton.setText(NaInstance.readName(option));
			radioButton.setTextSize(14);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes raw pixels, so the top gap is 20 px regardless of screen density.
			layoutParams.setMargins(0, 20, 0, 0);
			radioButton.setLayoutParams(layoutParams);

			radioGroup.addView(radioButton);
		}
		radioGroup.setVisibility(View.VISIBLE);
		dialog.setNegativeButton(R.string.generic_cancel, SsoHelper::dismissDialog);
		dialog.setPositiveButton(R.string.msidentity_sso_confirm_selected_instance, (DialogInterface di, int which) ->
				this.onInstanceChosen(view, radioGroup, options, di, which));

		final Dialog d = dialog.create();
		AlertComponents.prepareDialog(d, this.activity);
		d.show();
	}

	private static void dismissDialog(DialogInterface di, int which) {
		di.dismiss();
	}

	/**
	 * Runs as a background task because requestLoginResponse blocks. A fresh nonce and trace id
	 * are created for this request, and the nonce is passed on so the saved config is paired with
	 * the password that requested it.
	 */
	private void selectInstance(NaInstance[] options, String instanceName) {
		// Retrieve the selected instance by its name; nothing happens if it is missing.
		NaInstance selectedInstance = null;
		for(NaInstance instance : options)
			if(instance.getName().equals(instanceName)) {
				selectedInstance = instance;
				break;
			}

		if(selectedInstance != null) {
			String nonce = generateRandom(32);
			String traceId = Uri.encode(generateRandom(4));
			MobileAppLoginResponse response = this.requestLoginResponse(nonce, NaInstance.readId(selectedInstance), traceId);
			this.handleStatus(response, nonce, traceId);
		}
	}

	private void onInstanceChosen(View view, RadioGroup radioGroup, NaInstance[] options, DialogInterface di, int which) {
		// No checked button means nothing was selected, so the user gets a toast and no request is
		// made.
		if(view.findViewById(radioGroup.getCheckedRadioButtonId()) == null) {
			Toast.makeText(this.activity, R.string.msidentity_sso_choose_system_title, Toast.LENGTH_SHORT).show();
			return;
		}

		String instanceName = ((RadioButton) view.findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString();

		// The request blocks, so it runs as a background task, and the dialog is cancelled without
		// waiting for it.
		AsyncRunner.runAsync("gotResp", () -> this.selectInstance(options, instanceName));

		di.cancel();
	}

	/**
	 * Tries each URL in order and stops at the first node that answers HTTP 200 with a body that
	 * Gson parses to a non-null response. Non-200 codes, I/O errors, parse errors and null results
	 * move on to the next node. The final null assignment releases requestLoginResponse when no
	 * node succeeded.
	 */
	private void tryNodes(ArrayList<String> nodes, String nonce, String instanceId, String traceId, ValueLatch<MobileAppLoginResponse> latch) {

		for(String url : nodes) {

			try {
				// The nonce is sent as clientPassword; the debug line below masks its value before
				// logging.
				if(!StringUtils.isEmpty(nonce)) url = url + "?clientPassword=" + Uri.encode(nonce);
				if(!StringUtils.isEmpty(instanceId)) url = url + "&instanceId=" + Uri.encode(instanceId);
				url = url + "&traceId=" + traceId;

				logger.debug("SSO: Try to get response from " + url.replaceAll("clientPassword=[^&]*", "clientPassword=***"));

				final HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();

				// Uses the access token stored by SignInCallback. A null result throws here, and
				// the outer catch treats that as a failed node.
				connection.setRequestProperty("Authorization", "Bearer " + this.authResult.getAccessToken());
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestMethod("GET");

				int    statusCode    = connection.getResponseCode();
				String invalidNode = "Try next node";
				if(statusCode != HttpURLConnection.HTTP_OK) {
					logger.warn("SSO: Invalid status code " + statusCode + " - " + invalidNode);
					continue;
				}

				// Read body
				BufferedReader bufferedReader = null;
				StringBuilder  reponseBody    = new StringBuilder();
				try {
					bufferedReader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));

					String line;

					while((line = bufferedReader.readLine()) != null) {
						reponseBody.append(line);
					}
				} finally {
					if(bufferedReader != null) bufferedReader.close();
				}

				logger.debug("SSO: Got response Code: " + statusCode + ", Response: " + reponseBody);

				try {
					Gson gson = new Gson();
					MobileAppLoginResponse response = gson.fromJson(reponseBody.toString(), MobileAppLoginResponse.class);
					if(response == null) {
						logger.debug("SSO: Response is null - try next");
						continue;
					}

					// The first valid response wins, and break skips the remaining nodes.
					latch.setValue(response);
					break;
				} catch(Exception e) {
					logger.error("SSO: Failed to parse response " + e.getMessage(), e);
				}
			} catch(Exception e) {
				logger.error("SSO: Failed to get response " + e.getMessage(), e);
			}
		}
		if(latch.getValue() == null)
			latch.setValue(null);
	}

	private void showChooser(MobileAppLoginResponse response) {
		this.showInstanceChooser(MobileAppLoginResponse.readPossibleInstances(response), response.getChooseType());
	}

	/**
	 * Clears loading first, then maps the service status to an outcome. ReadyForLogin decodes the
	 * connection config and gives it to the listener together with the nonce.
	 * MoreThanOneInstanceForTenant posts the chooser to the Handler thread. Other statuses show a
	 * localized error that includes the trace id. A null response shows the unknown-error message.
	 */
	private void handleStatus(MobileAppLoginResponse response, String decodedNonce, String traceId) {
		this.listener.setLoading(false);

		if(response == null) {
			logger.error("SSO: Response is null");
			this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_unknown), traceId);
			return;
		}

		if(response.getStatus() == null) {
			logger.error("SSO: Response state is null");
			return;
		}

		logger.debug("SSO: Got response with state " + MobileAppLoginResponse.readStatus(response));

		switch(response.getStatus()) {
			case MoreThanOneInstanceForTenant:
				this.handler.post(() -> {
					this.showChooser(response);
				});
				break;
			case ReadyForLogin:
				try {
					// A decode or save failure is only logged; no error is shown to the user in
					// this case.
					byte[] connectionConfig = StringUtils.decode(MobileAppLoginResponse.readConnectionConfig(response));
					this.listener.saveConfig(connectionConfig, decodedNonce);
				} catch(Exception e) {
					logger.error("SSO: Decrypt config file failed " + e.getMessage(), e);
				}
				break;
			case NaInstanceNotConnected:
				// The error code picks a more specific message. For example, errorCode 1 maps by
				// ordinal to Timeout.
				switch(response.getErrorCode()) {
					case Timeout:
						this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_ni_timeout), traceId);
						break;
					case NotConfigured:
					case NotReachable:
						this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_ni_not_connected), traceId);
						break;
					default:
						this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_unknown_ni), traceId);
				}
				break;
			case UserNotRegistered:
				this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_user_not_registered), traceId);
				break;
			case NaInstanceUnknown:
				this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_unknown_ni), traceId);
				break;
			case TenantIdNotRegistered:
				this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_tenant_not_registered), traceId);
				break;
			case UserDisabled:
				switch(response.getErrorCode()) {
					case MoreThanOneUserInNovaalert:
						this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_more_than_one_user), traceId);
						break;
					case UserInactive:
						this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_user_inactive), traceId);
						break;
					case UserInactiveAad:
						this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_user_inactive_in_aad), traceId);
						break;
					default:
						this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_user_disabled), traceId);
				}
				break;
			case UnknownError:
				this.showError(this.activity.getResources().getString(R.string.msidentity_sso_error_unknown_status), traceId);
				break;
		}
	}

	public interface SsoListener {
		void showError(String error);
		void setLoading(boolean loading);
		void saveConfig(byte[] connectionConfig, String nonce);
	}

	/**
	 * Gson fills these fields from the JSON keys id, instanceName and name, because the keys match
	 * the field names.
	 */
	public static class NaInstance {
		private String id;
		private String instanceName;
		private String name;

		static String readId(NaInstance instance) {
			return instance.id;
		}

		static String readName(NaInstance instance) {
			return instance.name;
		}

		public String getId() {
			return this.id;
		}

		public String getInstanceName() {
			return this.instanceName;
		}

		public String getName() {
			return this.name;
		}
	}

	/**
	 * Gson target for the service body. chooseType, errorCode and status arrive as numbers, and
	 * the getters turn them into enum constants by ordinal.
	 */
	public static class MobileAppLoginResponse {
		private int             chooseType;
		private String          connectionConfig;
		private int             errorCode;
		private NaInstance[]    possibleInstances;
		private String          selectedInstanceId;
		private int             status;

		static String readConnectionConfig(MobileAppLoginResponse response) {
			return response.connectionConfig;
		}

		static NaInstance[] readPossibleInstances(MobileAppLoginResponse response) {
			return response.possibleInstances;
		}

		static int readStatus(MobileAppLoginResponse response) {
			return response.status;
		}

		/**
		 * Linear search by ordinal. For example, 2 gives MobileUser, and any number outside 0 to 2
		 * gives Unknown.
		 */
		public ChooseType getChooseType() {
			for(ChooseType value : ChooseType.values())
				if(value.ordinal() == chooseType)
					return value;
			return ChooseType.Unknown;
		}

		public String getConnectionConfig() {
			return this.connectionConfig;
		}

		/**
		 * Numbers outside 0 to 12, such as 13 or -1, map to ErrorCode.Unknown.
		 */
		public ErrorCode getErrorCode() {
			for(ErrorCode value : ErrorCode.values())
				if(value.ordinal() == errorCode)
					return value;
			return ErrorCode.Unknown;
		}

		public NaInstance[] getPossibleInstances() {
			return this.possibleInstances;
		}

		public String getSelectedInstanceId() {
			return this.selectedInstanceId;
		}

		/**
		 * Numbers outside 0 to 7 fall back to UnknownError, which is ordinal 7, so this getter
		 * never returns null.
		 */
		public MobileLoginStatus getStatus() {
			for(MobileLoginStatus value : MobileLoginStatus.values())
				if(value.ordinal() == status)
					return value;
			return MobileLoginStatus.UnknownError;
		}
	}

	public enum ChooseType {
		Unknown,
		System,
		MobileUser
	}

	public enum ErrorCode {
		Ok,
		Timeout,
		NotConfigured,
		NotReachable,
		Unknown,
		MoreThanOneUserInNovaalert,
		UserNotFound,
		UserInactive,
		UserInactiveAad,
		NoInstance,
		NoAadConnector,
		UnknownSsoToken,
		MobileUsernameRequired
	}

	/**
	 * Constant order must match the numbers the service sends, because decoding relies on
	 * ordinal().
	 */
	public enum MobileLoginStatus {
		ReadyForLogin,
		MoreThanOneInstanceForTenant,
		TenantIdNotRegistered,
		NaInstanceUnknown,
		NaInstanceNotConnected,
		UserNotRegistered,
		UserDisabled,
		UnknownError
	}
}
