/*
 * Hosts the PTT dashboard layout: the constructor passes BaseActivity the layout, the ptt menu
 * item and 12, and onCreate sets the title from the application's messages before calling
 * super.onCreate.
 */
package ch.welvemex.novaalert.ui.ptt;

import android.os.Bundle;

import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class PttDashboardActivity extends BaseActivity {

    public PttDashboardActivity() {
        super(R.layout.ptt_dashboard_activity, R.id.menu_item_ptt, 12);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String titleKey = MobileClientApplication.getStartedInstance().getMessages().getPttTitle();

        setTitle(titleKey);
        super.onCreate(savedInstanceState);
    }

}
