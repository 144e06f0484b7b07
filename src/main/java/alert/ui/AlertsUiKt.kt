/*
 * Renders the alert list screen with Jetpack Compose. alertList is the entry point: it shows an
 * empty screen when there are no items, otherwise it links consecutive history items into parent
 * and child groups, keeps the multi-selection state and draws selectionHeader, the caller's
 * content and swipeAlertList. swipeAlertList tracks which parents are collapsed, skips children of
 * collapsed parents and wraps rows in a swipe box when the list holds Alert items. Each row is
 * drawn by alertListItem, which combines a timeline, a flip-card avatar, the sender line,
 * alertTimestamp and the icons from alertIcons.
 */
package alert.ui

import ui.history.detail.getAlertItemStateIcon
import androidx.activity.compose.ReportDrawnWhen
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ch.welvemex.novaalert.R
import app.config.AppConfig
import java.util.Date
import connection.StringResources
import app.alert3.Alarm
import app.alert3.Alert
import app.alert3.AlertListItem
import app.alert3.HistoryItem
import app.alert3.StatusCode

/**
 * Builds the trailing icon column of a row: a top row with an alarm action icon and a state icon,
 * and under it a right-aligned expand indicator. The action comes from a different source for each
 * item type, and any type other than Alarm, Alert or HistoryItem gets none.
 */
@Composable
fun alertIcons(modifier: Modifier = Modifier, alert: AlertListItem) {
    Column(modifier = modifier) {
        Row {
            // A HistoryItem only shows an action while it is continuing. Self-triggered items take
            // it from triggerableAlert, all others from answerInfo.
            val alarmAction = when (alert) {
                is Alarm -> alert.alarmAction
                is Alert -> if (alert.hasExtContinuingAlert()) alert.extContinuingAlert.alarmAction else null
                is HistoryItem -> if (alert.isContinuing()) {
                    // continuingAlarmAction is of another enum type, so it is mapped by constant
                    // name with valueOf. valueOf throws IllegalArgumentException if the target
                    // enum has no constant with that name.
                    if (alert.isSelfTriggered()) alert.triggerableAlert.continuingAlarmAction?.let { ch.welvemex.mobile.com.xml.entities.AlarmAction.valueOf(it.name) } else alert.answerInfo.extContinuingAlert.alarmAction
                } else {
                    null
                }
                else -> null
            }

            // The drawable is the second element of the pair returned by
            // AlertStyles.getActionIconAndLabel.
            alarmAction?.let {
                Icon(
                    modifier = Modifier.size(20.dp),
                    painter = painterResource(id = AlertStyles.getActionIconAndLabel(it).second),
                    contentDescription = "",
                    tint = colorResource(id = R.color.primary_text),
                )
            }

            // Only TIMEOUT and NOT_REQUIRED responses get an image: TIMEOUT shows the timeout
            // drawable and NOT_REQUIRED the cancelled one. Every other response state shows
            // nothing.
            if (alert is Alert) {
                val isTimeout = alert.responseState == StatusCode.TIMEOUT
                if (isTimeout || alert.responseState == StatusCode.NOT_REQUIRED) {
                    Image(
                        modifier = Modifier.padding(start = 3.dp).size(20.dp),
                        painter = painterResource(
                            id = when {
                                isTimeout -> R.drawable.ic_timeout
                                else -> R.drawable.ic_cancelled
                            }
                        ),
                        contentDescription = null,
                    )
                }
            } else if (alert is HistoryItem && !alert.isSelfTriggered()) {
                // Self-triggered history items never reach this branch. getAlertItemStateIcon may
                // return null, and then no image is drawn.
                val itemStateIcon = getAlertItemStateIcon(alert.answerState)
                if (itemStateIcon != null) {
                    Image(
                        modifier = Modifier.padding(start = 3.dp).size(20.dp),
                        painter = itemStateIcon,
                        contentDescription = null,
                    )
                }
            }
        }

        // In a preview (inspection mode) the expand icon is always drawn so the layout can be
        // checked. At runtime it appears only for editable items or items with sub items.
        if (LocalInspectionMode.current || alert.isEditable() || alert.hasSubItems()) {
            Image(
                modifier = Modifier.size(20.dp).padding(start = 3.dp).align(Alignment.End),
                painter = painterResource(id = R.drawable.ic_expand_more),
                contentDescription = null,
            )
        }
    }
}

