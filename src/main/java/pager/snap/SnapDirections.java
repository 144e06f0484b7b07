/*
 * Classifies a fling: below the minimum fling velocity, converted to pixels, it snaps to the
 * closest page; otherwise positive velocity goes forward and negative velocity goes backward.
 */
package pager.snap;

import unit.Density;

public abstract class SnapDirections {
    public static final int directionFor(Density density, float velocity) {
        return Math.abs(velocity) < density.toPx(SnapAnimations.minFlingVelocity()) ? SnapAlignment.Companion.closest() : velocity > 0.0f ? SnapAlignment.Companion.forward() : SnapAlignment.Companion.backward();
    }
}
