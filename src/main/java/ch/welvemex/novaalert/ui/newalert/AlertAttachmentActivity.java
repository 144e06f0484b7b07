/*
 * Shows the attachments of one alert. A fragment built from the server GUID in the launching
 * intent fills the container, and the OK button closes the screen. If the GUID is missing or
 * empty, the activity logs an error, reports it to Crashlytics and finishes instead of staying
 * open empty.
 */
package ch.welvemex.novaalert.ui.newalert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.AlertAttachmentFragment;
import ch.welvemex.novaalert.ui.BaseActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AlertAttachmentActivity extends BaseActivity {

  /**
   * Intent extra key; the caller must put a non-empty server GUID under it, or the activity closes
   * at once.
   */
  public static final String EXTRA_SERVER_GUID = "SERVER_GUID";

  private static final Logger log = LoggerFactory.getLogger(AlertAttachmentFragment.class);

  public AlertAttachmentActivity() {
    super(R.layout.alert_attachment_activity, -1, 2);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getAttachments());
    super.onCreate(savedInstanceState);

    Button okButton = findViewById(R.id.alert_attachment_ok_button);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    String serverGuid = getIntent().getStringExtra(EXTRA_SERVER_GUID);
    if (!StringUtilities.isNullOrEmpty(serverGuid)) {
      // After recreation the fragment manager restores the fragment it already holds, so adding
      // one only on a fresh start keeps a second copy out of the container.
      if (savedInstanceState == null) {
        transaction.add(R.id.alert_attachement_view, AlertAttachmentFragment.create(serverGuid));
        transaction.commit();
      }
    } else {
      log.error("AlertAttachmentActivity: Attachment list is null - this wasn't supposed to happen!");
      FirebaseCrashlytics.getInstance().recordException(new Exception("AlertAttachmentActivity: Attachment list is null - this wasn't supposed to happen!"));
      // The exception is only recorded, not thrown, so the app keeps running and the user lands
      // back on the previous screen.
      finish();
    }
  }

}
