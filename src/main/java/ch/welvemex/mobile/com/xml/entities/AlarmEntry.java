/*
 * Holds one user alarm definition and copies it to and from XML child elements. readFrom requires
 * AlarmID, AlarmDescription, PIN and UserTextPossible, and lets an XmlException escape if one of
 * them is missing. Each later field is optional and falls back to 0, an empty string or false.
 * writeTo emits ExtContinuingAlarm only when it is true, so a reader sees a missing element and
 * defaults it to false, which is the same value.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class AlarmEntry implements XmlEntity
{
	private int alarmId;
	
	private String alarmDescription;
    
	private String pin;
	
    private String tabColor;
	
	private boolean userTextPossible;
	
	private int imageId;

	private boolean extContinuingAlarm;

	private String extMessageTemplates;

    private boolean alertListExtensionEnabled;

	private int tabPosition;
	
	public AlarmEntry()
	{
		super();
	}

	public String getAlarmDescription()
	{
		return alarmDescription;
	}

	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		aWriter.putInt("AlarmID", alarmId);
		aWriter.putString("AlarmDescription", alarmDescription);
		aWriter.putString("PIN", pin);
		aWriter.putBoolean("UserTextPossible", userTextPossible);
		aWriter.putInt("ImageID", imageId);
		aWriter.putString("TABColor", tabColor);
		aWriter.putString("ExtMessageTemplates", extMessageTemplates);
		// Skipping the false case is harmless on the reading side, because readFrom maps a missing
		// ExtContinuingAlarm to false.
		if (extContinuingAlarm)
		{
			aWriter.putBoolean("ExtContinuingAlarm", extContinuingAlarm);
		}
        aWriter.putBoolean("IsAlertListExtensionEnabled", alertListExtensionEnabled);
     }

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		alarmId = aNavigator.getChildInt("AlarmID");
		alarmDescription = aNavigator.getChildText("AlarmDescription");
		pin = aNavigator.getChildText("PIN");
		userTextPossible = aNavigator.getChildBoolean("UserTextPossible");
		// Each optional field has its own try block, so a missing element resets only that field
		// and does not skip the fields read after it.
		try
		{
			imageId = aNavigator.getChildInt("ImageID");
		}
		catch (XmlException ignore)
		{
			imageId = 0;
		}

		try
		{
			tabColor = aNavigator.getChildText("TABColor");
		}
		catch (XmlException ignore)
		{
            tabColor = "";
		}
		try
		{
			extContinuingAlarm = aNavigator.getChildBoolean("ExtContinuingAlarm");
		}
		catch (XmlException ignore)
		{
			extContinuingAlarm = false;
		}
		try
		{
			extMessageTemplates = aNavigator.getChildText("ExtMessageTemplates");
		}
		catch (XmlException ignore)
		{
			extMessageTemplates = "";
		}
        try
        {
            alertListExtensionEnabled = aNavigator.getChildBoolean("IsAlertListExtensionEnabled");
        }
        catch (XmlException ignore)
        {
            alertListExtensionEnabled = false;
        }
		try
		{
			tabPosition = aNavigator.getChildInt("TABPosition");
		}
		catch (XmlException ignore)
		{
			tabPosition = 0;
		}
	}

	public int getAlarmId()
	{
		return alarmId;
	}

	public String getTabColor()
	{
		// tabColor is null on an entry that was never read, so in that case this returns an empty
		// string instead of null.
		return tabColor == null? "" : tabColor;
	}

	public String getExtMessageTemplates()
	{
		return extMessageTemplates;
	}

	public int getImageId()
	{
		return imageId;
	}

	public String getPin()
	{
		return pin;
	}

	public int getTabPosition()
	{
		return tabPosition;
	}

	public boolean isAlertListExtensionEnabled()
	{
		return alertListExtensionEnabled;
	}

	public boolean isExtContinuingAlarm()
	{
		return extContinuingAlarm;
	}

	public boolean isUserTextPossible()
	{
		return userTextPossible;
	}
}
