/*
 * Common suspend-style entry for snap animations. Offset and velocity arrive boxed, and the
 * implementations unbox them as Numbers.
 */
package pager.snap;

import androidx.compose.foundation.gestures.ScrollScope;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

interface SnapAnimator {
    Object animate(ScrollScope scrollScope, Object offset, Object velocity, Function1 onUpdate, Continuation continuation);
}
