/*
 * Checked exception with message text only, declared by DefaultXmlFactory.createParser.
 */
package app.xml;

public class XmlException extends Exception {
    public XmlException(String text) {
        super(text);
    }
}
