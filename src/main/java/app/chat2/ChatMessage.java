/*
 * Holds one chat message and maps it to and from XML elements: IDs, type, timestamp, content,
 * acknowledging party and correlation ID. readFrom reads MessageId, ChatUserID, MessageType and
 * MessageTimestamp whether or not they are present. A missing Content becomes an empty string, and
 * ackBy and correlationId are left untouched when their elements are absent. Timestamps pass
 * through the IndChatUpdate given at construction before they are stored.
 */
package app.chat2;

import ch.welvemex.mobile.com.xml.entities.XmlEntity;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ChatMessage implements XmlEntity {

    private int messageId;

    private int chatUserId;

    private MessageType messageType;

    private long timestamp;

    private String content;

    private String ackBy;

    private long correlationId;

    private IndChatUpdate update;

    public ChatMessage(IndChatUpdate update) {
        this.update = update;
    }

    public String getContent() {
        return this.content;
    }

    @Override
    public void writeTo(XmlWriter writer) throws MessageTooLargeException {
        writer.putInt("MessageId", this.messageId);
        writer.putInt("ChatUserID", chatUserId);
        // messageType must be set before writing, because name() is called on it.
        writer.putString("MessageType", this.messageType.name());
        writer.putLong("MessageTimestamp", this.timestamp);
        writer.putString("Content", this.content);
        writer.putString("AckBy", ackBy);
        writer.putLong("CorrelationId", correlationId);
    }

    @Override
    public void readFrom(XmlNavigator navigator) throws XmlException {
        this.messageId = navigator.getChildInt("MessageId");
        this.chatUserId = navigator.getChildInt("ChatUserID");
        this.messageType = MessageType.valueOf(navigator.getChildText("MessageType"));
        // update must be non-null before readFrom; writeTo later writes this normalized value, not
        // the raw one read here.
        this.timestamp = update.normalizeTimestamp(navigator.getChildLong("MessageTimestamp"));

        if(navigator.hasChild("Content"))
            this.content = navigator.getChildText("Content");
        else
            this.content = "";

        // Without an AckBy element, ackBy keeps its earlier value, which is null on a fresh
        // instance, and writeTo then passes that null to putString.
        if(navigator.hasChild("AckBy"))
            this.ackBy = navigator.getChildText("AckBy");

        // Without CorrelationId, correlationId keeps its earlier value, which is 0 on a fresh
        // instance.
        if(navigator.hasChild("CorrelationId"))
            this.correlationId = navigator.getChildLong("CorrelationId");
    }

    public long getCorrelationId() {
        return correlationId;
    }

    public int getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public int getChatUserId() {
        return chatUserId;
    }

}
