/*
 * Contract for objects that write themselves as child elements through an XmlWriter and read
 * themselves back from an XmlNavigator positioned on their element.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public interface XmlEntity {
	public void writeTo(XmlWriter writer) throws MessageTooLargeException;

	public void readFrom(XmlNavigator document) throws XmlException;
}
