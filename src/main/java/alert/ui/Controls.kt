/*
 * Jetpack Compose building blocks for the alert screens: round action buttons, alert icons and
 * headers, text and timestamp cards, action and attachment cards, a flipping card, a menu grid and
 * a selection bar. Smaller pieces nest inside larger ones. For example, alertIcon sits in
 * alertIconCard, which alertHeader places beside the subject and alertTimestamp. Colors and sizes
 * come from app resources. Several pieces check LocalInspectionMode so that previews skip the
 * WebView and the application instance and show fixed states. fragmentContainer hosts fragments,
 * and attachmentsCard drives it by adding a fragment when its card expands and removing it when
 * the card collapses.
 */
package alert.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import ch.welvemex.mobile.com.xml.entities.AlarmAction
import ch.welvemex.novaalert.MobileClientApplication
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.AlertAttachmentFragment
import ch.welvemex.novaalert.ui.BaseFragment
import app.media.ColorUtils
import app.alert2.ResourceTextFormatter
import connection.StringResources
import ui.history.detail.StableFragmentManager
import app.ui.alertdetail.IncomingAlertState
import app.config.AppConfig
import java.util.Date
import java.util.Locale

/**
 * Draws a round icon button with a title and an optional scrolling label below it, inside a column
 * of width size that is merged into one accessibility node. The button is size minus 20 dp and the
 * icon is size minus 40 dp, so the default 70 dp gives a 50 dp button with a 30 dp icon. Text size
 * is given as a plain number of sp.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun actionIconButton(
    modifier: Modifier = Modifier,
    title: String = "",
    painter: Painter,
    label: String = "",
    badgeCount: Int = -1,
    tint: Color? = null,
    iconTint: Color? = null,
    maxLines: Int = 3,
    labelColor: Color? = colorResource(R.color.FontContrast),
    backgroundColor: Color? = null,
    enabled: Boolean = true,
    size: Dp = 70.dp,
    textSize: Int = 12,
    contentDescription: String? = null,
    onClick: () -> Unit
) {
    // A given tint becomes the container color and keeps the default disabled color. Without a
    // tint, the card background color is used, and a disabled button takes the history item color.
    val buttonColors =
        tint?.let {
            ButtonDefaults.buttonColors(containerColor = it)
        } ?: ButtonDefaults.buttonColors(
            containerColor = colorResource(R.color.CardBackground),
            disabledContainerColor = colorResource(R.color.HistoryItemColor)
        )

    // When enabled, an explicit iconTint wins; otherwise the icon is orange if a tint was given
    // and the standard button icon tint if not. When disabled, the contrast font color is always
    // used and iconTint is ignored.
    val iconColor =
        if (enabled) {
            iconTint ?: colorResource(tint?.let { R.color.Orange } ?: R.color.ButtonIconTint)
        } else {
            colorResource(R.color.FontContrast)
        }

    Column(
        modifier = modifier
            .width(size)
            .semantics(mergeDescendants = true) {},
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Zero content padding keeps the Material default padding from shrinking the space left
        // for the icon inside the circle.
        Button(
            shape = CircleShape,
            modifier = Modifier.size(size - 20.dp),
            onClick = { onClick() },
            enabled = enabled,
            contentPadding = PaddingValues(all = 0.dp),
            colors = buttonColors
        ) {
            // The description falls back to the title, so a titled button is still announced when
            // contentDescription is null.
            Icon(
                painter = painter,
                contentDescription = contentDescription ?: title,
                tint = iconColor,
                modifier = Modifier
                    .size(size - 40.dp)
            )
        }
        Spacer(modifier = Modifier.height(5.dp))
        // The background sits only behind the text block, and it is transparent when
        // backgroundColor is null.
        Column(
            modifier = Modifier
                .background(backgroundColor ?: Color.Transparent, RoundedCornerShape(5.dp)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Disabled buttons dim their text to 75 % opacity. Line height is the font size plus
            // 3, so the default 12 sp gives 15 sp. Automatic hyphens let long words break within
            // maxLines before the ellipsis.
            Text(
                modifier = Modifier.alpha(if (enabled) 1f else 0.75f),
                text = title,
                textAlign = TextAlign.Center,
                maxLines = maxLines,
                fontSize = textSize.sp,
                color = labelColor ?: colorResource(R.color.FontContrast),
                overflow = TextOverflow.Ellipsis,
                lineHeight = (textSize + 3).sp,
                style = LocalTextStyle.current.copy(hyphens = Hyphens.Auto)
            )
            // An empty label adds nothing. A non-empty label is 2 sp smaller than the title and
            // scrolls sideways as a marquee instead of wrapping.
            if (label.isNotEmpty()) {
                Text(
                    text = label,
                    modifier = Modifier
                        .basicMarquee(velocity = 15.dp)
                        .alpha(if (enabled) 1f else 0.75f), // Set label alpha
                    color = labelColor ?: colorResource(R.color.FontContrast),
                    fontSize = (textSize - 2).sp
                )
            }
        }
    }
}

/**
 * Wraps the alert's extra actions in a full-width card whose contents FlowRowContent lays out
 * inside a FlowRow. When alert is null, null alert data is passed on.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun additionalAlertActionsCard(
    alert: IncomingAlertState?,
    muted: Boolean,
    initiallyExpanded: Boolean = false,
    onMuteClick: () -> Unit,
    onPhoneNumberClick: (String) -> Unit,
    onChatClicked: () -> Unit
) {
    val alertData = alert?.alert
    // Plain remember means the flag is created once from initiallyExpanded. Later changes to that
    // parameter are ignored, and the flag resets when the card leaves composition.
    val expanded = remember { mutableStateOf(initiallyExpanded) }
    Card(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.Tiny))
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colorResource(R.color.DefaultCardBackground))
    ) {
        FlowRow {
            // The state holder itself is passed rather than its value, so the callee can read and
            // change the expansion flag that this card owns.
            FlowRowContent(
                alert = alertData,
                muted = muted,
                expanded = expanded,
                onMuteClick = onMuteClick,
                onPhoneNumberClick = onPhoneNumberClick,
                onChatClicked = onChatClicked
            )
        }
    }
}

/**
 * Divides by the current font scale, so the resulting sp renders at the same physical size as the
 * dp and cancels the user's font scaling. For example, at fontScale 1.5, 16 dp becomes about 10.7
 * sp.
 */
