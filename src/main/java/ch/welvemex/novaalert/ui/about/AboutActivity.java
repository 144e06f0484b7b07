/*
 * Screen that shows the about layout, titled with a localized message.
 */
package ch.welvemex.novaalert.ui.about;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class AboutActivity extends BaseActivity {
    public AboutActivity() {
        super(R.layout.about_activity, R.id.menu_footer_item_setting, 11);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is set before super.onCreate, presumably so the base setup sees it.
        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getAboutTitle());
        super.onCreate(savedInstanceState);
    }
}
