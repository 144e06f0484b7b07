package app.focus;

/** Information on the focused item
 *
 */
public interface FocusStateInfo {
    /** Returns true if the item is focused
     */
    boolean isFocused();

    /** Returns true if the item or any of its
     * containing hierarchy is focused
     */
    boolean hasFocus();
}
