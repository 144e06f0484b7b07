/*
 * Message carrying one warning text as its Message element; readFrom requires that element and
 * overwrites the text given to the constructor.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndDeviceWarning extends BaseXmlMessage
{
	private String message;
	
	public IndDeviceWarning(String aMessage)
	{
		message = aMessage;

	}

	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		aWriter.putString("Message", message);
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		message = aNavigator.getChildText("Message");
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_DEVICE_WARNING;
	}
}
