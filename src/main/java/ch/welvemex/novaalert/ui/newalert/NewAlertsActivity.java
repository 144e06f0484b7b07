/*
 * Screen for new alerts, tied to the new-alerts menu item; it only sets its layout, takes its
 * title from the application's messages and turns off the backward animation.
 */
package ch.welvemex.novaalert.ui.newalert;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class NewAlertsActivity extends BaseActivity {

  public NewAlertsActivity() {
    super(R.layout.newalerts_activity, R.id.menu_item_new_alerts, 2);
    setPreventBackwardAnimation();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getNewAlertsScreenTitle());
    super.onCreate(savedInstanceState);
  }
}
