/*
 * Message carrying a list of AlarmEntry objects, each wrapped in its own UserAlarm element in list
 * order. readFrom rebuilds the list from the UserAlarm children and lets AlarmEntry.readFrom read
 * each element's fields.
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

public class IndAlarmDescription extends BaseXmlMessage
{
	private List userAlarms;
	
	public IndAlarmDescription(List<AlarmEntry> aEntries)
	{
		super();
		userAlarms = aEntries;
	}
	
	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		// The list must be non-null here; the no-argument constructor leaves it null until
		// readFrom runs.
		for (Iterator iter = userAlarms.iterator(); iter.hasNext();)
		{
			AlarmEntry element = (AlarmEntry) iter.next();
			aWriter.startElement("UserAlarm");
			element.writeTo(aWriter);
			aWriter.endElement("UserAlarm");
		}
	}

	/**
	 * Assigns the inherited invokeId field directly, together with the entries to send.
	 */
	protected IndAlarmDescription(int aInvokeId, List<AlarmEntry> aEntries)
	{
		invokeId = aInvokeId;
		userAlarms = aEntries;
	}
	
	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		// A new list on each read keeps repeated reads from appending to earlier results.
		userAlarms = new ArrayList();
		aNavigator.forEachChild("UserAlarm", new XmlNavigator.NodeAction()
		{
			public void apply(XmlNavigator aNavigator) throws XmlException
			{
				AlarmEntry entry = new AlarmEntry();
				entry.readFrom(aNavigator);
				userAlarms.add(entry);
			}
		});
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_ALARM_DESCRIPTION;
	}

	public List getUserAlarms()
	{
		return userAlarms;
	}

    public IndAlarmDescription()
    {
        super();
    }
}
