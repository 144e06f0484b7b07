package app.xml;

public interface XmlParser {
    XmlNavigator getDocument();

    NamedMessageType getMessageType();

    int readNextId() throws InvokeIdException;
}
