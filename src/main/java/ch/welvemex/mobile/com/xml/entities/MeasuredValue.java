/*
 * Carries a map of named string values for the span between two timestamps. toXML wraps From, To
 * and a Values key/value list in a MeasuredValues element, while fromXML reads From, To and Values
 * directly from the reader it is given and opens no MeasuredValues element itself.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Measured values within a time range
 */

public class MeasuredValue implements XMLSerializable
{
	private Map<String, String> values = new HashMap<String, String>();

	private long fromTimestamp;

	private long toTimestamp;

	public MeasuredValue()
	{
		this.values = new HashMap<String, String>();
	}

	/**
	 * The map is stored as given, not copied, so the caller's later changes show here.
	 */
	public MeasuredValue(Map<String, String> values, long fromTimestamp, long toTimestamp)
	{
		this.values = values;
		this.fromTimestamp = fromTimestamp;
		this.toTimestamp = toTimestamp;
	}

	public void toXML(XMLWriter writer) throws XMLException
	{
		writer.startElement("MeasuredValues");
		writer.writeLong("From", fromTimestamp);
		writer.writeLong("To", toTimestamp);
		XMLMessage.writeKeyValueList(writer, this.values, "Values", "Value", "key");
		writer.endElement("MeasuredValues");
	}

	public void fromXML(XMLReader reader) throws ParseException
	{
		fromTimestamp = reader.readLong("From");
		toTimestamp = reader.readLong("To");
		// Replaces the map with the one readKeyValueList returns.
		values = XMLMessage.readKeyValueList(reader, "Values", "Value", "key");
	}

	public Map<String, String> getValues()
	{
		return values;
	}

	public long getFromTimestamp()
	{
		return fromTimestamp;
	}

	public long getToTimestamp()
	{
		return toTimestamp;
	}

	public void setValues(Map<String, String> values)
	{
		this.values = values;
	}
}
