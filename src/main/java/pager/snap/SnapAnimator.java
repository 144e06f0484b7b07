package pager.snap;

import scroll.ScrollScope;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

interface SnapAnimator {
    /**
     * Offset and velocity arrive boxed; both implementations here unbox them as Number float
     * values.
     */
    Object animate(ScrollScope scrollScope, Object offset, Object velocity, Function1 onUpdate, Continuation continuation);
}
