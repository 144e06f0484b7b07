/*
 * Callbacks for connect, disconnect and shutdown, errors, received BaseXmlMessage objects, and
 * progress as current and total with a status.
 */
package app.xml;

import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;

import java.io.IOException;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();

    void onError(String xml, Exception exc);

    void onIoError(IOException exception);

    void onMessage(BaseXmlMessage baseXmlMessage);

    void onProgress(long current, long total, int status);

    void onShutdown();
}
