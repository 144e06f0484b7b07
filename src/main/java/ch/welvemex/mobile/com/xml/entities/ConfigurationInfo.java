/*
 * Holds a configuration's ID, title and property map and round-trips them through XML, handing the
 * map to BaseXmlMessage's shared map helpers.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.HashMap;
import java.util.Map;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/**
 * A configuration with an ID, a title and its properties.
 */
public class ConfigurationInfo implements XmlEntity {
    private String id="";
    private String title="";
    /**
     * Starts empty, like id and title, so none of the three fields is null before readFrom runs.
     */
    private Map properties = new HashMap();

    @SuppressWarnings("UnusedDeclaration")
    public Map getProperties() {
        return properties;
    }

    @Override
    public void writeTo(XmlWriter fieldContainer) throws MessageTooLargeException {
        fieldContainer.putString( "ID", id);
        fieldContainer.putString( "Title", title);

        BaseXmlMessage.writeMap(fieldContainer, properties, "ConfigProperties", "Config", "key");
    }

    @Override
    public void readFrom(XmlNavigator input) throws XmlException {

        id = input.getChildText("ID");
        title = input.getChildText("Title");
        // The names ConfigProperties, Config and key must match those in writeTo; the map returned
        // here replaces the previous one.
        properties = BaseXmlMessage.readMap(input, "ConfigProperties", "Config", "key");

    }

    @SuppressWarnings("UnusedDeclaration")
    public String getId() {
        return id;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getTitle() {
        return title;
    }
}