@Composable
fun dpToSp(dp: Dp): TextUnit = with(LocalDensity.current) { dp.toSp() }

/**
 * Reads a dimension resource as dp and reuses its number as sp, so a 14 dp dimension becomes 14
 * sp. Unlike dpToSp, text sized this way grows with the user's font scale.
 */
@Composable
@ReadOnlyComposable
fun Int.fontDimensionResource(): TextUnit = dimensionResource(this).value.sp

/**
 * Picks the drawable and tint for an alert. Acknowledged alerts always show the acknowledge
 * drawable; otherwise IconResolver chooses from icon and whether a color applies. A color applies
 * only when the alert is active and alarmColor is non-empty and passes ColorUtils.isValidColor. In
 * that case the tint is orange; otherwise it is the standard alert icon tint. The tint rule holds
 * even for acknowledged alerts.
 */
@Composable
fun alertIcon(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    alarmColor: String?,
    isInactive: Boolean = false,
    isAcknowledged: Boolean = false
) {
    // Inactive alerts never count as colored, whatever alarmColor holds.
    val hasColor = !isInactive && !alarmColor.isNullOrEmpty()
    val mainIcon = if (isAcknowledged) {
        R.drawable.acknowledge
    } else {
        IconResolver.getIconResId(icon, hasColor && ColorUtils.isValidColor(alarmColor))
    }
    Icon(
        modifier = modifier,
        painter = painterResource(mainIcon),
        contentDescription = "",
        tint = colorResource(
            if (hasColor && ColorUtils.isValidColor(alarmColor)) R.color.Orange else R.color.AlertIconTint
        )
    )
}

/**
 * Puts alertIcon in a card, a circle by default, whose container color AlertStyles derives from
 * the same alarmColor and inactive flag. The icon is inset by padding and fills the rest of the
 * card.
 */
@Composable
fun alertIconCard(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    alarmColor: String?,
    isInactive: Boolean = false,
    isAcknowledged: Boolean = false,
    padding: Dp = 10.dp,
    shape: Shape = CircleShape
) {
    Card(
        modifier = modifier,
        shape = shape,
        colors = CardDefaults.cardColors(
            containerColor = AlertStyles.getAlertIconContainerColor(alarmColor, isInactive)
        )
    ) {
        alertIcon(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .align(Alignment.CenterHorizontally),
            icon = icon,
            alarmColor = alarmColor,
            isInactive = isInactive,
            isAcknowledged = isAcknowledged
        )
    }
}

