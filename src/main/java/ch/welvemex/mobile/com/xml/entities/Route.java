/*
 * One route definition with an id, a description and two start triggers, each a StartTriggerType
 * plus a text value. ID, Description and both trigger types are required on read, and a type name
 * outside StartTriggerType throws from valueOf. The two values are optional and default to an
 * empty string.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class Route implements XmlEntity
{
	private int id;
	private String description;
	private StartTriggerType listStartType;
	private String listStartValue;
	private StartTriggerType additionalStartType;
	private String additionalStartValue;
	
	public StartTriggerType getAdditionalStartType()
	{
		return additionalStartType;
	}

	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		aWriter.putInt("ID", id);
		aWriter.putString("Description", description);
		// Both trigger types must be set before writeTo, because name() is called on each of them.
		aWriter.putString("ListStartType", listStartType.name());
		aWriter.putString("ListStartValue", listStartValue);
		aWriter.putString("AdditionalStartType", additionalStartType.name());
		// Only the additional value is skipped when null; ListStartValue is always passed to the
		// writer.
		if (additionalStartValue != null)
		{
			aWriter.putString("AdditionalStartValue", additionalStartValue);
		}
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		id = aNavigator.getChildInt("ID");
		description = aNavigator.getChildText("Description");
		// A missing ListStartValue is caught on its own, so AdditionalStartType and its value are
		// still read after it.
		listStartType = StartTriggerType.valueOf(aNavigator.getChildText("ListStartType"));
		try
		{
			listStartValue = aNavigator.getChildText("ListStartValue");
		}
		catch (XmlException e)
		{
			listStartValue = "";
		}
		additionalStartType = StartTriggerType.valueOf(aNavigator.getChildText("AdditionalStartType"));
		try
		{	
			additionalStartValue = aNavigator.getChildText("AdditionalStartValue");
		}
		catch (XmlException e)
		{
			additionalStartValue = "";
		}
	}

	public String getAdditionalStartValue()
	{
		return additionalStartValue;
	}

	public String getDescription()
	{
		return description;
	}

	public int getId()
	{
		return id;
	}

	public StartTriggerType getListStartType()
	{
		return listStartType;
	}

	public String getListStartValue()
	{
		return listStartValue;
	}
}
