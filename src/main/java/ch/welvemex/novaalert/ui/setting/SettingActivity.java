/*
 * Settings screen that adds nothing to the base activity except its layout, a footer menu item id,
 * the value 10, and a title read from the application's messages before base setup.
 */
package ch.welvemex.novaalert.ui.setting;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class SettingActivity extends BaseActivity {


    public SettingActivity() {
        super(R.layout.setting_activity, R.id.menu_footer_item_setting, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getSettingsScreenTitle());
        super.onCreate(savedInstanceState);

    }


}
