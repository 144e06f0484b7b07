/*
 * One detail line of an IndServerStatus, with its own health, severity, text and timestamp. It
 * keeps a reference to the owning IndServerStatus. That owner must be non-null for readFrom,
 * because the read timestamp passes through the owner's normalizeTimestamp before it is stored.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ServerStatusEntry implements XmlEntity
{
	private IndServerStatus.ServerHealth meaning;
	private IndServerStatus.StatusSeverity severity;
	private String message;
	private long timestamp;
	private IndServerStatus serverStatus;
	
	public ServerStatusEntry(IndServerStatus aServerStatus)
	{
		serverStatus = aServerStatus;
	}
	
	public IndServerStatus.ServerHealth getMeaning()
	{
		return meaning;
	}

	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		aWriter.putString("Meaning", meaning.name());
		aWriter.putString("Message", message);
		aWriter.putString("Severity", severity.name());
		// The timestamp is written as decimal text, which readFrom parses back with getChildLong.
		aWriter.putString("Timestamp", String.valueOf(timestamp));
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{		
		meaning = IndServerStatus.ServerHealth.valueOf(aNavigator.getChildText("Meaning"));
		try
		{
			message = aNavigator.getChildText("Message");
		}
		catch (XmlException ex)
		{
			message = "";
		}
		severity = IndServerStatus.StatusSeverity.valueOf(aNavigator.getChildText("Severity"));
		// Stores the normalized value, not the raw one, so a write after a read may send a
		// different number than was received.
		timestamp = serverStatus.normalizeTimestamp(aNavigator.getChildLong("Timestamp"));
	}
    
    public String getMessage()
    {
        return message;
    }
    
    public IndServerStatus.StatusSeverity getSeverity()
    {
        return severity;
    }
    
    public long getTimestamp()
    {
        return timestamp;
    }
}
