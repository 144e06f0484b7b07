package app.alert3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.chat2.ChannelType;
import app.chat2.ChatChannelUpdate;
import app.chat2.MessageType;
import app.chat2.PttMode;
import app.diagnostics.Timing2;
import ch.welvemex.mobile.controller.ChatController;
import connection.SendStatus;
import connection.Unpersistable;

/**
 * A chat channel as kept on the device: its metadata from the server, the last read message of
 * each member and the messages received or sent so far. A temporary alert chat is created locally
 * for an alert process and exists on the server only after its first message; until then it has a
 * negative id.
 */
public class ChatChannel implements Unpersistable {

    private int id;

    private String name = "";

    private ChannelType type = ChannelType.GROUP;

    private PttMode pttMode = PttMode.NONE;

    private String alertProcessId = "";

    private int iconId = -1;

    private String color = "";

    private boolean continuingAlertChat;

    private boolean tempAlertChannel;

    private long mutedUntil;

    private int lastMessageId;

    private Map<Integer, Integer> lastReadMessagePerUser = new HashMap<>();

    private List<Message> messages = new ArrayList<>();

    /**
     * Linked from the user map after loading or an update; not stored with the channel.
     */
    private transient List<ChatUser> members = new ArrayList<>();

    public ChatChannel() {
    }

