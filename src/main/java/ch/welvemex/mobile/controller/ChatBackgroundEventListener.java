/*
 * Callbacks that report changes to chat and PTT channels, messages, users and unread state, plus
 * incoming PTT calls; BackgroundEventListener extends it.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.ChatUser;

import java.util.List;

public interface ChatBackgroundEventListener {
	
	public void chatChannelsMetadataChanged(List<ChatChannel> chatChannels);
	
	public void chatChannelsContentChanged(List<ChatChannel> chatChannels );
	
	/**
	 * Passes both the previous and the new channel id.
	 */
	public void chatChannelIdChanged(int previousId, int newId);
	
	public void pttChannelsMetadataChanged(List<ChatChannel> pttChannels);
	
	public void pttChannelsContentChanged(List<ChatChannel> pttChannels );
	
	public void pttChannelChanged(ChatChannel pttChannel );
	
	public void chatMessageUpdated(ChatMessage message);
	
	public void unreadMessagesChanged(boolean unreadMessages);
	
	public void chatUsersChanged(List<ChatUser> chatUsers);
	
	public void currentlyTalkingPTTUsersChanged(List<ChatUser> chatUsers);
	
	public void incomingPttCall();
	
	
}
