package ch.welvemex.mobile.com.xml;

import app.xml.XmlException;
import app.xml.XmlNavigator;

/**
 * Lets an entity that reads itself through XMLReader (fromXML) read from an app.xml.XmlNavigator,
 * so it can sit inside a message parsed by the app.xml parser. Each call goes to the navigator
 * under its own name there; an XmlException comes out as ParseException with the same text.
 */
public class NavigatorXMLReader implements XMLReader {

    private final XmlNavigator navigator;

    public NavigatorXMLReader(XmlNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public XMLReader selectChild(String subNode) throws ParseException {
        try {
            navigator.enterChild(subNode);
            return this;
        } catch (XmlException e) {
            throw new ParseException(e.getMessage());
        }
    }

    @Override
    public String readString(String subNode) throws ParseException {
        try {
            return navigator.getChildText(subNode);
        } catch (XmlException e) {
            throw new ParseException(e.getMessage());
        }
    }

    @Override
    public int readInt(String subNode) throws ParseException {
        try {
            return navigator.getChildInt(subNode);
        } catch (XmlException e) {
            throw new ParseException(e.getMessage());
        }
    }

    @Override
    public long readLong(String subNode) throws ParseException {
        try {
            return navigator.getChildLong(subNode);
        } catch (XmlException e) {
            throw new ParseException(e.getMessage());
        }
    }

    @Override
    public boolean readBoolean(String subNode) throws ParseException {
        try {
            return navigator.getChildBoolean(subNode);
        } catch (XmlException e) {
            throw new ParseException(e.getMessage());
        }
    }

    @Override
    public double readDouble(String subNode) throws ParseException {
        try {
            return navigator.getChildDouble(subNode);
        } catch (XmlException e) {
            throw new ParseException(e.getMessage());
        }
    }

    @Override
    public int getIntAttribute(String attributeName) throws ParseException {
        try {
            return navigator.getAttributeInt(attributeName);
        } catch (XmlException e) {
            throw new ParseException(e.getMessage());
        }
    }

    @Override
    public String getStringAttribute(String attributeName) throws ParseException {
        try {
            return navigator.getAttribute(attributeName);
        } catch (XmlException e) {
            throw new ParseException(e.getMessage());
        }
    }

    @Override
    public void forEveryChild(String subNode, final ChildListener listener) throws ParseException {
        try {
            // The navigator is a cursor: during apply it stands on the child, so this reader,
            // which reads through it, stands there too.
            navigator.forEachChild(subNode, new XmlNavigator.NodeAction() {
                @Override
                public void apply(XmlNavigator iter) throws XmlException {
                    try {
                        listener.child(NavigatorXMLReader.this);
                    } catch (ParseException e) {
                        throw new XmlException(e.getMessage());
                    }
                }
            });
        } catch (XmlException e) {
            throw new ParseException(e.getMessage());
        }
    }

    @Override
    public boolean hasElement(String subNode) {
        return navigator.hasChild(subNode);
    }

    @Override
    public String getTextValue() {
        return navigator.getText();
    }
}
