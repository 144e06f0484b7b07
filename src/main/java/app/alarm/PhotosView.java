/*
 * Adds to BaseView a setter that receives an untyped list of history items.
 */
package app.alarm;

import java.util.List;

public interface PhotosView extends BaseView {

    void setHistoryItems(List historyItems);
}