/**
 * Builds a light gray gradient at 0.9, 0.3 and 0.9 alpha. Its start stays at (200, 200) while its
 * end slides along the diagonal from (0, 0) to (1000, 1000). Reading transition.value here makes
 * the calling scope recompose each frame, which rebuilds the brush so the band appears to move.
 */
@Composable
fun shimmerBrush(): Brush {
    val shimmerColors = listOf(
        Color.LightGray.copy(alpha = 0.9f),
        Color.LightGray.copy(alpha = 0.3f),
        Color.LightGray.copy(alpha = 0.9f)
    )

    // Linear easing over 1000 ms with the default restart mode means the value climbs from 0 to
    // 1000 each second and then jumps back to 0 instead of reversing.
    val transition = rememberInfiniteTransition().animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing)
        )
    )

    return Brush.linearGradient(
        colors = shimmerColors,
        start = Offset(200f, 200f),
        end = Offset(transition.value, transition.value)
    )
}

/**
 * Shows the alarm text in a card. It renders HTML in a WebView when the config enables formatted
 * messages and formatted text exists; otherwise it shows plain text. When the chosen text is
 * empty, the card stays blank. Previews always take the plain path because the WebView branch is
 * skipped in inspection mode.
 */
@Composable
fun alertText(
    modifier: Modifier = Modifier,
    alarmText: String,
    formattedAlarmText: String,
    config: AppConfig
) {
    Card(
        modifier = modifier
            .padding(
                start = dimensionResource(R.dimen.Tiny),
                end = dimensionResource(R.dimen.Tiny),
                top = dimensionResource(R.dimen.Tiny),
                bottom = dimensionResource(R.dimen.TinyPlus)
            )
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colorResource(R.color.DefaultCardBackground))
    ) {
        if (!LocalInspectionMode.current && config.isFormattedAlertMessage && formattedAlarmText.isNotEmpty()) {
            // The factory only creates the WebView. The update block sets the font size and loads
            // the HTML into it after creation.
            AndroidView(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.Tiny)),
                factory = { context ->
                    WebView(context)
                },
                update = { webView ->
                    if (config.alarmTextSize > 0) {
                        // A size of 0 or less keeps the WebView's default font size, matching the
                        // plain Text path, which falls back to Unspecified under the same
                        // condition.
                        webView.settings.defaultFontSize = config.alarmTextSize
                    }
                    webView.loadDataWithBaseURL(null, formattedAlarmText, "text/html", "UTF-8", null)
                }
            )
        } else if (alarmText.isNotEmpty()) {
            // Shown only when the formatted path was not taken. With formatting on but
            // formattedAlarmText empty, this plain text is used instead.
            Text(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.Tiny)),
                text = alarmText,
                color = colorResource(R.color.FontContrast),
                fontSize = (if (config.alarmTextSize <= 0) TextUnit.Unspecified else config.alarmTextSize.sp)
            )
        }
    }
}

/**
 * Shows only the clock time when BaseFragment.isSameDay accepts the date. For any other day it
 * shows the date and then the time, separated by the TinyPlus gap. All text uses the Small
 * dimension as sp.
 */
@Composable
fun alertTimestamp(
    modifier: Modifier = Modifier,
    date: Date
) {
    // Previews have no application instance, so format with the plain resources there
    val formatter: StringResources = if (LocalInspectionMode.current) {
        ResourceTextFormatter(LocalContext.current.resources)
    } else {
        MobileClientApplication.getInstance().getMessages()
    }
    // Because fontDimensionResource treats the dimension as sp, the timestamp follows the user's
    // font scale, unlike the header subject.
    val timeFontSize = R.dimen.Small.fontDimensionResource()
    if (BaseFragment.isSameDay(date)) {
        // These texts use the Material 2 Text, while most text in this file uses the Material 3
        // one.
        androidx.compose.material.Text(
            text = formatter.formatClockOnly(date),
            modifier = modifier,
            color = colorResource(R.color.FontContrast),
            fontSize = timeFontSize
        )
    } else {
        Row(modifier = modifier) {
            androidx.compose.material.Text(
                text = formatter.formatDateOnly(date),
                color = colorResource(R.color.FontContrast),
                fontSize = timeFontSize
            )
            androidx.compose.material.Text(
                text = formatter.formatClockOnly(date),
                modifier = Modifier.padding(start = dimensionResource(R.dimen.TinyPlus)),
                color = colorResource(R.color.FontContrast),
                fontSize = timeFontSize
            )
        }
    }
}

