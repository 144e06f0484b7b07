/*
 * Message carrying an encrypted key string as its EncryptedKey element. The sender sets the key
 * with setEncryptedKey before writeTo; readFrom fills it from the required element.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndEncryptionParams extends BaseXmlMessage
{
	private String encryptedKey;

	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		aWriter.putString("EncryptedKey", encryptedKey);
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		encryptedKey = aNavigator.getChildText("EncryptedKey");
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_ENCRYPTION_PARAMS;
	}

	public void setEncryptedKey(String encryptedKey)
	{
		this.encryptedKey = encryptedKey;
	}
}
