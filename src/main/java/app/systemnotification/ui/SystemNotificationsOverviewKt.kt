/*
 * Shows system notifications in two swipeable tabs, one for active notices and one for history.
 * SystemNotificationOverview builds both pages and drives a TabRow and a HorizontalPager from one
 * shared pager state. The active page lists expandable cards that pass mute, action and resolve
 * events up with their notice. The history page lists cards that the user taps to select, keeping
 * the selection in a snapshot list that the header can clear or pass to onDelete. Either page
 * shows an empty screen instead of a list when it has no notices.
 */
package app.systemnotification.ui

import android.annotation.SuppressLint
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import alert.ui.Axis
import alert.ui.CameraFacing
import alert.ui.NavigationScreen
import alert.ui.alertIcon
import alert.ui.flipCard
import alert.ui.selectionHeader
import alert.ui.showEmptyScreen
import ch.welvemex.novaalert.ui.BaseFragment
import connection.StringResources
import kotlinx.coroutines.launch
import app.alert3.AlertNotice

/**
 * Card that grows on tap to reveal an action row for its notice, with summary, message and a
 * timestamp that depends on the day.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActiveSystemNotificationItem(

    modifier: Modifier = Modifier,

    systemNotification: AlertNotice,

    msg: StringResources,

    onMuteClick: (AlertNotice) -> Unit,

    onAction: (AlertNotice) -> Unit,

    onResolve: (AlertNotice) -> Unit

) {

    // Plain remember rather than a saveable state, so the expanded flag resets to collapsed
    // whenever the card leaves composition, for example when it scrolls out of the list.
    val expanded = remember { mutableStateOf(false)}

    // Height animates toward 220dp or 90dp from wherever it currently is, so tapping again
    // mid-animation reverses smoothly instead of jumping.
    val cardHeight = animateDpAsState(if (expanded.value) 220.dp else 90.dp)

    // A tap anywhere on the card toggles expansion; the actions themselves are separate clickable
    // content inside it.
    Card( onClick = { expanded.value = !expanded.value },

        modifier = modifier

            .padding(dimensionResource(2131166074), dimensionResource(2131166078))

            .fillMaxWidth()

            .height(cardHeight.value),

        colors = CardDefaults.cardColors(

            containerColor = colorResource(2131099711)

        )

    ) { Box(

        modifier = Modifier.fillMaxSize()

    )

    { Column(

        modifier = Modifier.padding(dimensionResource(2131166074)).align(Alignment.TopStart)

    ) { Row { alertIcon(Modifier.size(50.dp), systemNotification.errorCode, systemNotification.color)

        Column( modifier = Modifier.padding(horizontal = dimensionResource(2131166074)) ) {

            // Both texts use !!, so getSummary and getMessage must return non-null for active
            // notices, whereas the history card falls back to an empty string.
            Text(systemNotification.getSummary(msg)!!, color = colorResource(2131100542), fontWeight = FontWeight.Medium)

            Text(systemNotification.getMessage(msg)!!, color = colorResource(2131100542), fontSize = 12.sp, lineHeight = 17.sp, maxLines = 2)

        } }

        // The action row is composed only while expanded. Each lambda captures this card's notice,
        // so the parent callbacks receive it without SystemNotificationActions having to know
        // about it.
        if (expanded.value) { SystemNotificationActions(Modifier.padding(top = dimensionResource(2131166074)),

                    systemNotification,

                    onMuteClick = { onMuteClick(systemNotification) },

                    onAction = { onAction(systemNotification) },

                    onResolve = { onResolve(systemNotification) })

        } }

        // For a notice created today, only the clock time is shown. For an older notice, the text
        // is the formatted date, a space, then the formatted time. Aligning to BottomEnd of the
        // Box places it over the card's lower right corner, independent of the column.
        Text(

            if (BaseFragment.isSameDay(systemNotification.createdAt)) msg.formatClockOnly(systemNotification.createdAt)!! else "${systemNotification.let {msg.formatDateOnly(

                it.createdAt) }} ${systemNotification.let { msg.formatClockOnly(it.createdAt) }}",

            modifier = Modifier.align(Alignment.BottomEnd).padding(dimensionResource(2131166074), dimensionResource(2131166078)),

            color = colorResource(2131100542),

            fontSize = 10.sp,

            fontWeight = FontWeight.ExtraBold)

    }

    }

}

@OptIn(ExperimentalFoundationApi::class)
@Composable
@SuppressLint("MutableCollectionMutableState")
fun ActiveSystemNotificationsUI(

    list: List<AlertNotice>,

    msg: StringResources,

    onMuteClick: (AlertNotice) -> Unit,

    onAction: (AlertNotice) -> Unit,

    onResolve: (AlertNotice) -> Unit

) {

    // An empty list shows the empty screen and returns early, so no LazyColumn is composed.
    if (list.isEmpty()) {

        showEmptyScreen(NavigationScreen.SystemNotification)

        return

    }

    LazyColumn(

        modifier = Modifier.fillMaxSize()

    ) {

        // Items are keyed by timestamp, so timestamps must be unique within the list, since
        // LazyColumn rejects duplicate keys. The keys let animateItemPlacement animate moves and
        // keep each card's expanded state attached to its notice.
        items(

            items = list,

            key = { item -> item.timestamp }

        ) { item ->

            ActiveSystemNotificationItem(modifier = Modifier.animateItemPlacement(),

                systemNotification = item,

                msg = msg,

                onMuteClick = onMuteClick,

                onAction = onAction,

                onResolve = onResolve

            )

        } } }

/**
 * Card of fixed height whose selected look comes from membership in the shared snapshot list, so
 * any change to that list recomposes the cards that read it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SystemNotificationHistoryItem(

    modifier: Modifier = Modifier,

    systemNotification: AlertNotice,

    msg: StringResources,

    selectedItems: SnapshotStateList<AlertNotice>,

    onClick: (AlertNotice) -> Unit

) { val selected = selectedItems.contains(systemNotification)

    // The click only reports the notice; adding or removing it from the selection is up to the
    // caller.
    Card( onClick = { onClick(systemNotification) },

        modifier = modifier

            .padding(dimensionResource(2131166074), dimensionResource(2131166078))

            .fillMaxWidth()

            .height(90.dp),

        colors = CardDefaults.cardColors(

            containerColor =

                colorResource(if (selected) 2131099677 else 2131099711)

        )

    ) { Box( modifier = Modifier.fillMaxSize() )

    { Row( modifier = Modifier.padding(dimensionResource(2131166074)).align(Alignment.CenterStart) )

    { // shows the check mark when selected, the alert icon otherwise
        flipCard(if (selected) CameraFacing.Back else CameraFacing.Front,

            Modifier.size(50.dp),

            Axis.AxisY,

            { Icon(Icons.Default.Check, contentDescription = null) },

            { alertIcon(Modifier.size(50.dp), systemNotification.errorCode, systemNotification.color) },

            CircleShape)

        // Unlike the active card, a null summary or message is shown as empty text.
        Column( modifier = Modifier.padding(horizontal = dimensionResource(2131166074)) )

        { Text(systemNotification.getSummary(msg) ?: "", color = colorResource(2131100542), fontWeight = FontWeight.Medium)

            Text(systemNotification.getMessage(msg) ?: "", color = colorResource(2131100542), fontSize = 12.sp, lineHeight = 17.sp, maxLines = 2)

        } }

        // Same timestamp rule as the active card: clock time only for today, otherwise date and
        // time.
        Text(

            if (BaseFragment.isSameDay(systemNotification.createdAt)) msg.formatClockOnly(systemNotification.createdAt)!! else "${systemNotification.let {msg.formatDateOnly(

                it.createdAt) }} ${systemNotification.let { msg.formatClockOnly(it.createdAt) }}",

            modifier = Modifier.align(Alignment.BottomEnd).padding(dimensionResource(2131166074), dimensionResource(2131166078)),

            color = colorResource(2131100542),

            fontSize = 10.sp,

            fontWeight = FontWeight.ExtraBold) } } }

@OptIn(ExperimentalFoundationApi::class)
@SuppressLint("CoroutineCreationDuringComposition")
@Composable
fun SystemNotificationOverview(

    active: List<AlertNotice>,

    history: List<AlertNotice>,

    msg: StringResources,

    onDelete: (List<AlertNotice>) -> Unit,

    onMuteClick: (AlertNotice) -> Unit,

    onAction: (AlertNotice) -> Unit,

    onResolve: (AlertNotice) -> Unit

) { Surface( color = colorResource(2131099681) ) {

// The page list is rebuilt on each recomposition from the current lists, with active at index 0
// and history at index 1.
Column( modifier = Modifier.fillMaxWidth() )

{ val pages = listOf( Page(stringResource(2131887106), active, false),

        Page(stringResource(2131886690), history, true)

    )

    // pageCount is a lambda that reads pages.size, which is always 2 here.
    val pagerState = rememberPagerState(

        pageCount = { pages.size }

    )

    // animateScrollToPage suspends, so the tab click launches it in this composition-bound scope
    // instead of calling it directly.
    val coroutineScope = rememberCoroutineScope()

    // The selected tab follows currentPage, so swiping the pager also moves the tab highlight.
    TabRow( selectedTabIndex = pagerState.currentPage )

    { pages.forEachIndexed { index, page ->

        Tab( selected = pagerState.currentPage == index,

            onClick = { coroutineScope.launch { pagerState.animateScrollToPage(index) } },

            text = { Text(text = page.title) } ) } }

    // Each page's content is chosen by its isHistory flag, not by its index.
    HorizontalPager( state = pagerState )

    { index ->

        if (!pages[index].isHistory) {

            ActiveSystemNotificationsUI(

                list = pages[index].list,

                msg = msg,

                onMuteClick = onMuteClick,

                onAction = onAction,

                onResolve = onResolve)

        }

        else {

            // A no-op onClick is passed here; selection toggling is done inside
            // SystemNotificationsHistoryUI with its own handler.
            SystemNotificationsHistoryUI(

                list = pages[index].list,

                msg = msg,

                onClick = { },

                onDelete = onDelete

            ) } } } } }

@OptIn(ExperimentalFoundationApi::class)
@Composable
@SuppressLint("MutableCollectionMutableState")
fun SystemNotificationsHistoryUI(

    list: List<AlertNotice>,

    msg: StringResources,

    onClick: (AlertNotice) -> Unit,

    onDelete: (List<AlertNotice>) -> Unit

) { if (list.isEmpty()) { showEmptyScreen(NavigationScreen.SystemNotificationHistory)

    // Returning before the remember calls means the selection state exists only while the list is
    // non-empty; if the list empties and refills, selection starts over.
    return }

    // Selection holds notice objects and checks membership with contains, so it relies on
    // AlertNotice equality.
    val selectedItems = remember { mutableStateListOf<AlertNotice>()}

    // Starts false because the selection list was just created empty; every path that changes
    // selectedItems sets this flag again by hand.
    val selectionActive = remember { mutableStateOf((!selectedItems.isEmpty())) }

    // Deleting passes a copy of the selection to onDelete before clearing it, so the callback gets
    // the chosen notices rather than a list emptied by the clear.
    Column( modifier = Modifier.fillMaxSize() )

    { selectionHeader(

        isVisible = selectionActive.value,

        actionIcon = painterResource(2131231072),

        selectedCount = selectedItems.size,

        msg = msg,

        clearItems =

        {   selectedItems.clear()

            selectionActive.value = false },

        deleteItems =

            {   onDelete(ArrayList(selectedItems))

                selectedItems.clear()

                selectionActive.value = false

            } )

        // Keyed by timestamp like the active list, with the same uniqueness requirement.
        LazyColumn { items(

            items = list,

            key = { item -> item.timestamp }

        ) { item ->

            SystemNotificationHistoryItem(

                modifier = Modifier.animateItemPlacement(),

                systemNotification = item,

                msg = msg,

                selectedItems = selectedItems,

                onClick = { listItem ->

                    // toggles the item's selection
                    if (selectedItems.contains(listItem)) {

                        selectedItems.remove(listItem)

                    } else {

                        selectedItems.add(listItem)

                    }

                    selectionActive.value = !selectedItems.isEmpty()

                }

            ) } } } }
