/*
 * Holds string measurements keyed by name over a From–To time range, written as one MeasuredValues
 * element.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.HashMap;
import java.util.Map;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/**
 * A set of measured values covering a time range.
 */
public class MeasuredValueSet implements XmlEntity {

    private Map<String, String> values = new HashMap<>();
    private long fromTimestamp;
    private long toTimestamp;

    public MeasuredValueSet() {
        this.values = new HashMap<>();
    }

    public MeasuredValueSet(Map values, long fromTimestamp, long toTimestamp) {
        // Keeps the caller's map object itself, so later changes to that map show up in this set.
        this.values = values;
        this.fromTimestamp = fromTimestamp;
        this.toTimestamp = toTimestamp;
    }

    @Override
    public void writeTo(XmlWriter fieldContainer) throws MessageTooLargeException {
        fieldContainer.startElement("MeasuredValues");
        fieldContainer.putLong("From", fromTimestamp);
        fieldContainer.putLong("To", toTimestamp);
        BaseXmlMessage.writeMap(fieldContainer, values, "Values", "Value", "key");
        fieldContainer.endElement("MeasuredValues");
    }

    @Override
    public void readFrom(XmlNavigator input) throws XmlException {
        // Reads From, To and Values from the navigator it is handed, without stepping into a
        // MeasuredValues element. The caller therefore has to pass the element that writeTo wraps
        // the values in.
        fromTimestamp = input.getChildLong("From");
        toTimestamp = input.getChildLong("To");
        values = BaseXmlMessage.readMap(input, "Values", "Value", "key");
    }

}
