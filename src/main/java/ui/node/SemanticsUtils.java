/*
 * Helpers for semantics nodes: checking a configuration for a content description, invalidating
 * semantics through the owning layout node, and finding a node's bounds.
 */
package ui.node;

import ui.geometry.Rect;
import ui.layout.CoordinateUtils;
import ui.semantics.SemanticsConfiguration;
import ui.semantics.SemanticsConfigurationKt;
import ui.semantics.SemanticsProperties;

public abstract class SemanticsUtils {
    public static final boolean hasSemantics(SemanticsConfiguration semanticsConfiguration) {
        // True only when the content description property is present, that is, non-null.
        return SemanticsConfigurationKt.getOrNull(semanticsConfiguration, SemanticsProperties.INSTANCE.getContentDescription()) != null;
    }

    public static final void invalidateSemantics(SemanticsModifierNode semanticsModifierNode) {
        LayoutNodeUtils.requireLayoutNode(semanticsModifierNode).invalidateSemantics();
    }

    /**
     * Returns a zero rectangle when P1() is false. Otherwise it takes the NodeKind.of(8)
     * coordinator: with z false the coordinator is converted through CoordinateUtils.toRect, and
     * with z true its boundsInWindow() is returned.
     */
    public static final Rect getBoundsInWindow(androidx.compose.ui.e_2.c_2 node, boolean z) {
        if (!node.getNode().P1()) {
            return Rect.Companion.getZero();
        }
        if (!z) {
            return CoordinateUtils.toRect(LayoutNodeUtils.requireCoordinator(node, NodeKind.of(8)));
        }
        return LayoutNodeUtils.requireCoordinator(node, NodeKind.of(8)).boundsInWindow();
    }
}
