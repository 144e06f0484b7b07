package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/**
 * Represents an entry in the acknowledgement list contained in a RspAlarmReport message.
 * 
 */
public class Acknowledgement implements XmlEntity {

    private String name;
    private AcknowledgementState state;
    private String extendedResponse;
    private long timeout;

    /**
     * 
     * @return this is an optional field in the xml file
     */
    public String getExtendedResponse() {
        return extendedResponse;
    }

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putString("Name", name);
        // state must be non-null, since its constant name is what gets written.
        output.putString("State", state.name());
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        name = input.getChildText("Name");
        // Name and State are required. The State text must match an AcknowledgementState constant
        // exactly, or valueOf throws IllegalArgumentException.
        state = AcknowledgementState.valueOf(input.getChildText("State"));
        try {
            // Any failure leaves extendedResponse unchanged, which is null on a fresh instance.
            extendedResponse = input.getChildText("ExtendedResponse");
        } catch (final Exception e) {
            // The value may not be present.
        }
        try {
            timeout = 0;
        } catch (final Exception e) {
            // The value may not be present.
        }
    }

    /**
     * The name of the responder.
     */
    public String getName() {
        return name;
    }

    /**
     * the current timeout value
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * The state of the Acknowledgement
     */
    public AcknowledgementState getState() {
        return state;
    }
}
