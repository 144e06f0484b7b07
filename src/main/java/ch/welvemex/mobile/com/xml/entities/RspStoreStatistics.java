/*
 * Single-flag server reply mapped to one SuccessfullyStored element.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/*
 *
 * Server reply telling whether the statistics were stored.
 * 
 */
public class RspStoreStatistics extends BaseXmlMessage {

    /**
     * Nothing but readFrom changes this flag, so writeTo on a new instance sends false.
     */
    private boolean successfullyStored;

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putBoolean("SuccessfullyStored", successfullyStored);
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        // The flag is required; a read failure propagates and leaves the previous value, which is
        // false on a new instance.
        successfullyStored = input.getChildBoolean("SuccessfullyStored");
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.RSP_STORE_STATISTICS;
    }

    public boolean isSuccessfullyStored() {
        return successfullyStored;
    }
}
