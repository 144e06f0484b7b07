/*
 * Tells whether the swipe is dragged more than 30 px either way; offset -45 gives true, 20 gives
 * false.
 */
package alert.ui

import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import kotlin.math.abs

@OptIn(ExperimentalMaterialApi::class)
class SwipeOffsetCheck(
    private val state: DismissState
) : () -> Boolean {
    override fun invoke(): Boolean = abs(state.offset.value) > 30f
}
