/*
 * Wraps the plain alert row so it can serve as the swipe card's content; it calls
 * SwipeAlertList.lazyAlertItem with null as the last argument, where LazyAlertItems passes its
 * clickable modifier.
 */
package alert.ui

import androidx.compose.runtime.Composable
import app.alert3.AlertListItem
import app.config.AppConfig

class SwipeAlertContent(
    private val alert: AlertListItem,
    private val list: MutableList<AlertListItem>,
    private val config: AppConfig,
    private val onResult: (Boolean, AlertListItem) -> Unit,
    private val pending: MutableList<Any>
) {
    @Composable
    fun swipeContent() {
        SwipeAlertList.lazyAlertItem(alert, list, config, onResult, pending, null)
    }
}
