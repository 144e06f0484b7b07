/*
 * Value object pairing a timestamp with code and type strings, written as Timestamp, Code and Type
 * elements, all required on read. equals and hashCode use all three fields and accept nulls in the
 * strings.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class TimestampedCode implements XmlEntity {

	protected long timestamp;
	protected String code;
	protected String type;

	public TimestampedCode(long timestamp, String code, String type) {

		this.timestamp = timestamp;
		this.code = code;
		this.type = type;
	}

	public TimestampedCode() {
	}

	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		aWriter.putLong("Timestamp", timestamp);
		aWriter.putString("Code", code);
		aWriter.putString("Type", type);
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		timestamp = aNavigator.getChildLong("Timestamp");
		code = aNavigator.getChildText("Code");
		type = aNavigator.getChildText("Type");
	}


	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TimestampedCode that = (TimestampedCode) o;

		if (timestamp != that.timestamp) return false;
		if (code != null ? !code.equals(that.code) : that.code != null) return false;
		// Null-safe comparison: two null types count as equal.
		return !(type != null ? !type.equals(that.type) : that.type != null);

	}

	@Override
	public int hashCode() {
		// Folds the long into an int by XORing its halves, e.g. 0x100000002 gives 1 ^ 2 = 3, then
		// mixes in the strings with factor 31.
		int result = (int) (timestamp ^ (timestamp >>> 32));
		result = 31 * result + (code != null ? code.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		return result;
	}
}
