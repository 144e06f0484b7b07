/*
 * Error message with a numeric error id, a text and an optional correlation id. ErrorID and
 * Message are required on read. CorrelationId is written on every writeTo, as 0 when it was never
 * set.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndError extends BaseXmlMessage {

	private long correlationId;
	private int errorId;
	private String message;

	public IndError(int errorId, String message) {
		this.errorId = errorId;
		this.message = message;
	}

	@Override
	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException {
		aWriter.putInt("ErrorID", errorId);
		aWriter.putString("Message", message);
		aWriter.putLong("CorrelationId", correlationId);
	}

	@Override
	public void readFrom(XmlNavigator aNavigator) throws XmlException {
		errorId = aNavigator.getChildInt("ErrorID");
		message = aNavigator.getChildText("Message");
		// Any failure reading CorrelationId, including a missing element, leaves the field at its
		// current value, which is 0 for a new object.
		try {
			correlationId = aNavigator.getChildLong("CorrelationId");
		} catch (Exception ignore) {
			// CorrelationId is optional
		}
	}

	public NamedMessageType getMessageType() {
		return MessageType.IND_ERROR;
	}

	/**
	 * Builds an error with an explicit invoke id, assigned straight to the inherited field.
	 */
	protected IndError(int aInvokeId, int aErrorId, String aMessage) {
		invokeId = aInvokeId;
		errorId = aErrorId;
		message = aMessage;
	}

	public IndError() {
		super();
	}

	public long getCorrelationId() {
		return correlationId;
	}

	public int getErrorId() {
		return errorId;
	}

	public String getMessage() {
		return message;
	}
}
