package alert.ui

import app.alert3.AlertListItem

object AlertKeySelector : (AlertListItem) -> Any? {
    override fun invoke(it: AlertListItem): Any? = selectKey(it)

    /**
     * The key is the alert's stable id, not its list position.
     */
    fun selectKey(it: AlertListItem): Any? = it.getStableId()
}