    /**
     * A temporary alert chat for the alert process groupId. Its id is negative and taken from the
     * clock, so it does not clash with server ids or with the -1 that means "none".
     */
    public static ChatChannel createAlarmProcess(String groupId, ChatUser owner, String title, boolean continuingAlert, int imageId, String color) {
        ChatChannel channel = new ChatChannel();
        channel.id = -(int) ((Timing2.currentTimeMillis() / 10) % 1000000000L) - 10;
        channel.type = ChannelType.ALARM_PROCESS;
        channel.alertProcessId = groupId;
        channel.name = title;
        channel.continuingAlertChat = continuingAlert;
        channel.iconId = imageId;
        channel.color = color;
        channel.tempAlertChannel = true;
        channel.lastReadMessagePerUser.put(ChatController.OWN_USER_ID, 0);
        if (owner != null) {
            channel.members.add(owner);
        }
        return channel;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    public ChannelType getType() {
        return type;
    }

    public PttMode getPttMode() {
        return pttMode;
    }

    public String getAlertProcessId() {
        return alertProcessId;
    }

    public int getIconId() {
        return iconId;
    }

    public String getColor() {
        return color;
    }

    public boolean isContinuingAlertChat() {
        return continuingAlertChat;
    }

    public boolean isTempAlertChannel() {
        return tempAlertChannel;
    }

    public boolean isVoiceOnly() {
        return pttMode == PttMode.VOICE_ONLY;
    }

    public int getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(int lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    /**
     * Returns the live map: user id to the id of the last message that user has read.
     */
    public Map<Integer, Integer> getLastReadMessagePerUser() {
        return lastReadMessagePerUser;
    }

    /**
     * Takes over the server's metadata. The channel keeps its messages and read marks; a temporary
     * alert chat becomes a server channel here.
     */
    public void updateMetadata(ChatChannelUpdate update, String configuredChannels) {
        this.id = update.getChannelId();
        this.name = update.getName();
        this.type = update.getChannelType();
        this.pttMode = update.getPttMode() != null ? update.getPttMode() : PttMode.NONE;
        this.alertProcessId = update.getAlarmProcessGuid() != null ? update.getAlarmProcessGuid() : "";
        this.iconId = update.getIconId();
        this.mutedUntil = update.getMutedUntil();
        this.tempAlertChannel = false;
    }

    /**
     * Takes over the members and their last read messages. Where the server has an older last
     * read for the own user than the device (read while the mark was not delivered), the device's
     * value stays and changedLastVisibleRead is set, so the caller sends it again.
     */
    public void updateMembersAndReads(ChatChannelUpdate update, Map users, AtomicBoolean changedLastVisibleRead) {
        Map<Integer, Integer> reads = (Map<Integer, Integer>) update.getLastReadMessages();
        if (reads == null) {
            return;
        }
        Map<Integer, Integer> result = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : reads.entrySet()) {
            int userId = entry.getKey();
            int serverRead = entry.getValue();
            Integer localRead = lastReadMessagePerUser.get(userId);
            if (userId == ChatController.OWN_USER_ID && localRead != null && localRead > serverRead) {
                result.put(userId, localRead);
                changedLastVisibleRead.set(true);
            } else {
                result.put(userId, serverRead);
            }
        }
        lastReadMessagePerUser = result;
        updateMembers(users);
    }

    /**
     * Links the members (the users with a last read entry) against the given user map.
     */
    public void updateMembers(Map users) {
        List<ChatUser> linked = new ArrayList<>();
        for (Integer userId : lastReadMessagePerUser.keySet()) {
            Object user = users.get(userId);
            if (user != null) {
                linked.add((ChatUser) user);
            }
        }
        members = linked;
    }

    /**
     * Adds the server's messages. A message already known by id, or the own pending message with
     * the same correlation id, is updated in place; the others are added and reported in newMsgs.
     */
    public void updateMessages(List updates, List newMsgs) {
        if (updates == null) {
            return;
        }
        synchronized (messages) {
            for (Object o : updates) {
                app.chat2.ChatMessage update = (app.chat2.ChatMessage) o;
                Message existing = null;
                for (Message m : messages) {
                    if (m.getMessageState() == SendStatus.SENT && m.getId() == update.getMessageId()) {
                        existing = m;
                        break;
                    }
                    if (m.getMessageState() != SendStatus.SENT && update.getCorrelationId() != 0 && m.getCorrelationId() == update.getCorrelationId()) {
                        existing = m;
                        break;
                    }
                }
                if (existing != null) {
                    existing.updateFrom(update);
                } else {
                    Message message = new Message();
                    message.updateFrom(update);
                    messages.add(message);
                    newMsgs.add(message);
                }
                if (update.getMessageId() > lastMessageId) {
                    lastMessageId = update.getMessageId();
                }
            }
        }
    }

    /**
     * Adds a new own message in PENDING state and returns its correlation id.
     */
    public long addMessage(String content, MessageType type) {
        Message message = Message.createMessage(content, type);
        synchronized (messages) {
            messages.add(message);
        }
        return message.getCorrelationId();
    }

    /**
     * Marks the own message with this correlation id as failed with the given error code.
     */
    public void setMessageStatus(int correlationId, int errorCode) {
        synchronized (messages) {
            for (Message m : messages) {
                if ((int) m.getCorrelationId() == correlationId && m.getMessageState() != SendStatus.SENT) {
                    m.setError(errorCode);
                    return;
                }
            }
        }
    }

    /**
     * Removes the failed message with this id; returns false when there is none.
     */
    public boolean removeErrorMessage(int messageId) {
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(i);
                if (m.getId() == messageId && m.getMessageState() == SendStatus.ERROR) {
                    messages.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A copy of the messages, oldest first.
     */
    public List<Message> getMessagesSorted() {
        List<Message> sorted;
        synchronized (messages) {
            sorted = new ArrayList<>(messages);
        }
        Collections.sort(sorted, new Comparator<Message>() {
            @Override
            public int compare(Message m1, Message m2) {
                return Long.compare(m1.getTime().getTime(), m2.getTime().getTime());
            }
        });
        return sorted;
    }

    /**
     * Time of the newest message, or 0 for a channel without messages.
     */
    public long getLastMessageTime() {
        long last = 0;
        synchronized (messages) {
            for (Message m : messages) {
                if (m.getTime() != null && m.getTime().getTime() > last) {
                    last = m.getTime().getTime();
                }
            }
        }
        return last;
    }

    /**
     * Sets the own last read message to the newest message received from the server.
     */
    public void markAllRead() {
        lastReadMessagePerUser.put(ChatController.OWN_USER_ID, newestSentId());
    }

    public boolean isReadUpTo(int messageId) {
        Integer read = lastReadMessagePerUser.get(ChatController.OWN_USER_ID);
        return read != null && read >= messageId;
    }

    public boolean isRead() {
        return isReadUpTo(newestSentId());
    }

    /**
     * True while the newest push-to-talk call from another user has no own push-to-talk message
     * after it.
     */
    public boolean hasUnansweredPttCalls() {
        boolean unanswered = false;
        for (Message m : getMessagesSorted()) {
            if (m.getType() == MessageType.PTT_CALL && !m.isOwn()) {
                unanswered = true;
            } else if (m.getType() == MessageType.PTT_MESSAGE && m.isOwn()) {
                unanswered = false;
            }
        }
        return unanswered;
    }

    private int newestSentId() {
        int newest = 0;
        synchronized (messages) {
            for (Message m : messages) {
                if (m.getMessageState() == SendStatus.SENT && m.getId() > newest) {
                    newest = m.getId();
                }
            }
        }
        return newest;
    }

    /**
     * Reads id, name, type, push-to-talk mode, alert process id, icon id, color, the continuing
     * and temporary flags, mute time, last message id, the last read entries (count, then user id
     * and message id each) and the messages (count, then each message), in that order.
     */
    @Override
    public void unpersist(DataInputStream stream) throws IOException {
        this.id = stream.readInt();
        this.name = stream.readUTF();
        this.type = ChannelType.valueOf(stream.readUTF());
        this.pttMode = PttMode.valueOf(stream.readUTF());
        this.alertProcessId = stream.readUTF();
        this.iconId = stream.readInt();
        this.color = stream.readUTF();
        this.continuingAlertChat = stream.readBoolean();
        this.tempAlertChannel = stream.readBoolean();
        this.mutedUntil = stream.readLong();
        this.lastMessageId = stream.readInt();
        int reads = stream.readInt();
        this.lastReadMessagePerUser = new HashMap<>();
        for (int i = 0; i < reads; i++) {
            int userId = stream.readInt();
            lastReadMessagePerUser.put(userId, stream.readInt());
        }
        int count = stream.readInt();
        this.messages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Message message = new Message();
            message.unpersist(stream);
            messages.add(message);
        }
    }
}
