/*
 * Maps the server's user-alarm reply to the elements ServerGUID and Timestamp, written and read in
 * that order.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/*
 * Server response to a user alarm, carrying the server GUID and the timestamp of the alarm.
 */
public class RspUserAlarm extends BaseXmlMessage {

    private String serverGuid;
    private long timestamp;

    public RspUserAlarm (final String serverGuid, final long timestamp) {
        this.serverGuid = serverGuid;
        this.timestamp = timestamp;
    }

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putString("ServerGUID", serverGuid);
        output.putLong("Timestamp", timestamp);
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        serverGuid = input.getChildText("ServerGUID");
        // Both elements are required. If the timestamp cannot be read, serverGuid has already been
        // updated when the exception propagates.
        timestamp = input.getChildLong("Timestamp");
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.RSP_USER_ALARM;
    }

    public String getServerGuid() {
        return serverGuid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Also sets invokeId, inherited from BaseXmlMessage, which the public constructor leaves at
     * its inherited value.
     */
    protected RspUserAlarm (final int invokeId, final String serverGuid, final long timestamp) {
        this.invokeId = invokeId;
        this.serverGuid = serverGuid;
        this.timestamp = timestamp;
    }

    /**
     * Empty instance for readFrom to fill.
     */
    public RspUserAlarm () {
    }
}
