/*
 * Holds a string-to-string parameter map and converts it to and from XML, writing each entry as a
 * Param child keyed by a key attribute and reading Param children back into a fresh HashMap.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PossibleContinuingAlarmAction implements XMLSerializable {
	private Map<String,String> params;
	
	/**
	 * Stores the caller's map itself, so later changes the caller makes to it show here.
	 */
	public PossibleContinuingAlarmAction(Map<String, String> params) {
		super();
		this.params = params;
	}

	/**
	 * Leaves params null until setParams or fromXML assigns it.
	 */
	public PossibleContinuingAlarmAction() {
		super();
	}
	
	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * Equal when the maps are, so ExtContinuingAlarm compares its possible actions by content.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Objects.equals(params, ((PossibleContinuingAlarmAction) obj).params);
	}

	/**
	 * Agrees with equals: a null map hashes to 0, like any other null-map instance.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(params);
	}

	@Override
	public void toXML(XMLWriter w) throws XMLException {
		XMLMessage.writeKeyValueList(w, params, "ContinuingAlarmParams", "Param", "key");		
	}

	@Override
	public void fromXML(XMLReader r) throws ParseException {
		// A new map replaces any earlier one rather than merging; if two Param children share a
		// key, the later text value overwrites the earlier.
		params = new HashMap<String, String>();
		r.forEveryChild("Param", new XMLReader.ChildListener() {
			@Override
			public void child(XMLReader xrp) throws ParseException {
				params.put(xrp.getStringAttribute("key"),xrp.getTextValue());
			}
		});
	}
	
}
