/*
 * Wraps caller content in a Material SwipeToDismiss row whose start and end backgrounds come from
 * two SwipeBackgroundParams. A snapshotFlow over the dismiss offset turns drag distance into
 * dismissedDirection once a side's threshold fraction of the width is passed. That state drives
 * haptic feedback, the background's reveal and icon pop animations, and the confirmStateChange
 * gate that asks the side's dismissEnabled whether a settled swipe may dismiss. When enabled is
 * true, an infinite transition drags the item back and forth until the first ACTION_DOWN stops it.
 * The content lambda receives the same DismissState.
 */
package swipeactions

import android.view.MotionEvent
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.material.*
import androidx.compose.material.DismissDirection.EndToStart
import androidx.compose.material.DismissDirection.StartToEnd
import androidx.compose.material.DismissValue.DismissedToEnd
import androidx.compose.material.DismissValue.DismissedToStart
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Fallback params for both sides; a side whose config equals this one is left out of the swipe
 * directions, and its dismissEnabled refuses dismissal.
 */
private val defaultConfig = SwipeBackgroundParams(
    threshold = 0.4f,
    // drawable resource id
    iconRes = 2131231015,
    activeColor = s0.x0_2.b.g(),
    inactiveColor = s0.x0_2.b.g(),
    dismissEnabled = { false }
)