/**
 * Draws a 2px vertical line through the horizontal centre of its canvas. isBottom starts the line
 * at half height instead of the top, and isTop ends it at half height instead of the bottom. For a
 * height of 100: no flags gives 0..100, isTop gives 0..50, isBottom gives 50..100, and both flags
 * give a zero-length line at 50.
 */
@Composable
fun timeLine(
    modifier: Modifier = Modifier,
    isTop: Boolean = false,
    isBottom: Boolean = false,
) {
    val color = colorResource(id = R.color.primary_text)
    Canvas(modifier = modifier) {
        val center = size.width / 2f
        val top = size.height / 2f
        drawLine(
            color = color,
            start = Offset(center, if (isBottom) top else 0f),
            end = Offset(center, if (isTop) top else size.height),
            strokeWidth = 2f,
        )
    }
}

/**
 * App bar whose title is the item's title while isSelected is false. When isSelected is true, or
 * when the title is null, the title is an empty string.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun topAlertBar(
    alert: AlertListItem,
    config: AppConfig,
    scrollBehavior: TopAppBarScrollBehavior,
    date: Date,
    isSelected: Boolean = false,
) {
    // The same colour resource is used for the bar container and for the Surface behind the title,
    // so the title area blends into the bar.
    val color = colorResource(id = R.color.primaryBackground)
    TopAppBar(
        title = {
            Surface(color = colorResource(id = R.color.primaryBackground)) {
                Text(
                    text = alert.title.takeIf { !isSelected }.orEmpty(),
                    color = colorResource(id = R.color.primary_text),
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = color,
        ),
        scrollBehavior = scrollBehavior,
    )
}

/**
 * Draws one list row. For history rows, isIndentNeeded yields the pair (hasMore, isLast): hasMore
 * means the row is a child and isLast means it is its parent's last child. Rows of other types are
 * treated as top-level.
 */
