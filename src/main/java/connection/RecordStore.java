/*
 * Declares chat storage and messaging operations on channels, users and messages, and
 * DeviceCallbacks inherits all of them. Leaving, muting, clearing and refreshing, posting text and
 * resending text declare ChainedException. Posting or resending media, removing temp messages and
 * marking messages read declare none.
 */
package connection;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.chat2.MessageType;

import app.alert3.Attachment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ChatMessage;

public interface RecordStore {
    public ChatUser getChatUser(int id);

    public ChatChannel getAlertChat(String id);

    public void leaveChannel(ChatChannel channel) throws ChainedException;

    public void markLastMessagesAsRead(ChatChannel channel);

    public void removeTempMessage(ChatChannel channel, ChatMessage message);

    public List getGroups();

    public ChatChannel getCurrentPTTChannel();

    /**
     * Takes a java.util.Date as the end of the mute.
     */
    public void muteChannel(ChatChannel channel, Date until) throws ChainedException;

    public void clearAndRefreshChat() throws ChainedException;

    public void postMessage(ChatChannel channel, String text, MessageType type)
            throws ChainedException;

    public void onRestartRequested();

    public void postMediaMessage(ChatChannel channel, String attachmentGuid, Attachment attachment);

    public boolean isBtButtonRegistered();

    public List getChatUsers();

    public void chatMessageUpdate(ChatMessage message);

    /**
     * Returns a raw Map whose key and value types the signature leaves open.
     */
    public Map getAllUnreadMessages();

    public void reSendMediaMessage(ChatChannel channel, ChatMessage message, Attachment attachment);

    /**
     * Looks a channel up by int id, whereas getAlertChat takes a String id.
     */
    public ChatChannel getChatChannel(int id);

    public void reset();

    public List getPttChannels();

    public void deleteTempChat(ChatChannel channel);

    public void startPushToTalkListener(ChatChannel channel);

    public void reSendMessage(ChatChannel channel, ChatMessage message) throws ChainedException;
}
