/*
 * Empty implementations of every chat and PTT callback, so a listener can override only the ones
 * it needs; BackgroundEventAdapter builds on it.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.ChatUser;

import java.util.List;

public class ChatBackgroundEventAdapter implements ChatBackgroundEventListener{

	@Override
	public void chatChannelsMetadataChanged(List<ChatChannel> channels) {}

	@Override
	public void chatChannelIdChanged(int previousId, int newId) {}

	@Override
	public void currentlyTalkingPTTUsersChanged(List<ChatUser> users) {}

	@Override
	public void chatUsersChanged(List<ChatUser> users) {}

	@Override
	public void chatChannelsContentChanged(List<ChatChannel> channels) {}

	@Override
	public void pttChannelsMetadataChanged(List<ChatChannel> channels) {}

	@Override
	public void chatMessageUpdated(ChatMessage message) {}

	@Override
	public void pttChannelChanged(ChatChannel channel) {}

	@Override
	public void pttChannelsContentChanged(List<ChatChannel> channels) {}

	/**
	 * The interface calls this parameter unreadMessages; it binds by position.
	 */
	@Override
	public void unreadMessagesChanged(boolean changed) {}

	@Override
	public void incomingPttCall() {}
}
