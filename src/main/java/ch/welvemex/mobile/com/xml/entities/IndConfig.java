/*
 * Message carrying configuration key/value strings as Config children of a ConfigProperties
 * element, each keyed by its key attribute. Writing and reading both go through the BaseXmlMessage
 * map helpers with the same three names.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.HashMap;
import java.util.Map;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndConfig extends BaseXmlMessage
{
	private Map properties;
	
	public IndConfig(Map<String, String> aProperties, int aInvokeId)
	{
		super();
		setInvokeId(aInvokeId);
		properties = aProperties;
	}
	
	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		BaseXmlMessage.writeMap(aWriter, properties, "ConfigProperties", "Config", "key");
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		properties = BaseXmlMessage.readMap(aNavigator, "ConfigProperties", "Config", "key");
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_CONFIG;
	}

	public Map getProperties()
	{
		return properties;
	}

    public IndConfig()
    {
        super();
        // Starts with an empty map, so getProperties is non-null before any read.
        properties = new HashMap();
    }
}
