/*
 * Holds a chat update carried as XML: the kinds of user and channel update, a list of users, a
 * list of channel updates and the receiving user's own id. readFrom builds both lists through
 * forEachChild callbacks that append to the fields. writeTo emits the same elements and wraps each
 * user and channel in its own element. The class has no constructor or setters, so its fields hold
 * data only after readFrom has run.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;

import java.util.ArrayList;
import java.util.List;

import app.chat2.ChatChannelUpdate;
import app.chat2.ChatUser;
import app.chat2.CompletionLevel;
import app.chat2.SyncLevel;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndChatUpdate extends BaseXmlMessage {

    private CompletionLevel userUpdateKind;
    private SyncLevel channelUpdateKind;
    private int yourUserId;
    /**
     * Raw list that holds ChatChannelUpdate objects; writeTo casts it back before writing.
     */
    private List channels;
    private List users;

    @Override
    public void writeTo(XmlWriter w) throws MessageTooLargeException {
        w.putString("UserUpdateKind", userUpdateKind.name());
        w.putString("ChannelUpdateKind", channelUpdateKind.name());
        for (ChatUser user : (List<ChatUser>) users) {
            w.startElement("User");
            user.writeTo(w);
            w.endElement("User");
        }
        for (ChatChannelUpdate channel : (List<ChatChannelUpdate>)channels) {
            w.startElement("Channel");
            channel.writeTo(w);
            w.endElement("Channel");
        }
        // The id is written as text and read back with getChildInt.
        w.putString("YourUserID", String.valueOf(yourUserId));
    }

    @Override
    public void readFrom(XmlNavigator r) throws XmlException {
        userUpdateKind = CompletionLevel.valueOf(r.getChildText("UserUpdateKind"));
        channelUpdateKind = SyncLevel.valueOf(r.getChildText("ChannelUpdateKind"));
        // The list must exist before forEachChild runs, since the callback below adds to this
        // field; a message with no User children ends up with an empty list.
        this.users = new ArrayList();
        r.forEachChild("User", new XmlNavigator.NodeAction() {

            @Override
            public void apply(XmlNavigator r) throws XmlException {
                ChatUser current = new ChatUser();
                current.readFrom(r);
                users.add(current);
            }
        });
        this.channels = new ArrayList();
        r.forEachChild("Channel", new XmlNavigator.NodeAction() {

            @Override
            public void apply(XmlNavigator r) throws XmlException {
                // Each channel update receives the enclosing message, which already has both
                // update kinds and the users list set at this point.
                ChatChannelUpdate chatChannelUpdate = new ChatChannelUpdate(IndChatUpdate.this);
                chatChannelUpdate.readFrom(r);
                channels.add(chatChannelUpdate);
            }
        });
        yourUserId = r.getChildInt("YourUserID");
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.IND_CHAT_UPDATE;
    }

    public SyncLevel getChannelUpdateKind() {
        return channelUpdateKind;
    }

    public List getChannels() {
        return channels;
    }

    public CompletionLevel getUserUpdateKind() {
        return userUpdateKind;
    }

    public List getUsers() {
        return users;
    }

    public int getYourUserId() {
        return yourUserId;
    }
}
