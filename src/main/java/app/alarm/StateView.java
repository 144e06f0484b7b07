/*
 * Shows a MediaView.LoadState: ready for detail, downloading, or error.
 */
package app.alarm;

public interface StateView extends BaseView {

    void showState(MediaView.LoadState state);
}
