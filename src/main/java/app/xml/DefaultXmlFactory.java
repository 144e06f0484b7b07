/*
 * Provides an XmlStreamWriter for output and a DomXmlParser for a given string; any exception
 * while building the writer is rethrown unchecked, keeping only its text.
 */
package app.xml;

public class DefaultXmlFactory implements XmlHandlers.Provider {
    @Override
    public XmlResponseWriter createMessageFactory() {
        try {
            return new XmlStreamWriter();
        } catch (Exception e) {
            throw new RuntimeException("Exceptiong while creating XMLConstructor: " + e.toString());
        }
    }

    @Override
    public XmlParser createParser(String xmlString) throws XmlException {
        return new DomXmlParser(xmlString);
    }
}
