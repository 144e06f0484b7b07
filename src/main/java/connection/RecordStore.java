package connection;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.chat2.MessageType;

import app.alert3.Attachment;
import app.alert3.ChatChannel;
import app.alert3.ChatUser;
import app.alert3.Message;

/**
 * DeviceCallbacks extends this, so every device implementation also stores chat channels and
 * messages.
 */
public interface RecordStore {
    public ChatUser getUser(int maxCount);

    public ChatChannel getChannel(String id);

    public void removeChannel(ChatChannel oldChannel);

    public void updateChannel(ChatChannel oldChannel);

    public void addMessage(ChatChannel channel, Message message);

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

    public void store(Message message);

    public Map getChannelMap();

    public void addAttachmentTo(ChatChannel channel, Message message, Attachment attachment);

    /**
     * Looks a channel up by int id, whereas getChannel takes a String id.
     */
    public ChatChannel getChannelById(int id);

    public void reset();

    public List getUnreadChannels();

    public void deleteChannel(ChatChannel channel);

    public void archiveChannel(ChatChannel channel);

    public void postMessage(ChatChannel channel, Message message) throws ChainedException;
}