/**
 * Lays out an alert header: a row with the icon card and the subject, plus the timestamp pinned to
 * the top end of the same box at 56 % opacity. The whole header is merged into one accessibility
 * node. The icon's inactive and acknowledged states are forced off in previews.
 */
@Composable
fun alertHeader(
    icon: Int,
    alarmColor: String,
    date: Date,
    subject: String,
    showBadge: Boolean = false,
    isInactive: Boolean = false,
    isAcknowledged: Boolean = false,
    padding: PaddingValues = PaddingValues(start = 10.dp, end = 10.dp, bottom = 10.dp),
) {
    val iconMargin = dimensionResource(R.dimen.Tiny)
    // The icon is the SmallPlus dimension minus the Tiny margin. Its surrounding box is 5 dp
    // larger, which leaves room for the badge to overlap a corner.
    val iconSize = dimensionResource(R.dimen.SmallPlus) - iconMargin
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(padding)
            .semantics(mergeDescendants = true) {}
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(top = iconMargin + 3.dp)
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .size(5.dp + iconSize)
            ) {
                // With a badge, the icon moves to the top start so that the 25 dp badge at the
                // bottom end overlaps its corner. Without a badge, the icon is centered in the
                // box.
                alertIconCard(
                    modifier = Modifier
                        .size(iconSize)
                        .align(if (showBadge) Alignment.TopStart else Alignment.Center),
                    icon = icon,
                    alarmColor = alarmColor,
                    isInactive = if (LocalInspectionMode.current) false else isInactive,
                    isAcknowledged = if (LocalInspectionMode.current) false else isAcknowledged
                )
                if (showBadge) {
                    Image(
                        painter = painterResource(R.drawable.alert_badge),
                        contentDescription = "",
                        modifier = Modifier
                            .background(colorResource(R.color.BadgeBackground), CircleShape)
                            .align(Alignment.BottomEnd)
                            .size(25.dp)
                            .padding(3.dp)
                    )
                }
            }
            // dpToSp keeps the subject at the Large dimension's physical size whatever the font
            // scale. It takes at most two lines, then an ellipsis.
            Text(
                modifier = Modifier
                    .padding(horizontal = dimensionResource(R.dimen.Tiny))
                    .align(Alignment.CenterVertically)
                    .fillMaxWidth(),
                text = subject,
                color = colorResource(R.color.FontContrast),
                fontSize = dpToSp(dimensionResource(R.dimen.Large)),
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = androidx.compose.material.MaterialTheme.typography.body1
            )
        }
        // Placed after the row in the same Box, so the timestamp is drawn above the subject
        // wherever the two overlap.
        alertTimestamp(
            modifier = Modifier
                .padding(top = 7.dp)
                .alpha(0.56f)
                .align(Alignment.TopEnd),
            date = date
        )
    }
}

/**
 * Shows the localized TriggeredBy label followed by the name, both at the SmallMinus size with a
 * 17 sp line height. An empty name returns before any layout, so no padding is left behind.
 */
