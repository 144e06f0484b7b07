package app.xml;

/**
 * Raised by the message writers when a message cannot be written (XmlStreamWriter wraps every SAX
 * failure in it). Only the text of the cause is kept.
 */
public class MessageTooLargeException extends Exception {
    public MessageTooLargeException(String text) {
        super(text);
    }
}
