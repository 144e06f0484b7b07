/*
 * Models one chat participant, built from name, status and id or read by unpersist, with color and
 * talking state set afterwards by callers. updateFrom refreshes only name and status from an
 * app.chat2.ChatUser, leaving id, color and talking state alone.
 */
package app.alert3;

import java.io.DataInputStream;
import java.io.IOException;

import ch.welvemex.mobile.controller.ChatController;
import connection.Persistence;
import connection.Unpersistable;

public class ChatUser implements Unpersistable {

    private String color = "";

    @Persistence.Persisted
    private boolean isTalking = false;

    @Persistence.Persisted
    private long lastTimeTalking = 0;

    private String name;

    private String status;

    private int userID;

    public ChatUser() {
    }

    public String getColor() {
        return color;
    }

    public long getLastTimeTalking() {
        return lastTimeTalking;
    }

    public String getName() {
        return name;
    }

    public int getUserID() {
        return userID;
    }

    /**
     * A user made by the no-arg constructor has userID 0 until unpersist runs.
     */
    public boolean isSelf() {
        return userID == ChatController.OWN_USER_ID;
    }

    public boolean isTalking() {
        return isTalking;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setLastTimeTalking(long lastTimeTalking) {
        this.lastTimeTalking = lastTimeTalking;
    }

    public void setTalking(boolean isTalking) {
        this.isTalking = isTalking;
    }

    /**
     * Leaves userID, color and talking state unchanged.
     */
    public void updateFrom(app.chat2.ChatUser chatUser) {
        this.name = chatUser.getName();
        this.status = chatUser.getStatus();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Reads id, name, status and color in that order; isTalking and lastTimeTalking are not read
     * here and keep their current values.
     */
    @Override
    public void unpersist(DataInputStream stream) throws IOException {
        this.userID = stream.readInt();
        this.name = stream.readUTF();
        this.status = stream.readUTF();
        this.color = stream.readUTF();
    }

    public ChatUser(String name, String status, int userID) {
        this.name = name;
        this.status = status;
        this.userID = userID;
    }
}
