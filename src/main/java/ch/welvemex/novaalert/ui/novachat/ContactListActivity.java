/*
 * Activity that passes its layout, selected menu item and a numeric argument to BaseActivity's
 * constructor.
 */
package ch.welvemex.novaalert.ui.novachat;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class ContactListActivity extends BaseActivity {


    public ContactListActivity() {
        super(R.layout.novachat_contactlist_activity, R.id.menu_item_nova_chat, 11);
    }

}
