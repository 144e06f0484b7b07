/*
 * Server response message reporting how an alarm was acknowledged: a server GUID, four counts and
 * a list of Acknowledgement entries. writeTo emits the counts as stored, not derived from the
 * list, then wraps each entry in an Acknowledgement element inside Acknowledgements. readFrom
 * mirrors this and treats PendingCount as optional. Acknowledgement.writeTo emits only Name and
 * State, so a write does not carry the extended response or the timeout.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

/*
 * Server response reporting the acknowledgement counts and entries of an alarm.
 */
public class RspAlarmReport extends BaseXmlMessage {

    /**
     * Used only to warn when PendingCount cannot be read.
     */
    private static final Logger2 logger = LoggerFactory2.getLogger(RspAlarmReport.class);

    private String serverGuid;
    private int acceptedCount;
    private int rejectedCount;
    private int timeoutCount;
    private int pendingCount;
    private List/* <Acknowledgement> */acknowledgements;

    /**
     * The list is stored as given; writeTo iterates it, so it must not be null when writing.
     */
    public RspAlarmReport(final String serverGuid, final int acceptedCount, final int rejectedCount,
            final int timeoutCount, final int pendingCount, final List<Acknowledgement> acknowledgements) {
        this.serverGuid = serverGuid;
        this.acceptedCount = acceptedCount;
        this.rejectedCount = rejectedCount;
        this.timeoutCount = timeoutCount;
        this.pendingCount = pendingCount;
        this.acknowledgements = acknowledgements;
    }

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putString("ServerGUID", serverGuid);
        output.putInt("AcceptedCount", acceptedCount);
        output.putInt("RejectedCount", rejectedCount);
        output.putInt("TimeoutCount", timeoutCount);
        output.putInt("PendingCount", pendingCount);
        output.startElement("Acknowledgements");
        for (Iterator iter = acknowledgements.iterator(); iter.hasNext();) {
            final Acknowledgement ack = (Acknowledgement) iter.next();
            output.startElement("Acknowledgement");
            ack.writeTo(output);
            output.endElement("Acknowledgement");
        }
        output.endElement("Acknowledgements");
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        serverGuid = input.getChildText("ServerGUID");
        acceptedCount = input.getChildInt("AcceptedCount");
        rejectedCount = input.getChildInt("RejectedCount");
        timeoutCount = input.getChildInt("TimeoutCount");
        // A missing or unparsable PendingCount is logged and read as 0. For example, a report
        // carrying only the other three counts gives getPendingCount() == 0.
        try {
            pendingCount = input.getChildInt("PendingCount");
        } catch (final Exception e) {
            // The element may not be present
            logger.warn("PendingCount is not present, assuming 0 " + e.toString());
            pendingCount = 0;
        }
        // A new list is made on every read, so entries from an earlier read of this instance do
        // not carry over.
        acknowledgements = new ArrayList();
        // The navigator enters Acknowledgements before iterating, matching the nesting that
        // writeTo produces.
        input.enterChild("Acknowledgements");
        input.forEachChild("Acknowledgement", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) throws XmlException {
                // Each entry parses itself. An unknown State name makes
                // AcknowledgementState.valueOf throw IllegalArgumentException and ends the read.
                final Acknowledgement ack = new Acknowledgement();
                ack.readFrom(input);
                acknowledgements.add(ack);
            }
        });
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.RSP_ALARM_REPORT;
    }

    public int getAcceptedCount() {
        return acceptedCount;
    }

    public List getAcknowledgements() {
        return acknowledgements;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public int getRejectedCount() {
        return rejectedCount;
    }

    public String getServerGuid() {
        return serverGuid;
    }

    public int getTimeoutCount() {
        return timeoutCount;
    }

    /**
     * Also sets invokeId, a field inherited from BaseXmlMessage, which the public constructor
     * leaves untouched.
     */
    protected RspAlarmReport(final int invokeId, final String serverGuid, final int acceptedCount,
            final int rejectedCount, final int timeoutCount, final int pendingCount,
            final List<Acknowledgement> acknowledgements) {
        this.invokeId = invokeId;
        this.serverGuid = serverGuid;
        this.acceptedCount = acceptedCount;
        this.rejectedCount = rejectedCount;
        this.timeoutCount = timeoutCount;
        this.pendingCount = pendingCount;
        this.acknowledgements = acknowledgements;
    }

    public RspAlarmReport() {
    }
}
