/*
 * Test screen for in-app updates, hosting the update test layout under a fixed title.
 */
package ch.welvemex.novaalert.ui.app_update;

import android.os.Bundle;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class UpdateTestActivity  extends BaseActivity {

    public UpdateTestActivity() {
        super(R.layout.update_test_activity, R.id.menu_footer_item_setting, 11);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is a literal string, unlike the localized titles of the other screens.
        setTitle("Update Test");
        super.onCreate(savedInstanceState);
    }
}
