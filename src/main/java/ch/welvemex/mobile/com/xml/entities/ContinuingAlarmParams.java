/*
 * Carries a string-to-string parameter map, written through BaseXmlMessage.writeMap and read from
 * Param children keyed by their key attribute. equals and hashCode depend only on that map.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ContinuingAlarmParams implements XmlEntity
{
	private Map params;
	
	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		BaseXmlMessage.writeMap(aWriter, params, "ContinuingAlarmParams", "Param", "key");
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		// A fresh map on each read drops earlier entries; when a key repeats, the text of its last
		// Param wins.
		params = new HashMap();
		aNavigator.forEachChild("Param", new XmlNavigator.NodeAction()
		{
			public void apply(XmlNavigator aNavigator) throws XmlException
			{
				params.put(aNavigator.getAttribute("key"), aNavigator.getText());
			}
		});
	}

	public Map getParams()
	{
		return params;
	}

	/**
	 * Equal when the maps are, so ContinuingAlarm compares its possible actions by content.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Objects.equals(params, ((ContinuingAlarmParams) obj).params);
	}

	@Override
	public int hashCode()
	{
		// Agrees with equals: two instances whose maps are both null are equal and both hash to 0.
		return Objects.hashCode(params);
	}
}
