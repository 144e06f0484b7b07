/*
 * Shows one history entry by passing the launching intent's extras as arguments to a
 * HistoryDetailFragment. The boolean extra ch.welvemex.alert-self-triggered selects the report
 * title over the alert details title; Bundle.getBoolean yields false when it is absent. The
 * fragment is added only on a fresh start, because after recreation the fragment manager restores
 * the existing one and a second add would stack a duplicate. Both the menu item and the number
 * passed to BaseActivity are -1.
 */
package ch.welvemex.novaalert.ui.history;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class HistoryDetailActivity extends BaseActivity {

    public HistoryDetailActivity() {
        super(R.layout.history_detail_activity, -1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        boolean selfTriggered = extras.getBoolean("ch.welvemex.alert-self-triggered");
        MessageProvider messages = ((BaseMobileClientApplication) BaseMobileClientApplication.getBaseApplication()).getMessages();
        setTitle(selfTriggered ? messages.getReportTitle() : messages.getAlertDetailsTitle());
        super.onCreate(savedInstanceState);

        HistoryDetailFragment fragment = new HistoryDetailFragment();
        fragment.setArguments(extras);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.history_container, fragment).commit();
    }

}
