/*
 * Hosts the resource test layout under the settings footer menu item; unlike the other screens,
 * its title is a fixed string rather than a message lookup.
 */
package ch.welvemex.novaalert.ui.resource_test;

import android.os.Bundle;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class ResourceTestActivity extends BaseActivity {

    public ResourceTestActivity() {
        super(R.layout.resource_test_activity, R.id.menu_footer_item_setting, 12);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String title = "Resource test";

        setTitle(title);
        super.onCreate(savedInstanceState);
    }

}
