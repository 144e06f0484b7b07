/*
 * Hosts the register-position layout under the position menu item, with 9 passed to BaseActivity;
 * onCreate sets the title from the base application's messages before calling super.onCreate.
 */
package ch.welvemex.novaalert.ui.register_position;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class RegisterPositionActivity extends BaseActivity {

    public RegisterPositionActivity() {
        super(R.layout.register_position_activity, R.id.menu_item_position, 9);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String titleKey = BaseMobileClientApplication.getBaseApplication().getMessages().getRegisterPositionScreenTitle();

        setTitle(titleKey);
        super.onCreate(savedInstanceState);
    }

}
