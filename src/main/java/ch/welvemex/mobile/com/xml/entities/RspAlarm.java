/*
 * Alarm response carrying the server GUID and acknowledgement state, plus a group alarm id, a chat
 * flag and an extended response. ServerGUID and AcknowledgementState are required on read. The
 * other three are read one by one, so a missing one does not stop the rest.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;
import app.diagnostics.StringUtils;

public class RspAlarm extends BaseXmlMessage {

	private String serverGuid;

	private AcknowledgementState acknowledgementState;

	private String groupAlarmId;

	private boolean alarmChatEnabled;

	private String extendedResponse;

	public RspAlarm(String serverGuid, AcknowledgementState acknowledgementState, String groupAlarmId, boolean alarmChatEnabled, String extendedResponse) {
		this.serverGuid = serverGuid;
		this.acknowledgementState = acknowledgementState;
		this.groupAlarmId = groupAlarmId;
		this.alarmChatEnabled = alarmChatEnabled;
		this.extendedResponse = extendedResponse;
	}

	/**
	 * Sets invokeId; groupAlarmId and extendedResponse stay null and alarmChatEnabled stays false.
	 */
	protected RspAlarm(int invokeId, String serverGuid, AcknowledgementState acknowledgementState) {
		super();
		this.invokeId = invokeId;
		this.serverGuid = serverGuid;
		this.acknowledgementState = acknowledgementState;
	}

	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		writer.putString("ServerGUID", serverGuid);
		writer.putString("AcknowledgementState", acknowledgementState.name());
		writer.putString("GroupAlarmID", groupAlarmId);
		writer.putBoolean("IsAlarmChatEnabled", alarmChatEnabled);
		// ExtendedResponse is left out when StringUtils.isEmpty reports it empty, so its absence
		// on read is expected.
		if (!StringUtils.isEmpty(extendedResponse))
		{
			writer.putString("ExtendedResponse", extendedResponse);
		}

	}

	public void readFrom(XmlNavigator element) throws XmlException
	{
		serverGuid = element.getChildText("ServerGUID");
		// Enum.valueOf throws IllegalArgumentException for an unknown state name.
		acknowledgementState = AcknowledgementState.valueOf(element.getChildText("AcknowledgementState"));

		// On failure each optional field keeps its previous value, and only a stack trace is
		// printed.
		try {
			groupAlarmId = element.getChildText("GroupAlarmID");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			alarmChatEnabled = element.getChildBoolean("IsAlarmChatEnabled");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			extendedResponse = element.getChildText("ExtendedResponse");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.RSP_ALARM;
	}

	public RspAlarm() {}

}
