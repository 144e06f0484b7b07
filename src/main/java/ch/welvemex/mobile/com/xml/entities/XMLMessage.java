/*
 * Base for protocol messages that turns XML text into message objects and back, and that shifts
 * sender timestamps into client time. deserialize parses the envelope: it checks the version
 * attribute, reads invokeID and the sender timestamp, and resolves the message type. It then
 * derives a clock offset, selects the child element named after the type, and hands that child to
 * the subclass's fromXML. serialize works the other way: the constructor writes the header, the
 * subclass writes its body through toXML, and the constructor writes the end. normalizeTimestamp
 * lets nested entities apply the offset, and an offset set earlier through setTimeDifference wins
 * over one derived from the envelope.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import ch.welvemex.mobile.com.xml.IMessageType;
import ch.welvemex.mobile.com.xml.IXMLConstructor;
import ch.welvemex.mobile.com.xml.IXMLParser;
import ch.welvemex.mobile.com.xml.MessageType;
import ch.welvemex.mobile.com.xml.XMLConstants;
import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLHandlerFactory;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;

import java.util.HashMap;
import java.util.Map;

public abstract class XMLMessage implements XMLSerializable {

  private final static Logger log = LoggerFactory.getLogger(XMLMessage.class);

  /**
   * Sender clock in ms since 1970, read from the envelope attribute or computed by
   * setTimeDifference; 0 means none is known.
   */
  private long senderTimestamp;

  /**
   * Offset returned by the config for the gap between client and sender clocks; normalizeTimestamp
   * adds it to timestamps.
   */
  private long senderTimeOffsetMs;

  public void deserialize(String xml, final ConnectionConfig config) throws UnknownRSPMDVersion, ParseException {
    IXMLParser parser = XMLHandlerFactory.getParser(xml);
    XMLReader r = parser.getReader();
    // The version is checked first, so a mismatch throws UnknownRSPMDVersion before any other
    // attribute is read.
    checkRSPMDVersion(r);
    IMessageType messageType = getMessageType(parser, r);
    // An offset is derived only when none was preset and the envelope carried a timestamp.
    // Example: client clock 10000 and sender stamp 7000 pass 3000 to the config, and whatever it
    // returns is stored.
    if (preSerializedSenderOffset == 0 && senderTimestamp != 0) {
      senderTimeOffsetMs = config.updateTimeDiffIfTooBigDifference(Timing.currentMillisSinceJanuary1970() - senderTimestamp);
      log.debug("Timedifference: The server is " + Math.abs(senderTimeOffsetMs / 1000) + " s " + (senderTimeOffsetMs < 0 ? "before" : "after") + " client time. Sender timestamp is " + senderTimestamp);
    }
    try {
      // The message body lives in a child named after the type's tag, and fromXML reads relative
      // to that child.
      r.selectChild(messageType.getXMLTagName());
    } catch (ParseException e) {
      throw new ParseException("Could not select child " + messageType + "!");
    }
    fromXML(r);
  }

  private IMessageType getMessageType(IXMLParser parser, XMLReader r) throws ParseException {
    invokeID = r.getIntAttribute("invokeID");
    // A timestamp already set by setTimeDifference is kept. Otherwise a missing or non-numeric
    // attribute leaves 0, so no offset is derived.
    if (senderTimestamp == 0) {
      try {
        senderTimestamp = Long.parseLong(r.getStringAttribute("senderTimestamp"));
      } catch (Exception e) {
        // if there is no timestamp from server, use time difference of 0
        senderTimestamp = 0;
        log.debug("Server does not send the senderTimestamp attribute");
      }
    }
    IMessageType messageType = parser.getMessageType();
    // A message whose type resolves to UNKNOWN is rejected, because there would be no tag to
    // select.
    if (messageType.equals(MessageType.UNKNOWN)) {
      throw new ParseException("Could not determine Type of message!");
    }
    return messageType;
  }

  private void checkRSPMDVersion(final XMLReader r) throws UnknownRSPMDVersion, ParseException {
    int version = r.getIntAttribute("version");
    if (version != XMLConstants.VERSION) {
      throw new UnknownRSPMDVersion(version);
    }
  }

  protected int invokeID;

  public int getInvokeID() {
    return invokeID;
  }

  public void setInvokeID(int invokeID) {
    this.invokeID = invokeID;
  }

  /**
   * The header carries invokeID and the type's tag, and the subclass body from toXML goes between
   * the header and the end.
   */
  public String serialize() throws XMLException {
    log.debug("creating xml constructor");
    IXMLConstructor cons = XMLHandlerFactory.getConstructor();
    log.debug("getting xml messageTagName");
    IMessageType messageType = getMessageType();
    log.debug("writing xml-header for " + messageType.getXMLTagName() + " on " + cons);
    cons.writeStartXML(invokeID, messageType);
    log.debug("writing xml-Content");
    toXML(cons.getWriter());
    log.debug("writing xml end");
    cons.writeEndXML(messageType);
    log.debug("creating xml-String");
    return cons.getXML();
  }

  /**
   * Writes each map entry as one element whose keyTag attribute holds the key and whose text holds
   * the value. The attribute map is cleared and reused for each entry, and the order follows the
   * map's iteration order.
   */
  public static void writeKeyValueList(XMLWriter writer, final Map<String, String> options, final String listTag, final String keyValueTag, final String keyTag) throws XMLException {
    writer.startElement(listTag);
    Map<String, String> attributes = new HashMap<String, String>();
    for (Map.Entry<String, String> option : options.entrySet()) {
      attributes.clear();
      attributes.put(keyTag, option.getKey());
      writer.startElement(keyValueTag, attributes);
      writer.writeText(option.getValue().toString());
      writer.endElement(keyValueTag);
    }
    writer.endElement(listTag);
  }

  /**
   * Inverse of writeKeyValueList: it selects the list child, then collects each entry's key
   * attribute and text value; for a duplicate key the later value wins.
   */
  public static Map<String, String> readKeyValueList(final XMLReader r, final String listTag, final String keyValueTag, final String fieldNameWithKey) throws ParseException {
    final Map<String, String> options = new HashMap<String, String>();
    r.selectChild(listTag);
    r.forEveryChild(keyValueTag, new XMLReader.ChildListener() {
      public void child(XMLReader reader) throws ParseException {
        String key = reader.getStringAttribute(fieldNameWithKey);
        String value = reader.getTextValue();
        options.put(key, value);
      }
    });
    return options;
  }

  public abstract IMessageType getMessageType();

  /**
   * Offset set by setTimeDifference; when non-zero it takes precedence in normalizeTimestamp and
   * stops deserialize from deriving one.
   */
  private long preSerializedSenderOffset;

  /**
   * Example: with no preset offset and a derived offset of 3000, timestamp 1000 becomes 4000. With
   * both offsets at 0 the value is returned unchanged.
   */
  public long normalizeTimestamp(final long timestamp) {
    if (preSerializedSenderOffset != 0) {
      log.debug("Normalized pre serialized timestamp for " + getMessageType());
      return timestamp + preSerializedSenderOffset;
    }
    if (senderTimeOffsetMs != 0) {
      log.debug("Normalized timestamp for " + getMessageType());
      return timestamp + senderTimeOffsetMs;
    }
    return timestamp;
  }

  /**
   * Call this before deserialize so the given offset is used instead of one from the envelope.
   * Setting senderTimestamp to now plus the offset also makes getMessageType skip the attribute.
   */
  public void setTimeDifference(long offset) {
    preSerializedSenderOffset = offset;
    senderTimestamp = Timing.currentMillisSinceJanuary1970() + offset;
    log.debug("Timedifference Pre serialized sender timestamp: The server is " + Math.abs(offset / 1000) + " s " + (offset < 0 ? "before" : "after") + " client time. Sender timestamp is " + senderTimestamp);
  }
}
