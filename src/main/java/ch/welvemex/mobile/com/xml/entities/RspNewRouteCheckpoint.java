/*
 * Server response to creating a route checkpoint: route and checkpoint ids, a success flag and an
 * error message, written and read in that order.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class RspNewRouteCheckpoint extends BaseXmlMessage {

    private int routeId;
    private int checkpointId;
    private boolean success;
    private String errorMessage;

    /**
     * Values are stored unchanged; nothing checks that errorMessage agrees with success.
     */
    public RspNewRouteCheckpoint (final int routeId, final int checkpointId, final boolean success,
            final String errorMessage) {
        this.routeId = routeId;
        this.checkpointId = checkpointId;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putInt("RouteID", routeId);
        output.putInt("CheckpointID", checkpointId);
        output.putBoolean("Success", success);
        output.putString("ErrorMessage", errorMessage);
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        // All four elements are required. Any read exception propagates and leaves the later
        // fields untouched, so the instance may end up partly updated.
        routeId = input.getChildInt("RouteID");
        checkpointId = input.getChildInt("CheckpointID");
        success = input.getChildBoolean("Success");
        errorMessage = input.getChildText("ErrorMessage");

    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.RSP_NEW_ROUTE_CHECKPOINT;
    }
}
