/*
 * Shows one chat in a fragment made from the chat id and alert id extras. When the running
 * activity gets a new intent, that fragment is swapped for one built from the new intent's extras.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.content.Intent;
import android.os.Bundle;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class ChatDetailActivity extends BaseActivity {

  public ChatDetailActivity() {
    super(R.layout.novachat_chat_detail_activity, R.id.menu_item_nova_chat, 11);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    if (savedInstanceState == null) {
      // A missing chat id arrives as -1 and a missing alert id as null.
      ChatDetailFragment chatDetailFragment = ChatDetailFragment.newInstance(extras.getInt("ch.welvemex.chat-id", -1), extras.getString("ch.welvemex.alert-id", null));
      getSupportFragmentManager().beginTransaction().add(R.id.novachat_chat_detail_container, chatDetailFragment).commit();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Bundle extras = intent.getExtras();
    ChatDetailFragment chatDetailFragment = ChatDetailFragment.newInstance(extras.getInt("ch.welvemex.chat-id", -1), extras.getString("ch.welvemex.alert-id", null));
    getSupportFragmentManager().beginTransaction().replace(R.id.novachat_chat_detail_container, chatDetailFragment).commit();
  }
}
