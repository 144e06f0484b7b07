/*
 * Requests the single runtime permission named in EXTRA_PERMISSION and reports the outcome as an
 * ACTION_RESULT broadcast limited to this package, with EXTRA_GRANTED, then finishes. Missing
 * extras, an empty name, or a case where a rationale should be shown all report false without
 * prompting. The launcher is registered before these checks because registration has to happen
 * before the activity starts.
 */
package ch.welvemex.novaalert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class RequestPermissionActivity extends AppCompatActivity {

	public static final String EXTRA_PERMISSION = "RequestPermissionActivity.EXTRA_PERMISSION";
	public static final String ACTION_RESULT = "RequestPermissionActivity.ACTION_RESULT";
	public static final String EXTRA_GRANTED = "RequestPermissionActivity.EXTRA_GRANTED";

	private static final Logger2 LOG = LoggerFactory2.getLogger(RequestPermissionActivity.class);

	private String permission;
	private Handler handler;

	private void handleResult(Boolean granted) {
		sendResult(granted);
		// Posts finish to a later pass of the message loop, after the broadcast has been sent.
		handler.post(RequestPermissionActivity.this::finish);
	}

	private void sendResult(boolean granted) {
		LOG.debug("Permission " + permission + " " + (granted ? "granted" : "denied"));

		Intent intent = new Intent(ACTION_RESULT);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_GRANTED, granted);
		sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("");
		super.onCreate(savedInstanceState);

		// The no-argument Handler binds to the looper of the current thread, the main thread in
		// onCreate.
		handler = new Handler();

		final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> handleResult(result));

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			LOG.error("Permission info missing");
			finish();
			sendResult(false);
			return;
		}
		permission = extras.getString(EXTRA_PERMISSION, null);
		if (StringUtils.isEmpty(permission)) {
			LOG.error("Permission info missing");
			finish();
			sendResult(false);
			return;
		}

		LOG.debug("Request permission " + permission);
		boolean rationale = shouldShowRequestPermissionRationale(permission);
		// If the system asks for a rationale, denial is reported without showing the prompt.
		if (rationale) {
			sendResult(false);
			finish();
			return;
		}

		LOG.debug("Ask for permission " + permission);

		requestPermissionLauncher.launch(permission);
	}
}
