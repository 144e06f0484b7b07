/*
 * Logout message carrying a DisconnectReason plus optional free text. The constructor accepts only
 * the reasons listed in isKnownReason. Any other reason is sent as UNKNOWN, with its name moved
 * into the additional text, so a constructed message puts only listed names into Reason. readFrom
 * tolerates missing or unrecognized elements by falling back to UNKNOWN and an empty string.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;
import app.diagnostics.StringUtils;

public class IndLogout extends BaseXmlMessage
{
	private DisconnectReason reason = DisconnectReason.UNKNOWN;

    /**
     * specifies any text that is sent in addition to {@link #reason}
     */
    private String additionalReason = "";
	
	public IndLogout(DisconnectReason reason)
	{
		this.reason = DisconnectReason.UNKNOWN;
		if (isKnownReason(reason))
		{
			this.reason = reason;
		}
		else
		{
			this.reason = DisconnectReason.UNKNOWN;
			// Example: a reason not in the list is written as Reason UNKNOWN, with
			// AdditionalLogoutReason set to that reason's name.
			this.additionalReason = reason.name();
		}
	}
	
	/**
	 * Returns true for the listed constants only; any DisconnectReason constant not named here
	 * counts as unknown and takes the default branch.
	 */
	private boolean isKnownReason(DisconnectReason aReason)
	{
		switch (aReason)
		{
			case UNKNOWN:
			case CONFIG_CHANGED:
			case UNKNOWN_ERROR:
			case REGULAR_SHUTDOWN:
			case INACTIVITY_SHUTDOWN:
			case HEARTBEAT_TIMEOUT:
			case ACKNOWLEDGE_TIMEOUT:
			case OTHER_USER_STOLE_CONNECTION:
			case UNPARSABLE_MESSAGE_RECEIVED:
			case INVALID_START_BYTE:
			case AUTH_ERROR:
			case SHUTDOWN_RECEIVED:
			case MANUAL_RECONNECT:
			case AUTOMATIC_RECONNECT:
			case VALVIRO_SELFTEST:
			case UNCAUGHT_CLIENTSIDE_EXCEPTION:
			case LOST_AFTER_CONFIG_SENT:
			case CRYPTO_REQUIRED:
			case INVALID_CREDENTIALS_CHARS:
			case APP_VERSION_BLACKLISTED:
			case INVALID_CREDENTIALS:
			case HIGHER_CONNECTION_PRIO_FOUND:
			case PROACTIVE_HANDOVER_TO_WIFI:
			case PROACTIVE_HANDOVER_TO_CELL:
				return true;

			default:
				return false;
		}
	}

	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		aWriter.putString("Reason", reason.name());
        // The extra element is left out when StringUtils reports the text empty, and readFrom maps
        // a missing element back to an empty string.
        if (!StringUtils.isEmpty(additionalReason))
        {
            aWriter.putString("AdditionalLogoutReason", additionalReason);
        }
	}

	public void readFrom(XmlNavigator aNavigator)
	{
		try
		{
			reason = DisconnectReason.valueOf(aNavigator.getChildText("Reason"));
		}
		catch (Exception ex)
		{
			reason = DisconnectReason.UNKNOWN;
		}
        try
        {
            additionalReason = aNavigator.getChildText("AdditionalLogoutReason");
        }
        catch (Exception ex)
        {
            additionalReason = "";
        }
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_LOGOUT;
	}

	/**
	 * Assigns invokeId directly and keeps the reason UNKNOWN with empty additional text.
	 */
	protected IndLogout(int aInvokeId)
	{
		invokeId = aInvokeId;
		reason = DisconnectReason.UNKNOWN;
	}
}
