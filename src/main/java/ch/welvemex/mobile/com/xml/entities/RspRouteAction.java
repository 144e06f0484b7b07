/*
 * Optional text is represented by null throughout. writeTo omits a null ErrorMessage or Value, and
 * readFrom sets either one to null when it cannot be read, so a null survives a write-read round
 * trip.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/**
 * A route action response from the server, containing a run id, a success boolean and an optional error message
 * and value.
 * 
 */
public class RspRouteAction extends BaseXmlMessage {

    private String errorMessage;
    private String runId;
    private boolean success;
    private String value;

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putString("RunID", runId);
        output.putBoolean("Success", success);
        // Only null is skipped; an empty string is still written as an element.
        if (errorMessage != null) {
            output.putString("ErrorMessage", errorMessage);
        }
        if (value != null) {
            output.putString("Value", value);
        }
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        // RunID and Success are required and read first. A failure there propagates before the
        // optional fields are reset, so they keep their earlier values.
        runId = input.getChildText("RunID");
        success = input.getChildBoolean("Success");
        try {
            errorMessage = input.getChildText("ErrorMessage");
        } catch (final XmlException e) {
            // Element may not be present
            errorMessage = null;
        }
        try {
            value = input.getChildText("Value");
        } catch (final XmlException e) {
            // Element may not be present
            value = null;
        }
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.RSP_ROUTE_ACTION;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRunId() {
        return runId;
    }

    public String getValue() {
        return value;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * There is no value constructor, so these setters are how an outgoing instance is built.
     */
    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setRunId(final String runId) {
        this.runId = runId;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }

    public void setValue(final String value) {
        this.value = value;
    }

}
