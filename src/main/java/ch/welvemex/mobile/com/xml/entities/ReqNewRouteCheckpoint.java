/*
 * Route checkpoint message whose fields are filled only by readFrom and exposed through getters;
 * there are no setters or argument constructors. writeTo emits the same child elements in the
 * order readFrom reads them. Only AdditionalCheckpointValue is optional; every other element is
 * required, and its absence makes readFrom throw.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ReqNewRouteCheckpoint extends BaseXmlMessage {

	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		writer.putInt("RouteID", routeId);
		writer.putString("RouteDescription", routeDescription);
		writer.putInt("CheckpointID", checkpointId);
		writer.putString("CheckpointDescription", checkpointDescription);
		writer.putInt("TimeToReach", timeToReach);
		writer.putInt("MaxTimeToExtend", maxTimeToExtend);
		// Both checkpoint types are written by constant name, so calling writeTo on an instance
		// that readFrom has not filled throws a NullPointerException.
		writer.putString("CheckpointType", checkpointType.name());
		writer.putString("CheckpointValue", checkpointValue);
		writer.putString("AdditionalCheckpointType", additionalCheckpointType.name());
		// A null value leaves the element out entirely, and readFrom maps the missing element back
		// to null.
		if (additionalCheckpointValue != null)
		{
			writer.putString("AdditionalCheckpointValue", additionalCheckpointValue);
		}
		writer.putBoolean("AllowConnectionLoss", allowConnectionLoss);
	}

	public void readFrom(XmlNavigator element) throws XmlException
	{
		routeId = element.getChildInt("RouteID");
		routeDescription = element.getChildText("RouteDescription");
		checkpointId = element.getChildInt("CheckpointID");
		checkpointDescription = element.getChildText("CheckpointDescription");
		timeToReach = element.getChildInt("TimeToReach");
		maxTimeToExtend = element.getChildInt("MaxTimeToExtend");
		// Enum.valueOf throws IllegalArgumentException for an unknown type name, ending the read
		// with the later fields unset.
		checkpointType = StartTriggerType.valueOf(element.getChildText("CheckpointType"));
		checkpointValue = element.getChildText("CheckpointValue");
		additionalCheckpointType = StartTriggerType.valueOf(element.getChildText("AdditionalCheckpointType"));
		// This is the only optional element; the catch keeps an absent value as null instead of
		// failing the whole message.
		try
		{
			additionalCheckpointValue = element.getChildText("AdditionalCheckpointValue");
		}
		catch (XmlException xmle)
		{
			additionalCheckpointValue = null;
		}
		allowConnectionLoss = element.getChildBoolean("AllowConnectionLoss");
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.REQ_NEW_ROUTE_CHECKPOINT;
	}

	private int routeId;

	private String routeDescription;

	private int checkpointId;

	private String checkpointDescription;

	private int timeToReach;

	private int maxTimeToExtend;

	/**
	 * Trigger type read from CheckpointType by its constant name.
	 */
	private StartTriggerType checkpointType;

	private String checkpointValue;

	/**
	 * Second trigger type; it is always present in the XML, even when its value element is left
	 * out.
	 */
	private StartTriggerType additionalCheckpointType;

	/**
	 * Null when the AdditionalCheckpointValue element was absent.
	 */
	private String additionalCheckpointValue;

	private boolean allowConnectionLoss;

	/**
	 * @return Returns the additionalCheckpointType.
	 */
	public StartTriggerType getAdditionalCheckpointType()
	{
		return additionalCheckpointType;
	}

	/**
	 * @return Returns the additionalCheckpointValue.
	 */
	public String getAdditionalCheckpointValue()
	{
		return additionalCheckpointValue;
	}

	/**
	 * @return Returns the checkpointDescription.
	 */
	public String getCheckpointDescription()
	{
		return checkpointDescription;
	}

	/**
	 * @return Returns the checkpointId.
	 */
	public int getCheckpointId()
	{
		return checkpointId;
	}

	/**
	 * @return Returns the checkpointType.
	 */
	public StartTriggerType getCheckpointType()
	{
		return checkpointType;
	}

	/**
	 * @return Returns the checkpointValue.
	 */
	public String getCheckpointValue()
	{
		return checkpointValue;
	}

	/**
	 * @return Returns the maxTimeToExtend.
	 */
	public int getMaxTimeToExtend()
	{
		return maxTimeToExtend;
	}

	/**
	 * @return Returns the routeDescription.
	 */
	public String getRouteDescription()
	{
		return routeDescription;
	}

	/**
	 * @return Returns the routeId.
	 */
	public int getRouteId()
	{
		return routeId;
	}

	/**
	 * @return Returns the timeToReach.
	 */
	public int getTimeToReach()
	{
		return timeToReach;
	}

	/**
	 * @return Returns the allowConnectionLoss.
	 */
	public boolean isAllowConnectionLoss()
	{
		return allowConnectionLoss;
	}
}
