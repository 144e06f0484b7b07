/*
 * Chat channel that adds, after the superclass's elements, a name, type, push-to-talk mode, mute
 * end, icon, new messages and per-user read markers. fromXML reads them in the order toXML writes
 * them. The enclosing IndChatUpdate is kept so that parsed ChatMessage objects can normalize their
 * timestamps through it.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;
import ch.welvemex.mobile.com.xml.entities.LocalChatChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatChannel extends LocalChatChannel {

  private String name;

  /**
   * Maps a user ID to the ID of the last message that user read.
   */
  private Map<Integer, Integer> lastReadMessagePerUsers;

  private ChatChannelType channelType;

  private ChatChannelPTTMode pttMode;

  private String alarmProcessGUID;

  private List<ChatMessage> deltaMessages;

  private long mutedTill;

  private int iconId;

  /**
   * The update carrying this channel; it is passed to every parsed ChatMessage for timestamp
   * normalization.
   */
  private IndChatUpdate msg;

  public ChatChannel(IndChatUpdate msg) {
    this.msg = msg;
  }

  /**
   * channelType, pttMode, deltaMessages and the read-marker map are dereferenced here, so they
   * must be set. Each read marker becomes an empty element with UserID and LastMsgID attributes.
   */
  public void toXML(XMLWriter writer) throws XMLException {
    super.toXML(writer);

    writer.writeString("Name", name);
    writer.writeString("ChannelType", channelType.name());
    writer.writeString("AlarmProcessGUID", alarmProcessGUID);
    writer.writeLong("MutedUntil", mutedTill);
    writer.writeString("PTTMode", pttMode.name());
    writer.writeInt("IconId", iconId);
    writer.startElement("DeltaMessages");
    for (ChatMessage m : deltaMessages) {
      writer.startElement("ChatMessage");
      m.toXML(writer);
      writer.endElement("ChatMessage");
    }
    writer.endElement("DeltaMessages");
    writer.startElement("LastReadMessagePerUsers");
    for (Map.Entry<Integer, Integer> userId_MsgId : lastReadMessagePerUsers.entrySet()) {
      HashMap<String, String> att = new HashMap<String, String>();
      att.put("UserID", userId_MsgId.getKey().toString());
      att.put("LastMsgID", userId_MsgId.getValue().toString());
      writer.startElement("LastReadMessagePerUser", att);
      writer.endElement("LastReadMessagePerUser");
    }
    writer.endElement("LastReadMessagePerUsers");
  }

  public void fromXML(XMLReader reader) throws ParseException {
    super.fromXML(reader);
    name = reader.readString("Name");
    // An unknown channel type name makes valueOf throw IllegalArgumentException.
    channelType = ChatChannelType.valueOf(reader.readString("ChannelType"));
    alarmProcessGUID = reader.readString("AlarmProcessGUID");
    mutedTill = reader.readLong("MutedUntil");
    // If reading PTTMode throws ParseException, the mode falls back to NONE.
    try {
      pttMode = ChatChannelPTTMode.valueOf(reader.readString("PTTMode"));
    } catch (ParseException e) {
      pttMode = ChatChannelPTTMode.NONE;
    }

    // Any failure while reading IconId leaves -1.
    try {
      iconId = reader.readInt("IconId");
    } catch (Exception e) {
      iconId = -1;
      e.printStackTrace();
    }

    // The list is rebuilt on each call, so parsing twice does not pile up messages.
    deltaMessages = new ArrayList<ChatMessage>();
    // Every ChatMessage under every DeltaMessages child is parsed with this channel's update as
    // owner.
    reader.forEveryChild("DeltaMessages", new XMLReader.ChildListener() {
      public void child(final XMLReader r) throws ParseException {
        r.forEveryChild("ChatMessage", new XMLReader.ChildListener() {
          public void child(final XMLReader r) throws ParseException {
            ChatMessage m = new ChatMessage(msg);
            m.fromXML(r);
            deltaMessages.add(m);
          }
        });
      }
    }
    );

    lastReadMessagePerUsers = new HashMap<Integer, Integer>();
    // For a repeated UserID, the later marker overwrites the earlier one.
    reader.selectChild("LastReadMessagePerUsers")
        .forEveryChild("LastReadMessagePerUser", new XMLReader.ChildListener() {
          public void child(XMLReader r) throws ParseException {
            lastReadMessagePerUsers.put(r.getIntAttribute("UserID"), r.getIntAttribute("LastMsgID"));
          }
        });
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Map<Integer, Integer> getLastReadMessagePerUsers() {
    return lastReadMessagePerUsers;
  }

  public ChatChannelType getChannelType() {
    return channelType;
  }

  public long getMutedTill() {
    return mutedTill;
  }

  public void setChannelType(ChatChannelType channelType) {
    this.channelType = channelType;
  }

  public String getAlarmProcessGUID() {
    return alarmProcessGUID;
  }

  public void setAlarmProcessGUID(String alarmProcessGUID) {
    this.alarmProcessGUID = alarmProcessGUID;
  }

  public List<ChatMessage> getDeltaMessages() {
    return deltaMessages;
  }

  public void setDeltaMessages(List<ChatMessage> deltaMessages) {
    this.deltaMessages = deltaMessages;
  }

  /**
   * Returns the channel's push-to-talk mode.
   */
  public ChatChannelPTTMode getPttOnly() {
    return pttMode;
  }

  public int getIconId() {
    return iconId;
  }

}
