/*
 * Renders the alert history into a ComposeView: setHistoryList installs Compose content that holds
 * two toggle states, filters the given items by their isSelfTriggered flag according to those
 * toggles, and passes the result to alertList along with a row of two toggle buttons. Flipping a
 * button changes state, which recomposes the content and reruns the filter. Clicks, swipes and
 * moves come back to the caller's callbacks typed as HistoryItem.
 */
package ch.welvemex.novaalert.ui.history

import alert.ui.alertList
import alert.ui.AlertTab
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import app.alert3.HistoryItem
import app.config.AppConfig
import app.ui.AppScaffold
import ch.welvemex.novaalert.R
import connection.StringResources
import ui.history.detail.HistoryToggleButton

/**
 * Abstract with only a companion, so callers reach setHistoryList through the class name without
 * creating an instance.
 */
abstract class HistoryDetailComposeHelper {

    companion object {

        fun setHistoryList(
            composeView: ComposeView,
            historyItems: List<HistoryItem>,
            config: AppConfig,
            msg: StringResources,
            onClick: (HistoryItem) -> Unit,
            onSwipe: (HistoryItem) -> Boolean,
            onMoveAlerts: (MutableList<HistoryItem>) -> Unit
        ) {
            composeView.setContent {
                AppScaffold {

                    // Both toggles start off, so the first frame shows every item, and remember
                    // keeps their values across recompositions.
                    var showSelfTriggered by remember { mutableStateOf(false) }
                    var showAddClientTriggered by remember { mutableStateOf(false) }

                    // Rebuilt from historyItems on every recomposition rather than remembered, so
                    // each toggle change produces a freshly filtered list.
                    val listToShow = mutableListOf<HistoryItem>()

                    // With no toggle active every item is shown, otherwise only the items matching the active toggle
                    historyItems.forEach { alert ->
                        if ((!showSelfTriggered && !showAddClientTriggered) || (alert.isSelfTriggered && showAddClientTriggered) || (!alert.isSelfTriggered && showSelfTriggered)) {
                            // With only showSelfTriggered on, items whose isSelfTriggered is false
                            // pass, and with only showAddClientTriggered on, those with it true
                            // pass. With both on, every item satisfies one branch, so the full
                            // list comes back.
                            listToShow.add(alert)
                        }
                    }
                    // Modify access is enabled for any historyModifyAccess value other than
                    // exactly "None". The click and swipe casts hold because listToShow contains
                    // only HistoryItems, while the move callback filters instead and drops any
                    // non-HistoryItem entries. isSelected is true only when exactly one toggle is
                    // on, so with both on it is false, matching the unfiltered list.
                    alertList(
                        listToShow,
                        config,
                        msg,
                        config.historyModifyAccess != "None",
                        AlertTab.History,
                        { onClick(it as HistoryItem) },
                        { onSwipe(it as HistoryItem) },
                        { onMoveAlerts(it.filterIsInstance<HistoryItem>().toMutableList()) },
                        content = {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(colorResource(R.color.primary)),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Each button flips only its own state, and the leading boolean is
                                // the only other difference between the two calls.
                                HistoryToggleButton(
                                    true,
                                    showSelfTriggered,
                                    onClick = {
                                        showSelfTriggered = !showSelfTriggered
                                    })
                                HistoryToggleButton(
                                    false,
                                    showAddClientTriggered,
                                    onClick = {
                                        showAddClientTriggered = !showAddClientTriggered
                                    })
                            }
                        },
                        isSelected = showSelfTriggered != showAddClientTriggered
                    )
                }
            }
        }
    }
}
