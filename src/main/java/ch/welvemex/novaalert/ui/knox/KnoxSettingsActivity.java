/*
 * Activity showing the knox_settings_activity layout under the settings menu item, with the value
 * 14 passed to BaseActivity. onCreate takes its title from getKpeSettingsTitle before the base
 * onCreate runs.
 */
package ch.welvemex.novaalert.ui.knox;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class KnoxSettingsActivity extends BaseActivity {

    public KnoxSettingsActivity() {
        super(R.layout.knox_settings_activity, R.id.menu_footer_item_setting, 14);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(((BaseMobileClientApplication) BaseMobileClientApplication.getBaseApplication()).getMessages().getKpeSettingsTitle());
        super.onCreate(savedInstanceState);
    }

}
