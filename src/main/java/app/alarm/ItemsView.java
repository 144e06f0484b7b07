/*
 * Adds to BaseView a single setter that receives an untyped list of items.
 */
package app.alarm;

import java.util.List;

public interface ItemsView extends BaseView {

    void setItems(List items);
}
