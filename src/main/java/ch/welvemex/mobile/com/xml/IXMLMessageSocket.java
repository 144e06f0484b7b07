package ch.welvemex.mobile.com.xml;

import ch.welvemex.mobile.com.InvalidClientCertificateException;
import ch.welvemex.mobile.com.ServerCertificateInvalidException;
import ch.welvemex.mobile.com.UnknownSSLErrorException;
import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;
import ch.welvemex.mobile.common.EncryptionManager;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Transport of XMLMessage objects to the server. sendMessage declares an acknowledgement timeout
 * among its failures. postUnacknowledgedMessage declares only XMLException.
 */
public interface IXMLMessageSocket {

    public abstract void close();

    public abstract String getConnectionUri();

    /**
     * returns the ip-address of the local device that is currently connected with the server
     * 
     * @return the ip-address of the local device that is currently connected with the server or
     *         null, if there is currently no connection between the client and the server
     */
    public abstract InetAddress getCurrentConnectedLocalInetAddress();

    /**
     * The preamble is a single byte; callers ask per attachment whether the connected peer accepts
     * it.
     */
    public abstract boolean isAttachmentPreambleSupported(byte preamble);

    /**
     * tagName is compared against the element names returned by IMessageType.getXMLTagName.
     */
    public abstract boolean isMessageSupported(String tagName);

    public abstract boolean isOnTls();

    public abstract void postUnacknowledgedMessage(BaseXmlMessage message)
            throws ch.welvemex.mobile.com.xml.XMLException;

    /**
     * sends an XMLMessage over this TCP-Socket
     * 
     * @param message
     *            the XMLMessage to be sent
     * @throws IOException
     */
    public abstract void sendMessage(BaseXmlMessage message) throws XMLException,
            ch.welvemex.mobile.com.xml.AcknowledgeTimeoutException, IOException,
            EncryptionManager.EncryptionException;

    public abstract void setServerSupportedMessages(String serversupportedMessages);

    public abstract void shutdown();

    public abstract Runnable startRTTMonitor(int interval, int threshold);

    /**
     * Separate checked exceptions distinguish a rejected server certificate, a rejected client
     * certificate and any other SSL failure, so callers can react to each.
     */
    public abstract void switchToTLS(boolean needsClientAuthentication)
            throws ServerCertificateInvalidException,
            UnknownSSLErrorException,
            InvalidClientCertificateException;

}
