/*
 * Callbacks a selection target passes through: cancel, hover and hover exit, a canHandle check,
 * then prepareHandle followed by notifyHandled.
 */
package app.selection;

public interface SelectionHandler {

    void onCancel(SelectionTarget selectionTarget);

    void onHover(SelectionTarget selectionTarget);

    void onHoverExit(SelectionTarget selectionTarget);

    boolean canHandle(SelectionTarget selectionTarget);

    void prepareHandle(SelectionTarget selectionTarget);

    void notifyHandled(SelectionTarget selectionTarget);

}
