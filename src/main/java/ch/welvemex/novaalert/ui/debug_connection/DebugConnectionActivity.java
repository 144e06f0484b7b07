/*
 * Hosts the connection debug screen. It sets the localized title before the base onCreate, then
 * adds a DebugConnectionFragment to its container on first creation only.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class DebugConnectionActivity extends BaseActivity {

    public DebugConnectionActivity() {
        super(R.layout.debug_connection_activity, R.id.menu_footer_item_setting, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getDebugConnectionScreenTitle());

        super.onCreate(savedInstanceState);


        // After a restore the fragment manager has already put back the fragment added earlier, so
        // returning here avoids a second copy.
        if (savedInstanceState != null) {
            return;
        }
        DebugConnectionFragment detailFragment = DebugConnectionFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.debug_connection_container, detailFragment)
                .commit();


    }

}
