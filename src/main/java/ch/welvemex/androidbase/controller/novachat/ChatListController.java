/*
 * Keeps a chat list view in step with the service: onAttached loads groups and users once, and
 * later callbacks pass the lists they receive straight to the view. Leaving and muting run in
 * background tasks whose failures are logged, and chat state checks reuse
 * ChatInformationController.checkChatState.
 */
package ch.welvemex.androidbase.controller.novachat;

import ch.welvemex.androidbase.controller.BackgroundServiceController;

import listener.ChatListListener;

import java.util.Date;
import java.util.List;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import connection.ChainedException;

import androidx.core.util.Pair;

import ch.welvemex.mobile.domain.ChatChannel;

public class ChatListController extends BackgroundServiceController
{
	private final static Logger2	log	= LoggerFactory2.getLogger(ChatListController.class);

	private final ChatListListener		view;

	/**
	 * Last user list from onAttached or onChatUsersChanged.
	 */
	private List users;

	/**
	 * Set only in onAttached; later channel lists go to the view without being stored here.
	 */
	private List channels;

	public ChatListController(ChatListListener view){
		this.view = view;
	}

	@Override
	public void onChatChannelsMetadataChanged(List chatChannels){
		super.onChatChannelsMetadataChanged(chatChannels);
		this.view.setChatChannels(chatChannels);
	}

	@Override
	public void onChatUsersChanged(List chatUsers){
		this.users = chatUsers;
		this.view.setUsers(this.users);
	}

	@Override
	public void onChatChannelsContentChanged(List chatChannels){
		super.onChatChannelsContentChanged(chatChannels);
		this.view.setChatChannels(chatChannels);
	}

	@Override
	protected void onAttached(){
		// Initial load only; later changes arrive through onChatUsersChanged,
		// onChatChannelsMetadataChanged and onChatChannelsContentChanged.
		this.channels = this.service.getGroups();
		this.users = this.service.getChatUsers();
		this.view.setUsers(this.users);
		this.view.setChatChannels(this.channels);
	}

	public Pair<Boolean, Pair<String, Boolean>> checkState(ChatChannel channel){
		return ChatInformationController.checkChatState(this.service, channel);
	}

	/**
	 * After a successful leave, fetches the groups again so the view gets the updated list; on
	 * failure the view keeps its current list.
	 */
	public void leaveChat(final ChatChannel chatChannel){
		AsyncRunner.runAsync("Leave chat", new Runnable() {

			@Override
			public void run(){
				try{
					ChatListController.this.service.leaveChannel(chatChannel);
					ChatListController.this.view.setChatChannels(ChatListController.this.service.getGroups());
				}
				catch(ChainedException e){
					log.error(
						"Failed to leave chat channel " + chatChannel.getName() + " - " + e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Mutes in the background without updating the view itself; failures are logged with the
	 * channel name.
	 */
	public void muteChat(final ChatChannel chatChannel, final Date muteUntil){
		AsyncRunner.runAsync("Mute chat", new Runnable() {

			@Override
			public void run(){
				try{
					ChatListController.this.service.muteChannel(chatChannel, muteUntil);
				}
				catch(ChainedException e){
					log.error(
						"Failed to mute chat channel " + chatChannel.getName() + " - " + e.getMessage(), e);
				}
			}
		});

	}
}
