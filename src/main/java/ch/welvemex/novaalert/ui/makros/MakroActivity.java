/*
 * Shows the makro_activity layout under the log-on/off screen title taken from the application's
 * messages, and calls setPreventBackwardAnimation when it is constructed.
 */
package ch.welvemex.novaalert.ui.makros;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class MakroActivity extends BaseActivity {
  public MakroActivity() {
    super(R.layout.makro_activity, R.id.menu_item_log_on_off, 8);
    setPreventBackwardAnimation();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getLogOnOffScreenTitle());
    super.onCreate(savedInstanceState);
  }
}
