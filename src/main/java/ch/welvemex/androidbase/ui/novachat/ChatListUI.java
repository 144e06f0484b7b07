package ch.welvemex.androidbase.ui.novachat;

import ch.welvemex.androidbase.ui.BaseUI;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;

import java.util.List;

/**
 * Channel and user lists are set separately; each call replaces what the list shows.
 */
public interface ChatListUI extends BaseUI {
    /**
     * This method refreshes the whole ChatList 
     * @param allChannels All active ChatChannels 
     */
    void setChatChannels(List<ChatChannel> allChannels);

    void setChatUsers(List<ChatUser> contacts);

}
