/*
 * Adds to BaseView a single callback with no arguments that shows the empty state.
 */
package app.alarm;

public interface EmptyStateView extends BaseView {

    void showEmpty();
}
