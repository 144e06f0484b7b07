/*
 * Chat user holding a name, a status and a numeric ID. toXML writes them as Name, Status and
 * UserID elements in that order, and fromXML reads them back in the same order, with no optional
 * elements and no timestamp adjustment.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;
import ch.welvemex.mobile.com.xml.entities.XMLSerializable;

public class ChatUser implements XMLSerializable {

  private String name;

  private String status;

  private int userID;

  public void toXML(XMLWriter writer) throws XMLException {
    writer.writeString("Name", name);
    writer.writeString("Status", status);
    writer.writeInt("UserID", userID);
  }

  public void fromXML(XMLReader reader) throws ParseException {
    name = reader.readString("Name");
    status = reader.readString("Status");
    userID = reader.readInt("UserID");
  }

  public String getName() {
    return name;
  }

  public String getStatus() {
    return status;
  }

  public int getUserID() {
    return userID;
  }

}
