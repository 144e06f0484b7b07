/*
 * Common read-only view of a list entry: text, title, ids, image, colour, date and whether it has
 * sub-items.
 */
package app.alert3;

import java.util.Date;

public interface AlertListItem {

    String getText();

    boolean isEditable();

    String getProcessId();

    long getStableId();

    String getId();

    String getTitle();

    int getImageId();

    boolean hasSubItems();

    String getColor2();

    Date getDate();

}
