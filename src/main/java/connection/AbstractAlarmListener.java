/*
 * Gives every event callback listed below an empty body, so a subclass implementing
 * PageEventListener can override only the chat and push-to-talk events it reacts to and ignore the
 * rest.
 */
package connection;

import java.util.List;

import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;

public abstract class AbstractAlarmListener implements PageEventListener {


    @Override
    public void onChatChannelsMetadataChanged(final List chatChannels) {
    }

    @Override
    public void onPttChannelsMetadataChanged(List pttChannels) {
    }

    @Override
    public void onUnreadMessagesChanged(boolean unreadMessages) {
    }

    @Override
    public void onChatUsersChanged(List chatUsers) {
    }

    @Override
    public void onPttChannelChanged(ChatChannel pttChannel) {
    }

    @Override
    public void onIncomingPttCall() {
    }

    @Override
    public void onCurrentlyTalkingPttUsersChanged(List chatUsers) {
    }

    @Override
    public void onPttChannelsContentChanged(final List pttChannels) {
    }

    @Override
    public void onChatMessageUpdated(ChatMessage message) {

    }

    @Override
    public void onChatChannelsContentChanged(final List chatChannels) {

    }

    /**
     * Receives the id a chat channel had and the id it now has; the default ignores the change, so
     * subclasses that key state by channel id must override it.
     */
    @Override
    public void onChatChannelIdChanged(final int previousId, final int newId) {

    }

}
