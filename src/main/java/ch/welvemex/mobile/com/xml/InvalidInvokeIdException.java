/*
 * Checked exception, with or without a message, that IXMLParser.getInvokeID declares.
 */
package ch.welvemex.mobile.com.xml;

public class InvalidInvokeIdException extends Exception {

    public InvalidInvokeIdException() {
        super();
    }

    public InvalidInvokeIdException(String message) {
        super(message);
    }
}
