/*
 * A modifier node that writes its semantics properties into a receiver. Merging and clearing both
 * default to false.
 */
package ui.node;

import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

public interface SemanticsModifierNode extends ModifierNodeOwner {
    default boolean isMergingSemantics() {
        return false;
    }

    default boolean isClearingSemantics() {
        return false;
    }

    void applySemantics(SemanticsPropertyReceiver semanticsScope);
}
