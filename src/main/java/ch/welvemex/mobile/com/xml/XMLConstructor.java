/*
 * Builds one protocol message as indented UTF-8 XML by sending SAX events to a TransformerHandler
 * that writes into an in-memory StringWriter. Calls run in order: the constructor starts the
 * document, writeStartXML opens the RSPMD envelope and the message element, the XMLWriter methods
 * write the body, writeEndXML closes both elements and ends the document, and getXML returns the
 * text. Each instance yields one document. SAX failures become an XMLException that carries only
 * their text.
 */
package ch.welvemex.mobile.com.xml;

import ch.welvemex.mobile.common.Timing;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XMLConstructor implements IXMLConstructor, XMLWriter {

	private TransformerHandler xml;
	private StringWriter out;

	/**
	 * Any failure while setting up the factory or the handler escapes as a checked exception,
	 * which JSE6XMLHandlerProvider turns into a RuntimeException.
	 */
	public XMLConstructor() throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, SAXException {
		SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory
				.newInstance();
		xml = factory.newTransformerHandler();
		Transformer serializer = xml.getTransformer();
		serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		serializer.setOutputProperty(OutputKeys.INDENT, "yes");
		out = new StringWriter();
		Result result = new StreamResult(out);
		xml.setResult(result);
		xml.startDocument();
	}

	@Override
	public String getXML() {
		// The text is a complete document only after writeEndXML has run.
		return out.toString();
	}

	/**
	 * Closes the message element before RSPMD, in reverse of writeStartXML, so it needs the same
	 * type that opened the message.
	 */
	public void writeEndXML(IMessageType xmlMessageType) throws XMLException {
		try {
			endElement(xmlMessageType.getXMLTagName());
			endElement(XMLConstants.RSPMD_TAG);
			xml.endDocument();
		} catch (SAXException e) {
			throw new XMLException(e.toString());
		}
	}

	public void writeStartXML(int invokeID, IMessageType xmlMessageType)
			throws XMLException {
		try {
			final AttributesImpl attributes = new AttributesImpl();
			// VERSION 2 is written as "2". The timestamp is taken when the envelope is opened, not
			// when the text is later sent.
			addAttribute(attributes, XMLConstants.VERSION_TAG, XMLConstants.VERSION + "");
			addAttribute(attributes, XMLConstants.INVOKE_ID_TAG, invokeID + "");
			addAttribute(attributes, XMLConstants.SENDER_TIMESTAMP, Timing
					.currentMillisSinceJanuary1970()
					+ "");
			startElement(XMLConstants.RSPMD_TAG, attributes);
			startElement(xmlMessageType.getXMLTagName());
		} catch (SAXException e) {
			throw new XMLException(e.toString());
		}
	}

	private void addAttribute(AttributesImpl attributes, String name,
			String value) {
		attributes.addAttribute("", "", name, "", value);
	}

	public void endElement(String name) throws XMLException {
		try {
			xml.endElement("", "", name);
		} catch (SAXException e) {
			throw new XMLException(e.toString());
		}
	}

	/**
	 * Unlike the other overloads, this one lets a SAXException escape unwrapped.
	 */
	public void startElement(String name, AttributesImpl atts)
			throws SAXException {
		xml.startElement("", "", name, atts);
	}

	public void startElement(String name) throws XMLException {
		try {
			startElement(name, new AttributesImpl());
		} catch (SAXException e) {
			throw new XMLException(e.toString());
		}
	}

	public void writeLong(String name, long value) throws XMLException {
		writeString(name, "" + value);
	}

	public void writeBoolean(String name, boolean value) throws XMLException {
		writeString(name, "" + value);
	}

	public void writeInt(String name, int value) throws XMLException {
		writeString(name, "" + value);
	}

	/**
	 * A null value throws a NullPointerException from toCharArray, and that exception is not
	 * converted to an XMLException.
	 */
	public void writeString(String name, String value) throws XMLException {
		try {
			xml.startElement("", "", name, new AttributesImpl());
			char[] data = value.toCharArray();
			xml.characters(data, 0, data.length);
			endElement(name);
		} catch (SAXException e) {
			throw new XMLException(e.toString());
		}
	}

	/**
	 * Truncates the text, without rounding, to at most 15 characters in total with any exponent
	 * kept. For example, 1.2345678901234567 becomes "1.2345678901234". For 1.2345678901234567E-5,
	 * the exponent "E-5" is kept and the mantissa is cut to 12 characters, giving
	 * "1.2345678901E-5".
	 */
	public void writeDouble(String name, double value) throws XMLException {
		String text = "" + value;
		int expIndex = text.indexOf('E');
		String exp = expIndex < 0 ? "" : text.substring(expIndex);
		if (expIndex >= 0) {
			text = text.substring(0, expIndex);
		}
		text = text.substring(0, Math.min(15 - exp.length(), text.length())) + exp;
		writeString(name, text);
	}

	/**
	 * Attributes are added in the map's iteration order, and a null key or value fails in
	 * toString.
	 */
	public void startElement(String name, Map<String, String> attributes)
			throws XMLException {
		AttributesImpl attrs = new AttributesImpl();
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			addAttribute(attrs, entry.getKey().toString(), entry
					.getValue().toString());
		}
		try {
			startElement(name, attrs);
		} catch (SAXException e) {
			throw new XMLException("Error while starting new element: "
					+ e.toString());
		}
	}

	/**
	 * Writes text into whichever element is currently open, without opening an element of its own.
	 */
	public void writeText(String value) throws XMLException {
		try {
			char[] data = value.toCharArray();
			xml.characters(data, 0, data.length);
		} catch (SAXException e) {
			throw new XMLException(e.toString());
		}
	}

	/**
	 * Returns this same object, so the envelope and the body share one handler and one buffer.
	 */
	@Override
	public XMLWriter getWriter() {
		return this;
	}

}
