/*
 * Contract for modifier nodes that handle pointer input. Implementers process each event for a
 * given pass and cancel input. Reset and parent cancellation both fall back to cancelPointerInput,
 * and both flags default to false.
 */
package ui.node;

import androidx.compose.ui.input.pointer.PointerEvent;
import androidx.compose.ui.input.pointer.PointerEventPass;

public interface PointerInputNode extends ModifierNodeOwner {
    default boolean isPointerEnabled() {
        return false;
    }

    void cancelPointerInput();

    default void resetPointerInput() {
        cancelPointerInput();
    }

    default boolean isTransparentToPointer() {
        return false;
    }

    void processPointerEvent(PointerEvent event, PointerEventPass pass, long j);

    default void onCancelledByParent() {
        cancelPointerInput();
    }
}
