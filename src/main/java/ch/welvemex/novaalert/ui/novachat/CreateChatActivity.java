/*
 * Hosts a CreateChatFragment and passes it the chat id and the new-chat flag read from the
 * launching intent's extras. A missing chat id becomes -1 and a missing flag becomes false.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.os.Bundle;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class CreateChatActivity extends BaseActivity
{

    public CreateChatActivity()
    {
        super(R.layout.novachat_create_chat_activity, R.id.menu_item_nova_chat, 11);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle intent = getIntent().getExtras();
        //Creates fragment and saves chat id (for editing) into a new bundle
        CreateChatFragment createChatFragment = CreateChatFragment.newInstance(intent.getInt("ch.welvemex.chat-id", -1), intent.getBoolean("ch.welvemex.new-chat", false));

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the one it already holds, so adding again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.create_chat_container, createChatFragment)
                                       .commit();
    }
}
