/*
 * Renders triggerable alerts with Compose: each alert becomes a colored card, the cards sit in an
 * adaptive grid, and groups of alerts appear either as a single grid or as swipeable pages under a
 * tab row. TriggerableAlertsList chooses the layout from the number of groups. It passes
 * isHighlighted, isCompact and onClick unchanged through TriggerableAlertsGrid to every
 * TriggerableAlertCard, so a click anywhere reports the alert object itself. One pager state is
 * shared by the tab row and the pager, which keeps tapping a tab and swiping in step. sampleAlerts
 * builds a fixed list of alerts with hex colors and multi-line text.
 */
package alert.ui.triggerable

import alert.ui.showEmptyScreen
import alert.ui.IconResolver
import alert.ui.NavigationScreen
import alert.ui.fontDimensionResource
import app.media.ColorUtils
import ch.welvemex.mobile.domain.TriggerableAlert
import app.diagnostics.StringUtils
import ch.welvemex.novaalert.R
import kotlinx.collections.immutable.ImmutableList
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/*** Card ***/

@Composable
fun TriggerableAlertCard(
    triggerableAlert: TriggerableAlert,
    isHighlighted: Boolean,
    isCompact: Boolean,
    onClick: (TriggerableAlert) -> Unit
) {
    // Alert is fetching: don't allow clicking
    if (triggerableAlert is AlertTriggerable) {
        // This card is drawn at 40% opacity with an empty box and no click handler, so the user
        // can neither see the alert's content nor trigger it.
        Card(
            modifier = Modifier.padding(4.dp).fillMaxWidth().height(dimensionResource(R.dimen.triggerable_alert_item_card_height)).alpha(0.4f),
            content = {
                Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(), Alignment.Center) {
                }
            }
        )
        // The early return stops an AlertTriggerable from also reaching the clickable card below.
        return
    }

    // This outer card takes the click and passes the same alert to onClick. It keeps the default
    // colors; only the inner icon card below gets the alert's color.
    Card({ onClick(triggerableAlert) }, modifier = Modifier.padding(4.dp).fillMaxWidth().height(dimensionResource(R.dimen.triggerable_alert_item_card_height))) {
        // Get background color resource
        val useDefaultColor = isHighlighted || StringUtils.isNullOrEmpty(triggerableAlert.color)
        // Highlighting overrides any custom color. A null or empty color string also falls back to
        // the red_bright resource. Otherwise a string such as "#00FF00" goes through
        // ColorUtils.parseColor, and the resulting int is wrapped in a Compose Color.
        val backgroundColor: Color =
            if (useDefaultColor) {
                colorResource(R.color.red_bright)
            } else {
                Color(
                    ColorUtils.parseColor(
                        triggerableAlert.color
                    )
                )
            }
        // These colors are applied only to the inner icon area, so the description text sits on
        // the outer card's default background.
        val colors = CardDefaults.cardColors(containerColor = backgroundColor)

        // Get content resource
        val isDark =
            !useDefaultColor && ColorUtils.isDark(triggerableAlert.color)
        // isDark is false whenever the default color is used, which gives white icons and the
        // light icon variant. It is true only for a custom color that ColorUtils reports as dark,
        // which switches to red_dark tinting and the dark icon variant.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Card(
                modifier = Modifier.height(dimensionResource(R.dimen.triggerable_alert_item_card_icon_height)).fillMaxWidth(),
                colors = colors
            ) {
                Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(), Alignment.TopStart) {
                    // Compact mode drops the large alert icon, but the direct-alert badge below
                    // can still appear.
                    if (!isCompact) {
                        Icon(
                            painter = painterResource(
                                IconResolver.getIconResId(
                                    triggerableAlert.imageID,
                                    isDark
                                )
                            ),
                            contentDescription = "",
                            modifier = Modifier.fillMaxSize().padding(13.dp).align(Alignment.Center),
                            tint = colorResource(if (isDark) R.color.red_dark else R.color.white)
                        )
                    }

                    // Direct alerts get an extra badge in the bottom-end corner, tinted by the
                    // same isDark rule as the main icon.
                    if (triggerableAlert.isDirectAlert) {
                        Icon(
                            painter = painterResource(R.drawable.ic_group_alert_smart),
                            contentDescription = "",
                            modifier = Modifier.align(Alignment.BottomEnd).padding(10.dp),
                            tint = colorResource(if (isDark) R.color.red_dark else R.color.white)
                        )
                    }
                }
            }

            // The description must be non-null here, because the !! operator throws a
            // NullPointerException on null. Long text is cut to three lines and ends with an
            // ellipsis.
            Text(
                text = triggerableAlert.description!!,
                modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 0.dp),
                fontSize = R.dimen.triggerable_alert_item_card_font_size.fontDimensionResource(),
                textAlign = TextAlign.Left,
                lineHeight = R.dimen.triggerable_alert_item_card_line_height.fontDimensionResource(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
        }
    }
}

/*** Grid ***/

