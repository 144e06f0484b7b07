/*
 * Connection settings screen built by the base activity from its layout. Its only own step is
 * setting the title from the application's messages, before the base onCreate runs.
 */
package ch.welvemex.novaalert.ui.setting;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class ConnectionSettingsActivity extends BaseActivity {

    public ConnectionSettingsActivity() {
        super(R.layout.connection_settings_activity, R.id.menu_footer_item_setting, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getConnectionSettingsScreenTitle());
        super.onCreate(savedInstanceState);


    }
}
