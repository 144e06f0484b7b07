/*
 * Declares the cursor-based read API that message parsing uses. A reader sits on one node, moves
 * down with selectChild, and reads typed values from named direct children or from attributes of
 * that node.
 */
package ch.welvemex.mobile.com.xml;

public interface XMLReader {

    /**
     * Returns the reader itself, moved onto the child, so calls can be chained; in XMLParser a
     * missing child is a ParseException.
     */
    XMLReader selectChild(String subNode) throws ParseException;

    // ########################################################################################
    // Read Values
    // ########################################################################################

    String readString(String subNode) throws ParseException;

    int readInt(String subNode) throws ParseException;

    long readLong(String subNode) throws ParseException;

    boolean readBoolean(String subNode) throws ParseException;

    double readDouble(String subNode) throws ParseException;

    // ########################################################################################
    // Attributes
    // ########################################################################################

    int getIntAttribute(String attributeName) throws ParseException;

    String getStringAttribute(String attributeName) throws ParseException;

    // ########################################################################################
    // Iterating
    // ########################################################################################

    void forEveryChild(String subNode, ChildListener listener) throws ParseException;
    
    /**
     * Lets callers test for an optional child before reading it, since the read methods throw when
     * the child is missing.
     */
    boolean hasElement(String subNode);

    // ########################################################################################
    // Other
    // ########################################################################################

    String getTextValue();

    /**
     * Called once for each matching child, with the reader positioned on that child.
     */
    interface ChildListener {
        void child(XMLReader reader) throws ParseException;
    }

}
