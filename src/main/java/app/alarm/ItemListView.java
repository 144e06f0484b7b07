/*
 * Shows either an empty list or the events scrolled to a given position.
 */
package app.alarm;

import java.util.List;

public interface ItemListView extends BaseView {

    void showEmptyList();

    void showItemsAt(List events, int scrollPosition);
}
