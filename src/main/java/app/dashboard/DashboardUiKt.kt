/*
 * Builds the dashboard screen in Compose: a grid of tiles for navigation items, macros and
 * shortcut views, with an optional top bar that hosts an Android view, a faint debug label and a
 * recording banner. DashboardContent chooses between a Scaffold with that top bar and the bare
 * list. DashboardList lays out the grid and its overlays, and hands each cell to
 * DashboardNavigationElement, which picks the card colour, click action and content from the
 * element's runtime type. Selection, counts, macro state and recording text come from LiveData
 * through observeAsState, so tiles recompose when those values change. Clicks go out through
 * NavigationItemEvents and MacroEvent, and PreviewDashboardCard draws a same-sized placeholder
 * tile.
 */
package app.dashboard

import androidx.activity.compose.ReportDrawnWhen
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.config.AppConfig
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.makros.MacroLoginChecks
import ch.welvemex.novaalert.ui.makros.MacroItem
import ch.welvemex.novaalert.MobileClientApplication
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * With a viewHolder, the list sits inside a Scaffold whose 40 dp top bar hosts the holder's view.
 * Without one, the list is shown alone. Both branches pass the same remembered view model and
 * event handlers, so switching branch keeps the handlers from the first composition.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun DashboardContent(
    items: ImmutableList<ComposeUiEntry>,
    viewHolder: ViewHolder?,
    alertVoiceRecordViewModel: RecordingViewModel,
    navigationItemEvents: NavigationItemEvents,
    macroEvent: MacroEvent,
) {
    // Reports the screen as fully drawn to the activity once the list holds at least one entry.
    // While the list is empty, the report stays pending.
    ReportDrawnWhen { !items.isEmpty() }

    // the first instances are kept for the whole composition
    val recordViewModel = remember { alertVoiceRecordViewModel }
    val itemEvents = remember { navigationItemEvents }
    val macroEvents = remember { macroEvent }

    if (viewHolder != null) {
        // The title's AndroidView factory runs once per AndroidView. It takes the holder's view
        // out of any earlier parent so the view can be added to this bar without a second-parent
        // error.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { AndroidView(factory = { viewHolder.view.detachedFromParent() }) },
                    modifier = Modifier.height(40.dp),
                    navigationIcon = {},
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = colorResource(R.color.most_purple),
                    ),
                )
            },
            content = { paddingValues ->
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    // The Scaffold's padding keeps the grid below the top bar. Providing null for
                    // the overscroll configuration turns off overscroll effects for everything
                    // inside.
                    Column(modifier = Modifier.padding(paddingValues)) {
                        DashboardList(
                            alertVoiceRecordViewModel = recordViewModel,
                            items = items,
                            navigationItemEvents = itemEvents,
                            macroEvent = macroEvents,
                        )
                    }
                }
            }
        )
    } else {
        // This branch has no top bar and no Scaffold padding, so the grid starts at the top of the
        // available space.
        DashboardList(
            alertVoiceRecordViewModel = recordViewModel,
            items = items.toImmutableList(),
            navigationItemEvents = itemEvents,
            macroEvent = macroEvents,
        )
    }
}

