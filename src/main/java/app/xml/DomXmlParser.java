/*
 * Parses an XML string into a DOM tree once, at construction, and then answers queries against it
 * through a movable cursor. getMessageType and readNextId always look at the root element, while
 * the child, text and attribute readers all act on the cursor node. getDocument must be called
 * first to place the cursor on the root; enterChild then moves it one level down. forEachChild
 * moves it to each matching child in turn and puts it back afterwards. Navigation methods return
 * this same instance, so all callers share one cursor.
 */
package app.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.diagnostics.StringUtils;
import ch.welvemex.mobile.com.xml.InvalidInvokeIdException;

public class DomXmlParser implements XmlParser, XmlNavigator {

    private Element rootElement;
    /**
     * Cursor used by every child, text and attribute reader; it is null until getDocument sets it.
     */
    private Node currentNode;

    public DomXmlParser(String xml) throws XmlException {
        try {
            // Any parse or configuration failure is printed and rethrown as XmlException carrying
            // the cause's text, so callers only handle one exception type.
            rootElement = parseDocument(xml);
        } catch (Exception e) {
            e.printStackTrace();
            throw new XmlException("Error while creating a XMLParser: " + e.toString());
        }
    }


    public NamedMessageType getMessageType() {
        try {
            // The first MessageType, in declaration order, that names a direct child of the root
            // wins; if nothing matches, or a check throws, the result is UNKNOWN.
            for (MessageType mType : MessageType.values()) {
                if (hasChildOfType(rootElement, mType)) {
                    return mType;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return MessageType.UNKNOWN;
    }


    public int readNextId() throws InvalidInvokeIdException {
        try {
            // DOM returns an empty string for a missing attribute, so an absent or non-numeric
            // invokeID makes parseInt fail, and that failure is reported as
            // InvalidInvokeIdException.
            String invokeAttr = rootElement.getAttribute("invokeID");
            return Integer.parseInt(invokeAttr);
        } catch (Exception e) {
            throw new InvalidInvokeIdException();
        }
    }


    /**
     * Only direct children of the cursor are searched, and the first one whose node name matches
     * is returned; text and comment nodes carry names such as "#text" and therefore do not match
     * element keys.
     */
    private Node findChild(String nodeName) {
        NodeList children = currentNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeName().equals(nodeName)) {
                return n;
            }
        }
        return null;
    }

    private boolean hasChildOfType(Node aNode, NamedMessageType mType) {
        NodeList lst = aNode.getChildNodes();

        for (int i = 0; i < lst.getLength(); i++) {
            Node n = lst.item(i);
            if (n.getNodeName().equals(mType.getName())) {
                return true;
            }
        }
        return false;
    }

    public String getChildText(String key) throws XmlException {
        Node child = findChild(key);
        // Unlike hasChild, a missing child is an error here; the text returned is the concatenated
        // text of the child and all of its descendants.
        if (child == null) {
            throw new XmlException("No subnode with name " + key + " found on node " + currentNode.getNodeName());
        } else {
            return child.getTextContent();
        }

    }

    public String getText() {
        return currentNode.getTextContent();
    }

    public int getChildInt(String key) throws XmlException {
        String tmp = getChildText(key);
        // A NumberFormatException from malformed text is not wrapped and reaches the caller
        // unchecked, and the same holds for the long and double readers.
        return Integer.parseInt(tmp);

    }

    public double getChildDouble(String key) throws XmlException {
        String tmp = getChildText(key);
        return Double.parseDouble(tmp);
    }

    public long getChildLong(String key) throws XmlException {
        String tmp = getChildText(key);
        return Long.parseLong(tmp);
    }


    public boolean getChildBoolean(String key) throws XmlException {
        // Boolean.parseBoolean accepts only "true" in any letter case; "1" or "yes" gives false.
        return Boolean.parseBoolean(getChildText(key));
    }

    public String getAttribute(String key) throws XmlException {
        Node n = currentNode.getAttributes().getNamedItem(key);

        if (n != null) {
            return n.getNodeValue();
        } else {
            throw new XmlException("Node " + currentNode + " has no attribute named " + key);
        }
    }

    public int getAttributeInt(String key) throws XmlException {
        Node n = currentNode.getAttributes().getNamedItem(key);
        if (n != null) {
            String value = n.getNodeValue();
            // The value is parsed as a double and then truncated, so "3.7" gives 3 and "-2.5"
            // gives -2; values outside the int range clamp to Integer.MIN_VALUE or MAX_VALUE.
            return (int) Double.parseDouble(value);
        } else {
            throw new XmlException("Node " + currentNode + " has no attribute named " + key);
        }

    }


    public XmlNavigator getDocument() {
        currentNode = rootElement;
        return this;
    }

    public XmlNavigator enterChild(String childName) throws XmlException {
        Node n = findChild(childName);

        if (n == null) {
            throw new XmlException("No subnode with name " + childName + " found on node " + currentNode.getNodeName());
        }
        currentNode = n;
        return this;
    }

    /**
     * The start node is saved so that the cursor can be restored once the loop ends.
     */
    public void forEachChild(String childName, NodeAction a) throws XmlException {
        Node tmp = currentNode;

        NodeList children = tmp.getChildNodes();


        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);

            if (n.getNodeName().equals(childName)) {
                String text = n.getTextContent();
                // Matching children with neither text nor attributes, such as an empty <item/>,
                // are skipped and never reach the action.
                if (!StringUtils.isEmpty(text) ||
                        n.getAttributes().getLength() != 0) {
                    currentNode = n;
                    a.apply(this);
                }
            }

        }

        // Restoring the cursor lets the caller keep reading from the parent after the loop.
        currentNode = tmp;
    }


    public boolean hasChild(String key) {
        Node child = findChild(key);
        return child != null;
    }


    protected Element parseDocument(String xml) throws IOException, ParserConfigurationException, SAXException {
        // The factory is not namespace-aware by default, so the node names compared elsewhere
        // include any prefix as written.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the parser does not support these features
        }
        // The string is read through a StringReader, and only the document's root element is kept.
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
        return db.parse(is).getDocumentElement();
    }
}
