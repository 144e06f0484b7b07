/*
 * Shutdown message with no body on write. On read it keeps the raw Reason text and maps it to a
 * DisconnectReason.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndShutdown extends BaseXmlMessage
{
	private DisconnectReason reason = DisconnectReason.UNKNOWN;
    private String reasonText = "";
	
	public IndShutdown()
	{
	}
	
	public void writeTo(XmlWriter aWriter)
	{
	}

	public void readFrom(XmlNavigator aNavigator)
	{
        // There are three outcomes. A known name sets that reason. Unknown text gives UNKNOWN but
        // keeps the text. A failure reading Reason, such as a missing element, gives
        // SHUTDOWN_RECEIVED and leaves reasonText at its current value, which is empty on a new
        // object.
        try
        {
            reasonText = aNavigator.getChildText("Reason");
            try
            {
                reason = DisconnectReason.valueOf(reasonText);
            }
            catch (Exception ex)
            {
                reason = DisconnectReason.UNKNOWN;
            }
        }
        catch (Exception ex)
        {
            reason = DisconnectReason.SHUTDOWN_RECEIVED;
        }
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_SHUTDOWN;
	}

	public DisconnectReason getReason()
	{
		return reason;
	}
    
    /**
     * gets the raw reason text. May be different to <br>{@link #getReason()},
     * e.g. when the text is no known {@link DisconnectReason}.
     */
    public String getReasonText()
    {
        return reasonText;
    }

	protected IndShutdown(int aInvokeId)
	{
		invokeId = aInvokeId;
	}
}