@Composable
fun TriggerableAlertsGrid(
    modifier: Modifier = Modifier,
    alerts: ImmutableList<AlertItem>,
    isHighlighted: Boolean,
    isCompact: Boolean,
    onClick: (TriggerableAlert) -> Unit
) {
    // Adaptive columns fit as many columns as the available width allows, each at least the
    // card-width dimension. Wider screens therefore show more cards per row.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = dimensionResource(R.dimen.triggerable_alert_item_card_width)),
        modifier = modifier.padding(5.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // Each grid cell renders the triggerable held by its AlertItem, so the grid never works
        // with TriggerableAlert lists directly.
        items(alerts) {
            TriggerableAlertCard(it.triggerable, isHighlighted, isCompact, onClick)
        }
    }
}

/*** List ***/

@Composable
fun TriggerableAlertsList(
    alerts: List<AlertGroup>,
    isHighlighted: Boolean,
    isCompact: Boolean,
    onClick: (TriggerableAlert) -> Unit
) {

    // Get background color resource
    val backgroundColor: Color = colorResource(R.color.menu_blue_bright)

    // The number of groups picks the layout: none shows the empty screen, more than one shows tabs
    // with a pager, and exactly one shows a bare grid. For example, three groups give three tabs
    // and three pages.
    Surface(
        color = backgroundColor,
        content = {
            if (alerts.isEmpty()) {
                showEmptyScreen(NavigationScreen.TriggerableAlerts)
            } else if (alerts.size > 1) {
                Column(modifier = Modifier.fillMaxWidth(), Arrangement.Top, Alignment.Start) {

                    // The page count is read through a lambda from alerts.size, so pages match the
                    // groups and the pager always starts on the first group.
                    val pagerState = rememberPagerState(
                        initialPage = 0,
                        pageCount = { alerts.size }
                    )
                    // animateScrollToPage is a suspend function, so tab clicks need a
                    // composition-bound scope to launch it from a plain callback.
                    val coroutineScope = rememberCoroutineScope()

                    // Because the selected index follows pagerState.currentPage, swiping also
                    // moves the tab highlight. The empty divider lambda removes the row's default
                    // divider in favor of the explicit one below.
                    ScrollableTabRow(
                        selectedTabIndex = pagerState.currentPage,
                        modifier = Modifier.fillMaxWidth(),
                        edgePadding = 10.dp,
                        divider = {}
                    ) {
                        // Tab index and page index share the same position in alerts, so tab i
                        // scrolls to the page showing group i.
                        alerts.forEachIndexed { index, item ->
                            Tab(
                                selected = pagerState.currentPage == index,
                                onClick = {
                                    coroutineScope.launch {
                                        // The scroll is animated, so currentPage and the selected
                                        // tab update as the pager settles.
                                        pagerState.animateScrollToPage(index)
                                    }
                                },
                                text = {
                                    Text(text = item.title)
                                }
                            )
                        }
                    }

                    HorizontalDivider(
                        thickness = 1.dp,
                        color = colorResource(R.color.divider)
                    )

                    // Each page builds its own grid from the group at that index, with the same
                    // flags and click callback as every other page.
                    HorizontalPager(
                        modifier = Modifier.fillMaxSize(),
                        state = pagerState,
                        pageContent = { page ->
                            TriggerableAlertsGrid(
                                modifier = Modifier.fillMaxSize(),
                                alerts = alerts[page].alerts,
                                isHighlighted = isHighlighted,
                                isCompact = isCompact,
                                onClick = onClick
                            )
                        }
                    )
                }
            } else {
                // Here alerts holds exactly one group, so first() has an element and no tab row is
                // shown.
                TriggerableAlertsGrid(
                    alerts = alerts.first().alerts,
                    isHighlighted = isHighlighted,
                    isCompact = isCompact,
                    onClick = onClick
                )
            }
        }
    )
}

/**
 * Returns five alerts in insertion order: three built with the ten-argument constructor and two
 * with the six-argument one.
 */
fun sampleAlerts() : List<TriggerableAlert> {
    val alerts = ArrayList<TriggerableAlert>()

    val alert1 = TriggerableAlert(1, "Alarm 1" , "", false, 42, "#FF0000", false, ArrayList(), false, false)
    // The position is assigned after construction, giving the first three alerts positions 2, 3
    // and 4.
    alert1.position = 2
    alerts.add(alert1)

    val alert2 = TriggerableAlert(2, "Alarm 2" , "", false, 12, "#00FF00", false, ArrayList(), false, false)
    alert2.position = 3
    alerts.add(alert2)

    // The embedded newline gives a two-line description to check multi-line text in the card.
    val alert3 = TriggerableAlert(3, "Alarm 3\nNext Line" , "", false, 23, "#0000FF", false, ArrayList(), false, false)
    alert3.position = 4
    alerts.add(alert3)

    // The last two entries use the other constructor, with the names Direct Alarm 1 and Direct
    // Alarm 2, and no position is assigned afterwards.
    alerts.add(TriggerableAlert("Direct Alarm 1", 33, "134125314", "#6cc030", false, 5))
    alerts.add(TriggerableAlert("Direct Alarm 2", 35, "1234", "#ec008d", false, 6))

    return alerts
}
