/*
 * Operations on one server link: sending messages and responses, setting and checking a session
 * key, toggling encryption, building a heartbeat task from an interval and timeout, address
 * lookup, and close or shutdown.
 */
package app.xml;

import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;

import java.net.InetAddress;

public interface ServerConnection {
    boolean isAttachmentServerSupported(byte type);

    boolean checkSessionKey(String sessionKey);

    void close();

    InetAddress getAddress();

    String getHostName();

    boolean isConnected();

    Runnable createHeartbeatTask(int interval, int timeout);

    void sendMessage(BaseXmlMessage xmlMsg);

    void sendResponse(BaseXmlMessage xmlMsg);

    void setEncrypted(boolean isEncrypted);

    void setSessionKey(String sessionKey);

    void shutdown();
}