@Composable
fun alertListItem(
    modifier: Modifier = Modifier,
    alert: AlertListItem,
    config: AppConfig,
    isSelected: Boolean,
    isIndentNeeded: (HistoryItem) -> Pair<Boolean, Boolean>,
    changeSelection: (Boolean, AlertListItem) -> Unit,
    isCollapsed: (String) -> Boolean,
    collapsedStateChanged: (String) -> Unit,
) {
    val iconSize = 44.dp
    // Destructured in pair order, so the first element must mean "is a child" and the second "is
    // the last child".
    val (hasMore, isLast) = if (alert is HistoryItem) {
        isIndentNeeded(alert)
    } else {
        false to false
    }
    val padding = 16.dp
    // 56 + 16 + 16 = 88dp. The ListItem and the timeline canvas share this height, so the line
    // spans the whole row.
    val itemHeight = 56.dp + padding + padding
    // Remembered once per row and given to the avatar's clickable with no indication, so tapping
    // the avatar shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    val lineWidth = 10.dp
    // 44 / 2 = 22dp, the horizontal centre of the leading avatar.
    val iconCenter = iconSize / 2
    // A parent is a HistoryItem with a non-empty sub item list. A null list counts as not a
    // parent.
    val isParent = alert is HistoryItem && alert.subItems?.isNotEmpty() == true

    Column(modifier = modifier) {
        Row {
            Box {
                // The canvas starts at 22 + 16 - 5 = 33dp and is 10dp wide, so its line sits at
                // 38dp, which is iconCenter plus padding. A last child passes isTop, so its line
                // stops at mid-row. A parent passes isBottom, so its line starts at mid-row and
                // runs down toward its children. A middle child gets a full-height line.
                if (hasMore || isParent) {
                    timeLine(
                        Modifier
                            .padding(start = iconCenter + padding - lineWidth / 2)
                            .width(lineWidth)
                            .height(itemHeight),
                        hasMore && isLast,
                        isParent,
                    )
                }

                // The timeline is drawn first in the Box, so the ListItem's transparent container
                // leaves it visible behind the row content.
                ListItem(
                    headlineContent = {
                        Text(
                            text = alert.text!!,
                            modifier = Modifier.alpha(0.64f).padding(top = 3.dp),
                            color = colorResource(id = R.color.primary_text),
                            fontSize = 15.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    },
                    modifier = Modifier.height(itemHeight),
                    overlineContent = {
                        Text(
                            text = alert.title!!,
                            modifier = Modifier.alpha(if (hasMore) 0.8f else 1.0f),
                            color = colorResource(id = R.color.primary_text),
                            fontSize = 17.sp,
                            fontWeight = if (hasMore) FontWeight.Light else FontWeight.Medium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    },
                    supportingContent = {
                        Row(modifier = Modifier.alpha(0.64f).padding(top = 3.dp)) {
                            // The self-triggered icon appears for self-triggered history items,
                            // and always in a preview.
                            if (LocalInspectionMode.current || alert is HistoryItem && alert.isSelfTriggered()) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_self_triggered),
                                    contentDescription = "",
                                    modifier = Modifier.size(20.dp).align(Alignment.Top),
                                )
                                Spacer(modifier = Modifier.width(5.dp))
                            }
                            // The sender line uses processId if it is non-empty. Otherwise a
                            // self-triggered history item shows the self_triggered label, and any
                            // other item shows nothing. For example, processId "P1" becomes the
                            // sender label followed by ": P1".
                            val text = if (!alert.processId.isNullOrEmpty()) {
                                stringResource(id = R.string.sender) + ": " + alert.processId
                            } else if (alert is HistoryItem && alert.isSelfTriggered()) {
                                stringResource(id = R.string.sender) + ": " + stringResource(id = R.string.self_triggered)
                            } else {
                                ""
                            }
                            Text(
                                text = text,
                                modifier = Modifier.align(Alignment.Bottom),
                                color = colorResource(id = R.color.primary_text),
                                fontSize = 13.sp,
                                textAlign = TextAlign.End,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    },
                    leadingContent = {
                        flipCard(
                            if (isSelected) CameraFacing.Back else CameraFacing.Front,
                            Modifier
                                .size(iconSize)
                                .clickable(interactionSource = interactionSource, indication = null) {
                                    changeSelection(false, alert)
                                },
                            Axis.AxisY,
                            { Icon(imageVector = Icons.Filled.Check, contentDescription = null) },
                            {
                                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                    // The front face shows the first character of the title, and a
                                    // null title leaves the circle blank.
                                    Text(text = alert.title.orEmpty().take(1))
                                }
                            },
                            CircleShape,
                        )
                    },
                    trailingContent = {
                        Box(modifier = Modifier.fillMaxHeight()) {
                            alertIcons(modifier = Modifier.align(Alignment.Center), alert = alert)
                        }
                    },
                    colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                )

                // The timestamp is drawn after the ListItem inside the same Box, so it overlays
                // the row's top-right corner.
                alertTimestamp(
                    Modifier.alpha(0.56f).padding(end = 5.dp).align(Alignment.TopEnd),
                    alert.date,
                )
            }
        }

        // isCollapsed is only queried for parents, so the callback never sees ids of plain rows.
        val collapsed = isParent && isCollapsed(alert.id)
        if (isParent) {
            // Tapping anywhere in this toggle row flips the parent's collapsed state. lineStart is
            // 22 + 16 - 12 = 26dp, so a 24dp icon or canvas placed there is centred at 38dp, in
            // line with the row timeline.
            Row(modifier = Modifier.fillMaxWidth().clickable { collapsedStateChanged(alert.id) }) {
                val lineStart = iconCenter + padding - 12.dp
                if (collapsed) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_more),
                        contentDescription = "",
                        modifier = Modifier.align(Alignment.CenterVertically).padding(start = lineStart),
                    )
                } else {
                    // With its default flags the timeline runs the full 24dp height, which joins
                    // the parent's line to its children's lines below.
                    timeLine(Modifier.padding(start = lineStart).size(24.dp))
                }
                Text(
                    text = stringResource(id = if (collapsed) R.string.show_sub_items else R.string.hide_sub_items),
                    modifier = Modifier.padding(start = padding + 10.dp).align(Alignment.CenterVertically),
                    color = colorResource(id = R.color.secondary_text),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        // A divider closes each visual group: after a plain top-level row, after a last child, or
        // after a collapsed parent. Middle children and expanded parents get no divider, so the
        // timeline continues through them unbroken.
        if ((!hasMore || isLast) && !isParent || collapsed) {
            HorizontalDivider(
                modifier = Modifier.background(colorResource(id = R.color.alert_item_read)),
                thickness = 1.dp,
                color = colorResource(id = R.color.divider),
            )
        }
    }
}

/**
 * Uses composed so the infinite transition is remembered per modified element. Alerts not yet sent
 * fade from the read colour to the unread colour over 1500ms and back, a 3000ms cycle, ignoring
 * the selection. All other items use the selected colour when selected and the read colour
 * otherwise.
 */
