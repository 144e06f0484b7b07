/*
 * Holds a titled group of report items with a description and an active flag. The item list is
 * stored and returned exactly as passed in, without copying.
 */
package app.alert3;

import java.util.List;

public class ReportGroup {

    private String title;
    private boolean active;
    private String description;
    private List items;

    public ReportGroup(String title, boolean active, String description, List items) {
        this.title = title;
        this.active = active;
        this.description = description;
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }
}
