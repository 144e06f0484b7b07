/*
 * Gives each alert its getStableId value as a key, through a function object.
 */
package alert.ui

import app.alert3.AlertListItem

object AlertKeySelector : (AlertListItem) -> Any? {
    override fun invoke(item: AlertListItem): Any? = selectKey(item)

    fun selectKey(item: AlertListItem): Any? = item.getStableId()
}
