/*
 * Declares the calls a chat creation view takes: show members among all contacts, show an unknown
 * chat, and move on by channel id.
 */
package ch.welvemex.androidbase.ui.novachat;

import ch.welvemex.androidbase.ui.BaseUI;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;

import java.util.List;

public interface CreateChatUI extends BaseUI {
    void setChatMembers(List<ChatUser> allContacts, ChatChannel chatChannel);

    void setUnknownChat();

    void navigateToNewChat(int channelId);

    void goBackToChat(int channelId);
}
