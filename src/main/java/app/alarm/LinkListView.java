/*
 * Adds to BaseView a setter that receives a single HistoryItem.
 */
package app.alarm;

import app.alert3.HistoryItem;

public interface LinkListView extends BaseView {

    void setHistoryItem(HistoryItem historyItem);
}