/**
 * Stacks three layers in one full-size Box. An optional debug label comes first, then the adaptive
 * tile grid, then a recording banner at the top centre, drawn last so it sits over the tiles.
 * Setting testTagsAsResourceId on the Surface exposes the test tags set below, such as
 * dashboard_list, as resource ids to UI automation.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DashboardList(
    modifier: Modifier = Modifier,
    alertVoiceRecordViewModel: RecordingViewModel,
    items: ImmutableList<ComposeUiEntry>,
    navigationItemEvents: NavigationItemEvents,
    macroEvent: MacroEvent,
) {
    val backgroundColor = colorResource(R.color.card_background_color)

    Surface(
        modifier = Modifier.semantics { testTagsAsResourceId = true },
        color = backgroundColor,
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = dimensionResource(2131166074))
                .fillMaxSize()
        ) {
            // Skipped in previews, where LocalInspectionMode is true. Otherwise the setting is read
            // on every recomposition of this Box.
            if (!LocalInspectionMode.current && MobileClientApplication.getStartedInstance().appSettings.isDebugEnabled()) {
                // Drawn before the grid, so this label at 20 percent opacity lies beneath the
                // tiles, right-aligned along the bottom edge.
                Row(
                    modifier = Modifier
                        .padding(bottom = dimensionResource(R.dimen.card_padding))
                        .align(Alignment.BottomEnd)
                        .fillMaxWidth()
                        .alpha(0.2f)
                ) {
                    Text(
                        text = "Debug",
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 25.sp,
                        textAlign = TextAlign.End,
                    )
                }
            }
            // Keeps the scroll position across recompositions of this list.
            val listState = rememberLazyGridState()
            // Adaptive columns fit as many cells as the width allows, each at least the given
            // size, and share out the leftover width. For example, with a 100 dp minimum, 330 dp
            // of width and 5 dp spacing: (330+5)/(100+5) gives 3 columns, each (330-10)/3, about
            // 106.7 dp wide.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(dimensionResource(2131165337)),
                modifier = modifier
                    .testTag("dashboard_list")
                    .fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(vertical = dimensionResource(2131166074)),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // No key is given, so cells are matched to entries by position when the list
                // changes.
                items(items) { element ->
                    DashboardNavigationElement(
                        modifier = Modifier,
                        element = element,
                        navigationItemEvents = navigationItemEvents,
                        macroEvent = macroEvent,
                    )
                }
            }
            // Until the recording LiveData emits, false is assumed and the banner stays hidden.
            val isRecording by alertVoiceRecordViewModel.recording.observeAsState(false)
            // Previews always show the banner, so its layout can be checked without a live
            // recording.
            if (isRecording || LocalInspectionMode.current) {
                // Shows the text from a string resource until recordText emits its first value.
                val recordingText by alertVoiceRecordViewModel.recordText
                    .observeAsState(stringResource(2131887303))
                // The banner is at least 30 dp tall and 180 dp wide, has a 1 dp red border and is
                // placed 5 dp below the top centre of the Box.
                Card(
                    modifier = modifier
                        .heightIn(min = 30.dp)
                        .widthIn(min = 180.dp)
                        .align(Alignment.TopCenter)
                        .padding(top = 5.dp),
                    colors = CardDefaults.cardColors(containerColor = colorResource(2131099729)),
                    border = BorderStroke(1.dp, Color.Red),
                ) {
                    Text(text = recordingText)
                }
            }
        }
    }
}

/**
 * Renders one navigation tile: a centred icon above a title, plus a count badge in the top end
 * corner. The icon and title come from DashboardUi lookups on the item's element. The title lookup
 * receives the selected flag, while the icon lookup always gets true, so only the title resource
 * can change with selection. Both turn red when the item is selected.
 */
@Composable
fun DashboardNavigationItem(item: DashboardItemViewModel) {
    // Remembered per item, so a new item at this slot shows its own element.
    val navigationItem = remember(item) { item.dashboardItem }
    // Counts as false until selected emits, so a new tile first draws in the normal text colour.
    val selected by item.selected.observeAsState(false)

    Box(
        modifier = Modifier.fillMaxSize().padding(dimensionResource(R.dimen.card_padding))
    ) {
        Column(modifier = Modifier.align(Alignment.Center)) {
            Icon(
                painter = painterResource(DashboardUi.getIconRes(navigationItem, true)),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .height(dimensionResource(2131165336))
                    .fillMaxWidth(),
                tint = if (selected) Color.Red else colorResource(R.color.primary_text),
            )
            // Font size and line height take the raw number of a dp dimension as sp. A 12 dp
            // dimension becomes 12 sp, which then scales with the user's font size setting.
            Text(
                text = stringResource(DashboardUi.getTitleRes(navigationItem, selected)),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = dimensionResource(2131166074)),
                color = if (selected) Color.Red else colorResource(R.color.primary_text),
                fontSize = dimensionResource(2131165295).value.sp,
                textAlign = TextAlign.Center,
                lineHeight = dimensionResource(2131165297).value.sp,
            )
        }
        // Counts as 0 until count emits, so the badge appears only after a positive count arrives.
        val count by item.count.observeAsState(0)
        // badge with the number of pending entries
        if (count > 0) {
            // Modifier order matters here. The 5 dp padding comes first, so the 25 dp circle is
            // inset from the corner. The background and the border are drawn on that circle. The
            // border is 1 dp red while selected and 0 dp otherwise.
            Box(
                modifier = Modifier
                    .padding(5.dp)
                    .background(colorResource(2131099729), CircleShape)
                    .border(BorderStroke(if (selected) 1.dp else 0.dp, Color.Red), CircleShape)
                    .size(25.dp)
                    .align(Alignment.TopEnd)
            ) {
                Text(
                    text = count.toString(),
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.Red,
                    fontSize = 14.sp,
                )
            }
        }
    }
}

/**
 * Wraps one grid entry in a fixed-size card. Navigation items and macro states enable the card and
 * give it a click action. Any other type, including ShortcutItem, gets a disabled card whose click
 * lambda does nothing. The card turns to the highlight colour only for a selected navigation item.
 */
