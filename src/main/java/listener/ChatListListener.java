package listener;

import java.util.List;

import app.alarm.BaseView;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;

/**
 * The chat list screen as its controller (ChatListController) sees it. Implemented by
 * ChatListFragment.
 */
public interface ChatListListener extends BaseView {

    void setChatChannels(List<ChatChannel> chats);

    void setUsers(List<ChatUser> users);
}
