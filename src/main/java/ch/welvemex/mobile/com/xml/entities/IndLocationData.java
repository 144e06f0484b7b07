/*
 * Location message that adds an optional TriggerReason in front of the locations handled by
 * WithLocation. The reason is written as its enum name only when it is set, and the locations
 * follow it.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndLocationData extends WithLocation
{
	private TriggerReason messageReason;
	
	public IndLocationData(TriggerReason aMessageReason)
	{
		super("DeviceTimestamp");
		messageReason = aMessageReason;
	}

	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		if (messageReason != null)
		{
			aWriter.putString("MessageReason", messageReason.name());
		}
		writeLocations(aWriter);
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		try
		{
			// valueOf throws for a missing or unknown name; the catch keeps the previous reason,
			// which is null if none was set.
			messageReason = TriggerReason.valueOf(aNavigator.getChildText("MessageReason"));
		} 
		catch (Exception ex)
		{
			// it is ok to receive no message reason
		}
		readLocations(aNavigator);
	}

	public TriggerReason getMessageReason()
	{
		return messageReason;
	}

	public void setMessageReason(TriggerReason messageReason)
	{
		this.messageReason = messageReason;
	}
}
