/*
 * Works out where a pager settles after a fling. createSnapOffset returns a provider that scans
 * the visible pages for the nearest snap distances behind and ahead of the current position and
 * trims them where the pager cannot scroll further. It then lets offsetSelector pick one and
 * checks that pick. Its approachOffset turns a decay distance into whole pages, asks the
 * TargetPageFinder for a target and returns the distance to cover before the final snap.
 * computeSnapOffset chooses a minimum or maximum offset from fling direction, fractional scroll
 * delta and layout direction. Layout data is read from PagerState on every call.
 */
package pager.snap;

import geometry.OffsetUtils;

import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function3;
import kotlin.ranges.RangesKt;

import pager.LayoutInfoUtils;
import pager.PageInfo;
import pager.PagerLayoutInfo;
import pager.PagerState;
import pager.TargetPageFinder;

import scroll.Orientation;

import unit.LayoutDirection;

public abstract class SnapOffsets {

    public static final SnapOffsetProvider createSnapOffset(final PagerState pagerState, final TargetPageFinder pageFinder, final Function3 offsetSelector) {
        return new SnapOffsetProvider() {
            // Closest snap distances before (<= 0) and after (>= 0) the current position,
            // limited by the scroll directions that are still possible.
            private final Pair snapBounds(SnapPosition snapPosition) {
                List list = layout().visiblePages();
                int size = list.size();
                boolean noScrollDelta = false;
                float lowerBound = Float.NEGATIVE_INFINITY;
                float upperBound = Float.POSITIVE_INFINITY;
                for (int index = 0; index < size; index++) {
                    PageInfo page = (PageInfo) list.get(index);
                    // Example: if the page distances are -80, 20 and 140, the loop leaves
                    // lowerBound at -80 and upperBound at 20. A page at exactly 0 sets both bounds
                    // to 0.
                    float distance = SnapDistances.distanceToSnapPosition(LayoutInfoUtils.mainAxisViewportSize(layout()), layout().beforeContentPadding(), layout().afterContentPadding(), layout().pageSize(), page.offset(), page.getIndex(), snapPosition, pagerState.pageCount());
                    if (distance <= 0.0f && distance > lowerBound) {
                        lowerBound = distance;
                    }
                    if (distance >= 0.0f && distance < upperBound) {
                        upperBound = distance;
                    }
                }
                // When only one side is found, the other mirrors it. With no visible pages both
                // bounds end up +infinity, which snapOffset turns into 0.
                if (lowerBound == Float.NEGATIVE_INFINITY) {
                    lowerBound = upperBound;
                }
                if (upperBound == Float.POSITIVE_INFINITY) {
                    upperBound = lowerBound;
                }
                // A zero main-axis scroll delta sets noScrollDelta, which turns off the
                // reverse-specific handling below.
                if (SnapOffsets.getItemSize(pagerState) == 0.0f) {
                    noScrollDelta = true;
                }
                // At the forward end the upper bound becomes 0. If the pager also counts as
                // reversed with a non-zero delta, both bounds are zeroed.
                if (!pagerState.canScrollForward()) {
                    if (!noScrollDelta && SnapOffsets.isReversed(pagerState)) {
                        lowerBound = 0.0f;
                        upperBound = 0.0f;
                    } else {
                        upperBound = 0.0f;
                    }
                }
                float start = 0.0f;
                // The returned lower bound is lowerBound only while backward scrolling is
                // possible, and 0 otherwise. At the backward end with a non-zero delta and no
                // reversal, the upper bound is zeroed too.
                if (!pagerState.canScrollBackward()) {
                    if (!noScrollDelta && !SnapOffsets.isReversed(pagerState)) {
                        upperBound = 0.0f;
                    }
                } else {
                    start = lowerBound;
                }
                return TuplesKt.to(start, upperBound);
            }

            // Reads layoutInfo fresh on each call, so the bounds follow the latest layout.
            public final PagerLayoutInfo layout() {
                return pagerState.layoutInfo();
            }

            @Override
            public float snapOffset(float velocity) {
                Pair bounds = snapBounds(pagerState.layoutInfo().snapPosition());
                float lower = ((Number) bounds.component1()).floatValue();
                float upper = ((Number) bounds.component2()).floatValue();
                // offsetSelector receives (velocity, lower, upper). Any result other than one of
                // the bounds or 0 throws IllegalStateException, and an infinite pick is returned
                // as 0.
                float f = ((Number) offsetSelector.invoke(velocity, lower, upper)).floatValue();
                if (f != lower && f != upper && f != 0.0f) {
                    throw new IllegalStateException(("Final Snapping Offset Should Be one of " + lower + ", " + upper + " or 0.0").toString());
                }
                return !isFinite(f) ? 0.0f : f;
            }

            @Override
            public float approachOffset(float velocity, float decayOffset) {
                // A step of page size plus spacing equal to 0 would divide by zero below, so the
                // method returns 0.
                int pageStep = pagerState.pageSize() + pagerState.pageSpacing();
                if (pageStep == 0) {
                    return 0.0f;
                }
                // A negative fling counts from the page after currentPage; a positive or zero
                // fling counts from currentPage.
                int startPage = velocity < 0.0f ? pagerState.currentPage() + 1 : pagerState.currentPage();
                // Example: page size 100 and spacing 10 give a step of 110. With currentPage 2,
                // velocity 500 and decayOffset 350, decayTarget is 350/110 truncated to 3, plus 2,
                // which is 5, clamped to 0..pageCount.
                int decayTarget = RangesKt.coerceIn((int) (decayOffset / pageStep) + startPage, 0, pagerState.pageCount());
                // If pageFinder returns 5, approach is |5 - 2| * 110 - 110 = 220, one page short
                // of the target and floored at 0. The velocity's sign is applied last.
                int approach = RangesKt.coerceAtLeast(Math.abs((RangesKt.coerceIn(pageFinder.targetPage(startPage, decayTarget, velocity, pagerState.pageSize(), pagerState.pageSpacing()), 0, pagerState.pageCount()) - startPage) * pageStep) - pageStep, 0);
                if (approach == 0) {
                    return approach;
                }
                return Math.signum(velocity) * approach;
            }

            public final boolean isFinite(float value) {
                return value != Float.POSITIVE_INFINITY && value != Float.NEGATIVE_INFINITY;
            }
        };
    }

