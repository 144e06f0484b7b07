package ch.welvemex.mobile.domain;

import java.util.List;

/**
 * The result of an list database search query.
 *
 *
 */
public class AlertListSearchResult {

    // fields
    private String searchText;
    /**
     * success and userMessage are independent: a failed search may have no message, and a
     * successful one may have one.
     */
    private boolean success;
    private String userMessage;
    private List<String> searchResults;

    public AlertListSearchResult(String searchText, boolean success, String userMessage, List<String> searchResults) {
        super();
        this.searchText = searchText;
        this.success = success;
        this.userMessage = userMessage;
        // Kept as passed; getSearchResults returns the same reference.
        this.searchResults = searchResults;
    }

    /**
     * Checks, if a user message needs to be displayed along with the search result.
     *
     * @return <code>true</code> if an user message is available.
     */
    public boolean hasUserMessage() {
        // An empty string means no message. userMessage must be non-null for this call.
        return !this.userMessage.equals("");
    }

    /**
     *
     * @return <code>true</code>is the search was successful.
     */
    public boolean wasSuccessful() {
        return this.success;
    }

    /**
     * Gets the user message associated with this result.
     *
     * @return the user message.
     */
    public String getUserMessage() {
        return this.userMessage;
    }

    /**
     * Gets the actual search text of this result.
     *
     * @return the effective search text.
     */
    public String getSearchText() {
        return this.searchText;
    }

    /**
     * Gets the textual results of this search result.
     *
     * @return the results.
     */
    public List<String> getSearchResults() {
        return this.searchResults;
    }

}
