/*
 * Binds an alert to onResult so a no-argument action reports it with choice false.
 */
package alert.ui

import app.alert3.AlertListItem

class DismissFalseAction(
    private val onResult: (Boolean, AlertListItem) -> Unit,
    private val alert: AlertListItem
) : () -> Unit {
    override fun invoke() {
        onResult(false, alert)
    }
}
