/*
 * Binds one alert to a predicate, to be evaluated later without arguments.
 */
package alert.ui

import app.alert3.AlertListItem

class AlertPredicateCheck(
    private val predicate: (AlertListItem) -> Boolean,
    private val alert: AlertListItem
) : () -> Boolean {
    override fun invoke(): Boolean = predicate(alert)
}
