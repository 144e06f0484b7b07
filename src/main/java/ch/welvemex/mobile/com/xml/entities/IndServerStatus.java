/*
 * Server status message with an overall health, severity and text, plus optional ServerStatusEntry
 * items. readFrom requires Meaning and Severity and treats Message as optional. It passes itself
 * to each entry so the entry can normalize its timestamp through this message. Entries are read
 * into a fresh list. The constructors never set the list, and writeTo skips it while it is null.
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

public class IndServerStatus extends BaseXmlMessage
{

    /**
     * Null until readFrom runs; after that it holds ServerStatusEntry objects.
     */
    private List entries;
    
    private ServerHealth meaning;
    
    private StatusSeverity severity;
    
    private String message;
    
    public IndServerStatus(int aInvokeId, ServerHealth aMeaning, StatusSeverity aSeverity, String aMessage)
    {
        super();
        invokeId = aInvokeId;
        meaning = aMeaning;
        severity = aSeverity;
        message = aMessage;
    }
    
    public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
    {
        aWriter.putString("Meaning", meaning.name());
        aWriter.putString("Message", message);
        aWriter.putString("Severity", severity.name());
        // This check covers messages built by either constructor, since neither one sets entries.
        if (entries != null)
        {
            for (Iterator iter = entries.iterator(); iter.hasNext();)
            {
                ServerStatusEntry element = (ServerStatusEntry) iter.next();
                aWriter.startElement("ServerStatusEntry");
                element.writeTo(aWriter);
                aWriter.endElement("ServerStatusEntry");
            }
        }
    }

    public void readFrom(XmlNavigator aNavigator) throws XmlException
    {
        // valueOf throws IllegalArgumentException, not XmlException, for any text other than OK or
        // DEGRADED.
        meaning = ServerHealth.valueOf(aNavigator.getChildText("Meaning"));
        try
        {
            message = aNavigator.getChildText("Message");
        }
        catch (XmlException ex)
        {
            message = "";
        }
        // Required like Meaning; an unknown name such as a lowercase info throws
        // IllegalArgumentException from valueOf.
        severity = StatusSeverity.valueOf(aNavigator.getChildText("Severity"));
        entries = new ArrayList();
        aNavigator.forEachChild("ServerStatusEntry", new XmlNavigator.NodeAction()
        {
            public void apply(XmlNavigator aNavigator) throws XmlException
            {
                // The entry keeps this message as its owner and calls the owner's
                // normalizeTimestamp while reading.
                ServerStatusEntry entry = new ServerStatusEntry(IndServerStatus.this);
                entry.readFrom(aNavigator);
                entries.add(entry);
            }
        });
    }

    public NamedMessageType getMessageType()
    {
        return MessageType.IND_SERVER_STATUS;
    }

    public List getEntries()
    {
        return entries;
    }

    /**
     * Meaning of the server status.
     * @return the meaning of the server status
     */
    public ServerHealth getMeaning()
    {
        return meaning;
    }
    
    /**
     * The global human readable message.
     * @return a message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * The severity of this status.
     *     
     * @return severity of this status
     */
    public StatusSeverity getSeverity()
    {
        return severity;
    }

    public IndServerStatus()
    {
        super();
    }
    
    /**
     * Health of the server
     */
    public enum ServerHealth
    {
        OK,
        
        DEGRADED
    }
    
    /**
     * Severity of the current server status.
     */
    public enum StatusSeverity
    {
        INFO,
        
        WARN,
        
        ERROR,
        
        FATAL
    }
}
