/*
 * Pairs a message type's wire name with a factory for its message object.
 */
package app.xml;

import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;

public interface NamedMessageType {
    BaseXmlMessage createMessage();

    String getName();
}
