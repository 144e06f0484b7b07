package app.focus;

import kotlin.NoWhenBranchMatchedException;

/** Focus information for items
 *
 */
public enum FocusState implements FocusStateInfo {

    /**
     * The item is focused.
     */
    Active,

    /**
     * The item is not focused itself, but has focus through its hierarchy.
     */
    ActiveParent,

    /**
     * The item is focused and has captured the focus.
     */
    Captured,

    /**
     * The item is neither focused nor has focus.
     */
    Inactive;

    @Override
    public boolean hasFocus() {
        // Captured counts as having focus, the same as Active.
        switch (this) {
            case Captured:
            case Active:
            case ActiveParent:
                return true;
            case Inactive:
                return false;
        }
        // Reached only if a constant is added without a case in this switch.
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public boolean isFocused() {
        // ActiveParent has focus through its hierarchy but is not focused itself.
        switch (this) {
            case Captured:
            case Active:
                return true;
            case ActiveParent:
            case Inactive:
                return false;
        }
        throw new NoWhenBranchMatchedException();
    }


}
