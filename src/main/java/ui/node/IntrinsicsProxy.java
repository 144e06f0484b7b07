/*
 * Answers intrinsic-size queries for one LayoutNode by delegating to a MeasurePolicy. The policy
 * is kept in a snapshot mutable state, not in a plain field. Each query reads the current policy
 * through getMeasurer and passes it the node's measure scope, either the node's children or its
 * measurables, and the given size. setMeasurer replaces the policy, and every query made after
 * that call uses the new one.
 */
package ui.node;

import runtime.AlertStateHolder;
import runtime.SnapshotStateKt;

import ui.layout.MeasurePolicy;

public final class IntrinsicsProxy {
    /**
     * Snapshot state holding the current MeasurePolicy; reads and writes go only through
     * getMeasurer and updateMeasurer.
     */
    private final AlertStateHolder measurer;
    private final LayoutNode node;

    public IntrinsicsProxy(LayoutNode layoutNode, MeasurePolicy measurePolicy) {
        this.node = layoutNode;
        this.measurer = SnapshotStateKt.mutableStateOf(measurePolicy, null, 2, null);
    }

    private final MeasurePolicy getMeasurer() {
        // Reads the policy fresh from the state on every query, so no policy is cached between
        // calls.
        return (MeasurePolicy) this.measurer.getValue();
    }

    private final void updateMeasurer(MeasurePolicy measurePolicy) {
        this.measurer.setValue(measurePolicy);
    }

    public final int minIntrinsicWidth(int i) {
        return getMeasurer().minIntrinsicWidth(this.node.getMeasureScope(), this.node.getChildren(), i);
    }

    public final int maxIntrinsicWidth(int i) {
        return getMeasurer().maxIntrinsicWidth(this.node.getMeasureScope(), this.node.getChildren(), i);
    }

    public final int minIntrinsicHeight(int i) {
        return getMeasurer().minIntrinsicWidth(this.node.getMeasureScope(), this.node.getMeasurables(), i);
    }

    public final int maxIntrinsicHeight(int i) {
        return getMeasurer().maxIntrinsicWidth(this.node.getMeasureScope(), this.node.getMeasurables(), i);
    }

    public final int minWidthForHeight(int i) {
        return getMeasurer().minIntrinsicHeight(this.node.getMeasureScope(), this.node.getChildren(), i);
    }

    public final int maxWidthForHeight(int i) {
        return getMeasurer().maxIntrinsicHeight(this.node.getMeasureScope(), this.node.getChildren(), i);
    }

    public final int minHeightForWidth(int i) {
        return getMeasurer().minIntrinsicHeight(this.node.getMeasureScope(), this.node.getMeasurables(), i);
    }

    public final int maxHeightForWidth(int i) {
        return getMeasurer().maxIntrinsicHeight(this.node.getMeasureScope(), this.node.getMeasurables(), i);
    }

    /**
     * The only public way to change the policy; it writes to the snapshot state.
     */
    public final void setMeasurer(MeasurePolicy measurePolicy) {
        updateMeasurer(measurePolicy);
    }
}