@Composable
fun DashboardNavigationElement(
    modifier: Modifier,
    element: ComposeUiEntry,
    navigationItemEvents: NavigationItemEvents,
    macroEvent: MacroEvent,
) {
    val isItem = element is DashboardItemViewModel
    // Enabled exactly for the two types the click handler below reacts to.
    val enabled = isItem || element is MacroItemState

    // Remembered per element, so a different element passed at the same slot clicks through to
    // itself.
    val onClick = remember<() -> Unit>(element) {
        {
            when (element) {
                is DashboardItemViewModel -> navigationItemEvents.onItemClick(element.dashboardItem)
                is MacroItemState -> macroEvent.onTriggered(element.macroItem.macro)
                else -> {}
            }
        }
    }

    // The default container colour. It is swapped below only when a navigation item reports
    // selected.
    var colors = CardDefaults.cardColors(containerColor = colorResource(2131099711))
    if (isItem) {
        // The cast is safe because isItem was checked. The value counts as false until the
        // LiveData emits.
        val selected by (element as DashboardItemViewModel).selected.observeAsState(false)
        if (selected) {
            colors = CardDefaults.cardColors(containerColor = colorResource(2131099729))
        }
    }

    // Only the HISTORY navigation item gets the dashboard_element tag, so UI tests can find that
    // single card. Every other card gets an empty tag.
    Card(
        onClick = onClick,
        modifier = modifier
            .testTag(
                if (isItem && (element as DashboardItemViewModel).dashboardItem == DashboardElement.HISTORY) {
                    "dashboard_element"
                } else {
                    ""
                }
            )
            .padding(4.dp)
            .width(dimensionResource(2131165338))
            .height(dimensionResource(2131165335)),
        enabled = enabled,
        colors = colors,
    ) {
        // A ShortcutItem hosts its own Android view, detached from any earlier parent in the
        // factory. The empty update block means recompositions never touch that view. Unknown
        // element types leave the card empty.
        when (element) {
            is ShortcutItem -> AndroidView(
                factory = { element.shortcutView.detachedFromParent() },
                modifier = Modifier.fillMaxSize(),
                update = {},
            )
            is DashboardItemViewModel -> {
                // Also remembered per element: a new tile set's view model (its count) is shown.
                val item = remember(element) { element }
                DashboardNavigationItem(item)
            }
            is MacroItemState -> {
                // Starts from MacroLoginChecks.isLoggedInOnly until the LiveData emits. The value
                // sets the switch.
                val active = element.state
                    .observeAsState(MacroLoginChecks.isLoggedInOnly(element.macroItem))
                // The switch inside the macro view logs in or out. The card's own onClick
                // triggers the element's macro.
                MacroItem(
                    macroItem = element.macroItem,
                    checked = active.value,
                    onSwitchChanged = { macro, enable -> macroEvent.onEdit(macro, enable) },
                    multiline = true,
                )
            }
            else -> {}
        }
    }
}

/**
 * Shows an empty text on the same card background colour the dashboard list uses.
 */
@Composable
fun LoadDashboardItems() {
    Surface(
        color = colorResource(R.color.card_background_color),
    ) {
        Text(text = "")
    }
}

/**
 * Draws a placeholder with the same size, colour and inner padding as a dashboard card. It has a
 * bar at the icon's height and then two 15 dp bars, one full width and one 100 dp wide, separated
 * by 8 dp and 4 dp gaps. All three bars are rounded by 10 dp and filled with brush.
 */
@Composable
fun PreviewDashboardCard(brush: Brush): Unit {
    Card(
        modifier = Modifier
            .padding(4.dp)
            .width(dimensionResource(2131165338))
            .height(dimensionResource(2131165335)),
        colors = CardDefaults.cardColors(containerColor = colorResource(2131099711)),
    ) {
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.card_padding))) {
            Column(modifier = Modifier.align(Alignment.Center)) {
                Spacer(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .height(dimensionResource(2131165336))
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(brush)
                )
                Spacer(modifier = Modifier.align(Alignment.CenterHorizontally).height(8.dp))
                Spacer(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .height(15.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(brush)
                )
                Spacer(modifier = Modifier.align(Alignment.CenterHorizontally).height(4.dp))
                Spacer(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .height(15.dp)
                        .width(100.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(brush)
                )
            }
        }
    }
}

/**
 * The status bar and shortcut views are inflated once by the fragment and shown again on every
 * render, so a view still held by the previous composition is taken out of it first.
 */
private fun android.view.View.detachedFromParent(): android.view.View {
    (parent as? android.view.ViewGroup)?.removeView(this)
    // The safe cast skips removal when the view has no parent. Returning the same view lets the
    // call stand as the whole body of an AndroidView factory.
    return this
}
