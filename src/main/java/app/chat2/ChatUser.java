/*
 * Holds a chat user's name, status and numeric ID and maps them to and from the Name, Status and
 * UserID elements in that order. readFrom reads all three whether or not they are present, and the
 * no-argument constructor leaves every field unset until readFrom runs.
 */
package app.chat2;

import ch.welvemex.mobile.com.xml.entities.XmlEntity;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ChatUser implements XmlEntity {

    private String name;

    private String status;

    private int userId;

    public ChatUser() {
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeTo(XmlWriter writer) throws MessageTooLargeException {
        writer.putString("Name", this.name);
        writer.putString("Status", this.status);
        writer.putInt("UserID", this.userId);
    }

    @Override
    public void readFrom(XmlNavigator navigator) throws XmlException {
        this.name = navigator.getChildText("Name");
        this.status = navigator.getChildText("Status");
        this.userId = navigator.getChildInt("UserID");
    }

    public String getStatus() {
        return status;
    }

    public int getUserId() {
        return userId;
    }
}
