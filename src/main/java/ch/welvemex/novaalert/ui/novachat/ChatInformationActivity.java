/*
 * Shows information for the chat whose id comes in the intent, and titles the screen as push to
 * talk when the intent flags it.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.os.Bundle;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class ChatInformationActivity extends BaseActivity {

  public ChatInformationActivity() {
    super(R.layout.novachat_chat_information_activity, R.id.menu_item_nova_chat, 11);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Bundle extras = getIntent().getExtras();
    //overwriting title depending if it is called for push to talk

    if (extras.containsKey("ch.welvemex.chat-is-ptt") && extras.getBoolean("ch.welvemex.chat-is-ptt")) {
      setTitle(R.string.push_to_talk_title);
    }
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      ChatInformationFragment chatDetailFragment = new ChatInformationFragment();
      // The arguments come from the generated navigation directions, so the fragment gets its chat
      // id in the same bundle it would get when reached by navigation; the id is -1 if absent.
      chatDetailFragment.setArguments(ChatDirections.actionToChatInformation().setChatId(extras.getInt("ch.welvemex.chat-id", -1)).getArguments());
      getSupportFragmentManager().beginTransaction().add(R.id.novachat_chat_information_container, chatDetailFragment).commit();
    }
  }
}
