/*
 * Checked exception, optionally with a message, that IXMLMessageSocket.sendMessage declares.
 */
package ch.welvemex.mobile.com.xml;

public class AcknowledgeTimeoutException extends Exception {

    public AcknowledgeTimeoutException() {
        super();
    }

    public AcknowledgeTimeoutException(String message) {
        super(message);
    }

}
