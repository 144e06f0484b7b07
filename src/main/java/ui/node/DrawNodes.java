/*
 * Invalidates the layer of the coordinator found for NodeKind.of(1) on a drawing node, but only
 * when the node's P1() check passes.
 */
package ui.node;

public abstract class DrawNodes {
    public static final void drawNodesIfAttached(DrawingNode drawingNode) {
        if (drawingNode.getNode().P1()) {
            LayoutNodeUtils.requireCoordinator(drawingNode, NodeKind.of(1)).invalidateLayer();
        }
    }
}
