/*
 * Drives a screen that either creates a group chat or adds members to an existing one. Creation
 * happens in two steps. createChat stores the name and invitees, starts a timeout and asks the
 * service to create the channel. When chatChannelsContentChanged later sees a matching new
 * channel, it cancels the timeout, invites the stored members and navigates to the chat. Adding
 * members invites users directly into the channel loaded on attach. Both actions run on worker
 * threads and first pass checkConnection.
 */
package ch.welvemex.androidbase.controller.novachat;

import ch.welvemex.androidbase.controller.BaseController;
import ch.welvemex.androidbase.ui.novachat.CreateChatUI;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.CommunicationException;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CreateChatController extends BaseController {
	private static final Logger log = LoggerFactory.getLogger(CreateChatController.class);

	private final CreateChatUI ui;
	/**
	 * Set only on attach when createNewChat is false, and read by addMembersToChat.
	 */
	private ChatChannel chat;
	private final boolean createNewChat;
	// if new chat creation is requested, keep the name and the members to invite for finalization 
	// when actual chat creation is finished
	private String newChatName;
	private List<ChatUser> newChatAddedMembers;
	/**
	 * Assigned before createChannel is called, so it is non-null in both the catch block and the
	 * channel-change handler.
	 */
	private Timing.Task timeoutTask;
	private final int chatId;

	public CreateChatController(CreateChatUI newChatUI, boolean createNewChat) {
		this.ui = newChatUI;
		this.createNewChat = createNewChat;
		// -1 marks that there is no existing chat; chatId is read only when createNewChat is
		// false.
		this.chatId = -1;
	}
	
	public CreateChatController(CreateChatUI newChatUI, boolean createNewChat, int chatId) {
		this.ui = newChatUI;
		this.createNewChat = createNewChat;
		this.chatId = chatId;
	}

	@Override
	protected void onBackgroundServiceAttached() {
		
		if( createNewChat ) {
			// add new chat: show all available users except the own user
			List<ChatUser> chatUsers = backgroundService.getChatUsers();
			ui.setChatMembers(removeOwnUserFromUsersList(chatUsers), null);
		} else {
			// add members to existing chat: show all available users except the current members:
			chat = backgroundService.getChatChannel(chatId);
			if( chat != null ) {
				List<ChatUser> chatUsers = backgroundService.getChatUsers();
				ui.setChatMembers(removeUsersFromUsersList(chatUsers, chat.getMembers()), chat);
			} else {
				ui.setUnknownChat();
			}
		}
	}

	@Override
	public void chatUsersChanged(List<ChatUser> newUsers) {
		super.chatUsersChanged(newUsers);
	}

	private List<ChatUser> removeOwnUserFromUsersList(List<ChatUser> chatUsers) {
		ChatUser ownUser = null;
		for (ChatUser user : chatUsers) {
			if ( user.isOwnUser()) {
				ownUser = user;
				break;
			}
		}
		if( ownUser != null ) {
			chatUsers.remove(ownUser);
		}
		return chatUsers;
	}
	
	/**
	 * Users are matched by getUserID. Removal is deferred to a second loop because removing
	 * entries from a standard list while iterating over it with for-each fails.
	 */
	private List<ChatUser> removeUsersFromUsersList(List<ChatUser> chatUsers, Collection<ChatUser> excludeUsers) {
		List<ChatUser> deleteList = new ArrayList<ChatUser>();
		for (ChatUser chatUser : chatUsers) {
			for (ChatUser excludeUser : excludeUsers) {
				if( chatUser.getUserID() == excludeUser.getUserID() ) {
					deleteList.add(chatUser);
				}
			}
		}
		
		for (ChatUser chatUser : deleteList) {
			chatUsers.remove(chatUser);
		}
		return chatUsers;
	}

	public void createChat(final String chatName, final ArrayList<ChatUser> addedMembers) {
		log.debug("CreateChatController: Create new chat. Name: " + chatName + ", Members: " + Arrays.toString(addedMembers.toArray()));
		Threading.executeAsync("create new chat", new Runnable() {
			@Override
			public void run() {
				if (!checkConnection()) {
					return;
				}
				try {
					ui.setBusy(messages.getCreateChat());
					
					// The stored name is cut to at most 100 characters, so a 130-character name
					// keeps its first 100. Incoming channels are later matched against it ignoring
					// case.
					newChatName = chatName.length() <= 100 ? chatName : chatName.substring(0, 100);
					newChatAddedMembers = addedMembers;
					
					// The configured response timeout is multiplied by 1000, so 30 becomes 30000,
					// before scheduling the one-time task that clears busy and reports failure if
					// no matching channel arrives first.
					timeoutTask = Timing.createOnetimeTask(config.getResponseTimeout() * 1000, new Runnable (){
						@Override
						public void run() {
							ui.setNotBusy();
							ui.confirmWithUser(messages.getCommunicationWentWrong(), messages.getOk());
						}
					}, false);
					
					backgroundService.createChannel(chatName, ChatChannelType.GROUP);
				} catch (CommunicationException e) {
					log.debug("CreateChatController: Unexpected exception creating chat. Name: " + chatName, e);
					e.printStackTrace();
					timeoutTask.cancel();
					ui.setNotBusy();
					ui.confirmWithUser(messages.getComunicationError(), messages.getOk());
				}
			}
		});
	}
	
	public void addMembersToChat(final int chatId, final ArrayList<ChatUser> addedMembers) {
		log.debug("CreateChatController: Add members to chat. Members: " + Arrays.toString(addedMembers.toArray()));
		Threading.executeAsync("add members to chat", new Runnable() {
			@Override
			public void run() {
				if (!checkConnection()) {
					return;
				}
				
				ui.setBusy(messages.getAddMember());
				// chat is null in create mode or when the channel was not found on attach.
				if( chat != null ) {
					try {
						backgroundService.inviteUsersToChannel(chat, addedMembers);
					} catch (CommunicationException e) {
						e.printStackTrace();
						ui.setNotBusy();
						ui.confirmWithUser(messages.getComunicationError(), messages.getOk());
						return;
					} 
					
					ui.setNotBusy();
					ui.showSuccess();
					ui.goBackToChat(chat.getId());
				} else {
					ui.setUnknownChat();
				}
			}
		});
	}
	
	@Override
	public void chatChannelsContentChanged(List<ChatChannel> chatChannels) {
		super.chatChannelsContentChanged(chatChannels);
		// small hack: wait half a second
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// A channel counts as the newly created one when its name equals the stored name ignoring
		// case, it has no messages (lastMessageId 0) and it has exactly one member. Before
		// createChat runs, newChatName is null and equalsIgnoreCase returns false, so no channel
		// matches. Only the first match is handled because of the return; after a failed invite
		// the loop moves on to later channels.
		for (ChatChannel chatChannel : chatChannels) {
			if (chatChannel.getName().equalsIgnoreCase(newChatName) && chatChannel.getLastMessageId() == 0 && chatChannel.getMembers().size() == 1) {
				int newChannelId = chatChannel.getId();
				
				try {
					// the new chat is there, stop the timeout
					timeoutTask.cancel();
					
					backgroundService.inviteUsersToChannel(chatChannel, newChatAddedMembers);
					ui.setNotBusy();
					ui.showSuccess();
					ui.navigateToNewChat(newChannelId);
					return;
				} catch (CommunicationException e) {
					e.printStackTrace();
					ui.setNotBusy();
					ui.confirmWithUser(messages.getComunicationError(), messages.getOk());
				}
				
			}
		}
	}
}
