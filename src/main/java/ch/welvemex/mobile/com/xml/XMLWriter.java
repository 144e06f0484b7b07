/*
 * Declares the write-side counterpart to XMLReader: elements are opened and closed by name,
 * optionally with attributes, and typed values are written as named fields or as plain text.
 */
package ch.welvemex.mobile.com.xml;

import java.util.Map;

public interface XMLWriter {

    void startElement(String parentNode) throws XMLException;

    void startElement(String parentNode, Map<String, String> aAttributes) throws XMLException;

    void endElement(String parentNode) throws XMLException;

    void writeDouble(String field, double value) throws XMLException;

    void writeLong(String field, long value) throws XMLException;
    
    void writeBoolean(String field, boolean value) throws XMLException;
    
    void writeInt(String field, int value) throws XMLException;

    void writeString(String field, String value) throws XMLException;

    void writeText(String text) throws XMLException;
    
}
