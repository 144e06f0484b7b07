/*
 * Message that carries a group alarm id and the responder, as GroupAlarmID and RespondedBy text
 * elements.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndAbortAlarm extends BaseXmlMessage
{
	private String groupAlarmId;
	private String respondedBy;
	
	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		aWriter.putString("GroupAlarmID", groupAlarmId);
		aWriter.putString("RespondedBy", respondedBy);
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		// Both elements are required; if GroupAlarmID is missing, the XmlException propagates and
		// respondedBy keeps its previous value.
		groupAlarmId = aNavigator.getChildText("GroupAlarmID");
		respondedBy  = aNavigator.getChildText("RespondedBy");
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_ABORT_ALARM;
	}


	public String getGroupAlarmId()
	{
		return groupAlarmId;
	}

	public String getRespondedBy()
	{
		return respondedBy;
	}
}
