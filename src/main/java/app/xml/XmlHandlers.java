/*
 * Static registry for one Provider that builds parsers and message factories. setProvider must run
 * before getMessageFactory or createParser; until then both throw RuntimeException.
 */
package app.xml;

public abstract class XmlHandlers {

    private static Provider provider;

    private static void ensureProvider() {
        if (provider == null) {
            throw new RuntimeException("No XMLHandlerFactory available!!!");
        }
    }

    public static XmlResponseWriter getMessageFactory() {
        ensureProvider();
        return provider.createMessageFactory();
    }

    public static XmlParser createParser(String xmlString) throws XmlException {
        ensureProvider();
        return provider.createParser(xmlString);
    }

    public static void setProvider(Provider provider) {
        // Null is rejected, so after the first successful call the provider stays set; later calls
        // replace it.
        if (provider == null) {
            throw new IllegalArgumentException("provider mustn't be null!!!");
        }
        XmlHandlers.provider = provider;
    }

    public interface Provider {
        XmlResponseWriter createMessageFactory();

        XmlParser createParser(String xmlString) throws XmlException;
    }
}
