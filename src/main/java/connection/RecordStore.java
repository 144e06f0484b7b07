package connection;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.chat2.MessageType;

import app.alert3.Attachment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ChatMessage;

/**
 * DeviceCallbacks extends this, so every device implementation also stores chat channels and
 * messages.
 */
public interface RecordStore {
    public ChatUser getUser(int maxCount);

    public ChatChannel getChannel(String id);

    public void removeChannel(ChatChannel oldChannel);

    public void updateChannel(ChatChannel oldChannel);

    public void addMessage(ChatChannel channel, ChatMessage message);

    public List getChannelList();

    public ChatChannel getActiveChannel();

    public void setLastRead(ChatChannel channel, Date value);

    public void flush();

    /**
     * sendMessage and postMessage are the only methods here that declare the checked
     * ChainedException.
     */
    public void sendMessage(ChatChannel channel, String value, MessageType type)
            throws ChainedException;

    public void clear();

    public void addAttachment(ChatChannel channel, String id, Attachment attachment);

    public boolean hasChannels();

    public List getMessages();

    public void store(ChatMessage message);

    public Map getChannelMap();

    public void addAttachmentTo(ChatChannel channel, ChatMessage message, Attachment attachment);

    /**
     * Looks a channel up by int id, whereas getChannel takes a String id.
     */
    public ChatChannel getChannelById(int id);

    public void reset();

    public List getUnreadChannels();

    public void deleteChannel(ChatChannel channel);

    public void archiveChannel(ChatChannel channel);

    public void postMessage(ChatChannel channel, ChatMessage message) throws ChainedException;
}
