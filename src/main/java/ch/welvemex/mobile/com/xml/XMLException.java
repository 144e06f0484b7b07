/*
 * Checked exception that XMLConstructor throws for SAX failures, carrying only their text.
 */
package ch.welvemex.mobile.com.xml;

public class XMLException extends Exception {

    public XMLException() {
    }

    public XMLException(String msg) {
        super(msg);
    }
}
