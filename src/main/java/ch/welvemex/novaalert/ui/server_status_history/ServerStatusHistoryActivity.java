/*
 * Shows a screen that closes itself from its own button. The title is set, the base activity is
 * created with the layout given to the constructor, the toolbar is hidden, and a tap on the close
 * button finishes the activity.
 */
package ch.welvemex.novaalert.ui.server_status_history;

import android.os.Bundle;
import android.view.View;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class ServerStatusHistoryActivity extends BaseActivity {

    /**
     * Passes the layout, a footer menu item id and 0 to the base class. The layout must contain
     * server_status_history_close_btn, or findViewById returns null and setting the listener
     * throws.
     */
    public ServerStatusHistoryActivity() {
        super(R.layout.server_status_history_activity, R.id.menu_footer_item_setting, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getConnectionSettingsScreenTitle());
        super.onCreate(savedInstanceState);

        hideToolBar();

        findViewById(R.id.server_status_history_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }



}
