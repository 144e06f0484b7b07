/*
 * Activity showing the history layout under the history menu item, with the value 5 passed to
 * BaseActivity. The constructor also calls setPreventBackwardAnimation, and onCreate sets the
 * title before the base onCreate.
 */
package ch.welvemex.novaalert.ui.history;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class HistoryActivity extends BaseActivity {

    public HistoryActivity() {
        super(R.layout.history_activity, R.id.menu_item_history, 5);
        setPreventBackwardAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(((BaseMobileClientApplication) BaseMobileClientApplication.getBaseApplication()).getMessages().getHistoryTitle());
        super.onCreate(savedInstanceState);
    }

}
