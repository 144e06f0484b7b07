/*
 * Contract for entities that write themselves into an XMLWriter and fill themselves from an
 * XMLReader.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

public interface XMLSerializable {
  void toXML(XMLWriter writer) throws XMLException;

  void fromXML(XMLReader reader) throws ParseException;
}
