/*
 * Binds an alert to onSwipe so a no-argument click handler passes it on.
 */
package alert.ui

import app.alert3.AlertListItem

class SwipeActionCallback(
    private val onSwipe: (AlertListItem) -> Unit,
    private val alert: AlertListItem
) : () -> Unit {
    override fun invoke() {
        onSwipe(alert)
    }
}
