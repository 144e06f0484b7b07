/*
 * Builds one message: writeStartXML opens the envelope, getWriter writes the body, writeEndXML
 * closes it, and getXML returns the text.
 */
package ch.welvemex.mobile.com.xml;

public interface IXMLConstructor {

    public XMLWriter getWriter();

    public String getXML();

    public void writeEndXML(IMessageType type) throws XMLException;

    public void writeStartXML(int invokeID, IMessageType type) throws XMLException;

}
