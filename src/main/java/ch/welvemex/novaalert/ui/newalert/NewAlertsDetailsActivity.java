/*
 * Hosts the detail view of one alert. It passes the alert GUID, the mute and push-origin flags and
 * the prepared alarm string from the intent extras to a details fragment, and gives -1 where other
 * screens give a menu item id.
 */
package ch.welvemex.novaalert.ui.newalert;

import android.os.Build;
import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class NewAlertsDetailsActivity extends BaseActivity {

  public NewAlertsDetailsActivity() {
    super(R.layout.newalert_detail_activity, -1, -1);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getAlertDetailsTitle());
    super.onCreate(savedInstanceState);
    // setTurnScreenOn exists from API 27 on; it lets the screen light the display when this alert
    // comes up.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setTurnScreenOn(true);
    }
    Bundle extras = getIntent().getExtras();
    // The intent must carry extras; missing flags become false and a missing prepared alarm
    // becomes an empty string.
    NewAlertsDetailsFragment alertsDetailsFragment = NewAlertsDetailsFragment.newInstance(extras.getString("ch.welvemex.alert-guid"),
        extras.getBoolean("ch.welvemex.dont-mute-notification\"", false),
        extras.getBoolean("ch.welvemex.from-push-notification", false),
        extras.getString("novaalert-prepared-ind-alarm", ""));
    // The fragment is built on every create but only added on a fresh start, so a restored one is
    // kept.
    if (savedInstanceState == null)
      getSupportFragmentManager().beginTransaction().add(R.id.new_alert_container, alertsDetailsFragment).commit();
  }
}
