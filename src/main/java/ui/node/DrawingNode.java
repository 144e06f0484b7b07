/*
 * A modifier node that draws into a ContentDrawScope; by default it does nothing after
 * remeasuring.
 */
package ui.node;

import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

public interface DrawingNode extends ModifierNodeOwner {
    default void onRemeasured() {
    }

    void draw(ContentDrawScope scope);
}
