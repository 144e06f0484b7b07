/*
 * Message carrying a list of ConfigurationInfo items, each inside its own Macro element in list
 * order. readFrom replaces the list with one built from the Macro children, letting
 * ConfigurationInfo read each element.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndMacroDescription extends BaseXmlMessage
{
	private List macros;
	
	public IndMacroDescription(List<ConfigurationInfo> aEntries)
	{
		super();
	    macros = aEntries;
	}
	
	
	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		// Requires a non-null list; the constructor that takes entries stores the list as given.
		for (Iterator iter = macros.iterator(); iter.hasNext();)
		{
			ConfigurationInfo item = (ConfigurationInfo) iter.next();
			aWriter.startElement("Macro");
			item.writeTo(aWriter);
			aWriter.endElement("Macro");
		}
	}
	
	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
        macros = new ArrayList();
		aNavigator.forEachChild("Macro", new XmlNavigator.NodeAction()
		{
			public void apply(XmlNavigator aNavigator) throws XmlException
			{
				ConfigurationInfo entry = new ConfigurationInfo();
				entry.readFrom(aNavigator);
				macros.add(entry);
			}
		});
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_MACRO_DESCRIPTION;
	}

	public List getMacros()
	{
		return macros;
	}

    public IndMacroDescription()
    {
        super();
        // Starts empty, so writeTo and getMacros work before any read.
        macros = new ArrayList();
    }
}
