/*
 * Parses a response carrying a description text and a POSITIVE or NEGATIVE outcome from XML,
 * exposing both through getters.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

public class ExtendedResponse implements XMLSerializable {

	private String description;

	private ExtendedResponseType responseType;

	@Override
	public void toXML(XMLWriter writer) throws XMLException {

	}

	@Override
	public void fromXML(XMLReader reader) throws ParseException
	{
		this.description = reader.readString("Description");
		// The ResponseType text must exactly match a constant name, case included. Otherwise
		// valueOf throws IllegalArgumentException, which is not a ParseException.
		this.responseType = ExtendedResponseType.valueOf(reader.readString("ResponseType"));
	}
	
	public String getDescription() {
		return description;
	}

	public ExtendedResponseType getResponseType() {
		return responseType;
	}
}
