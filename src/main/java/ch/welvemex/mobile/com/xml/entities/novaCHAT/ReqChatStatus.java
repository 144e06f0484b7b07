/*
 * Requests chat status by sending one Channel element per ChannelState, each filled by that
 * state's own writeTo; readFrom rebuilds the list from those elements.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;
import ch.welvemex.mobile.com.xml.entities.ChannelState;

import java.util.ArrayList;
import java.util.List;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ReqChatStatus extends BaseXmlMessage {

    private List channels;

    /**
     * Keeps the caller's list itself, so later changes to that list show up in what writeTo emits.
     */
    public ReqChatStatus(List<ChannelState> channels) {
        this.channels = channels;
    }

    @Override
    public void writeTo(XmlWriter w) throws MessageTooLargeException {
        // A null list writes no Channel elements, which is the same output as an empty list.
        if (channels != null) {
            for (ChannelState channel : (List<ChannelState>)channels) {
                w.startElement("Channel");
                channel.writeTo(w);
                w.endElement("Channel");
            }
        }
    }

    @Override
    public void readFrom(XmlNavigator r) throws XmlException {
        // Reading always yields a list, which is empty when there is no Channel child.
        channels = new ArrayList();
        r.forEachChild("Channel", new XmlNavigator.NodeAction() {
            @Override
            public void apply(XmlNavigator r) throws XmlException {
                ChannelState current = new ChannelState();
                current.readFrom(r);
                channels.add(current);
            }
        });
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.REQ_CHAT_STATUS;
    }
}
