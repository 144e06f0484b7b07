/*
 * Pairs a channel id with the newest message id known for it and serializes both as integer XML
 * elements. The no-argument constructor leaves both at zero until readFrom fills them.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ChannelState implements XmlEntity {
    protected int channelId = 0;
    protected int latestMessageId = 0;

    public ChannelState() {
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getChannelId() {
        return channelId;
    }

    @Override
    public void writeTo(XmlWriter fieldContainer) throws MessageTooLargeException {
        fieldContainer.putInt("ChannelId", channelId);
        // The element is named LatestLocalMessageId, not LatestMessageId, and readFrom must use
        // the same name.
        fieldContainer.putInt("LatestLocalMessageId", latestMessageId);
    }

    @Override
    public void readFrom(XmlNavigator input) throws XmlException {
        channelId = input.getChildInt("ChannelId");
        latestMessageId = input.getChildInt("LatestLocalMessageId");
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getLatestMessageId() {
        return latestMessageId;
    }


    public ChannelState(int channelId, int latestMessageId) {
        this.channelId = channelId;
        this.latestMessageId = latestMessageId;
    }


}
