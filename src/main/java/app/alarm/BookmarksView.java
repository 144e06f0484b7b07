package app.alarm;

import java.util.List;

/**
 * Implementations must also provide every BaseView and ChildFactory method.
 */
public interface BookmarksView extends BaseView {

    void showBookmarks(List markers);
}
