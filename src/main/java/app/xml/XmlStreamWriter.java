/*
 * Streams one message as XML through a SAX TransformerHandler into an in-memory StringWriter,
 * UTF-8 and indented. The constructor starts the document; startMessage opens an RSPMD root with
 * version, invokeID and senderTimestamp attributes plus an element named after the type. The put
 * methods each add a complete element with text, while startElement and putMap leave theirs open
 * for endElement. endMessage closes type and root and ends the document, after which getOutput
 * holds the full text; every SAXException is rethrown as MessageTooLargeException carrying its
 * text.
 */
package app.xml;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import app.diagnostics.Timing2;

public class XmlStreamWriter implements XmlResponseWriter, XmlWriter {
    private StringWriter buffer;
    private TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();

    public XmlStreamWriter() throws TransformerConfigurationException, SAXException {
        Transformer transformer = this.handler.getTransformer();
        transformer.setOutputProperty("encoding", "UTF-8");
        transformer.setOutputProperty("indent", "yes");
        this.buffer = new StringWriter();
        this.handler.setResult(new StreamResult(this.buffer));
        // Because the document starts here and ends in endMessage, one instance writes a single
        // message.
        this.handler.startDocument();
    }

    private void addAttribute(AttributesImpl atts, String key, String value) {
        // Only the qualified name is set; namespace URI, local name and type stay empty.
        atts.addAttribute("", "", key, "", value);
    }

    @Override
    public void putLong(String name, long value) throws MessageTooLargeException {
        // Decimal text, e.g. putLong("id", 42) writes <id>42</id>; putInt and putBoolean do the
        // same with their values.
        putString(name, "" + value);
    }

    @Override
    public void endMessage(NamedMessageType type) throws MessageTooLargeException {
        try {
            // Closes in reverse of startMessage; any element still open from startElement or
            // putMap must be closed by the caller first.
            endElement(type.getName());
            endElement("RSPMD");
            this.handler.endDocument();
        } catch (SAXException e) {
            throw new MessageTooLargeException(e.toString());
        }
    }

    @Override
    public void startElement(String name) throws MessageTooLargeException {
        try {
            startRawElement(name, new AttributesImpl());
        } catch (SAXException e) {
            throw new MessageTooLargeException(e.toString());
        }
    }

    @Override
    public void endElement(String name) throws MessageTooLargeException {
        try {
            this.handler.endElement("", "", name);
        } catch (SAXException e) {
            throw new MessageTooLargeException(e.toString());
        }
    }

    @Override
    public XmlWriter getElementWriter() {
        return this;
    }

    @Override
    public void putInt(String name, int value) throws MessageTooLargeException {
        putString(name, "" + value);
    }

    public void startRawElement(String name, AttributesImpl attributes) throws SAXException {
        this.handler.startElement("", "", name, attributes);
    }

    @Override
    public void putMap(String name, Map elementList) throws MessageTooLargeException {
        AttributesImpl attributes = new AttributesImpl();
        // Keys and values are cast to String, and attributes follow the map's iteration order; the
        // element is left open.
        for (Object obj : elementList.entrySet()) {
            Map.Entry elem = (Map.Entry) obj;
            addAttribute(attributes, ((String) elem.getKey()).toString(), ((String) elem.getValue()).toString());
        }
        try {
            startRawElement(name, attributes);
        } catch (SAXException e) {
            throw new MessageTooLargeException("Error while starting new element: " + e.toString());
        }
    }

    @Override
    public void startMessage(int invokeId, NamedMessageType type) throws MessageTooLargeException {
        try {
            AttributesImpl attributes = new AttributesImpl();
            addAttribute(attributes, "version", "2");
            addAttribute(attributes, "invokeID", "" + invokeId);
            // senderTimestamp is whatever Timing2.nanoTime returns at this moment, in decimal.
            addAttribute(attributes, "senderTimestamp", "" + Timing2.nanoTime());
            startRawElement("RSPMD", attributes);
            // startElement converts its own SAXException; this catch covers building the root
            // element.
            startElement(type.getName());
        } catch (SAXException e) {
            throw new MessageTooLargeException(e.toString());
        }
    }

    @Override
    public void putBoolean(String name, boolean value) throws MessageTooLargeException {
        putString(name, "" + value);
    }

    @Override
    public void writeEmpty(String text) throws MessageTooLargeException {
        try {
            // Adds the text as character content of the currently open element, which the
            // serializer escapes as needed.
            char[] chars = text.toCharArray();
            this.handler.characters(chars, 0, chars.length);
        } catch (SAXException e) {
            throw new MessageTooLargeException(e.toString());
        }
    }

    @Override
    public void putDouble(String name, double value) throws MessageTooLargeException {
        String str = "" + value;
        // Splits off any exponent so it survives the cut: 1.2345678901234567E-5 has tail E-5,
        // leaving 12 characters of head, giving 1.2345678901E-5. Digits are cut, not rounded.
        int exp = str.indexOf('E');
        String tail = exp < 0 ? "" : str.substring(exp);
        String head = exp < 0 ? str : str.substring(0, exp);
        // Keeps at most 15 characters, e.g. 0.1234567890123456 becomes 0.1234567890123; an exponent is kept whole.
        putString(name, head.substring(0, Math.min(15 - tail.length(), head.length())) + tail);
    }

    @Override
    public String getOutput() {
        // Returns what is buffered so far; the document is complete only after endMessage.
        return this.buffer.toString();
    }

    @Override
    public void putString(String name, String elementValue) throws MessageTooLargeException {
        try {
            this.handler.startElement("", "", name, new AttributesImpl());
            char[] chars = elementValue.toCharArray();
            this.handler.characters(chars, 0, chars.length);
            endElement(name);
        } catch (SAXException e) {
            throw new MessageTooLargeException(e.toString());
        }
    }
}