@Composable
fun triggeredByText(triggeredBy: String) {
    if (triggeredBy.isEmpty()) return
    val padding = dimensionResource(R.dimen.Tiny)
    Row(
        modifier = Modifier
            .padding(
                start = padding,
                top = padding,
                end = padding,
                bottom = dimensionResource(R.dimen.TinyPlus)
            )
            .semantics(mergeDescendants = true) {}
    ) {
        Text(
            text = stringResource(R.string.TriggeredBy),
            fontSize = R.dimen.SmallMinus.fontDimensionResource(),
            lineHeight = 17.sp,
            color = colorResource(R.color.FontContrast)
        )
        // Only the name is cut to two lines with an ellipsis; the label has no line limit.
        Text(
            modifier = Modifier.padding(start = 3.dp),
            text = triggeredBy,
            fontSize = R.dimen.SmallMinus.fontDimensionResource(),
            lineHeight = 17.sp,
            color = colorResource(R.color.FontContrast),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * Shows the 24 dp icon for an alarm action, with its label string to the right unless displayText
 * is false. getActionIconAndLabel is destructured as string id first and drawable id second.
 */
@Composable
fun continuingAlertAction(
    modifier: Modifier = Modifier,
    action: AlarmAction,
    displayText: Boolean = true
) {
    val (textResId, iconResId) = AlertStyles.getActionIconAndLabel(action)

    Row(modifier = modifier) {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(id = iconResId),
            contentDescription = null,
            tint = colorResource(id = R.color.FontContrast)
        )

        if (displayText) {
            Text(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(horizontal = dimensionResource(id = R.dimen.TinyPlus)),
                text = stringResource(id = textResId),
                color = colorResource(id = R.color.FontContrast)
            )
        }
    }
}

/**
 * Full-width card that always shows the label. Its top padding uses TinyPlus and its bottom
 * padding uses Tiny.
 */
@Composable
fun continuingAlertActionCard(action: AlarmAction) {
    Card(
        modifier = Modifier
            .padding(
                start = dimensionResource(R.dimen.Tiny),
                end = dimensionResource(R.dimen.Tiny),
                top = dimensionResource(R.dimen.TinyPlus),
                bottom = dimensionResource(R.dimen.Tiny)
            )
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colorResource(R.color.DefaultCardBackground))
    ) {
        continuingAlertAction(
            modifier = Modifier.padding(dimensionResource(R.dimen.Tiny)),
            action = action
        )
    }
}

/**
 * Rotates a whole card about the X or Y axis toward cardFace.degrees. It shows front while the
 * animated angle is at most 90 degrees and back beyond that, so the faces swap at the midpoint of
 * a 0 to 180 turn.
 */
@Composable
fun flipCard(
    cardFace: CameraFacing,
    modifier: Modifier = Modifier,
    axis: Axis = Axis.AxisY,
    back: @Composable () -> Unit = {},
    front: @Composable () -> Unit = {},
    shape: Shape = CardDefaults.shape,
) {
    // Runs from the current angle to cardFace.degrees over 400 ms, slowing at the end.
    val rotation = animateFloatAsState(
        targetValue = cardFace.degrees,
        animationSpec = tween(durationMillis = 400, easing = LinearOutSlowInEasing)
    )
    Card(
        modifier = modifier.graphicsLayer {
            // The rotation is read inside graphicsLayer, so each animation frame only redraws the
            // layer. The face choice below still reads the value during composition.
            if (axis == Axis.AxisX) this.rotationX = rotation.value else rotationY = rotation.value
            // The camera distance is 12 times the density in pixels, so the perspective depth
            // scales with screen density rather than being a fixed pixel count.
            cameraDistance = 12f * density
        },
        shape = shape
    ) {
        // An angle of exactly 90 still shows the front. For example, when flipping from 0 to 180,
        // back replaces front once the value passes 90.
        if (rotation.value <= 90f) {
            Box(Modifier.fillMaxSize()) {
                front()
            }
        } else {
            // Turn the back side once more so that it is not shown mirrored
            Box(
                Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        if (axis == Axis.AxisX) this.rotationX = 180f else this.rotationY = 180f
                    }
            ) {
                back()
            }
        }
    }
}

/**
 * Hosts a fragment inside Compose through a FragmentContainerView. Its id is generated once and
 * kept by rememberSaveable across recreation. On first creation, the caller's commit fills a new
 * transaction for that id, which is then committed. If a fragment is already registered at that
 * id, its existing view is detached from its old parent and reused instead.
 */
@Composable
fun fragmentContainer(
    modifier: Modifier = Modifier,
    fragmentManager: StableFragmentManager,
    commit: (FragmentTransaction, Int) -> Unit,
) {
    // Use a unique id for the container view
    val containerId by rememberSaveable { mutableStateOf(View.generateViewId()) }
    AndroidView(
        factory = { context ->

            // If the fragment is already attached, reuse its view
            fragmentManager.manager.findFragmentById(containerId)?.view?.let { view ->
                // Remove the view from its parent container (if needed), as it might already be attached
                (view.parent as? ViewGroup)?.removeView(view)
                // Returning early skips creating a new container and a new transaction, so the
                // existing fragment is not added a second time.
                return@AndroidView view
            }

            FragmentContainerView(context).apply {
                id = containerId

                // Add the fragment to the container
                val transaction = fragmentManager.manager.beginTransaction()
                // The caller adds or replaces the fragment using this container id. The plain
                // commit is asynchronous, so the fragment's view appears on a later frame.
                commit(transaction, id)

                transaction.commit()
            }
        },
        modifier = modifier,
        update = {}
    )
}

