/*
 * One chat message inside a channel update, holding ID, sender user ID, kind, timestamp, text,
 * acknowledgement and correlation ID. fromXML reads the timestamp through the owning
 * IndChatUpdate, which shifts it into client time. Optional elements keep their defaults when
 * absent.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;
import ch.welvemex.mobile.com.xml.entities.XMLSerializable;

public class ChatMessage implements XMLSerializable {

  private int messageId;

  /**
   * Sender's user ID, held in the ChatUserID element.
   */
  private int originator;

  private ChatMessageType messageType;

  private String content;

  private long messageTimestamp;

  private String ackBy;

  private long correlationId;

  /**
   * Owning update; it must be set before fromXML, which calls its normalizeTimestamp.
   */
  private IndChatUpdate msg;

  public ChatMessage(IndChatUpdate msg) {
    this.msg = msg;
  }

  /**
   * Writes messageTimestamp as stored, and after fromXML that value is already offset-adjusted.
   */
  public void toXML(XMLWriter writer) throws XMLException {
    writer.writeInt("MessageId", messageId);
    writer.writeInt("ChatUserID", originator);
    writer.writeString("MessageType", messageType.name());
    writer.writeLong("MessageTimestamp", messageTimestamp);
    writer.writeString("Content", content);
    writer.writeString("AckBy", ackBy);
    writer.writeLong("CorrelationId", correlationId);
  }

  public void fromXML(XMLReader reader) throws ParseException {
    messageId = reader.readInt("MessageId");
    originator = reader.readInt("ChatUserID");
    messageType = ChatMessageType.valueOf(reader.readString("MessageType"));

    // Example: raw stamp 1000 with an offset of 3000 is stored as 4000.
    messageTimestamp = msg.normalizeTimestamp(reader.readLong("MessageTimestamp"));

    // A missing Content becomes an empty string. A missing AckBy or CorrelationId keeps its
    // previous value, which is null or 0 on a new object.
    if (reader.hasElement("Content")) {
      content = reader.readString("Content");
    } else {
      content = "";
    }

    if (reader.hasElement("AckBy")) {
      ackBy = reader.readString("AckBy");
    }
    if (reader.hasElement("CorrelationId")) {
      correlationId = reader.readLong("CorrelationId");
    }
  }

  public int getMessageId() {
    return messageId;
  }

  public void setMessageId(int messageId) {
    this.messageId = messageId;
  }

  public void setCorrelationId(long correlationId) {
    this.correlationId = correlationId;
  }

  public int getOriginator() {
    return originator;
  }

  public void setOriginator(int originator) {
    this.originator = originator;
  }

  public ChatMessageType getMessageType() {
    return messageType;
  }

  public void setMessageType(ChatMessageType messageType) {
    this.messageType = messageType;
  }

  public long getMessageTimestamp() {
    return messageTimestamp;
  }

  public void setMessageTimestamp(long messageTimestamp) {
    this.messageTimestamp = messageTimestamp;
  }

  public long getCorrelationId() {
    return correlationId;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getAckBy() {
    return ackBy;
  }

}
