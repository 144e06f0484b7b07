/*
 * Forwards a fragment, possibly null, to the controller together with the history type the caller
 * chose.
 */
package app.ui.alertdetail

import androidx.fragment.app.Fragment
import ui.history.detail.HistoryFragmentType

internal class NotifyTypeSelected(
    private val controller: AlertEvents
) : (HistoryFragmentType, Fragment?) -> Unit
{
    override fun invoke(type: HistoryFragmentType, data: Fragment?)
    {
        controller.onFragmentReady(type, data)
    }
}