private fun alertListItemBackground(modifier: Modifier, alert: AlertListItem, selected: Boolean): Modifier {
    return modifier.composed {
        val background = if (alert is Alert && !alert.isAlreadySent()) {
            // Unread alerts pulse between the read and the unread colour.
            val color by rememberInfiniteTransition().animateColor(
                initialValue = colorResource(id = R.color.alert_item_read),
                targetValue = colorResource(id = R.color.alert_item_unread),
                animationSpec = infiniteRepeatable(
                    tween(durationMillis = 1500, easing = LinearEasing),
                    RepeatMode.Reverse,
                ),
            )
            Modifier.background(color)
        } else {
            Modifier.background(
                colorResource(id = if (selected) R.color.selected_alert_item else R.color.alert_item_read)
            )
        }
        // The background is attached after the modifier passed in, so the click handling supplied
        // by swipeAlertList is kept.
        then(background)
    }
}

/**
 * Draws the lazy list. Children of collapsed parents are skipped, and rows of Alert lists are
 * wrapped in a swipe box.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun swipeAlertList(
    alerts: List<AlertListItem>,
    config: AppConfig,
    selectedItems: SnapshotStateList<AlertListItem>,
    changeSelection: (Boolean, AlertListItem) -> Unit,
    onClick: (AlertListItem) -> Unit,
    onSwipe: (AlertListItem) -> Unit,
    selectionEnabled: Boolean,
) {
    // The list type is judged by the first element only: if it is an Alert, every row gets a swipe
    // box. An empty list counts as not an alert list.
    val isAlertList = alerts.firstOrNull() is Alert
    // Recomputed on every composition. It serves as the remember key below, so the collapse state
    // resets whenever the set of parents changes by equality.
    val parents = alerts.filter { it is HistoryItem && it.subItems?.isNotEmpty() == true }
    // Seeded with every item's id, so every parent starts collapsed and its children start hidden.
    // Ids of non-parents in the list have no effect, because lookups only use parent ids.
    val collapsedIds = remember(parents) { alerts.map { it.id }.toMutableStateList() }

    LazyColumn(modifier = Modifier.testTag("alert_list")) {
        // Local helper shared by the swipe and the plain path, so both draw identical rows.
        @Composable
        fun ListItem(alert: AlertListItem, modifier: Modifier = Modifier) {
            // A child is a HistoryItem whose parentHistoryItem was set by the grouping in
            // alertList.
            val isChild = alert is HistoryItem && alert.parentHistoryItem != null
            alertListItem(
                modifier = alertListItemBackground(modifier, alert, selectedItems.contains(alert)),
                alert = alert,
                config = config,
                isSelected = selectedItems.contains(alert),
                isIndentNeeded = { item ->
                    if (isChild) {
                        // For a child, isLast is true only when the row equals the last element of
                        // its parent's sub items. For example, with children c1 and c2, only c2
                        // ends its line at mid-row and gets the divider.
                        true to (item.parentHistoryItem.subItems != null && item.parentHistoryItem.subItems.last() == item)
                    } else {
                        false to false
                    }
                },
                changeSelection = changeSelection,
                isCollapsed = { id -> collapsedIds.contains(id) },
                collapsedStateChanged = { id ->
                    if (collapsedIds.contains(id)) {
                        // Removing the id expands the parent; adding it collapses the parent
                        // again.
                        collapsedIds.remove(id)
                    } else {
                        collapsedIds.add(id)
                    }
                },
            )
        }

        // Rows are keyed by id, so ids must be unique within the list, because LazyColumn rejects
        // duplicate keys.
        items(alerts, key = { it.id }) { alert ->
            val parent = (alert as? HistoryItem)?.parentHistoryItem
            // A hidden child emits nothing for its slot.
            if (parent == null || !collapsedIds.contains(parent.id)) {
                // A plain tap always goes to onClick. A long press only starts selection when
                // selectionEnabled is true; passing null disables long click.
                val itemModifier = Modifier.combinedClickable(
                    onClick = { onClick(alert) },
                    onLongClick = if (selectionEnabled) ({ changeSelection(true, alert) }) else null,
                )
                if (isAlertList) {
                    // confirmValueChange always returns false, so the box never stays dismissed. A
                    // swipe in either direction calls onSwipe and the row snaps back, leaving any
                    // removal to the caller.
                    val dismissState = rememberSwipeToDismissBoxState(
                        confirmValueChange = { value ->
                            if (value != SwipeToDismissBoxValue.Settled) {
                                onSwipe(alert)
                            }
                            false
                        },
                    )
                    // The empty backgroundContent means nothing is revealed behind the row while
                    // it is dragged.
                    SwipeToDismissBox(state = dismissState, backgroundContent = {}) {
                        ListItem(alert, itemModifier)
                    }
                } else {
                    ListItem(alert, itemModifier)
                }
            }
        }
    }
}

/**
 * Entry point for one tab. It owns the selection state and decides between the empty screen and
 * the grouped list.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun alertList(
    alerts: List<AlertListItem>,
    config: AppConfig,
    msg: StringResources,
    isCollapsed: Boolean,
    alertListType: AlertTab,
    onClick: (AlertListItem) -> Unit,
    onSwipe: (AlertListItem) -> Unit,
    onDeleteAlerts: (List<AlertListItem>) -> Unit,
    content: @Composable () -> Unit = {},
    isSelected: Boolean = false,
) {
    Surface(
        modifier = Modifier.semantics { testTagsAsResourceId = true },
        color = colorResource(id = R.color.primaryBackground),
    ) {
        // Reports the screen as fully drawn only once the list is non-empty.
        ReportDrawnWhen { alerts.isNotEmpty() }

        if (alerts.isEmpty()) {
            Column {
                content()
                // The empty screen is chosen by tab, and for the History tab isSelected selects
                // the filter variant.
                val screen = when (alertListType) {
                    AlertTab.NewAlerts -> NavigationScreen.NewAlerts
                    AlertTab.ContinuingAlerts -> NavigationScreen.ContinuingAlerts
                    AlertTab.History -> if (isSelected) NavigationScreen.HistoryFilter else NavigationScreen.History
                }
                showEmptyScreen(screen)
            }
            // Leaves the Surface content early, so neither the selection header nor the list is
            // built.
            return@Surface
        }

        // Grouping runs only when the first item is a HistoryItem, and it mutates the items on
        // every composition. Each new parent first clears its links, so recomposing does not add
        // children twice. With keys A, A, B, A: item 2 becomes a child of item 1, and items 3 and
        // 4 each become new parents, because only consecutive equal keys group. Non-history items
        // in between are skipped and do not end a group.
        if (alerts.firstOrNull() is HistoryItem) {
            // Consecutive history items with the same group key become sub items of the first one.
            var parent: HistoryItem? = null
            for (alert in alerts) {
                if (alert is HistoryItem) {
                    if (parent != null && parent.key == alert.key) {
                        parent.addSubItem(alert)
                        alert.setParentHistoryItem(parent)
                        alert.setSubItems(null)
                        continue
                    }
                    parent = alert
                    parent.setParentHistoryItem(null)
                    parent.setSubItems(null)
                }
            }
        }

        // Kept across recompositions. hasSelection mirrors whether selected is non-empty and must
        // be updated after every change to selected.
        val selected = remember { mutableStateListOf<AlertListItem>() }
        var hasSelection by remember { mutableStateOf(selected.isNotEmpty()) }
        val haptic = LocalHapticFeedback.current

        // Does nothing unless isCollapsed is true, which is also the flag that enables long-press
        // selection. Haptic feedback fires only on a long press that starts a new selection. Each
        // call toggles the item in or out of the selection.
        fun changeSelection(isLongPress: Boolean, alert: AlertListItem) {
            if (!isCollapsed) {
                return
            }
            if (isLongPress && selected.isEmpty()) {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            }
            if (selected.contains(alert)) {
                selected.remove(alert)
            } else {
                selected.add(alert)
            }
            hasSelection = selected.isNotEmpty()
        }

        Column {
            // Arguments in order: visibility, the delete icon, the selected count, the strings,
            // the cancel action and the delete action.
            selectionHeader(
                hasSelection,
                painterResource(id = R.drawable.ic_delete),
                selected.size,
                msg,
                {
                    // Cancel clears the selection and hides the header.
                    selected.clear()
                    hasSelection = false
                },
                {
                    // toList copies the selection before it is cleared, so the delete callback
                    // receives the items even though selected is emptied right after.
                    onDeleteAlerts(selected.toList())
                    selected.clear()
                    hasSelection = false
                },
            )

            content()

            swipeAlertList(
                alerts = alerts,
                config = config,
                selectedItems = selected,
                changeSelection = { isLongPress, alert -> changeSelection(isLongPress, alert) },
                onClick = { alert ->
                    if (selected.isNotEmpty()) {
                        changeSelection(false, alert)
                    } else {
                        onClick(alert)
                    }
                },
                onSwipe = onSwipe,
                selectionEnabled = isCollapsed,
            )
        }
    }
}
