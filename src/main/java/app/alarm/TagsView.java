package app.alarm;

import java.util.List;

/**
 * Implementations must also provide every BaseView and ChildFactory method.
 */
public interface TagsView extends BaseView {

    void showTags(List tags);
}
