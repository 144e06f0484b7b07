/*
 * Exposes a parsed document's navigator, its message type, and successive invoke ids.
 */
package app.xml;

import ch.welvemex.mobile.com.xml.InvalidInvokeIdException;

public interface XmlParser {
    XmlNavigator getDocument();

    NamedMessageType getMessageType();

    int readNextId() throws InvalidInvokeIdException;
}
