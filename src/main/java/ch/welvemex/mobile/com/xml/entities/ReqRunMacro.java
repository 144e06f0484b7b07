/*
 * Macro run request built through setters. It holds an ID, a run ID, the location data handled by
 * WithLocation and an AdditionalData map of key/value strings. writeTo and readFrom handle these
 * parts in the same order.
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

public class ReqRunMacro extends WithLocation {
	public ReqRunMacro() {
		super("DeviceTimestamp");
	}

	/**
	 * Starts empty rather than null, so writeTo works before the setters are called.
	 */
	private String id = "";

	private String runId = "";

	/**
	 * Written through writeMap, so keys and values must be Strings; readFrom replaces it with a
	 * new map instead of merging.
	 */
	private Map additionalData = new HashMap();

	public void setId(String id)
	{
		this.id = id;
	}

	public void setRunId(String runId)
	{
		this.runId = runId;
	}

	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		writer.putString("ID", id);
		writer.putString("RunID", runId);
		writeLocations(writer);
		writeMap(writer, additionalData, "AdditionalData", "Data", "key");
	}

	public void readFrom(XmlNavigator element) throws XmlException
	{
		id = element.getChildText("ID");
		runId = element.getChildText("RunID");
		readLocations(element);
		additionalData = readMap(element, "AdditionalData", "Data", "key");
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.REQ_RUN_MACRO;
	}

	public Map getAdditionalData()
	{
		return additionalData;
	}

	public String getId()
	{
		return id;
	}

	public String getRunId()
	{
		return runId;
	}

	/**
	 * @param additionalData
	 *            The additionalData to set.
	 */
	public void setAdditionalData(Map additionalData)
	{
		this.additionalData = additionalData;
	}

}
