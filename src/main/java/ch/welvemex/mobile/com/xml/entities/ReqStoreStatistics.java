/*
 * Statistics upload holding a list of MeasuredValueSet entries. They are written one after another
 * directly in the message body and read back from each MeasuredValues child element.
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
import app.xml.XmlNavigator.NodeAction;
import app.xml.XmlWriter;

public class ReqStoreStatistics extends BaseXmlMessage {

	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		// No wrapper element is added here; each set writes its own elements, and an empty list
		// leaves the body empty.
		for (Iterator it = measuredValues.iterator(); it.hasNext();)
		{
			MeasuredValueSet element = (MeasuredValueSet) it.next();
			element.writeTo(writer);
		}
	}

	public void readFrom(final XmlNavigator element) throws XmlException
	{
		// A fresh list for each read keeps entries from an earlier read from piling up.
		measuredValues = new ArrayList();
		element.forEachChild("MeasuredValues", new NodeAction() {
			public void apply(XmlNavigator subElement) throws XmlException
			{
				MeasuredValueSet measuredValueSet = new MeasuredValueSet();
				measuredValueSet.readFrom(subElement);
				measuredValues.add(measuredValueSet);
			}
		});

	}

	public NamedMessageType getMessageType()
	{
		return MessageType.REQ_STORE_STATISTICS;
	}

	/**
	 * Elements must be MeasuredValueSet, because writeTo casts each one.
	 */
	private List measuredValues = new ArrayList();

	public void setMeasuredValues(List measuredValues)
	{
		this.measuredValues = measuredValues;
	}

}
