package ch.welvemex.mobile.com.xml;

import java.util.Map;

import app.xml.MessageTooLargeException;
import app.xml.XmlWriter;

/**
 * Lets an entity that writes itself through XMLWriter (toXML) write into an app.xml.XmlWriter, so
 * it can sit inside a message written by the app.xml writer. Each call goes to the writer under
 * its own name there; a MessageTooLargeException comes out as XMLException with the same text.
 */
public class XmlWriterXMLWriter implements XMLWriter {

    private final XmlWriter writer;

    public XmlWriterXMLWriter(XmlWriter writer) {
        this.writer = writer;
    }

    @Override
    public void startElement(String parentNode) throws XMLException {
        try {
            writer.startElement(parentNode);
        } catch (MessageTooLargeException e) {
            throw new XMLException(e.getMessage());
        }
    }

    @Override
    public void startElement(String parentNode, Map<String, String> aAttributes) throws XMLException {
        try {
            writer.putMap(parentNode, aAttributes);
        } catch (MessageTooLargeException e) {
            throw new XMLException(e.getMessage());
        }
    }

    @Override
    public void endElement(String parentNode) throws XMLException {
        try {
            writer.endElement(parentNode);
        } catch (MessageTooLargeException e) {
            throw new XMLException(e.getMessage());
        }
    }

    @Override
    public void writeDouble(String field, double value) throws XMLException {
        try {
            writer.putDouble(field, value);
        } catch (MessageTooLargeException e) {
            throw new XMLException(e.getMessage());
        }
    }

    @Override
    public void writeLong(String field, long value) throws XMLException {
        try {
            writer.putLong(field, value);
        } catch (MessageTooLargeException e) {
            throw new XMLException(e.getMessage());
        }
    }

    @Override
    public void writeBoolean(String field, boolean value) throws XMLException {
        try {
            writer.putBoolean(field, value);
        } catch (MessageTooLargeException e) {
            throw new XMLException(e.getMessage());
        }
    }

    @Override
    public void writeInt(String field, int value) throws XMLException {
        try {
            writer.putInt(field, value);
        } catch (MessageTooLargeException e) {
            throw new XMLException(e.getMessage());
        }
    }

    @Override
    public void writeString(String field, String value) throws XMLException {
        try {
            writer.putString(field, value);
        } catch (MessageTooLargeException e) {
            throw new XMLException(e.getMessage());
        }
    }

    @Override
    public void writeText(String text) throws XMLException {
        try {
            writer.writeEmpty(text);
        } catch (MessageTooLargeException e) {
            throw new XMLException(e.getMessage());
        }
    }
}
