/*
 * Forwards a selected alert entry to the controller's item selection.
 */
package app.ui.alertdetail

import app.alert3.Alert

internal class NotifyItemSelected(
    private val controller: AlertEvents
) : (Alert.Entry) -> Unit
{
    override fun invoke(type: Alert.Entry)
    {
        controller.selectItem(type)
    }
}
