/*
 * A message kind: the XML element name for it and a fresh, empty message object of that kind.
 */
package ch.welvemex.mobile.com.xml;

import ch.welvemex.mobile.com.xml.entities.XMLMessage;

public interface IMessageType {

    public abstract XMLMessage getEmptyMessage();

    public abstract String getXMLTagName();

}
