/*
 * Request announcing the client version and whether the client can handle TLS, as the
 * ClientVersion and TLSSupported child elements.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ReqEncryption extends BaseXmlMessage {
	/**
	 * contains the version of the Client
	 */
	private String clientVersion;

	/**
	 * is true if the client can handle TLS
	 */
	private boolean tlsSupported;

	public ReqEncryption(String clientVersion, boolean tlsSupported) {
		this.clientVersion = clientVersion;
		this.tlsSupported = tlsSupported;
	}

	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		writer.putString("ClientVersion", clientVersion);
		writer.putBoolean("TLSSupported", tlsSupported);
	}

	public void readFrom(XmlNavigator element)
	{
		// Every failure is swallowed, so readFrom never throws. clientVersion becomes empty, and
		// tlsSupported keeps whatever value it held before.
		try {

			clientVersion = element.getChildText("ClientVersion");
			tlsSupported = element.getChildBoolean("TLSSupported");
		}
		catch (Exception ex) {
			clientVersion = "";
		}
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.REQ_ENCRYPTION;
	}

}
