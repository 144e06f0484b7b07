/*
 * Hosts the continuing-alerts screen. The constructor passes its layout, a menu item id and the
 * number 3 to BaseActivity and requests no backward animation. onCreate only sets the localized
 * title before the base onCreate runs.
 */
package ch.welvemex.novaalert.ui.continuingalert;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class ContinuingAlertsActivity extends BaseActivity {

    public ContinuingAlertsActivity() {
        super(R.layout.continuingalert_activity, R.id.menu_item_interactive_alerts, 3);
        setPreventBackwardAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getContinuingAlertsScreenTitle());

        super.onCreate(savedInstanceState);
    }

}
