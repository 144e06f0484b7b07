/*
 * Hosts ChatMessageDetailFragment for a single chat message, passing it the layout index, message
 * ID, chat ID and alert ID read from the launching intent's extras.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.os.Bundle;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class ChatMessageDetailActivity extends BaseActivity {

    public ChatMessageDetailActivity() {

        // Passes the layout, the chat menu item and the value 11 to BaseActivity.
        super(R.layout.novachat_chat_message_detail_activity, R.id.menu_item_nova_chat, 11);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle intentExtras = this.getIntent().getExtras();

        // Missing int extras default to -1 and a missing alert ID to null; the extras bundle
        // itself must be present.
        final int messageLayoutIndex = intentExtras.getInt("ch.welvemex.chat-message-layout", -1);
        final int messageID = intentExtras.getInt("ch.welvemex.chat-message-ID", -1);
        final int chatID = intentExtras.getInt("ch.welvemex.chat-id", -1);
        final String alertID = intentExtras.getString("ch.welvemex.alert-id", null);
        final ChatMessageDetailFragment chatMessageDetailFragment =
                ChatMessageDetailFragment.newInstance(messageLayoutIndex, messageID, chatID, alertID);

        // Add the fragment
        if (savedInstanceState == null) {
            // The fragment is added only on first creation. After a recreation the fragment
            // manager restores the earlier fragment, so the instance built above goes unused.
            this.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.chat_message_detail_container, chatMessageDetailFragment)
                    .commit();
        }
    }
}
