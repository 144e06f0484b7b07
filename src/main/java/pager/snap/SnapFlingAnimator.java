/*
 * Adapts the generic SnapAnimator call to a target-based snap driven by the stored SnapState. The
 * animation starts from a fling state at 0 with the given velocity.
 */
package pager.snap;

import androidx.compose.foundation.gestures.ScrollScope;

import animation.FlingState;
import animation.FlingStates;
import animation.SnapState;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

final class SnapFlingAnimator implements SnapAnimator {
    private final SnapState snapState;

    public SnapFlingAnimator(SnapState snapState) {
        this.snapState = snapState;
    }

    @Override
    public Object animate(ScrollScope scrollScope, Object offset, Object velocity, Function1 onUpdate, Continuation continuation) {
        return animateSnap(scrollScope, ((Number) offset).floatValue(), ((Number) velocity).floatValue(), onUpdate, continuation);
    }

    public Object animateSnap(ScrollScope scrollScope, float offset, float velocity, Function1 onUpdate, Continuation continuation) {
        FlingState animationState = FlingStates.create(0.0f, velocity, 0L, 0L, false, 28, null);
        // The target keeps the offset's size but takes its sign from the velocity. For example,
        // offset -120 with velocity 800 gives 120, and zero velocity gives a target of 0.
        Object obj = SnapAnimations.animateToTarget(scrollScope, Math.abs(offset) * Math.signum(velocity), offset, animationState, this.snapState, onUpdate, continuation);
        // The suspension marker passes straight through, and a completed run yields a SnapResult.
        if (obj == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return obj;
        }
        return (SnapResult) obj;
    }
}
