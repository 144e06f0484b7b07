/*
 * Static holder for one XMLHandlerProvider through which callers get constructors and parsers.
 * setProvider must run before getConstructor or getParser, which otherwise throw a
 * RuntimeException. A null provider is rejected, and a later call to setProvider replaces the
 * earlier provider.
 */
package ch.welvemex.mobile.com.xml;

public class XMLHandlerFactory {

	private static XMLHandlerProvider provider = null;

	public static IXMLConstructor getConstructor() {
		ensureProvider();
		return provider.getConstructor();
	}

	public static IXMLParser getParser(String message) throws ParseException {
		ensureProvider();
		return provider.getParser(message);
	}

	private static void ensureProvider() {
		if (provider == null) {
			throw new RuntimeException("No XMLHandlerFactory available!!!");
		}
	}

	public static void setProvider(XMLHandlerProvider provider) {
		if (provider == null) {
			throw new IllegalArgumentException(
					"provider mustn't be null!!!");
		}
		XMLHandlerFactory.provider = provider;
	}

	public interface XMLHandlerProvider {
		public IXMLConstructor getConstructor();

		public IXMLParser getParser(String message) throws ParseException;
	}
}