/**
 * A collapsible attachments section. When expanded, the card is 400 dp and hosts an
 * AlertAttachmentFragment through fragmentContainer. When collapsed, it is 100 dp and shows an
 * info icon with a count, and any hosted fragment is removed. It starts expanded only when some
 * attachment is an image. Each created fragment, and null after removal, is reported to
 * onAttachmentFragmentCreated.
 */
@Composable
fun attachmentsCard(
    attachments: List<AttachmentHolder>,
    latitude: Double,
    longitude: Double,
    processId: String,
    fragmentManager: StableFragmentManager?,
    onAttachmentFragmentCreated: (Fragment?) -> Unit,
) {
    // Computed once while the card stays composed, so a later attachments list does not change the
    // initial expansion.
    val image = remember {
        attachments.firstOrNull { it.attachment.isImage() }
    }
    var expanded by remember { mutableStateOf(image != null) }
    // The height animates between 100 and 400 dp on each toggle, while the fragment container
    // inside keeps a fixed 340 dp.
    val height by animateDpAsState(if (expanded) 400.dp else 100.dp)
    var fragment by remember {
        mutableStateOf<Fragment?>(null)
    }
    Column(modifier = Modifier.semantics(mergeDescendants = true) {}) {
        Text(
            text = stringResource(R.string.Attachments),
            fontSize = R.dimen.SmallMinus.fontDimensionResource(),
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.Tiny),
                vertical = dimensionResource(R.dimen.TinyPlus)
            ),
            color = colorResource(R.color.FontContrast)
        )
        Card(
            modifier = Modifier
                .padding(dimensionResource(R.dimen.Tiny))
                .fillMaxWidth()
                .height(height),
            colors = CardDefaults.cardColors(containerColor = colorResource(R.color.DefaultCardBackground))
        ) {
            Column(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.Tiny))
                    .fillMaxSize()
            ) {
                // A location counts only when both coordinates are non-zero. For example, latitude
                // 0.0 with any longitude counts as no location.
                val location = longitude != 0.0 && latitude != 0.0
                if (expanded) {
                    // Without a fragment manager, the expanded card shows only the toggle button.
                    if (fragmentManager != null) {
                        // Remembered without keys, so the lambda keeps the attachments,
                        // coordinates and processId from its first composition.
                        val commit = remember {
                            { transaction: FragmentTransaction, containerId: Int ->
                                val attachmentsFragment =
                                    AlertAttachmentFragment.newInstance(attachments, latitude, longitude, processId)!!
                                // Using replace rather than add removes any fragment already in
                                // this container before adding the new one.
                                transaction.replace(containerId, attachmentsFragment)
                                // Stored so that the collapsed branch can later find and remove
                                // this fragment.
                                fragment = attachmentsFragment
                                onAttachmentFragmentCreated(attachmentsFragment)
                            }
                        }
                        fragmentContainer(
                            modifier = Modifier.height(340.dp),
                            fragmentManager = fragmentManager,
                            commit = commit
                        )
                    }
                } else {
                    // Previews always show the summary row. Otherwise it needs at least one
                    // attachment or a location.
                    if (LocalInspectionMode.current || attachments.any() || location) {
                        Row {
                            Card(
                                modifier = Modifier.size(40.dp),
                                shape = CircleShape,
                                colors = CardDefaults.cardColors(containerColor = colorResource(R.color.CardBackground))
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Info,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(8.dp)
                                )
                            }
                            // In a preview, with exactly one attachment, or with none but a
                            // location, the text reads "1 " plus the singular string. Otherwise it
                            // is the count plus the plural string with its first letter
                            // capitalized. A location next to attachments is not counted, so two
                            // attachments with a location give "2 " plus the plural.
                            val text = if (LocalInspectionMode.current) {
                                "1 " + stringResource(R.string.Attachment)
                            } else if (attachments.size == 1 || (attachments.isEmpty() && location)) {
                                "1 " + stringResource(R.string.Attachment)
                            } else {
                                "${attachments.size} " + stringResource(R.string.Attachments).replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase(
                                        Locale.getDefault()
                                    ) else it.toString()
                                }
                            }
                            Box(
                                modifier = Modifier.height(40.dp),
                                contentAlignment = Alignment.CenterStart
                            ) {
                                Text(
                                    text = text,
                                    modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.Tiny)),
                                    color = colorResource(R.color.FontContrast)
                                )
                            }
                        }
                    }
                    // Remove the attachment fragment while the card is collapsed
                    fragment?.let {
                        // commitAllowingStateLoss lets the removal go through even after state was
                        // saved. Clearing the field and reporting null keep the caller in step and
                        // stop this block from running again on the next composition.
                        fragmentManager?.manager?.beginTransaction()?.remove(it)?.commitAllowingStateLoss()
                        fragment = null
                        onAttachmentFragmentCreated(null)
                    }
                }
                Box(modifier = Modifier.fillMaxWidth()) {
                    // The toggle only flips expanded. Fragment creation or removal then follows
                    // from the branch taken on the next composition.
                    TextButton(
                        onClick = { expanded = !expanded },
                        modifier = Modifier.align(Alignment.BottomEnd)
                    ) {
                        Icon(
                            imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                            contentDescription = null
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out menu entries in a grid with as many columns of at least 80 dp as fit, spaced 5 dp
 * apart. isActive and getCount are called per id while each cell composes, and onClick receives
 * the tapped id. Ids keep their given order, and duplicates each get their own cell.
 */
@Composable
fun moreMenu(
    menuIds: List<Int>,
    onClick: (Int) -> Unit,
    isActive: (Int) -> Boolean,
    getCount: (Int) -> Int
) {
    Surface(color = colorResource(R.color.MenuBackground)) {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(80.dp),
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .fillMaxWidth(),
            contentPadding = PaddingValues(vertical = dimensionResource(R.dimen.Tiny)),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            items(menuIds) { menuId ->
                moreMenuItem(
                    menuId = menuId,
                    isActive = isActive(menuId),
                    count = getCount(menuId),
                    onClick = { onClick(menuId) }
                )
            }
        }
    }
}

/**
 * A bar that animates between 0 and 50 dp tall with isVisible. It holds a close button, a
 * selection count and an action button at the end. A count greater than 1 uses the plural message
 * with the number; any count of 1 or less, including 0, uses oneItemSelected.
 */
@Composable
fun selectionHeader(
    isVisible: Boolean,
    actionIcon: Painter,
    selectedCount: Int,
    msg: StringResources,
    clearItems: () -> Unit,
    deleteItems: () -> Unit
) {
    // Hiding only animates the height to 0 dp; the row and buttons stay composed.
    val height by animateDpAsState((if (isVisible) 50 else 0).dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(colorResource(R.color.SelectionHeaderBackground))
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = dimensionResource(R.dimen.Tiny))
                .align(Alignment.CenterStart)
        ) {
            // clearItems fires on every tap, with no visibility check.
            Card(
                onClick = { clearItems() },
                modifier = Modifier.padding(end = dimensionResource(R.dimen.Tiny)),
                colors = CardDefaults.cardColors(containerColor = colorResource(R.color.SelectionHeaderBackground))
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "",
                    modifier = Modifier.size(30.dp),
                    tint = colorResource(R.color.Orange)
                )
            }
            Box(modifier = Modifier.fillMaxHeight()) {
                androidx.compose.material.Text(
                    text = if (selectedCount > 1) msg.selectedItems(selectedCount) else msg.oneItemSelected(),
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = colorResource(R.color.Orange)
                )
            }
        }
        // The isVisible check ignores taps that arrive while the bar is collapsing or hidden, so
        // items are not deleted from a bar that is going away.
        Card(
            onClick = { if (isVisible) deleteItems() },
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(horizontal = dimensionResource(R.dimen.Tiny)),
            colors = CardDefaults.cardColors(containerColor = colorResource(R.color.SelectionHeaderBackground))
        ) {
            // The caller supplies the action icon, and it is tinted orange like the close icon.
            Icon(
                painter = actionIcon,
                contentDescription = "",
                modifier = Modifier.size(30.dp),
                tint = colorResource(R.color.Orange)
            )
        }
    }
}
