/*
 * Message carrying MissedAlert objects, which use their own toXML/fromXML interface rather than
 * writeTo/readFrom. writeTo and readFrom bridge the two XML layers with XmlWriterXMLWriter and
 * NavigatorXMLReader. Each layer's exception is turned into the other layer's exception. Each read
 * builds a fresh list.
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
import ch.welvemex.mobile.com.xml.NavigatorXMLReader;
import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XmlWriterXMLWriter;

/**
 * Missed alerts, each a MissedAlert inside a MissedAlert element, written in list order.
 */
public class IndMissedAlerts extends BaseXmlMessage
{
	private List missedAlerts;
	
	public IndMissedAlerts(List<MissedAlert> aEntries)
	{
		super();
		missedAlerts = aEntries;
	}
	
	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		for (Iterator iter = missedAlerts.iterator(); iter.hasNext();)
		{
			MissedAlert alert = (MissedAlert) iter.next();
			aWriter.startElement("MissedAlert");
			try
			{
				alert.toXML(new XmlWriterXMLWriter(aWriter));
			}
			catch (XMLException e)
			{
				// writeTo may only throw MessageTooLargeException, so any XMLException from an
				// alert is reported as one with the same message.
				throw new MessageTooLargeException(e.getMessage());
			}
			aWriter.endElement("MissedAlert");
		}
	}
	
	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		missedAlerts = new ArrayList();
		aNavigator.forEachChild("MissedAlert", new XmlNavigator.NodeAction()
		{
			public void apply(XmlNavigator aNavigator) throws XmlException
			{
				// Each MissedAlert is built with this message as its owner before it is read.
				MissedAlert message = new MissedAlert(IndMissedAlerts.this);
				try
				{
					message.fromXML(new NavigatorXMLReader(aNavigator));
				}
				catch (ParseException e)
				{
					// ParseException becomes an XmlException with the same message, so
					// forEachChild can propagate it; the failing alert is not added.
					throw new XmlException(e.getMessage());
				}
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
        // Starts empty, so writeTo works on a message built without entries.
        missedAlerts = new ArrayList();
    }
}
