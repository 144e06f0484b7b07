/*
 * Request with a single ApplyFilters flag, which is false both when the no-argument constructor is
 * used and when the element is missing on read.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ReqLocationScan extends BaseXmlMessage {

	private boolean applyFilters;

	public ReqLocationScan() {
		this(false);
	}

	public ReqLocationScan(boolean applyFilters) {
		super();
		this.applyFilters = applyFilters;
	}

	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		writer.putBoolean("ApplyFilters", applyFilters);
	}

	public void readFrom(XmlNavigator element)
	{
		// A missing element is not an error; the flag is reset to false so an earlier value does
		// not linger.
		try {
			applyFilters = element.getChildBoolean("ApplyFilters");
		}
		catch (XmlException xmle) {
			applyFilters = false;
		}
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.REQ_LOCATION_SCAN;
	}

	public boolean getApplyFilters()
	{
		return applyFilters;
	}

}
