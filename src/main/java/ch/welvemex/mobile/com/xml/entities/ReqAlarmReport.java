/*
 * Message carrying one server GUID, written and read as the ServerGUID child of the message body.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ReqAlarmReport extends BaseXmlMessage {

	private String serverGuid;

	public ReqAlarmReport(String serverGuid) {
		this.serverGuid = serverGuid;
	}

	/**
	 * Also sets the inherited invokeId, which toXml puts into the message header.
	 */
	protected ReqAlarmReport(int invokeId, String serverGuid) {
		super();
		this.invokeId = invokeId;
		this.serverGuid = serverGuid;
	}

	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		writer.putString("ServerGUID", serverGuid);
	}

	public void readFrom(XmlNavigator element) throws XmlException
	{
		serverGuid = element.getChildText("ServerGUID");
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.REQ_ALARM_REPORT;
	}

	/**
	 * Leaves serverGuid null until readFrom fills it.
	 */
	public ReqAlarmReport() {}

}
