package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/**
 * The ConfirmationResponse is a wrapper for a response from an action request which carries a ResponseType and a description.
 */
public class ConfirmationResponse implements XmlEntity {

    private ResponseType responseType;
    private String description;

    public String getDescription() {
        return description;
    }

    /**
     * Writes the same two elements that readFrom reads.
     */
    @Override
    public void writeTo(XmlWriter writer) throws MessageTooLargeException {
        writer.putString("Description", description);
        writer.putString("ResponseType", responseType.name());
    }

    @Override
    public void readFrom(XmlNavigator input) throws XmlException {
        description = input.getChildText("Description");
        responseType = ResponseType.valueOf(input.getChildText("ResponseType"));
    }

    public ResponseType getResponseType() {
        return responseType;
    }
}
