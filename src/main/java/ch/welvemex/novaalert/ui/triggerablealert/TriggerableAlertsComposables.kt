/*
 * Holds fixed composable lambdas for triggerable alerts: two empty slots and three list variants.
 * Two list variants map sample alerts to AlertItem and run them through
 * TriggerableAlertsFragment.paginate, using a TableText built from the current context's
 * resources. The third passes an empty list instead. All three show TriggerableAlertsList as
 * read-only, with no document link and an empty selection callback.
 */
package ch.welvemex.novaalert.ui.triggerablealert

import alert.ui.triggerable.AlertItem
import alertui.TriggerableAlertsList
import alertui.sampleAlerts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import text.TableText

/**
 * Renders nothing when invoked.
 */
object TriggerableAlertsPlaceholderComposable {
    val content: @Composable () -> Unit = {  }
}

/**
 * Declared as a ColumnScope extension, so it can only be invoked inside a column scope. Its body
 * is empty.
 */
object TriggerableAlertsCardComposable {
    internal val content: @Composable ColumnScope.() -> Unit = {  }
}

object TriggerableAlertsListComposable {
    internal val content: @Composable () -> Unit = {
        val tableText = TableText(LocalContext.current.resources)

        // Sample alerts, four per page, with a legend for main and secondary alerts.
        TriggerableAlertsList(
            paginatedTriggerableAlertItems = TriggerableAlertsFragment.paginate(
                sampleAlerts().map { AlertItem(it) },
                4,
                "f00808;f78383;Hauptalarme\u00a60000fb;8888f4;Nebenalarme",
                tableText,
            ),
            showDocumentLink = false,
            isEditable = false,
            onAlertSelected = {
            }
        )
    }

    /**
     * Differs from content only in the page-size and legend arguments given to paginate.
     */
    internal val unlabeledContent: @Composable () -> Unit = {
        val tableText = TableText(LocalContext.current.resources)

        // Sample alerts without a page size and without a legend.
        TriggerableAlertsList(
            paginatedTriggerableAlertItems = TriggerableAlertsFragment.paginate(
                sampleAlerts().map { AlertItem(it) },
                -1,
                "",
                tableText,
            ),
            showDocumentLink = false,
            isEditable = false,
            onAlertSelected = {
            }
        )
    }

    /**
     * Skips paginate and TableText and hands an empty ArrayList straight to the list as its pages.
     */
    internal val emptyContent: @Composable () -> Unit = {
        // An empty list of alerts.
        TriggerableAlertsList(
            paginatedTriggerableAlertItems = ArrayList(),
            showDocumentLink = false,
            isEditable = false,
            onAlertSelected = {
            }
        )
    }
}
