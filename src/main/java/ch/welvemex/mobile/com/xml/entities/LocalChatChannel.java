/*
 * Pairs a channel ID with the ID of its latest local message and serializes both as the ChannelId
 * and LatestLocalMessageId elements.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

/**
 * Represents a local chat channel
 */

public class LocalChatChannel implements XMLSerializable {

	/**
	 * ID of the local channel
	 */
	protected int channedId;
	
	/**
	 * ID of the last messageID in this channel
	 */
	protected int lastLocalMessageId;
	
	public LocalChatChannel() {
		this.channedId = 0;
		this.lastLocalMessageId = 0;
	}
	
	public LocalChatChannel(int channedId, int lastLocalMessageId) {
		this.channedId = channedId;
		this.lastLocalMessageId = lastLocalMessageId;
	}

	public int getChannedId() {
		return channedId;
	}

	public void setChannedId(int channedId) {
		this.channedId = channedId;
	}

	public int getLastLocalMessageId() {
		return lastLocalMessageId;
	}

	public void setLastLocalMessageId(int lastLocalMessageId) {
		this.lastLocalMessageId = lastLocalMessageId;
	}

	@Override
	public void toXML(XMLWriter writer) throws XMLException {
		// Element names differ from the field names, for example lastLocalMessageId goes out as
		// LatestLocalMessageId; fromXML must read the same names.
		writer.writeInt("ChannelId", channedId);
		writer.writeInt("LatestLocalMessageId", lastLocalMessageId);

	}

	@Override
	public void fromXML(XMLReader reader) throws ParseException {
		// Both elements are read without fallback, so a missing or unparsable LatestLocalMessageId
		// raises ParseException after channedId was already overwritten.
		this.channedId = reader.readInt("ChannelId");
		this.lastLocalMessageId = reader.readInt("LatestLocalMessageId");
	}

}
