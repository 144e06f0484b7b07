/*
 * Checked exception, with or without a message, declared by getParser in the provider and the
 * factory.
 */
package ch.welvemex.mobile.com.xml;

public class ParseException extends Exception {

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }
}
