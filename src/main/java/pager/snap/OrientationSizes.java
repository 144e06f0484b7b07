/*
 * Reads per-orientation components of a measured item. mainAxisSize returns the y (Vertical) or x
 * coordinate of the item's packed offset, and crossAxisSize returns its height (Vertical) or
 * width.
 */
package pager.snap;

import layout.MeasuredItem;

import scroll.Orientation;

import unit.PackedOffsetUtils;
import unit.PackedSizeUtils;

public abstract class OrientationSizes {
    public static final int mainAxisSize(MeasuredItem item, Orientation orientation) {
        return (orientation == Orientation.Vertical ? PackedOffsetUtils.y(item.offset()) : PackedOffsetUtils.x(item.offset()));
    }

    public static final int crossAxisSize(MeasuredItem item, Orientation orientation) {
        return orientation == Orientation.Vertical ? PackedSizeUtils.height(item.size()) : PackedSizeUtils.width(item.size());
    }
}
