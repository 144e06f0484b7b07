/*
 * Adds to BaseView a single callback that receives an untyped list of history items.
 */
package app.alarm;

import java.util.List;

public interface HistoryView extends BaseView {

    void showHistory(List items);
}
