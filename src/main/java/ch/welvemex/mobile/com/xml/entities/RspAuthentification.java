/*
 * Server answer to authentication: whether the client was accepted, which messages the server
 * supports and, on read, a reason text. writeTo emits only Accepted and SupportedMessages; only
 * readFrom sets reason.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class RspAuthentification extends BaseXmlMessage {

    private boolean accepted;
    private String reason;
    private String supportedMessages;

    /**
     * reason stays null on instances built here until readFrom runs.
     */
    public RspAuthentification (final boolean accepted, final String supportedMessages) {
        this.accepted = accepted;
        this.supportedMessages = supportedMessages;
    }

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putBoolean("Accepted", accepted);
        output.putString("SupportedMessages", supportedMessages);
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        // Accepted is mandatory. The two text elements fall back to an empty string when they
        // cannot be read, so after a read the getters return "" rather than null.
        accepted = input.getChildBoolean("Accepted");

        try {
            supportedMessages = input.getChildText("SupportedMessages");
        } catch (final XmlException e) {
            // Element may not be present
            supportedMessages = "";
        }
        try {
            reason = input.getChildText("Reason");
        } catch (final XmlException e) {
            reason = "";
        }
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.RSP_AUTHENTIFICATION;
    }

    public String getReason() {
        return reason;
    }

    public String getSupportedMessages() {
        return supportedMessages;
    }

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Also sets invokeId, which is inherited from BaseXmlMessage.
     */
    protected RspAuthentification (final int invokeId, final boolean accepted, final String supportedMessages) {
        this.invokeId = invokeId;
        this.accepted = accepted;
        this.supportedMessages = supportedMessages;
    }

    public RspAuthentification () {
    }
}
