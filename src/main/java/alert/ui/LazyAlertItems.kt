/*
 * Composes one row of a lazy alert list by index, drawing nothing for history items whose parent
 * id is in pending. In swipe mode the row is wrapped in SwipeActions with a background from x0_2
 * colors and a drawable, and its content comes from SwipeAlertItem. Otherwise the plain
 * SwipeAlertList row gets a clickable modifier where a tap calls onSwipe and a long press reports
 * true to onResult. Both paths animate placement through the item scope c.
 */
package alert.ui

import swipeactions.SwipeActions
import swipeactions.SwipeBackgroundParams
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.alert3.AlertListItem
import app.alert3.HistoryItem
import app.config.AppConfig
import s0.x0_2

class LazyAlertItems(
    private val userAlerts: List<Any>,
    private val pending: MutableList<Any>,
    private val swipeMode: Boolean,
    private val atc: Boolean,
    private val onPrimary: (AlertListItem) -> Boolean,
    private val onResult: (Boolean, AlertListItem) -> Unit,
    private val onSwipe: (AlertListItem) -> Unit,
    private val list: MutableList<AlertListItem>,
    private val config: AppConfig
) {
    @OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
    @Composable
    fun lazyItem(c: LazyItemScope, it: Int) {
        // Every element of userAlerts must be an AlertListItem; any other type throws
        // ClassCastException here.
        val item = userAlerts[it] as AlertListItem
        val hi = item as? HistoryItem
        // A row is drawn when the item is not a HistoryItem, has no parent, or its parent's
        // getId() is absent from pending; e.g. a child whose parent id is in pending composes
        // nothing.
        if (hi?.getParentHistoryItem() == null || !pending.contains(hi.getParentHistoryItem().getId())) {
            if (swipeMode) {
                // atc selects both this background color and the drawable id below, so the two
                // stay paired.
                val bgColor = if (atc) x0_2.b.d() else x0_2.b.f()
                val fg = x0_2.b.a()

                SwipeActions.swipeActions(
                    with(c) { Modifier.animateItemPlacement() }, null, SwipeBackgroundParams(
                        0.4f,
                        // drawable resource ids
                        if (atc) 2131231084 else 2131231072,
                        fg, bgColor, AlertPredicateCheck(onPrimary, item), null
                    ), animate = false
                ) { state ->
                    SwipeAlertItem.drawSwipeItem(
                        state, onResult, item, onSwipe, list, config, pending
                    )
                }
            } else {
                // The modifier here carries the click handling; in swipe mode SwipeAlertItem
                // attaches the same kind of handlers to its card instead.
                SwipeAlertList.lazyAlertItem(
                    item, list, config, onResult, pending,
                    with(c) { Modifier.animateItemPlacement() }.combinedClickable(
                        onLongClick = SwipeConfirmAction(onResult, item),
                        onClick = SwipeActionCallback(onSwipe, item)
                    )
                )
            }
        }
    }
}
