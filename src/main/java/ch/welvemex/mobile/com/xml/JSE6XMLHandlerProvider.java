/*
 * Provider that returns a new XMLConstructor on each call, rethrowing any construction failure as
 * a RuntimeException with its text, and a new XMLParser for each message string.
 */
package ch.welvemex.mobile.com.xml;

public class JSE6XMLHandlerProvider implements XMLHandlerFactory.XMLHandlerProvider {

    @Override
    public IXMLConstructor getConstructor() {
        try {
            return new XMLConstructor();
        } catch (Exception e) {
            throw new RuntimeException("Exceptiong while creating XMLConstructor: " + e.toString());
        }
    }

    @Override
    public IXMLParser getParser(String rspmd) throws ParseException {
        return new XMLParser(rspmd);
    }

}
