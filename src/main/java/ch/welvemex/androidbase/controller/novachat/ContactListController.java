/*
 * Keeps a contact list UI filled with the background service's chat users minus the own user,
 * refreshing it when the service is attached and on each chatUsersChanged event. The newUsers
 * argument is not used; the list is always fetched again from the service.
 */
package ch.welvemex.androidbase.controller.novachat;

import ch.welvemex.androidbase.controller.BaseController;
import ch.welvemex.androidbase.ui.novachat.ContactListUI;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;

import java.util.List;

public class ContactListController extends BaseController {

	private final ContactListUI ui;

	public ContactListController(ContactListUI novaChatContactsUI) {
		this.ui = novaChatContactsUI;
	}

	@Override
	protected void onBackgroundServiceAttached() {
		List<ChatUser> chatUsers = backgroundService.getChatUsers();
		ui.setChatUsers(userListWithoutOwnUser(chatUsers));
	}

	@Override
	public void chatUsersChanged(List<ChatUser> newUsers) {
		super.chatUsersChanged(newUsers);
		List<ChatUser> chatUsers = backgroundService.getChatUsers();
		ui.setChatUsers(userListWithoutOwnUser(chatUsers));
	}

	/**
	 * Removes the first user flagged isOwnUser from the given list in place and returns that same
	 * list object, not a copy.
	 */
	private List<ChatUser> userListWithoutOwnUser(List<ChatUser> chatUsers) {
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

	@Override
	public void chatChannelsContentChanged(List<ChatChannel> chatChannels) {
		super.chatChannelsContentChanged(chatChannels);
		// small hack: wait half a second
		try {
			// Blocks the thread delivering the event for 500 ms; the list is not refreshed here.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
