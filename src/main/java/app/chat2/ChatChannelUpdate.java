/*
 * Holds one chat channel's state in XML form: name, type, alarm-process GUID, mute time,
 * push-to-talk mode, icon, new (delta) messages and each user's last read message. readFrom fills
 * every field after the ChannelState base has read its part. writeTo emits the same elements in
 * the same order after the base. So writeTo needs channelType, pttMode, messages and
 * lastReadMessages set first, which in this class only readFrom does. The IndChatUpdate given at
 * construction goes to each parsed ChatMessage, which uses it to normalize timestamps.
 */
package app.chat2;

import ch.welvemex.mobile.com.xml.entities.ChannelState;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatChannelUpdate extends ChannelState {

    private String name;

    private ChannelType channelType;

    private String alarmProcessGuid;

    private List<ChatMessage> messages;

    /**
     * Maps a user ID to the ID of the last message that user has read, both taken as integers from
     * the UserID and LastMsgID attributes.
     */
    private Map<Integer, Integer> lastReadMessages;

    private PttMode pttMode;

    private IndChatUpdate update;

    private int iconId;

    private long mutedUntil;

    public ChatChannelUpdate(IndChatUpdate update) {
        this.update = update;
    }

    @Override
    public void writeTo(XmlWriter writer) throws MessageTooLargeException {

        // Base-class state is written first so the channel's own elements follow it, matching the
        // order readFrom expects.
        super.writeTo(writer);

        writer.putString("Name", this.name);
        // channelType and pttMode must be non-null here, because name() is called on them.
        writer.putString("ChannelType", this.channelType.name());

        writer.putString("AlarmProcessGUID", this.alarmProcessGuid);

        writer.putLong("MutedUntil", this.mutedUntil);

        writer.putString("PTTMode", this.pttMode.name());

        writer.putInt("IconId", this.iconId);

        writer.startElement("DeltaMessages");
        // Each message gets its own ChatMessage element inside DeltaMessages; an empty list still
        // writes the empty DeltaMessages container.
        for (ChatMessage message : messages) {
            writer.startElement("ChatMessage");
            {
                message.writeTo(writer);
            }
            writer.endElement("ChatMessage");
        }
        writer.endElement("DeltaMessages");

        writer.startElement("LastReadMessagePerUsers");
        {
            for (Map.Entry<Integer, Integer> entry : this.lastReadMessages.entrySet()) {
                // A fresh map per entry holds the two values as text; for example, entry 7 to 42
                // gives UserID "7" and LastMsgID "42", which readFrom reads back with
                // getAttributeInt.
                Map<String, String> properties = new HashMap<>();
                properties.put("UserID", entry.getKey().toString());
                properties.put("LastMsgID", entry.getValue().toString());

                writer.putMap("LastReadMessagePerUser", properties);
                writer.endElement("LastReadMessagePerUser");
            }

        }
        writer.endElement("LastReadMessagePerUsers");
    }

    @Override
    public void readFrom(XmlNavigator navigator) throws XmlException {
        super.readFrom(navigator);

        this.name = navigator.getChildText("Name");
        // valueOf throws IllegalArgumentException for text that is not a ChannelType name, and
        // nothing here catches it.
        this.channelType = ChannelType.valueOf(navigator.getChildText("ChannelType"));

        this.alarmProcessGuid = navigator.getChildText("AlarmProcessGUID");
        this.mutedUntil = navigator.getChildLong("MutedUntil");

        // Only an XmlException from the navigator falls back to NONE; text that valueOf rejects
        // raises IllegalArgumentException, which this catch does not cover.
        try {
            this.pttMode = PttMode.valueOf(navigator.getChildText("PTTMode"));
        } catch(XmlException e) {
            this.pttMode = PttMode.NONE;
        }

        // Any exception while reading IconId sets iconId to -1 and prints the trace instead of
        // ending the parse.
        try {
            this.iconId = navigator.getChildInt("IconId");
        } catch(Exception e) {
            this.iconId = -1;
            e.printStackTrace();
        }

        // The list is replaced on every read, so calling readFrom again discards earlier messages
        // rather than appending to them.
        this.messages = new ArrayList<>();
        // Every DeltaMessages child is visited, and each ChatMessage inside it is parsed with the
        // shared update and appended in document order.
        navigator.forEachChild("DeltaMessages", new XmlNavigator.NodeAction() {
            @Override
            public void apply(XmlNavigator deltaMessages) throws XmlException {
                deltaMessages.forEachChild("ChatMessage", new XmlNavigator.NodeAction() {
                    @Override
                    public void apply(XmlNavigator chatMessage) throws XmlException {
                        ChatMessage message = new ChatMessage(update);
                        message.readFrom(chatMessage);

                        messages.add(message);
                    }
                });
            }
        });

        // The map is rebuilt on each read; a repeated UserID keeps the later LastMsgID because
        // HashMap.put overwrites.
        this.lastReadMessages = new HashMap<>();
        navigator.enterChild("LastReadMessagePerUsers").forEachChild("LastReadMessagePerUser", new XmlNavigator.NodeAction() {
            @Override
            public void apply(XmlNavigator lastReadMessageNode) throws XmlException {
                lastReadMessages.put(
                        lastReadMessageNode.getAttributeInt("UserID"),
                        lastReadMessageNode.getAttributeInt("LastMsgID"));
            }
        });
    }

    public String getAlarmProcessGuid() {
        return alarmProcessGuid;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    /**
     * Raw List whose elements are ChatMessage; the field itself is returned, so changes by the
     * caller show up here.
     */
    public List getMessages() {
        return messages;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Raw Map from Integer user ID to Integer last read message ID; the field itself is returned.
     */
    public Map getLastReadMessages() {
        return lastReadMessages;
    }

    public long getMutedUntil() {
        return mutedUntil;
    }

    public String getName() {
        return name;
    }

    public PttMode getPttMode() {
        return pttMode;
    }
}
