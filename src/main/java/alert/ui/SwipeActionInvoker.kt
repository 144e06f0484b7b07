/*
 * Same shape as SwipeActionCallback: a no-argument action handing the bound alert to onSwipe.
 */
package alert.ui

import app.alert3.AlertListItem

class SwipeActionInvoker(
    private val onSwipe: (AlertListItem) -> Unit,
    private val alert: AlertListItem
) : () -> Unit {
    override fun invoke() {
        onSwipe(alert)
    }
}