@ExperimentalMaterialApi
@Composable
fun swipeActions(
    modifier: Modifier = Modifier,
    startConfig: SwipeBackgroundParams = defaultConfig,
    endConfig: SwipeBackgroundParams = defaultConfig,
    enabled: Boolean = false,
    content: @Composable (DismissState) -> Unit
) {
    // Thresholds are fractions of this max width in pixels, e.g. a width of 1000 px with threshold
    // 0.4 means an offset beyond 400 px counts as crossed.
    BoxWithConstraints(modifier) {
        val widthIntPx = constraints.maxWidth.toFloat()
        val heightIntPx = constraints.maxHeight

        // Stays null while the offset is inside both thresholds, and is written only by the offset
        // collector below.
        var dismissedDirection: DismissDirection? by remember { mutableStateOf(null) }

        val dismissState: DismissState = rememberDismissState(
            confirmStateChange = { dismissValue ->
                when {
                    // A dismissed target passes only when the live offset is past the same side's
                    // threshold and that side's dismissEnabled returns true.
                    dismissedDirection == StartToEnd && dismissValue == DismissedToEnd -> startConfig.dismissEnabled()
                    dismissedDirection == EndToStart && dismissValue == DismissedToStart -> endConfig.dismissEnabled()
                    else -> false
                }
            }
        )

        // Hint animation: nudges the item back and forth until the user touches it
        val wantToShowAnimation = remember { mutableStateOf(enabled) }
        // Once the first touch sets the flag false, this block leaves composition and the infinite
        // transition with it.
        if (wantToShowAnimation.value) {
            // The hint travels half the start threshold distance, e.g. 1000 px times 0.4 divided
            // by 2 gives 200 px, so it stays short of the 400 px crossing point and never triggers
            // haptics.
            val maxSwipe = widthIntPx * startConfig.threshold / 2
            val demoOffsetAnim = rememberInfiniteTransition().animateFloat(
                initialValue = 0f,
                targetValue = maxSwipe,
                animationSpec = infiniteRepeatable(
                    animation = tween(500, delayMillis = 1000, easing = x.F_2.d()),
                    repeatMode = RepeatMode.Reverse
                )
            )

            with (dismissState) {
                // Keyed on the animated value, so each new frame restarts the effect and drags by
                // the gap between target and current offset, keeping the row on the animation
                // curve.
                LaunchedEffect(demoOffsetAnim.value) {
                    val target = demoOffsetAnim.value
                    performDrag(target - offset.value)
                }
            }
        }

        LaunchedEffect(Unit) {
            // Emits on every offset change; positive offsets are drags toward the end, negative
            // toward the start.
            snapshotFlow { dismissState.offset.value }.collect {
                dismissedDirection = when {
                    it > widthIntPx * startConfig.threshold -> StartToEnd
                    it < -widthIntPx * endConfig.threshold -> EndToStart
                    else -> null
                }
            }
        }

        val haptic = LocalHapticFeedback.current
        // Keyed on the direction, so feedback fires once per new crossing rather than on every
        // drag frame; going back to null re-keys without feedback.
        LaunchedEffect(dismissedDirection) {
            if (dismissedDirection != null)
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }

        // Only directions with a configured background can be swiped
        val directions by remember(startConfig, endConfig) {
            // Recomputed when either config changes, since both are remember keys; the comparison
            // with defaultConfig uses equals.
            derivedStateOf {
                setOfNotNull(
                    StartToEnd.takeIf { startConfig != defaultConfig },
                    EndToStart.takeIf { endConfig != defaultConfig },
                )
            }
        }

        SwipeToDismiss(
            state = dismissState,
            modifier = Modifier.pointerInteropFilter {
                // Returning false leaves the event unconsumed, so SwipeToDismiss still receives
                // the drag; ACTION_DOWN only stops the hint.
                if (it.action == MotionEvent.ACTION_DOWN)
                    wantToShowAnimation.value = false
                false
            },
            directions = directions,
            dismissThresholds = { direction ->
                FractionalThreshold(
                    if (direction == StartToEnd) startConfig.threshold
                    else endConfig.threshold
                )
            },
            background = {
                AnimatedContent(
                    targetState = Pair(dismissState.dismissDirection, dismissedDirection != null),
                    transitionSpec = {
                        fadeIn(
                            initialAlpha = if (targetState.second) 1f else 0f,
                            animationSpec = tween(0)
                        ) togetherWith fadeOut(
                            targetAlpha = if (targetState.second) 0.7f else 0f,
                            animationSpec = tween(0)
                        )
                    }) { (direction, show) ->
                    val anim = remember { Animatable(if (show) 0f else 1f) }
                    // Each new pair of direction and crossed flag composes a fresh block, so these
                    // remembered values start over; when not crossed both stay at 1, showing the
                    // full background with an unscaled icon.
                    val anim2 = remember { Animatable(if (show) 0.8f else 1f) }

                    LaunchedEffect(Unit) {
                        // Only a fresh crossing plays the reveal and the icon pop.
                        if (!show) return@LaunchedEffect

                        with(anim) {
                            snapTo(0f)
                            // The reveal runs in a child coroutine over 600 ms, in parallel with
                            // the scale springs below, which run one after the other.
                            launch {
                                animateTo(1f, tween(600))
                            }

                            with (anim2) {
                                snapTo(0.8f)
                                // A damping ratio of 0.2 makes the icon overshoot bouncily toward
                                // 1.45 before a 0.75 spring settles it back to 1.
                                animateTo(1.45f, spring(.2f))
                                animateTo(1f, spring(.75f))
                            }
                        }
                    }

                    // Active color shows only after crossing; with no drag direction a fixed color
                    // is used.
                    val color = when (direction) {
                        StartToEnd -> if (show) startConfig.activeColor else startConfig.inactiveColor
                        EndToStart -> if (show) endConfig.activeColor else endConfig.inactiveColor
                        else -> s0.x0_2.b.g()
                    }

                    // The clip shape receives the reveal progress, which goes from 0 to 1 on a
                    // crossing, and whether the swipe comes from the start side.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .clip(SwipeRevealShape(anim.value, direction == StartToEnd))
                            .background(color = color)
                    ) {
                        // A square as tall as the row, pinned to the edge that the swipe uncovers.
                        Box(
                            Modifier
                                .align(if (direction == StartToEnd) Alignment.CenterStart else Alignment.CenterEnd)
                                .fillMaxHeight()
                                .aspectRatio(1f)
                                .scale(anim2.value)
                                .offset {
                                    // The vertical shift follows the scale: at 0.8 it is 10 * 0.2
                                    // = 2 px down, at 1.45 it is -4.5, which roundToInt makes -4
                                    // px up, and at 1 it is 0.
                                    IntOffset(
                                        0,
                                        (10 * (1f - anim2.value)).roundToInt()
                                    )
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            when (direction) {
                                StartToEnd -> {
                                    // The tint takes the side's other color from the background,
                                    // so the icon contrasts with it in both states.
                                    Image(
                                        modifier = Modifier.size(30.dp),
                                        painter = painterResource(id = startConfig.iconRes),
                                        contentDescription = null,
                                        colorFilter = ColorFilter.tint(if (show) startConfig.inactiveColor else startConfig.activeColor)
                                    )
                                }

                                EndToStart -> {
                                    Image(
                                        modifier = Modifier.size(30.dp),
                                        painter = painterResource(id = endConfig.iconRes),
                                        contentDescription = null,
                                        colorFilter = ColorFilter.tint(if (show) endConfig.inactiveColor else endConfig.activeColor)
                                    )
                                }

                                else -> {}
                            }
                        }
                    }
                }
            },
            dismissContent = {
                content(dismissState)
            }
        )
    }
}
