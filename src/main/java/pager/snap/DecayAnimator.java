/*
 * Adapts the generic SnapAnimator call to a decay animation. It unboxes offset and velocity,
 * builds a fling state that starts at 0 with the given velocity, and lets
 * SnapAnimations.animateDecay run it with the stored DecayState.
 */
package pager.snap;

import androidx.compose.foundation.gestures.ScrollScope;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

import animation.DecayState;
import animation.FlingStates;

final class DecayAnimator implements SnapAnimator {
    private final DecayState decayState;

    public DecayAnimator(DecayState decayState) {
        this.decayState = decayState;
    }

    @Override
    public Object animate(ScrollScope scrollScope, Object offset, Object velocity, Function1 onUpdate, Continuation continuation) {
        return animateDecay(scrollScope, ((Number) offset).floatValue(), ((Number) velocity).floatValue(), onUpdate, continuation);
    }

    public Object animateDecay(ScrollScope scrollScope, float offset, float velocity, Function1 onUpdate, Continuation continuation) {
        Object obj = SnapAnimations.animateDecay(scrollScope, offset, FlingStates.create(0.0f, velocity, 0L, 0L, false, 28, null), this.decayState, onUpdate, continuation);
        // A suspended coroutine hands back the marker untouched, so the caller suspends too.
        // Otherwise the finished value is cast to SnapResult.
        if (obj == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return obj;
        }
        return (SnapResult) obj;
    }
}
