/*
 * Server response to an alert-list search: the search text, a success flag, a user message and a
 * list of result strings. writeTo wraps each result in a string element inside SearchResults.
 * readFrom reads the three scalars, then collects text from SearchResults children.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class RspAlertListSearchResult extends BaseXmlMessage {

    private String searchText;
    private boolean success;
    private String userMessage;
    private List/* <String> */searchResults;

    /**
     * The result list is stored as given and iterated by writeTo, so it must be non-null before
     * writing.
     */
    public RspAlertListSearchResult (final String searchText, final boolean success, final String userMessage,
            final List<String> searchResults) {
        this.searchText = searchText;
        this.success = success;
        this.userMessage = userMessage;
        this.searchResults = searchResults;
    }

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putString("SearchText", searchText);
        output.putBoolean("Success", success);
        output.putString("UserMessage", userMessage);
        output.startElement("SearchResults");
        for (Iterator iter = searchResults.iterator(); iter.hasNext();) {
            // Each entry is cast to String, so a list holding other types throws
            // ClassCastException here.
            final String searchResult = (String) iter.next();
            output.startElement("string");
            output.writeEmpty(searchResult);
            output.endElement("string");
        }
        output.endElement("SearchResults");
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        searchText = input.getChildText("SearchText");
        success = input.getChildBoolean("Success");
        userMessage = input.getChildText("UserMessage");
        // A fresh list is created before collecting, so a reused instance starts empty, and with
        // no SearchResults element the result is an empty list rather than null.
        searchResults = new ArrayList/* <String> */();
        input.forEachChild("SearchResults", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) {
                // Appends the text of each visited SearchResults element.
                searchResults.add(input.getText());
            }
        });
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.RSP_ALERT_LIST_SEARCH_RESULT;
    }

    public List getSearchResults() {
        return searchResults;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public RspAlertListSearchResult () {
    }
}
