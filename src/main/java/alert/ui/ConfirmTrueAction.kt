/*
 * Binds an alert to onResult so a no-argument action reports it with choice true.
 */
package alert.ui

import app.alert3.AlertListItem

class ConfirmTrueAction(
    private val onResult: (Boolean, AlertListItem) -> Unit,
    private val alert: AlertListItem
) : () -> Unit {
    override fun invoke() {
        onResult(true, alert)
    }
}
