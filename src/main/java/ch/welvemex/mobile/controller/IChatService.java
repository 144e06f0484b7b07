/*
 * Declares the chat operations of the app: reading users, channels and messages, posting and
 * resending text or media messages, managing channel membership and settings, and controlling
 * push-to-talk listening and its floating view. Several calls declare the checked
 * CommunicationException, so callers must handle it, while media posting, member removal and
 * renaming do not.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IChatService {


    List<ChatUser> getChatUsers();

    /**
     * Unread messages are grouped per channel, each key mapping to its list of messages.
     */
    Map<ChatChannel, List<ChatMessage>> getAllUnreadMessages();

    void inviteUsersToChannel(ChatChannel channel, List<ChatUser> list) throws CommunicationException;

    /**
     * Identifies the message by its int id within the given channel.
     */
    void acknowledgeMessage(ChatChannel key, int id) throws CommunicationException;

    void chatMessageUpdate(ChatMessage chatMessage);

    void postMessage(ChatChannel chatChannel, String newMessage, ChatMessageType messageType) throws CommunicationException;

    void postMediaMessage(ChatChannel chatChannel, String message, TriggerableAlertAttachment attachment);

    void leaveChannel(ChatChannel chatChannel) throws CommunicationException;

    /**
     * The Date gives the end of the mute.
     */
    void muteChannel(ChatChannel chatChannel, Date until) throws CommunicationException;

    void createChannel(String name, ChatChannelType type) throws CommunicationException;

    void removeMembers(ChatChannel chatChannel, ArrayList<ChatUser> usersToRemove);

    void removeTempMessage(ChatChannel chatChannel, ChatMessage upload);

    /**
     * The text resend declares CommunicationException; the media resend further down does not and
     * takes the attachment again.
     */
    void reSendMessage(ChatChannel chatChannel, ChatMessage newMessage) throws CommunicationException;

    ChatUser getChatUser(int uid);

    void markLastMessagesAsRead(ChatChannel channel);

    ChatChannel getAlertChat(String alertId);

    void deleteTempChat(ChatChannel alertChat);

    void clearAndRefreshChat() throws CommunicationException;

    List<ChatChannel> getChatChannels();

    void showPushToTalkFloat();

    void hidePushToTalkFloat();

    void renameChat(ChatChannel chatChannel, String name);

    boolean isPushToTalkFloaterVisible();

    /**
     * Counterpart of stopPushToTalkListener.
     */
    void starPushToTalkListener(ChatChannel channel);

    void stopPushToTalkListener();

    void reSendMediaMessage(ChatChannel chatChannel, ChatMessage chatMessage, TriggerableAlertAttachment att);

    /**
     * Looks the file up by guid and reports the answer as a boolean.
     */
    boolean getFileMustBeUploaded(String guid);


    void stopPushToTalkFloat();

    ChatChannel getChatChannel(int groupId);

    List<ChatChannel> getPttChannels();

    ChatChannel getCurrentPTTChannel();

    /**
     * Push-to-talk calls are grouped per channel, like getAllUnreadMessages.
     */
    Map<ChatChannel, List<ChatMessage>> getAllPttCalls();
}
