/*
 * Declares callbacks that report changes to chat channels, push-to-talk channels, users, unread
 * state and single messages, as well as incoming push-to-talk calls and a change of chat channel
 * id.
 */
package connection;

import java.util.List;

import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;

/**
 * Callbacks for chat and push-to-talk changes; the list parameters are raw types.
 */
public interface PageEventListener {
    void onChatChannelsMetadataChanged(List chatChannels);

    void onPttChannelsMetadataChanged(List pttChannels);

    void onUnreadMessagesChanged(boolean unreadMessages);

    void onChatUsersChanged(List chatUsers);

    void onPttChannelChanged(ChatChannel pttChannel);

    void onIncomingPttCall();

    void onCurrentlyTalkingPttUsersChanged(List chatUsers);

    void onPttChannelsContentChanged(List pttChannels);

    void onChatMessageUpdated(ChatMessage message);

    void onChatChannelsContentChanged(List chatChannels);

    /**
     * Both ids are passed, the old one first.
     */
    void onChatChannelIdChanged(final int previousId, final int newId);
}
