/*
 * Adds to BaseView one callback that receives two untyped lists, named left and right.
 */
package app.alarm;

import java.util.List;

public interface GroupsView extends BaseView {

    void showGroups(List left, List right);
}
