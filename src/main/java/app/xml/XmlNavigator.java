package app.xml;

public interface XmlNavigator {


    /**
     * Gets an InnerText from an Element an just return it as string
     *
     * @throws XmlException
     */
    String getChildText(String key) throws XmlException;

    String getText();

    /**
     * Gets an InnerText from an Element and convert it to a double
     *
     * @throws XmlException
     */
    double getChildDouble(String key) throws XmlException;

    /**
     * Gets the value of an attribute as string
     */
    String getAttribute(String key) throws XmlException;

    /**
     * Gets the value of an Attribute and converts to an int value
     */
    int getAttributeInt(String key) throws XmlException;

    /**
     * Gets an InnerText from an Element and convert it to an integer
     *
     * @throws XmlException
     */
    int getChildInt(String key) throws XmlException;

    /**
     * Gets an InnerText from an Element and convert it to an boolean
     *
     * @throws XmlException
     */
    boolean getChildBoolean(String key) throws XmlException;

    /**
     * Tells the nodeIterator to enter a childNode
     *
     * @return this navigator itself so it can use in ForEachChild method
     * @throws XmlException
     */
    XmlNavigator enterChild(String key) throws XmlException;

    /**
     * Iterate over children
     *
     * @param childName NodeName of the children to iterate
     * @param action    NodeAction function
     */
    void forEachChild(String childName, NodeAction action) throws XmlException;

    long getChildLong(String key) throws XmlException;

    boolean hasChild(String key);

    /**
     * An interface containing the action to do inside a ForEachChild method.
     *
     */
    public interface NodeAction {
        /**
         * Callback function from a ForEachChild method
         *
         * @param iter parameter of the ForEachChild
         * @throws XmlException
         */
        void apply(XmlNavigator iter) throws XmlException;
    }

}
