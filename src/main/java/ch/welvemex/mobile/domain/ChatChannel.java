package ch.welvemex.mobile.domain;

import app.chat2.ChatChannelUpdate;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelPTTMode;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.ChatController;
import ch.welvemex.mobile.controller.ChatMessageState;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A chat channel as kept on the device: the metadata from the server, the last read message of each
 * member, and the messages received or sent so far (oldest first). A temporary alert chat is
 * created locally for an alert process and exists on the server only after its first message;
 * until then it has a negative id.
 */
public class ChatChannel implements Persistable {

    private int id;
    private String name = "";
    private ChatChannelType type = ChatChannelType.GROUP;
    private ChatChannelPTTMode pttMode = ChatChannelPTTMode.NONE;
    private String alertProcessId = "";
    private int iconID = -1;
    private String color = "";
    private boolean continuingAlertChat;
    private boolean tempAlertChannel;
    private long mutedTill;
    private int lastMessageId;
    private Map<Integer, Integer> lastReadMessagePerUsers = new HashMap<>();
    private List<ChatMessage> messages = new ArrayList<>();

    private static final long PTT_CALL_DELAY_MS = 15000L;

    /**
     * The users with a last read entry, linked from the controller's user map by updateUsers. Users
     * are stored apart from the channels, so this list is not written.
     */
    @PersistanceManager.JsonIgnore
    private List<ChatUser> users = new ArrayList<>();

    /**
     * When this device last posted a push-to-talk call in the channel; not written.
     */
    @PersistanceManager.JsonIgnore
    private long lastPttCallAt;

    public ChatChannel() {
    }

