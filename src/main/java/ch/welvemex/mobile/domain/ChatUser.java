/*
 * Holds a chat participant's id, name, status and colour, which persist writes to a data stream in
 * a fixed order, plus a talking state that lives only in memory.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.controller.ChatController;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChatUser implements Persistable {
    private int userID;
    private String name;
    private String status;
    /**
     * Starts empty, which isInactive counts as inactive until setColor gives a value.
     */
    private String color = "";
    /**
     * The talking fields are skipped by JSON persistence and not written by persist, so after
     * loading they are back at false and 0.
     */
    @PersistanceManager.JsonIgnore
    private boolean isTalking = false;
    @PersistanceManager.JsonIgnore
    private long lastTimeTalking = 0;

    public ChatUser() {
    }

    public ChatUser(String name, String status, int userID) {
        super();
        this.name = name;
        this.status = status;
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    @Override
    public void persist(DataOutputStream dos) throws IOException {
        // The order must match unpersist. writeUTF throws NullPointerException on null, so name,
        // status and colour must all be set.
        dos.writeInt(userID);
        dos.writeUTF(name);
        dos.writeUTF(status);
        dos.writeUTF(color);
    }

    @Override
    public void unpersist(DataInputStream dis) throws IOException {
        userID = dis.readInt();
        name = dis.readUTF();
        status = dis.readUTF();
        color = dis.readUTF();
    }

    /**
     * Refreshes only name and status; the id and colour keep their values.
     */
    public void updateUser(app.chat2.ChatUser chatUser) {
        this.name = chatUser.getName();
        this.status = chatUser.getStatus();
    }

    public boolean isOwnUser() {
        return userID == ChatController.OWN_USER_ID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getUserID() {
        return userID;
    }

    @Override
    public String toString() {
        return name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    /**
     * True for a user who is in no chat channel any more: the controller then clears the colour.
     */
    public boolean isInactive() {
        return color == null || color.isEmpty();
    }

    public boolean isTalking() {
        return isTalking;
    }

    public void setTalking(boolean talking) {
        this.isTalking = talking;
    }

    public long getLastTimeTalking() {
        return lastTimeTalking;
    }

    public void setLastTimeTalking(long lastTimeTalking) {
        this.lastTimeTalking = lastTimeTalking;
    }
}
