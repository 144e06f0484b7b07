/*
 * Declares the calls a message serializer uses: typed put methods keyed by tag name, paired
 * startElement and endElement, writeEmpty and putMap. Every method may throw
 * MessageTooLargeException.
 */
package app.xml;

import java.util.Map;

public interface XmlWriter {

    void putLong(String tagName, long value) throws MessageTooLargeException;

    void startElement(String tagName) throws MessageTooLargeException;

    void endElement(String tagName) throws MessageTooLargeException;

    void putInt(String tagName, int value) throws MessageTooLargeException;

    void putMap(String mapName, Map map) throws MessageTooLargeException;

    void putBoolean(String tagName, boolean value) throws MessageTooLargeException;

    void writeEmpty(String tagName) throws MessageTooLargeException;

    void putDouble(String tagName, double value) throws MessageTooLargeException;

    void putString(String tagName, String value) throws MessageTooLargeException;


}