    /**
     * A temporary alert chat for the alert process alertID. Its id is negative and taken from the
     * clock, so it does not clash with server ids or with the -1 that means "none".
     */
    public static ChatChannel createTempAlertChannel(String alertID, ChatUser ownUser, String title, boolean isContinuingAlert, int imageID, String color) {
        ChatChannel channel = new ChatChannel();
        channel.id = -(int) ((Timing.currentMillisSinceJanuary1970() / 10) % 1000000000L) - 10;
        channel.type = ChatChannelType.ALARM_PROCESS;
        channel.alertProcessId = alertID;
        channel.name = title;
        channel.continuingAlertChat = isContinuingAlert;
        channel.iconID = imageID;
        channel.color = color;
        channel.tempAlertChannel = true;
        channel.lastReadMessagePerUsers.put(ChatController.OWN_USER_ID, 0);
        if (ownUser != null) {
            channel.users.add(ownUser);
        }
        return channel;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ChatChannelType getType() {
        return type;
    }

    public ChatChannelPTTMode getPTTMode() {
        return pttMode;
    }

    public String getAlertProcessId() {
        return alertProcessId;
    }

    public int getIconID() {
        return iconID;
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

    public boolean isVoiceOnlyChannel() {
        return pttMode == ChatChannelPTTMode.VOICE_ONLY;
    }

    public long getMutedTill() {
        return mutedTill;
    }

    /**
     * True while the mute time set by the server lies in the future.
     */
    public boolean isMuted() {
        return mutedTill > Timing.currentMillisSinceJanuary1970();
    }

    /**
     * The members: the users with a last read entry, as linked by updateUsers.
     */
    public List<ChatUser> getMembers() {
        return users;
    }

    /**
     * A copy of the members, sorted by name.
     */
    public List<ChatUser> getMembersSorted() {
        List<ChatUser> sorted = new ArrayList<>(users);
        Collections.sort(sorted, new Comparator<ChatUser>() {
            @Override
            public int compare(ChatUser u1, ChatUser u2) {
                return String.valueOf(u1.getName()).compareToIgnoreCase(String.valueOf(u2.getName()));
            }
        });
        return sorted;
    }

    /**
     * The messages of other users received from the server that the own user has not read yet.
     */
    public int getUnreadMessageCount() {
        int count = 0;
        synchronized (messages) {
            for (ChatMessage m : messages) {
                if (!m.isOwnMessage() && m.getMessageState() == ChatMessageState.SENT && !isMessageReadByOwnUser(m.getId())) {
                    count++;
                }
            }
        }
        return count;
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
    public Map<Integer, Integer> getLastReadMessagePerUsers() {
        return lastReadMessagePerUsers;
    }

    /**
     * A copy of the messages, oldest first.
     */
    public List<ChatMessage> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /**
     * Time of the newest message, or 0 for a channel without messages.
     */
    public long getLastMessageTimestamp() {
        long last = 0;
        synchronized (messages) {
            for (ChatMessage m : messages) {
                if (m.getTime() != null && m.getTime().getTime() > last) {
                    last = m.getTime().getTime();
                }
            }
        }
        return last;
    }

    /**
     * Takes over the server's metadata. The channel keeps its messages and read marks; a temporary
     * alert chat becomes a server channel here. An alert chat carries its title, icon, continuing
     * flag and color in the name, joined by ChatController.ALERT_CHAT_DELIMITER as they were sent
     * with CREATE_CHANNEL.
     */
    public void updateMetadata(ChatChannelUpdate nChannel, String configuredChatChannels) {
        this.id = nChannel.getChannelId();
        this.name = nChannel.getName() != null ? nChannel.getName() : "";
        this.type = ChatChannelType.valueOf(nChannel.getChannelType().name());
        this.pttMode = nChannel.getPttMode() != null ? ChatChannelPTTMode.valueOf(nChannel.getPttMode().name()) : ChatChannelPTTMode.NONE;
        this.alertProcessId = nChannel.getAlarmProcessGuid() != null ? nChannel.getAlarmProcessGuid() : "";
        this.iconID = nChannel.getIconId();
        this.mutedTill = nChannel.getMutedUntil();
        this.tempAlertChannel = false;

        String[] alertChat = this.name.split(ChatController.ALERT_CHAT_DELIMITER);
        if (this.type == ChatChannelType.ALARM_PROCESS && alertChat.length == 4) {
            this.name = alertChat[0];
            try {
                this.iconID = Integer.parseInt(alertChat[1]);
            } catch (NumberFormatException e) {
                // the server's icon id stays
            }
            this.continuingAlertChat = Boolean.parseBoolean(alertChat[2]);
            this.color = alertChat[3];
        }
    }

    /**
     * Takes over the server's last read message per user and links the users. Where the server
     * has an older last read for the own user than the device (read while the mark was not
     * delivered), the device's value stays and setReadDateMarker is set, so the caller sends it
     * again.
     */
    public void updateUsers(ChatChannelUpdate nChannel, Map<Integer, ChatUser> chatUsers, AtomicBoolean setReadDateMarker) {
        Map<Integer, Integer> serverReads = (Map<Integer, Integer>) nChannel.getLastReadMessages();
        if (serverReads != null) {
            Map<Integer, Integer> reads = new HashMap<>();
            for (Map.Entry<Integer, Integer> entry : serverReads.entrySet()) {
                int userId = entry.getKey();
                int serverRead = entry.getValue();
                Integer localRead = lastReadMessagePerUsers.get(userId);
                if (userId == ChatController.OWN_USER_ID && localRead != null && localRead > serverRead) {
                    reads.put(userId, localRead);
                    setReadDateMarker.set(true);
                } else {
                    reads.put(userId, serverRead);
                }
            }
            lastReadMessagePerUsers = reads;
        }
        updateUsers(chatUsers);
    }

    /**
     * Links the members (the users with a last read entry) against the given user map.
     */
    public void updateUsers(Map<Integer, ChatUser> chatUsers) {
        List<ChatUser> linked = new ArrayList<>();
        for (Integer userId : lastReadMessagePerUsers.keySet()) {
            ChatUser user = chatUsers.get(userId);
            if (user != null) {
                linked.add(user);
            }
        }
        users = linked;
    }

    /**
     * Adds the server's messages. A message already known by id, or the own temporary message with
     * the same correlation id, is updated in place; the others are added and reported in
     * chatMessagesToReport.
     */
    public void addOrUpdateMessages(List deltaMessages, List<ChatMessage> chatMessagesToReport) {
        if (deltaMessages == null) {
            return;
        }
        synchronized (messages) {
            for (app.chat2.ChatMessage netMessage : (List<app.chat2.ChatMessage>) deltaMessages) {
                ChatMessage existing = null;
                for (ChatMessage m : messages) {
                    if (m.getMessageState() == ChatMessageState.SENT && m.getId() == netMessage.getMessageId()) {
                        existing = m;
                        break;
                    }
                    if (m.getMessageState() != ChatMessageState.SENT && netMessage.getCorrelationId() != 0 && m.getCorrelationId() == netMessage.getCorrelationId()) {
                        existing = m;
                        break;
                    }
                }
                if (existing != null) {
                    existing.updateMessage(netMessage);
                } else {
                    ChatMessage message = new ChatMessage();
                    message.updateMessage(netMessage);
                    messages.add(message);
                    chatMessagesToReport.add(message);
                }
                if (netMessage.getMessageId() > lastMessageId) {
                    lastMessageId = netMessage.getMessageId();
                }
            }
            sortMessages();
        }
    }

    /**
     * Adds a new own message in PENDING state and returns its correlation id.
     */
    public long addTmpMessage(String content, ChatMessageType type) {
        ChatMessage message = ChatMessage.createTempMessage(content, type);
        synchronized (messages) {
            messages.add(message);
            sortMessages();
        }
        return message.getCorrelationId();
    }

    /**
     * Marks the own unsent message with this correlation id as failed with the given error code.
     */
    public void setTempMessageError(int correlationId, int errorCode) {
        synchronized (messages) {
            for (ChatMessage m : messages) {
                if ((int) m.getCorrelationId() == correlationId && m.getMessageState() != ChatMessageState.SENT) {
                    m.setErrorState(errorCode);
                    return;
                }
            }
        }
    }

    /**
     * Removes the unsent message with this id; returns false when there is none.
     */
    public boolean removeTempMessage(int messageId) {
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                ChatMessage m = messages.get(i);
                if (m.getId() == messageId && m.getMessageState() != ChatMessageState.SENT) {
                    messages.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the own user has read up to the newest message received from the server (or there
     * is none yet).
     */
    public boolean isLastMessageReadByOwnUser() {
        int newest = newestSentId();
        return newest == 0 || isMessageReadByOwnUser(newest);
    }

    /**
     * Sets the own last read message to the newest message received from the server.
     */
    public void setLastMessageReadByOwnUser() {
        lastReadMessagePerUsers.put(ChatController.OWN_USER_ID, newestSentId());
    }

    public boolean isMessageReadByOwnUser(int messageId) {
        Integer read = lastReadMessagePerUsers.get(ChatController.OWN_USER_ID);
        return read != null && read >= messageId;
    }

    /**
     * True while the newest push-to-talk call from another user has no own push-to-talk message
     * after it.
     */
    public boolean hasUnAnsweredPttCalls() {
        boolean unanswered = false;
        for (ChatMessage m : getMessages()) {
            if (m.getType() == ChatMessageType.PTT_CALL && !m.isOwnMessage()) {
                unanswered = true;
            } else if (m.getType() == ChatMessageType.PTT_MESSAGE && m.isOwnMessage()) {
                unanswered = false;
            }
        }
        return unanswered;
    }

    /**
     * True once PTT_CALL_DELAY_MS have passed since this device's last push-to-talk call here (the
     * dashboard tells the user a new request waits 15 seconds).
     */
    public boolean isPttExpired() {
        return Timing.currentMillisSinceJanuary1970() - lastPttCallAt >= PTT_CALL_DELAY_MS;
    }

    public void markPttCall() {
        lastPttCallAt = Timing.currentMillisSinceJanuary1970();
    }

    /**
     * True while an unanswered push-to-talk call from another user is younger than
     * PTT_CALL_DELAY_MS.
     */
    public boolean hasRecentUnansweredPtt() {
        if (!hasUnAnsweredPttCalls()) {
            return false;
        }
        long newestCall = 0;
        for (ChatMessage m : getMessages()) {
            if (m.getType() == ChatMessageType.PTT_CALL && !m.isOwnMessage() && m.getTime() != null) {
                newestCall = Math.max(newestCall, m.getTime().getTime());
            }
        }
        return Timing.currentMillisSinceJanuary1970() - newestCall < PTT_CALL_DELAY_MS;
    }

    private int newestSentId() {
        int newest = 0;
        synchronized (messages) {
            for (ChatMessage m : messages) {
                if (m.getMessageState() == ChatMessageState.SENT && m.getId() > newest) {
                    newest = m.getId();
                }
            }
        }
        return newest;
    }

    private void sortMessages() {
        Collections.sort(messages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage m1, ChatMessage m2) {
                return Long.compare(m1.getTime().getTime(), m2.getTime().getTime());
            }
        });
    }

    /**
     * Writes id, name, type, push-to-talk mode, alert process id, icon id, color, the continuing
     * and temporary flags, mute time, last message id, the last read entries (count, then user id
     * and message id each) and the messages (count, then each message), in that order.
     */
    @Override
    public void persist(DataOutputStream dos) throws IOException {
        dos.writeInt(id);
        dos.writeUTF(name);
        dos.writeUTF(type.name());
        dos.writeUTF(pttMode.name());
        dos.writeUTF(alertProcessId);
        dos.writeInt(iconID);
        dos.writeUTF(color);
        dos.writeBoolean(continuingAlertChat);
        dos.writeBoolean(tempAlertChannel);
        dos.writeLong(mutedTill);
        dos.writeInt(lastMessageId);
        dos.writeInt(lastReadMessagePerUsers.size());
        for (Map.Entry<Integer, Integer> entry : lastReadMessagePerUsers.entrySet()) {
            dos.writeInt(entry.getKey());
            dos.writeInt(entry.getValue());
        }
        List<ChatMessage> all = getMessages();
        dos.writeInt(all.size());
        for (ChatMessage m : all) {
            m.persist(dos);
        }
    }

    @Override
    public void unpersist(DataInputStream dis) throws IOException {
        id = dis.readInt();
        name = dis.readUTF();
        type = ChatChannelType.valueOf(dis.readUTF());
        pttMode = ChatChannelPTTMode.valueOf(dis.readUTF());
        alertProcessId = dis.readUTF();
        iconID = dis.readInt();
        color = dis.readUTF();
        continuingAlertChat = dis.readBoolean();
        tempAlertChannel = dis.readBoolean();
        mutedTill = dis.readLong();
        lastMessageId = dis.readInt();
        int reads = dis.readInt();
        lastReadMessagePerUsers = new HashMap<>();
        for (int i = 0; i < reads; i++) {
            int userId = dis.readInt();
            lastReadMessagePerUsers.put(userId, dis.readInt());
        }
        int count = dis.readInt();
        List<ChatMessage> read = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ChatMessage message = new ChatMessage();
            message.unpersist(dis);
            read.add(message);
        }
        messages = read;
    }
}
