/*
 * Declares one view call that receives the chat users to show.
 */
package ch.welvemex.androidbase.ui.novachat;

import ch.welvemex.androidbase.ui.BaseUI;
import ch.welvemex.mobile.domain.ChatUser;

import java.util.List;

public interface ContactListUI extends BaseUI {

	void setChatUsers(List<ChatUser> chatUsers);

}
