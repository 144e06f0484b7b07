/*
 * Hosts a MakroDetailFragment inside makro_container for the macro id passed in the launching
 * intent, under the log-on/off screen title. The base class gets -1 for both of its other
 * constructor arguments.
 */
package ch.welvemex.novaalert.ui.makros;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class MakroDetailActivity extends BaseActivity {

  public MakroDetailActivity() {
    super(R.layout.makro_detail_activity, -1, -1);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getLogOnOffScreenTitle());
    super.onCreate(savedInstanceState);
    // Added only on first creation, because after a recreation the fragment manager restores the
    // fragment it already holds, and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      // Requires the "ch.welvemex.macro-id" extra. Without any extras, getExtras() returns null and
      // this throws.
      MakroDetailFragment fragment = MakroDetailFragment.newInstance(getIntent().getExtras().getString("ch.welvemex.macro-id"));
      getSupportFragmentManager().
          beginTransaction()
          .add(R.id.makro_container, fragment)
          .commit();
    }
  }
}
