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

/**
 * Missed alerts, each an AlarmMessage inside a MissedAlert element, written in list order.
 */
public class IndMissedAlerts extends BaseXmlMessage
{
	private List missedAlerts;
	
	public IndMissedAlerts(List<AlarmMessage> aEntries)
	{
		super();
		missedAlerts = aEntries;
	}
	
	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		for (Iterator iter = missedAlerts.iterator(); iter.hasNext();)
		{
			AlarmMessage alert = (AlarmMessage) iter.next();
			aWriter.startElement("MissedAlert");
			alert.writeTo(aWriter);
			aWriter.endElement("MissedAlert");
		}
	}
	
	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		// A new list on every read, so a repeated read replaces rather than appends.
		missedAlerts = new ArrayList();
		aNavigator.forEachChild("MissedAlert", new XmlNavigator.NodeAction()
		{
			public void apply(XmlNavigator aNavigator) throws XmlException
			{
				// Each AlarmMessage is built with this message as its owner before it is read.
				AlarmMessage message = new AlarmMessage(IndMissedAlerts.this);
				message.readFrom(aNavigator);
				missedAlerts.add(message);
			}
		});
	}
	

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_MISSED_ALERTS;
	}

	public List getMissedAlerts()
	{
		return missedAlerts;
	}

    public IndMissedAlerts()
    {
        super();
        missedAlerts = new ArrayList();
    }
}
