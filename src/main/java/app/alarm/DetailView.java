/*
 * Chat detail contract that receives a busy flag, the channel list, the current PTT channel, and
 * the list of users who are talking.
 */
package app.alarm;

import java.util.List;

import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;

public interface DetailView extends BaseView {

    void setBusy(boolean busy);

    void pttChannelChanged(ChatChannel channel);

	void currentlyTalkingPttUsersChanged(List<ChatUser> talkingUsers);

	void setChannels(List<ChatChannel> channels);
}
