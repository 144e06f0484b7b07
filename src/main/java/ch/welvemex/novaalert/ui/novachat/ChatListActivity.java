/*
 * Chat list screen for the chat menu item; it only sets its layout and turns off the backward
 * animation.
 */
package ch.welvemex.novaalert.ui.novachat;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class ChatListActivity extends BaseActivity {

  public ChatListActivity() {
    super(R.layout.novachat_chatlist_activity, R.id.menu_item_nova_chat, 11);
    setPreventBackwardAnimation();
  }
}
