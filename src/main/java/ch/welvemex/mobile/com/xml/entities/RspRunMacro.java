/*
 * Server response to running a macro: a run id, a success flag, a user message, the location data
 * that WithLocation handles under a DeviceTimestamp element, and a key/value map. writeTo and
 * readFrom follow the same order: the scalars, then the locations, then the map under the names
 * passed to writeMap and readMap.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.HashMap;
import java.util.Map;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class RspRunMacro extends WithLocation {

    private Map additionalData;
    private String runId;
    private boolean success;
    private String userMessage;

    /**
     * Passing DeviceTimestamp makes the inherited timestamp be read and written under that element
     * name.
     */
    public RspRunMacro() {
        super("DeviceTimestamp");
        additionalData = new HashMap();
    }

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putString("RunID", runId);
        output.putBoolean("Success", success);
        output.putString("UserMessage", userMessage);
        writeLocations(output);
        BaseXmlMessage.writeMap(output, additionalData, "AdditionalData", "Data", "key");
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        runId = input.getChildText("RunID");
        success = input.getChildBoolean("Success");
        userMessage = input.getChildText("UserMessage");
        readLocations(input);
        // Unlike ContinuingAlarm there is no fallback here, so an exception from readMap
        // propagates and leaves the previous map in place.
        additionalData = BaseXmlMessage.readMap(input, "AdditionalData", "Data", "key");
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.RSP_RUN_MACRO;
    }

    public Map getAdditionalData() {
        return additionalData;
    }

    public String getRunId() {
        return runId;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Create a RspRunMacro with no timestamp
     */
    public RspRunMacro (final String runId, final boolean success, final String userMessage,
            final Map<String, String> additionalData) {
        // timestamp keeps its default of 0 and is written as DeviceTimestamp 0 unless setTimestamp
        // is called.
        super("DeviceTimestamp");
        this.runId = runId;
        this.success = success;
        this.userMessage = userMessage;
        this.additionalData = additionalData;
    }
}
