/*
 * Binds an alert to onResult so a long-press action reports it with choice true, like
 * ConfirmTrueAction.
 */
package alert.ui

import app.alert3.AlertListItem

class SwipeConfirmAction(
    private val onResult: (Boolean, AlertListItem) -> Unit,
    private val alert: AlertListItem
) : () -> Unit {
    override fun invoke() {
        onResult(true, alert)
    }
}
