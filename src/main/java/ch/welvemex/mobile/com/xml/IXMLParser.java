/*
 * Queries one parsed message string: whether it is RSPMD, its version, its invoke ID, its message
 * type, and a reader for its content.
 */
package ch.welvemex.mobile.com.xml;

public interface IXMLParser {

    public int getInvokeID() throws InvalidInvokeIdException;

    public IMessageType getMessageType();

    public int getRSPMDVersion() throws XMLException;

    public XMLReader getReader();

    public boolean isRSPMD() throws XMLException;
}
