/*
 * Forwards a VIEW intent's data URI to BaseActivity in this package and finishes at once without
 * showing anything; any other intent is only logged.
 */
package ch.welvemex.novaalert.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class LinkHandlerActivity extends AppCompatActivity {
	private final static Logger2 LOG = LoggerFactory2.getLogger(LinkHandlerActivity.class);

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		Intent i = getIntent();

		Uri rawUrl = i.getData();
		String action = i.getAction();
		if (rawUrl != null && Intent.ACTION_VIEW.equals(action)) {
			Intent baseIntent = new Intent(this, BaseActivity.class);
			baseIntent.setData(rawUrl);
			baseIntent.setPackage(getPackageName());
			// CLEAR_TOP with SINGLE_TOP hands the URI to an existing BaseActivity on top of the
			// stack instead of creating a second one.
			baseIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(baseIntent);
		} else {
			LOG.debug("ConfigUrl: Abort - rawUrl: " + rawUrl + ", Action: " + action);
		}
		// Runs in both branches, so this activity never stays open.
		finish();
	}
}
