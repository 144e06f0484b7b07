/*
 * Message reporting a reached checkpoint as RouteID, CheckpointID and PrimaryCheckpointUsed. The
 * sender fills the fields through the setters before writeTo; on read, all three elements are
 * required.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndRouteCheckpointReached extends BaseXmlMessage
{
	private int routeId;
	private int checkpointId;
	private boolean primaryCheckpointUsed;
	
	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		aWriter.putInt("RouteID", routeId);
		aWriter.putInt("CheckpointID", checkpointId);
		aWriter.putBoolean("PrimaryCheckpointUsed", primaryCheckpointUsed);
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
		// A missing element stops the read with an XmlException and leaves the fields after it
		// unchanged.
		routeId = aNavigator.getChildInt("RouteID");
		checkpointId = aNavigator.getChildInt("CheckpointID");
		primaryCheckpointUsed = aNavigator.getChildBoolean("PrimaryCheckpointUsed");
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_ROUTE_CHECKPOINT_REACHED;
	}
	
	public void setCheckpointId(int aCheckpointId)
	{
		checkpointId = aCheckpointId;
	}
	
	public void setPrimaryCheckpointUsed(boolean aPrimaryCheckpointUsed)
	{
		primaryCheckpointUsed = aPrimaryCheckpointUsed;
	}
	
	public void setRouteId(int aRouteId)
	{
		routeId = aRouteId;
	}
}
