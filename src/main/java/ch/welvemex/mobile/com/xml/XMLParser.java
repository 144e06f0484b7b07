/*
 * Parses an XML string into a DOM tree and reads it through a cursor. getReader() places the
 * cursor on the root element, selectChild moves it down one level, and the read methods look up a
 * named direct child of the cursor and convert its text. forEveryChild moves the cursor onto each
 * matching child for the callback and puts it back afterwards. The root-level queries for RSPMD
 * version, invokeID and message type use the root element directly and ignore the cursor.
 */
package ch.welvemex.mobile.com.xml;

import ch.welvemex.mobile.common.StringUtilities;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser implements IXMLParser, XMLReader
{

    private Element root;
    /**
     * Null until getReader() is called; every cursor method dereferences it, so getReader() must
     * come first.
     */
    private Node currentNode;

    public XMLParser(String xmlContent) throws ParseException
    {
        try
        {
            root = createRootElement(xmlContent);
        }
        catch (Exception e)
        {
            // Any failure from the DOM builder, including malformed XML, is printed and wrapped in
            // a ParseException that carries its text.
            e.printStackTrace();
            throw new ParseException("Error while creating a XMLParser: " + e.toString());
        }
    }

    @Override
    public boolean isRSPMD() {
        // Compares the root element name ignoring case, so "rspmd" also counts.
        return root.getNodeName().equalsIgnoreCase("RSPMD");
    }

    protected Element createRootElement(String xmlContent) throws ParserConfigurationException, SAXException, IOException 
    {
        DocumentBuilderFactory docBF = DocumentBuilderFactory.newInstance();
        // received messages must not pull in external entities
        docBF.setExpandEntityReferences(false);
        try
        {
            // The feature is set in its own try, so a parser that does not know it still builds
            // documents, only without this restriction.
            docBF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e)
        {
            // feature not supported by this parser
        }
        DocumentBuilder docBuilder= docBF.newDocumentBuilder();
        Document doc = docBuilder.parse(new InputSource(new StringReader(xmlContent)));    
        return doc.getDocumentElement();
    }

    @Override
    public int getRSPMDVersion()
    {
        // Parsed as a float and truncated, so version "1.5" gives 1. A missing attribute reads as
        // an empty string, and the resulting NumberFormatException escapes unchecked.
        return (int) Float.parseFloat(root.getAttribute("version"));
    }

    @Override
    public int getInvokeID() throws InvalidInvokeIdException
    {
        try
        {
            return Integer.parseInt(root.getAttribute("invokeID"));
        }
        catch (Exception e)
        {
            // Any failure, including a missing attribute read as an empty string, becomes
            // InvalidInvokeIdException.
            throw new InvalidInvokeIdException();
        }
    }

    @Override
    public IMessageType getMessageType()
    {
        try
        {
            Element originNode = root;
            // The first MessageType in declaration order whose tag is a direct child of the root
            // wins; no match or any exception yields UNKNOWN.
            for (MessageType messageType : MessageType.values())
            {
                if (hasMatchingChildTag(originNode, messageType))
                {
                    return messageType;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return MessageType.UNKNOWN;
    }

    private boolean hasMatchingChildTag(Node originNode, IMessageType messageType)
    {
        NodeList nodeList = originNode.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++)
        {
            // Exact, case-sensitive name match; text and comment nodes never match, since their
            // DOM names start with "#".
            if(nodeList.item(i).getNodeName().equals(messageType.getXMLTagName()))
                return true;
        }
        return false;
    }

    // ########################################################################################
    // XMLReader
    // ########################################################################################

    @Override
    public XMLReader getReader()
    {
        // Resets the cursor to the root on every call, so each reading pass starts from the top.
        currentNode = root;
        return this;
    }

    @Override
    public XMLReader selectChild(String subNode) throws ParseException
    {
        Node child = getNamedSubnode(subNode);
        if (child == null)
        {
            throw new ParseException("No subnode with name " + subNode + " found on node " + currentNode.getNodeName());
        }
        else
        {
            currentNode = child;
            return this;
        }
    }

    private Node getNamedSubnode(String subNode)
    {
        NodeList nodeList = currentNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            // Returns the first direct child with that name; later siblings with the same name are
            // reached only through forEveryChild.
            if(child.getNodeName().equals(subNode)) {
                return child;
            }
        }

        return null;
    }

    @Override
    public String readString(String subNode) throws ParseException
    {
        Node child = getNamedSubnode(subNode);
        if (child == null)
        {
            throw new ParseException("No subnode with name " + subNode + " found on node " + currentNode.getNodeName());
        }
        else
        {
            // getTextContent concatenates the text of all descendants, so a child with nested
            // elements yields their combined text.
            return child.getTextContent();
        }
    }

    @Override
    public int readInt(String subNode) throws ParseException
    {
        // Leading or trailing whitespace in the text makes parseInt throw NumberFormatException,
        // which is unchecked and not a ParseException.
        return Integer.parseInt(readString(subNode));
    }
    
    @Override
    public boolean readBoolean(String subNode) throws ParseException
    {
        // Never fails on content: only "true" in any letter case gives true, and any other text
        // gives false.
        return Boolean.parseBoolean(readString(subNode));
    }

    @Override
    public int getIntAttribute(String attributeName) throws ParseException
    {
        Node attribute = currentNode.getAttributes().getNamedItem(attributeName);
        if (attribute == null)
        {
            throw new ParseException("Node " + currentNode + " has no attribute named "+ attributeName);
        }
        else
        {
            // Parsed as a double and truncated toward zero, so "2.9" gives 2 and "-2.9" gives -2.
            return (int) Double.parseDouble(attribute.getNodeValue());
        }
    }

    @Override
    public long readLong(String subNode) throws ParseException
    {
        return Long.parseLong(readString(subNode));
    }

    @Override
    public void forEveryChild(String subNode, ChildListener listener) throws ParseException
    {
        Node originNode = currentNode;
        NodeList children = originNode.getChildNodes();
        for (int i = 0 ; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            // Children with no text and no attributes are skipped: <item/> is not visited, while
            // <item a="1"/> is.
            if(child.getNodeName().equals(subNode) && (!StringUtilities.isNullOrEmpty(child.getTextContent()) || child.getAttributes().getLength()!=0))
            {
                currentNode = child;
                listener.child(this);
            }
        }
        // Restores the cursor, so the caller continues from the node it started on.
        currentNode = originNode;
    }

    @Override
    public boolean hasElement(String subNode)
    {
        return getNamedSubnode(subNode) != null;
    }

    @Override
    public double readDouble(String subNode) throws ParseException
    {
        return Double.parseDouble(readString(subNode));

    }

    @Override
    public String getStringAttribute(String attributeName) throws ParseException
    {
        Node attribute = currentNode.getAttributes().getNamedItem(attributeName);
        if (attribute == null)
        {
            throw new ParseException("Node " + currentNode + " has no attribute named "+ attributeName);
        }
        else
        {
            return attribute.getNodeValue();
        }
    }

    @Override
    public String getTextValue()
    {
        return currentNode.getTextContent();
    }

}
