/*
 * Carries one chat action for a channel as an XML message. writeTo emits Action, ChannelId,
 * Content and CorrelationId, and adds MessageType only when one is set. readFrom fills the same
 * fields back from those child elements, so a message that is written and read again keeps its
 * values.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;


import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndChatAction extends BaseXmlMessage {

    private ChatAction action;
    private int channelId;
    private String content;
    private ChatMessageType messageType;
    private long correlationId;

    public IndChatAction(ChatAction action, int channelId, String content, ChatMessageType messageType, long correlationId) {
        this.action = action;
        this.channelId = channelId;
        this.content = content;
        this.messageType = messageType;
        this.correlationId = correlationId;
    }

    @Override
    public void writeTo(XmlWriter w) throws MessageTooLargeException {
        w.putString("Action", action.name());
        w.putInt("ChannelId", channelId);
        w.putString("Content", content);
        w.putLong("CorrelationId", correlationId);
        // MessageType is optional on the wire; a null value leaves the element out entirely.
        if (messageType != null) w.putString("MessageType", messageType.name());
    }

    @Override
    public void readFrom(XmlNavigator r) throws XmlException {
        // Enum constants travel as their exact name(), so valueOf throws IllegalArgumentException
        // if the text names no ChatAction constant.
        this.action = ChatAction.valueOf(r.getChildText("Action"));
        this.channelId = r.getChildInt("ChannelId");
        this.content = r.getChildText("Content");
        this.correlationId = r.getChildLong("CorrelationId");
        // An absent MessageType child maps back to null, mirroring what writeTo does.
        this.messageType = r.hasChild("MessageType") ? ChatMessageType.valueOf(r.getChildText("MessageType")) : null;
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.IND_CHAT_ACTION;
    }
}
