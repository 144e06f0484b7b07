/*
 * Route action request. Setters build an outgoing action with run, route and checkpoint ids.
 * readFrom fills the same fields from the Action, RunID, RouteID and CheckpointID elements and the
 * optional Value element.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ReqRouteAction extends BaseXmlMessage {

	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		// action is written by constant name, so it must be set before writeTo.
		writer.putString("Action", action.name());
		writer.putString("RunID", runId);
		writer.putInt("RouteID", routeId);
		writer.putInt("CheckpointID", checkpointId);
		// A null value leaves out the element, and readFrom turns a missing Value back into null,
		// so null survives a write and read.
		if (value != null)
		{
			writer.putString("Value", value);
		}
	}

	public void readFrom(XmlNavigator element) throws XmlException
	{
		// Enum.valueOf throws IllegalArgumentException for an unknown action name.
		action = AlarmControlAction.valueOf(element.getChildText("Action"));
		runId = element.getChildText("RunID");
		routeId = element.getChildInt("RouteID");
		checkpointId = element.getChildInt("CheckpointID");
		try
		{
			value = element.getChildText("Value");
		}
		catch (XmlException xmle)
		{
			value = null;
		}
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.REQ_ROUTE_ACTION;
	}

	private AlarmControlAction action;

	private String runId;

	private int routeId;

	private int checkpointId;

	/**
	 * Optional; null means no Value element.
	 */
	private String value;

	public AlarmControlAction getAction()
	{
		return action;
	}

	public int getCheckpointId()
	{
		return checkpointId;
	}

	public int getRouteId()
	{
		return routeId;
	}

	public String getRunId()
	{
		return runId;
	}

	public String getValue()
	{
		return value;
	}

	public void setAction(AlarmControlAction action)
	{
		this.action = action;
	}

	public void setCheckpointId(int checkpointId)
	{
		this.checkpointId = checkpointId;
	}

	public void setRouteId(int routeId)
	{
		this.routeId = routeId;
	}

	public void setRunId(String runId)
	{
		this.runId = runId;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

}
