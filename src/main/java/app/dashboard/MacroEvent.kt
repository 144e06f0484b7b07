package app.dashboard

import app.alert3.TriggerHandler

/**
 * Clicks on a macro shortcut of the dashboard: a tap triggers it, the switch logs in or out.
 */
interface MacroEvent {
    fun onTriggered(macro: TriggerHandler)

    fun onEdit(macro: TriggerHandler, isOwner: Boolean)
}
