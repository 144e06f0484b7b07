/*
 * Builds one message in order: startMessage, elements through getElementWriter, endMessage, then
 * getOutput for the text.
 */
package app.xml;

public interface XmlResponseWriter {
    void endMessage(NamedMessageType namedMsgType) throws MessageTooLargeException;

    XmlWriter getElementWriter();

    String getOutput();

    void startMessage(int invokeId, NamedMessageType namedMsgType) throws MessageTooLargeException;

}