    /**
     * Returns the main-axis component of pagerState.scrollDelta(), read through getLayoutSize.
     */
    public static final float getItemSize(PagerState pagerState) {
        return getLayoutSize(pagerState);
    }

    public static final boolean isReversed(PagerState pagerState) {
        return computeReversed(pagerState);
    }

    /**
     * Chooses between minOffset and maxOffset. The layout counts as reversed per computeReversed,
     * inverted for horizontal right-to-left.
     */
    public static final float computeSnapOffset(PagerState pagerState, final LayoutDirection layoutDirection, float threshold, float velocity, final float minOffset, final float maxOffset) {
        boolean hasReverseLayout;
        boolean snapToMin;

        if (pagerState.layoutInfo().orientation() == Orientation.Vertical) {
            hasReverseLayout = computeReversed(pagerState);
        } else if (layoutDirection == LayoutDirection.Ltr) {
            hasReverseLayout = computeReversed(pagerState);
        } else if (!computeReversed(pagerState)) {
            hasReverseLayout = true;
        } else {
            hasReverseLayout = false;
        }
        // pageOffset is the main-axis scroll delta measured in pages, or 0 when pageSize is 0, and
        // fraction is its part after the point with the sign kept. A delta of 250 with pageSize
        // 100 gives 2.5 and 0.5.
        int k = pagerState.layoutInfo().pageSize();
        float pageOffset;
        if (k == 0) {
            pageOffset = 0.0f;
        } else {
            pageOffset = getLayoutSize(pagerState) / k;
        }
        float fraction = pageOffset - (int) pageOffset;
        int direction = SnapDirections.directionFor(pagerState.density(), velocity);
        SnapAlignment.Companion snapAlignment = SnapAlignment.Companion;
        // For a slow fling, a fraction above threshold snaps to min unless reversed. Otherwise, if
        // |pageOffset| >= |offsetFraction|, it snaps to min only when reversed. Otherwise the
        // smaller of |min| and |max| wins. With threshold 0.3 and fraction 0.5, an unreversed
        // layout returns minOffset.
        if (SnapAlignment.isSame(direction, snapAlignment.closest())) {
            if (Math.abs(fraction) > threshold) {
                snapToMin = !hasReverseLayout;
            } else if (Math.abs(pageOffset) >= Math.abs(pagerState.offsetFraction())) {
                snapToMin = hasReverseLayout;
            } else if (Math.abs(minOffset) < Math.abs(maxOffset)) {
                snapToMin = true;
            } else {
                snapToMin = false;
            }
            if (snapToMin) {
                return minOffset;
            }
        } else if (!SnapAlignment.isSame(direction, snapAlignment.forward())) {
            if (SnapAlignment.isSame(direction, snapAlignment.backward())) {
                return minOffset;
            }
            return 0.0f;
        }
        return maxOffset;
    }

    /**
     * Reads the x component of the packed scroll delta for Horizontal and the y component for any
     * other orientation.
     */
    private static final float getLayoutSize(PagerState pagerState) {
        long delta;

        if (pagerState.layoutInfo().orientation() == Orientation.Horizontal) {
            delta = pagerState.scrollDelta();
            return OffsetUtils.x(delta);
        } else {
            delta = pagerState.scrollDelta();
            return OffsetUtils.y(delta);
        }
    }

    private static final boolean hasLayoutSize(PagerState pagerState) {
        return getLayoutSize(pagerState) > 0.0f;
    }

    /**
     * True exactly when "scroll delta > 0" and reverseLayout agree. So a zero or negative delta
     * with normal layout counts as reversed, and a positive delta with reverse layout does too.
     */
    private static final boolean computeReversed(PagerState lazyListState) {
        boolean hasReverseLayout = lazyListState.layoutInfo().reverseLayout();
        if (hasLayoutSize(lazyListState) && hasReverseLayout) {
            return true;
        }
        if (hasLayoutSize(lazyListState) || hasReverseLayout) {
            return false;
        }
        return true;
    }
}
